/*
 * Keeps the home-screen widget refreshing on a loop. Each start runs kebiWidget.updateAppWidget on
 * a worker thread and pushes the result to every kebiWidget instance. It then sets an alarm that
 * starts the service again with the same intent 30 seconds later. kebiWidget.onUpdate starts the
 * service the first time, and each alarm starts it after that.
 */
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
		// The service is only started, never bound, so no binder is returned.
		return null;
	}
	@Override
	public void onStart(final Intent intent,int startId){
		super.onStart(intent, startId);
		// The update fetches over the network, which Android forbids on the main thread.
		new Thread() {
			public void run() {
				try{
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(TimeService.this);
					RemoteViews views = kebiWidget.updateAppWidget(TimeService.this);
					// Every placed instance receives the same views, since one RemoteViews is
					// built per update.
					int[] appids=appWidgetManager.getAppWidgetIds(new ComponentName(TimeService.this, kebiWidget.class));
					appWidgetManager.updateAppWidget(appids, views);
				}
				catch (Exception e){
					e.printStackTrace();
				}
				// The next alarm is set after a failed update too, so that the refresh goes on.
				long now = System.currentTimeMillis();
				long unit = 30 * 1000L;
				PendingIntent pintent = PendingIntent.getService(TimeService.this, 0, intent, 0);
				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// An RTC alarm does not wake a sleeping device, so the next refresh may come later
				// than 30 seconds.
				am.set(AlarmManager.RTC, now + unit, pintent);
			}
		}.start();
	}
}
