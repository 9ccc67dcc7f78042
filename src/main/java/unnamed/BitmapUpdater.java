package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.lanrino.ioioscript.ImageViewIF;

// Runs on the UI thread: shows a bitmap made off it, with the view's base matrix, and makes it the
// bitmap and canvas the view draws on.
public final class BitmapUpdater implements Runnable {

	private ImageViewIF view;
	private Bitmap bitmap;

	public BitmapUpdater(ImageViewIF view, Bitmap bitmap) {
		this.view = view;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		// Touches the view, so this must run on the UI thread.
		view.setImageBitmap(bitmap);
		view.setImageMatrix(ImageViewIF.getBaseMatrix(view));
		ImageViewIF.storeCanvas(view, new Canvas(ImageViewIF.storeBitmap(view, bitmap)));
	}
}
