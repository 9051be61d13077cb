/*
 * Drives KBM, the home list, against the local video API: the first page, a refused connection,
 * paging on scroll, search, the New button, starring into tMyVideo and tapping rows. Each step
 * ends in await(), because KBM fetches on its thread t and posts results to the main looper.
 * pages() cuts the stub's request log down to list and search requests, showing which pages were
 * asked for.
 */
package mobi.elvolor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import mobi.elvolor.video.db.DataBaseOperate;
import mobi.elvolor.video.pojo.MovieBriefPojo;
import mobi.elvolor.video.resourse.DBMovieBriefInfo;

@RunWith(RobolectricTestRunner.class)
public class KBMTest {
	@Rule
	public final AppStart.Host host = new AppStart.Host();
	private KBM kbm;
	private ListView list;

	/** Launches KBM as the launcher does and lets its first page arrive. */
	private void launch() throws InterruptedException {
		kbm = Robolectric.buildActivity(KBM.class).setup().get();
		list = kbm.getListView();
		await();
	}

	/**
	 * Waits for KBM's fetch thread, then runs what it posted to the UI thread, again while a layout
	 * there has started the next fetch.
	 */
	private void await() throws InterruptedException {
		// Stops only when kbm.t is the thread just joined. If idling started a new fetch, t has
		// changed and that thread is joined too; each join waits at most 10 s.
		for (Thread joined = null; joined != kbm.t;) {
			joined = kbm.t;
			joined.join(10000);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void scrollToEnd() throws InterruptedException {
		// In these tests, reaching the last row is what makes KBM start the next page's fetch.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		await();
	}

	/** The API requests made so far, thumbnails left out. */
	private List<String> pages() {
		List<String> pages = new ArrayList<String>();
		// Iterates a copy, since the server's threads may add to the log meanwhile.
		for (String request : new ArrayList<String>(host.stub.requests)) {
			if (!request.startsWith("/img/")) {
				pages.add(request);
			}
		}
		return pages;
	}

	private int saved() throws Exception {
		return new DBMovieBriefInfo().findXml(kbm).size();
	}

	@Test
	public void firstPageShowsRows() throws Exception {
		launch();
		// 20 rows is one full page as the stub serves it.
		assertEquals(20, list.getCount());
		assertEquals("功夫熊猫之盖世五侠的秘密 第1集", AppStart.text(list.getChildAt(0), R.id.allname));
		assertEquals("24:10", AppStart.text(list.getChildAt(0), R.id.tvDuration));
		assertEquals("来源:清风视频", AppStart.text(list.getChildAt(1), R.id.tvSource));
		assertEquals(View.GONE, kbm.findViewById(R.id.llMore).getVisibility());
	}

	@Test
	public void unreachableServerShowsToast() throws Exception {
		host.stub.stop();
		launch();
		assertEquals("获取数据失败,请检查网络连接！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, kbm.findViewById(R.id.llMore).getVisibility());
	}

	@Test
	public void scrollingAppendsPagesUntilShortPage() throws Exception {
		launch();
		scrollToEnd();
		// With 45 videos, page 0 gives 20, page 1 adds 20 for 40, and page 2 adds 5 for 45. That
		// short page ends paging, so the third scroll asks for nothing more.
		assertEquals(40, list.getCount());
		scrollToEnd();
		assertEquals(45, list.getCount());
		scrollToEnd();
		assertEquals(List.of("/hp.asp", "/?pg=1", "/?pg=2"), pages());
	}

	@Test
	public void searchListsMatchesAndPages() throws Exception {
		launch();
		View bar = kbm.findViewById(R.id.rlSearch);
		kbm.findViewById(R.id.btSearch).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		kbm.findViewById(R.id.btSearch).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		kbm.findViewById(R.id.btSearch).performClick();
		((TextView) kbm.findViewById(R.id.etSearch)).setText("高清!");
		// The request checked below carries only 高清, so the trailing ! typed above never reaches
		// the query.
		kbm.findViewById(R.id.btSearchGo).performClick();
		await();
		assertEquals(20, list.getCount());
		for (MovieBriefPojo video : kbm.aList) {
			assertTrue(video.getKeyWord().contains("高清"));
		}
		// 26 matches: 20 on the first page and 6 more after scrolling. Index 2 of pages() is the
		// second search request, after /hp.asp and the first search.
		assertEquals("26条", ((TextView) kbm.findViewById(R.id.tvSearch)).getText().toString());
		assertEquals("搜索结果：26条", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, bar.getVisibility());
		scrollToEnd();
		assertEquals(26, list.getCount());
		assertEquals("/search.asp?k=" + URLEncoder.encode("高清", "UTF-8") + "&pg=2", pages().get(2));
	}

	@Test
	public void newReloadsHomeList() throws Exception {
		launch();
		((TextView) kbm.findViewById(R.id.etSearch)).setText("熊猫");
		kbm.findViewById(R.id.btSearchGo).performClick();
		await();
		// Six videos match 熊猫.
		assertEquals(6, list.getCount());
		kbm.findViewById(R.id.btNew).performClick();
		await();
		assertEquals(20, list.getCount());
		assertEquals("足球集锦 第1期", kbm.aList.get(1).getMovieName());
		// New tapped while a page is still loading: only the new list counts, and paging goes on from it.
		host.stub.delay = 500;
		// The stub holds each answer for 500 ms, so this scroll's page fetch is still pending when
		// New is tapped.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		Thread paging = kbm.t;
		kbm.findViewById(R.id.btNew).performClick();
		host.stub.delay = 0;
		// The stale paging thread is joined first, since await follows only kbm.t, which New
		// replaced.
		paging.join(10000);
		await();
		assertEquals(20, list.getCount());
		scrollToEnd();
		assertEquals(40, list.getCount());
		// Paging asked for page 1 again, so it restarted from the new list, and the late page
		// changed nothing.
		assertEquals("/?pg=1", pages().get(pages().size() - 1));
	}

	@Test
	public void starSavesOneRowAndUnstarDeletesIt() throws Exception {
		launch();
		list.getChildAt(0).findViewById(R.id.alllove).performClick();
		assertEquals("功夫熊猫之盖世五侠的秘密 第1集", DataBaseOperate.SelectOne(kbm, "tMyVideo", "VideoName", "VideoId=?", new String[] { "1001" }));
		kbm.findViewById(R.id.btNew).performClick();
		await();
		// After the reload, starring the same video again still leaves one saved row, and the next
		// tap deletes it.
		list.getChildAt(0).findViewById(R.id.alllove).performClick();
		assertEquals(1, saved());
		list.getChildAt(0).findViewById(R.id.alllove).performClick();
		assertEquals(0, saved());
		// Row 2 is an ad, so its star is hidden.
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.alllove).getVisibility());
	}

	@Test
	public void tapPlaysVideoButNotAd() throws Exception {
		launch();
		shadowOf(list).performItemClick(2);
		// Tapping the ad row starts nothing.
		assertNull(shadowOf(kbm).getNextStartedActivity());
		shadowOf(list).performItemClick(0);
		Intent started = shadowOf(kbm).getNextStartedActivity();
		assertEquals(KBM_WebView.class.getName(), started.getComponent().getClassName());
		// The row's play URL is put in preferences for KBM_WebView to load.
		assertTrue(kbm.getSharedPreferences("xxx", Context.MODE_PRIVATE).getString("VideoInfo", "").startsWith("http://video.clipstream.example/play.asp?playurl=v1001.mp4&n="));
	}
}
