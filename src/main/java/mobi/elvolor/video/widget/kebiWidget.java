/*
 * Fills the widget from a remote video list, one entry per refresh. onUpdate only starts
 * TimeService, which calls updateAppWidget on each cycle. The downloaded text and a cursor, id,
 * live in static fields shared between calls. Each call reads the entry the cursor names,
 * downloads its thumbnail and builds the view. It also stores the play link in shared preferences
 * for KBM_WebView, then advances the cursor.
 */
package mobi.elvolor.video.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import mobi.elvolor.video.KBM_WebView;
import mobi.elvolor.video.R;

import org.json.JSONException;
import org.json.JSONObject;

public class kebiWidget extends AppWidgetProvider {
	/**
	 * Holds the first line of the response body, kept between calls so the list is downloaded once
	 * per 20 entries.
	 */
	private static String JsonString=null;
	/**
	 * Index of the next entry to show; it starts at 20 so that the first call downloads the list.
	 */
	private static int id=20;
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	   	super.onUpdate(context, appWidgetManager, appWidgetIds);
	    context.startService(new Intent(context,TimeService.class));
	}
	// synchronized: TimeService runs each update on a thread of its own, and they share id and JsonString.
	public static synchronized RemoteViews updateAppWidget(Context context) {
		JSONObject json=null;
		Bitmap bm=null;
		String ImageUrl=null,PlayUrl=null,Name=null,Id=null,KeyWord=null;
		// reload the video list once all 20 entries have been shown, or while none has been read
		if (id==20 || JsonString==null){
			// If the download then fails, JsonString keeps the previous body, and that list is
			// shown again from entry 0.
			id=0;
			URL url = null;
        	try {
        		url = new URL("http://videoapi.videosite.example/hp.asp");
        	} catch (MalformedURLException e1) {
        		e1.printStackTrace();
        	}
			try {
				HttpURLConnection Conn = (HttpURLConnection)url.openConnection();
				Conn.setConnectTimeout(10000);
				Conn.connect();
				int ResponseCode = Conn.getResponseCode();
				if (ResponseCode == HttpURLConnection.HTTP_OK){
					InputStreamReader Reader = new InputStreamReader(Conn.getInputStream());
					BufferedReader Buffer = new BufferedReader(Reader);
					// Only the first line is read, so the whole JSON object must arrive on one
					// line.
					JsonString = Buffer.readLine();
					Reader.close();
					Conn.disconnect();
				}
				else {
					Conn.disconnect();
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			json=new JSONObject(JsonString);
		} catch (JSONException e) {
			// A body that is not JSON is fetched again on the next update.
			JsonString=null;
			e.printStackTrace();
		}
		try {
			// Entries are keyed by the cursor as a string; for example, id 3 looks up the key "3".
			JSONObject JsonValue = json.getJSONObject(""+id);
			ImageUrl=JsonValue.getString("VideoImageURL");
			PlayUrl=JsonValue.getString("VideoPlayURL");
			Name=JsonValue.getString("VideoName");
			Id=JsonValue.getString("VideoId");
			KeyWord=JsonValue.getString("VideoKeywords");
		} catch (JSONException e) {
			// A missing or incomplete entry is passed over: this update fails and the next shows
			// the entry after it.
			id++;
			throw new RuntimeException(e);
		}
		try {
			URL imgURL = new URL(ImageUrl);
			URLConnection con = imgURL.openConnection();
			con.connect();
			InputStream is = con.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			// If the download throws, bm stays null and the widget is still updated, just without
			// a picture.
			bm = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
		}
		catch (Exception e){
			e.printStackTrace();
		}
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main);
        views.setImageViewBitmap(R.id.image,bm);
        // Titles longer than 12 chars are cut to chars 0 through 11; for example, a 15-char name
        // loses its last 3.
        if(Name.length()>12) views.setTextViewText(R.id.title,Name.substring(0, 12));
        else views.setTextViewText(R.id.title,Name);
	    Intent intent=new Intent(context,KBM_WebView.class);
	    // The intent carries no extras; the link to open is written to these preferences instead,
	    // and each update replaces the previous link.
	    SharedPreferences settings = context.getSharedPreferences("xxx",Context.MODE_PRIVATE);
	    Editor shareEditor = settings.edit();
      	shareEditor.putString("Flag", "Widget").putString("VideoInfo", "http://video.videosite.example/play.asp?playurl="+URLEncoder.encode(PlayUrl)+"&n="+URLEncoder.encode(Name)+"&k="+URLEncoder.encode(KeyWord)+"&vid="+URLEncoder.encode(Id)).commit();
	    PendingIntent Pintent=PendingIntent.getActivity(context, 0, intent, 0);
	    views.setOnClickPendingIntent(R.id.widget,Pintent);
	    // The cursor advances only after a full pass through this method; when it reaches 20, the
	    // next call downloads the list again.
	    id++;
	    return views;
    }
}
