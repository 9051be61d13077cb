/*
 * Covers KBM_MyVideo (the list of videos saved in tMyVideo), KBM_WebView's back key and the
 * DataBaseOperate helpers. Rows are inserted straight into the table before the activity is built.
 * The tests show that unstarring deletes the row at once while the shown list keeps it until the
 * refresh button rebuilds it, and that SelectOne gives an empty string when no row matches.
 */
package mobi.elvolor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mobi.elvolor.video.db.DataBaseOperate;

@RunWith(RobolectricTestRunner.class)
public class KBM_MyVideoTest {
	@Rule
	public final AppStart.Host host = new AppStart.Host();

	/** Presses and releases the back key, as the system delivers it. */
	private static void back(Activity activity) {
		// Sends down then up, because KBM_WebView acts on the down event while Activity's default
		// back handling runs on the up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void save(String id, String name) {
		ContentValues values = new ContentValues();
		values.put("VideoId", id);
		values.put("VideoDuration", "01:00");
		values.put("VideoName", name);
		values.put("VideoImageURL", "http://videoapi.clipstream.example/img/" + id + ".jpg");
		values.put("VideoSource", "清风视频");
		values.put("VideoPlayURL", "v" + id + ".mp4");
		values.put("VideoKeywords", "电影");
		DataBaseOperate.Insert(RuntimeEnvironment.getApplication(), "tMyVideo", values);
	}

	@Test
	public void emptyTableShowsHint() {
		KBM_MyVideo my = Robolectric.buildActivity(KBM_MyVideo.class).setup().get();
		assertEquals("您还未选中最爱视频。", ShadowToast.getTextOfLatestToast());
		assertEquals(0, my.getListView().getCount());
	}

	@Test
	public void listsNewestFirstAndUnstarDeletesUntilRefresh() {
		save("1001", "第一个");
		save("1002", "第二个");
		KBM_MyVideo my = Robolectric.buildActivity(KBM_MyVideo.class).setup().get();
		ListView list = my.getListView();
		// 1002 was saved last and comes first, since rows are read newest first.
		assertEquals("第二个", AppStart.text(list.getChildAt(0), R.id.allname));
		assertEquals("第一个", AppStart.text(list.getChildAt(1), R.id.allname));
		list.getChildAt(0).findViewById(R.id.alllove).performClick();
		// The row is gone; a missing row also gives "", as updateThenSelectOne shows for 9999.
		assertEquals("", DataBaseOperate.SelectOne(my, "tMyVideo", "VideoName", "VideoId=?", new String[] { "1002" }));
		assertEquals(2, list.getCount());
		my.findViewById(R.id.btMyVideo_my).performClick();
		// After the refresh, the ListView must lay its rows out again before getChildAt sees them.
		shadowOf(list).populateItems();
		assertEquals(1, list.getCount());
		assertEquals("第一个", AppStart.text(list.getChildAt(0), R.id.allname));
	}

	@Test
	public void tapOpensPlayScreenWithThatVideo() {
		save("1001", "第一个");
		KBM_MyVideo my = Robolectric.buildActivity(KBM_MyVideo.class).setup().get();
		shadowOf(my.getListView()).performItemClick(0);
		Intent started = shadowOf(my).getNextStartedActivity();
		assertEquals(KBM_WebView.class.getName(), started.getComponent().getClassName());
		KBM_WebView play = Robolectric.buildActivity(KBM_WebView.class, started).setup().get();
		String url = shadowOf((WebView) play.findViewById(R.id.WebView01)).getLastLoadedUrl();
		// The URL is built from the saved row's play file, name, keywords and id.
		assertEquals("http://video.clipstream.example/play.asp?playurl=v1001.mp4&n=%E7%AC%AC%E4%B8%80%E4%B8%AA&k=%E7%94%B5%E5%BD%B1&vid=1001", url);
		back(play);
		assertTrue(play.isFinishing());
		// Flag is unset here, so it reads "Main", and back finishes the screen without starting
		// another.
		assertNull(shadowOf(play).getNextStartedActivity());
	}

	@Test
	public void backFromWidgetPlayScreenOpensHome() {
		// Writes what the widget's tap leaves behind; commit() stores it before the activity reads
		// it in onCreate.
		RuntimeEnvironment.getApplication().getSharedPreferences("xxx", Context.MODE_PRIVATE).edit().putString("Flag", "Widget").putString("VideoInfo", "http://video.videosite.example/play.asp").commit();
		KBM_WebView play = Robolectric.buildActivity(KBM_WebView.class).setup().get();
		back(play);
		assertEquals(KBM.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
		assertTrue(play.isFinishing());
	}

	@Test
	public void secondBackExits() {
		KBM_MyVideo my = Robolectric.buildActivity(KBM_MyVideo.class).setup().get();
		back(my);
		// The first back only warns and leaves the screen open.
		assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
		assertFalse(my.isFinishing());
		back(my);
		assertTrue(my.isFinishing());
	}

	@Test
	public void updateThenSelectOne() {
		save("1001", "第一个");
		ContentValues values = new ContentValues();
		values.put("VideoName", "改名");
		DataBaseOperate.Update(RuntimeEnvironment.getApplication(), "tMyVideo", values, "VideoId=?", new String[] { "1001" });
		assertEquals("改名", DataBaseOperate.SelectOne(RuntimeEnvironment.getApplication(), "tMyVideo", "VideoName", "VideoId=?", new String[] { "1001" }));
		// No row has id 9999, so the answer is an empty string, not null.
		assertEquals("", DataBaseOperate.SelectOne(RuntimeEnvironment.getApplication(), "tMyVideo", "VideoName", "VideoId=?", new String[] { "9999" }));
	}
}
