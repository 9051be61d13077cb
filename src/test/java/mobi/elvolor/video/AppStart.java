/*
 * Drives the app under Robolectric the way a device would. startHost readies graphics and the
 * local API before any app code runs, addWidget creates the widget and runs the services its
 * onUpdate started, and fireAlarm fires the pending alarm and runs what that starts. Robolectric
 * only records started services, so runStartedServices builds and starts each one itself, then
 * waits for a new alarm as the sign that the background work ended. The static widgetId ties
 * addWidget to widgetView, so addWidget must come first.
 */
package mobi.elvolor.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.IOException;

import mobi.elvolor.video.widget.kebiWidget;
import videoapi.VideoApiStub;

/**
 * The app's start, run as a phone runs it with Robolectric as its host: the video API stand-in,
 * then KBM as the launcher opens it, then the widget as a home screen adds it; it prints what each
 * shows. Not part of the test run: `mvn -B -q test -Dtest=AppStart`. The home screen's part is used
 * by WidgetTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/**
	 * Set by addWidget and read by widgetView, so a later addWidget replaces the earlier widget
	 * here.
	 */
	private static int widgetId;

	@Test
	public void start() throws Exception {
		VideoApiStub stub = startHost();
		KBM kbm = Robolectric.buildActivity(KBM.class).setup().get();
		// Waits at most 10 s for KBM's fetch thread, then idles the main looper so the rows it
		// posted are laid out; idling first would miss them.
		kbm.t.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = kbm.getListView();
		System.out.println("== KBM, first page (" + list.getCount() + " rows)");
		for (int i = 0; i < list.getCount(); i++) {
			// A null convertView makes the adapter build every row, including those that are off
			// screen and so absent from the list's children.
			View row = list.getAdapter().getView(i, null, list);
			View star = row.findViewById(R.id.alllove);
			// A hidden star marks an ad row; a star tagged "0" prints hollow, and any other tag
			// prints filled.
			System.out.println(String.format("%2d. %s | %s | %s | %s", i + 1, text(row, R.id.allname), text(row, R.id.tvDuration), text(row, R.id.tvSource),
					star.getVisibility() != View.VISIBLE ? "广告" : "0".equals(star.getTag()) ? "☆" : "★"));
		}
		System.out.println("footer: " + (kbm.findViewById(R.id.llMore).getVisibility() == View.VISIBLE ? "加载中" : "hidden"));
		System.out.println("== widget");
		printWidget(addWidget());
		fireAlarm();
		System.out.println("-- after the 30 s alarm");
		printWidget(widgetView());
		stub.stop();
	}

	/** Starts the video API stand-in and readies the host, as each run and test begins. */
	static VideoApiStub startHost() throws IOException {
		// Robolectric's native graphics set up their JNI class references on first use, and can
		// crash when several threads (the rows' AsyncImage loads) do that at once: do it here first.
		BitmapFactory.decodeFile("pom.xml");
		// start() points the JVM's HTTP proxy at the new server, so it must run before the app
		// opens connections.
		return VideoApiStub.start();
	}

	/** Gives each test the host and a stand-in of its own, stopped after it. */
	static class Host extends ExternalResource {
		/**
		 * Not final, so a test may stop it and put a new one here, and after() stops whichever is
		 * current.
		 */
		VideoApiStub stub;

		@Override
		protected void before() throws IOException {
			stub = startHost();
		}

		@Override
		protected void after() {
			stub.stop();
		}
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void printWidget(View widget) {
		System.out.println("title: " + text(widget, R.id.title));
		widget.findViewById(R.id.widget).performClick();
		// The click fires the widget's PendingIntent, and Robolectric records the started activity
		// instead of showing it.
		Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("tap opens " + tap.getComponent().getShortClassName() + " with "
				+ RuntimeEnvironment.getApplication().getSharedPreferences("xxx", Context.MODE_PRIVATE).getString("VideoInfo", ""));
	}

	/** Adds a kebiWidget as a home screen does, and runs the service that its onUpdate starts. */
	static View addWidget() throws Exception {
		// Robolectric's createWidget inflates the layout under a new id and calls the provider's
		// onUpdate.
		widgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).createWidget(kebiWidget.class, R.layout.widget_main);
		runStartedServices();
		return widgetView();
	}

	static View widgetView() {
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId);
	}

	/** Fires the next alarm as the system does when its time comes, and runs what it starts. */
	static void fireAlarm() throws Exception {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		runStartedServices();
	}

	/** Runs each service that was started, as the system would, and waits for TimeService's next alarm. */
	@SuppressWarnings("unchecked")
	private static void runStartedServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// This is the next alarm before the services run; a different object afterwards means one
		// of them scheduled a new alarm.
		ScheduledAlarm before = alarms.peekNextScheduledAlarm();
		// Each call removes one recorded start, so services started by earlier ones in this loop
		// are run too.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			Class<? extends android.app.Service> service = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
			ServiceController<?> controller = Robolectric.buildService(service, intent);
			controller.create().startCommand(0, 1);
		}
		// Polls up to 200 × 50 ms = 10 s, comparing by identity. If no new alarm comes, it returns
		// without failing, and the caller sees whatever state was reached.
		for (int i = 0; i < 200 && alarms.peekNextScheduledAlarm() == before; i++) {
			Thread.sleep(50);
		}
	}
}
