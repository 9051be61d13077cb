/*
 * Checks that AsyncImage fetches a thumbnail only once. The first load comes over HTTP and is
 * saved under kbm on external storage, a repeat on the same instance returns the bitmap at once,
 * and a new instance with the server stopped reads the saved file.
 */
package mobi.elvolor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import mobi.elvolor.video.asyncimage.AsyncImage;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageTest {
	@Rule
	public final AppStart.Host host = new AppStart.Host();
	private static final String URL = "http://videoapi.clipstream.example/img/1004.jpg";

	/** Asks for the thumbnail and waits for the callback on the UI thread. */
	private static Bitmap load(AsyncImage images) throws InterruptedException {
		final Bitmap[] got = new Bitmap[1];
		final boolean[] called = new boolean[1];
		// With nothing cached, the call returns null and answers later through the callback.
		assertNull(images.loadBitmap(URL, "1004", (bitmap, imageUrl) -> {
			got[0] = bitmap;
			called[0] = true;
		}));
		// Waits up to 10 s, idling the main looper each turn, since the callback is posted there.
		for (int i = 0; i < 200 && !called[0]; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return got[0];
	}

	@Test
	public void downloadsOnceThenReadsTheSavedCopy() throws Exception {
		AsyncImage images = new AsyncImage();
		Bitmap first = load(images);
		assertEquals(80, first.getWidth());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "kbm/1004.jpg").isFile());
		assertSame(first, images.loadBitmap(URL, "1004", null));
		host.stub.stop();
		Bitmap saved = load(new AsyncImage());
		assertEquals(first.getPixel(40, 30), saved.getPixel(40, 30));
		// Only one request was logged, so the later loads never reached the server.
		assertEquals(List.of("/img/1004.jpg"), host.stub.requests);
	}
}
