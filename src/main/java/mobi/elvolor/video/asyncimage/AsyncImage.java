package mobi.elvolor.video.asyncimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads bitmaps by URL, checking a memory cache first, then a JPEG copy in the kbm folder, then
 * the network.
 */
public class AsyncImage {
	private String SDPATH = Environment.getExternalStorageDirectory() + "/";
	private String path = "kbm/";
	// Synchronized: each load's worker thread writes to it while the caller reads.
	private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	/**
	 * Returns the cached bitmap at once; otherwise returns null and hands the bitmap to
	 * imageCallback later. imageUrl is the cache key and imageId names the local file.
	 */
	public Bitmap loadBitmap(final String imageUrl, final String imageId, final ImageCallback imageCallback) {

		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}

		// Built on the calling thread, so imageLoaded runs on that thread's looper and not on the
		// worker below.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};

		new Thread() {
			public void run() {
				String localImageUrl = SDPATH + path + imageId + ".jpg";
				URL myFileUrl = null;
				Bitmap bitmap = BitmapFactory.decodeFile(localImageUrl);
				if (bitmap == null) {
					try {
						myFileUrl = new URL(imageUrl);
						creatSDDir();
						File file = creatSDFile(imageId + ".jpg");
						try (InputStream in = myFileUrl.openStream(); FileOutputStream out = new FileOutputStream(file)) {
							bitmap = BitmapFactory.decodeStream(in);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reread from disk so the bitmap passed on is the saved JPEG.
					bitmap = BitmapFactory.decodeFile(localImageUrl);
				}

				imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	/**
	 * 在SD卡上创建文件夹
	 */
	public File creatSDDir() {
		File dir = new File(SDPATH + path);
		dir.mkdir();
		return dir;
	}

	/**
	 * 在SD卡上创建文件
	 */
	public File creatSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + path + fileName);
		// Rejects names that resolve outside the kbm folder, such as ones containing "../".
		if (!isInsideDir(new File(SDPATH + path), file)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		file.createNewFile();
		return file;
	}

	private boolean isInsideDir(File dir, File file) throws IOException {
		// The trailing separator keeps a sibling folder like "kbm2" from matching the "kbm"
		// prefix.
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
}
