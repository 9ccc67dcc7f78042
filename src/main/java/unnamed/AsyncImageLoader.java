package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ImageViewIF;

// Loads an image off the UI thread (placeImage hands the bitmap to a BitmapUpdater), then
// balances the count startAsyncLoad raised.
public final class AsyncImageLoader implements Runnable {

	private ImageViewIF view;
	private String path;
	private float width;
	private float height;
	private int fixedWidth;
	private int fixedHeight;
	private String options;

	public AsyncImageLoader(ImageViewIF view, String path, float width, float height, int fixedWidth, int fixedHeight, String options) {
		this.view = view;
		this.path = path;
		this.width = width;
		this.height = height;
		this.fixedWidth = fixedWidth;
		this.fixedHeight = fixedHeight;
		this.options = options;
	}

	@Override
	public void run() {
		try {
			view.placeImage(path, null, null, width, height, fixedWidth, fixedHeight, options, true);
		} catch (Exception e) {
			Log.e(IOIOScript.logTag, "Image load failed: " + path, e);
		}
		// Decremented after the try, so the count falls even when the load failed.
		IOIOScript.asyncLoadCount--;
	}
}
