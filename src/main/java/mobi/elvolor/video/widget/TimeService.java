package mobi.elvolor.video.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

public class TimeService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onStart(Intent intent,int startId){
		super.onStart(intent, startId);
		try{
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		RemoteViews views = kebiWidget.updateAppWidget(this);
		int[] appids=appWidgetManager.getAppWidgetIds(new ComponentName(this, kebiWidget.class));
		appWidgetManager.updateAppWidget(appids, views);
		long now = System.currentTimeMillis();  
        long unit = 30 * 1000L;  
        PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);  
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);  
        am.set(AlarmManager.RTC, now + unit, pintent);
        }
		catch (Exception e){
			e.printStackTrace();
		}
	}
}
