/*
 * Follows kebiWidget through AppStart's helpers. Adding it runs a service that fetches the home
 * list and shows one entry with its thumbnail, and each fired alarm shows the next entry and
 * schedules the next alarm 30 s on. Counting /hp.asp in the stub's log shows when the list is
 * fetched again.
 */
package mobi.elvolor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	@Rule
	public final AppStart.Host host = new AppStart.Host();

	@Test
	public void showsEntriesInTurnAndTapPlaysThem() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Added while the server can't be reached: the widget stays empty and its alarm tries again.
		host.stub.stop();
		assertEquals("", AppStart.text(AppStart.addWidget(), R.id.title));
		// A new server starts on a new port, and start() points the proxy at it.
		host.stub = AppStart.startHost();
		AppStart.fireAlarm();
		View widget = AppStart.widgetView();
		assertEquals("功夫熊猫之盖世五侠的秘密", AppStart.text(widget, R.id.title));
		// The image is 80 pixels wide, as the stub draws thumbnails, so the picture came from the
		// server.
		assertEquals(80, ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
		widget.findViewById(R.id.widget).performClick();
		assertEquals(KBM_WebView.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		SharedPreferences settings = app.getSharedPreferences("xxx", Context.MODE_PRIVATE);
		assertEquals("Widget", settings.getString("Flag", ""));
		assertTrue(settings.getString("VideoInfo", "").startsWith("http://video.videosite.example/play.asp?playurl=v1001.mp4&"));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The next alarm is due 30 s from now, within 1000 ms.
		assertEquals(30000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 1000);

		AppStart.fireAlarm();
		assertEquals("足球集锦 第1期", AppStart.text(AppStart.widgetView(), R.id.title));
		// The catalogue shrinks to 15, but the widget keeps its 20 entries until it fetches again.
		host.stub.videos.subList(15, host.stub.videos.size()).clear();
		for (int entry = 2; entry <= 20; entry++) {
			AppStart.fireAlarm();
		}
		// From entry 2, 18 alarms reach entry 20; the 19th runs past the end, fetches again and
		// shows entry 1.
		assertEquals("功夫熊猫之盖世五侠的秘密", AppStart.text(AppStart.widgetView(), R.id.title));
		// Two fetches, because the first try was made with the server stopped and left no entry in
		// the log.
		assertEquals(2, Collections.frequency(host.stub.requests, "/hp.asp"));
		// The list now holds 15 videos: the 5 missing entries are passed over, then it is fetched again.
		for (int entry = 1; entry <= 20; entry++) {
			AppStart.fireAlarm();
		}
		assertEquals("功夫熊猫之盖世五侠的秘密", AppStart.text(AppStart.widgetView(), R.id.title));
		assertEquals(3, Collections.frequency(host.stub.requests, "/hp.asp"));
	}
}
