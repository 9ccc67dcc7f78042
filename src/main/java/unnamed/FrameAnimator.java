/*
 * Plays a looping icon animation by posting itself again and again on the host's handler. Each run
 * picks a drawable from frameIndex and advances the index. While not stopped, it decodes the
 * frame, paints it over the matching rectangle of the background bitmap, and passes the result to
 * host.showBitmap at the shared icon position. It then reposts itself after ChromeHost.animDelay.
 * stop() only sets a flag, so a run already queued still happens but draws and reposts nothing.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanrino.androidscriptfree.R;

final class FrameAnimator implements Runnable {
	private ChromeHost host;
	private Bitmap background;
	/**
	 * Starts at 0, which falls to the default case on the first run: it logs an error and uses
	 * frame 1. After that the index cycles 1, 2, 3, 4, 1.
	 */
	private int frameIndex;
	private boolean stopped;

	FrameAnimator(ChromeHost host, Bitmap background) {
		this.host = host;
		this.background = background;
	}

	// Ends the animation: the next run draws nothing and does not repost.
	void stop() {
		stopped = true;
	}
	
	private void drawFrame(int drawableId) {
		Resources res = host.context.getResources();
    	Bitmap frame = BitmapFactory.decodeResource(res, drawableId, host.bitmapOptions);
    	if (ChromeHost.customSettings) {
    		// With customSettings, the shared icon position is set to 95,70 before every frame, so
    		// both src and the showBitmap position below use those values.
    		ChromeHost.setIconLeft(95);
    		ChromeHost.setIconTop(70);
    	}
    	
		// Compose the frame over the matching part of the background
		Bitmap composed = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), ChromeHost.bitmapConfig);
		composed.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		Canvas canvas = new Canvas(composed);
		Paint paint = new Paint();
		// src cuts from the background the same area the frame will cover on screen; for example,
		// left 95 and top 70 with a 40x40 frame gives 95,70 to 135,110.
		Rect src = new Rect(ChromeHost.iconLeft, ChromeHost.iconTop, ChromeHost.iconLeft+frame.getWidth(), ChromeHost.iconTop+frame.getHeight()); 
		Rect dst = new Rect(0, 0, frame.getWidth(), frame.getHeight());
		canvas.drawBitmap(background, src, dst, paint);
		canvas.drawBitmap(frame, 0, 0, paint);
		host.showBitmap(composed, ChromeHost.iconLeft, ChromeHost.iconTop);
	}
	
	@Override
	public final void run() {
		int drawableId = 0;
		switch (frameIndex) {
			case 1:
				drawableId = R.drawable.generic_anim_1_icn;
				break;
			case 2:
				drawableId = R.drawable.generic_anim_2_icn;
				break;
			case 3:
				drawableId = R.drawable.generic_anim_3_icn;
				break;
			case 4:
				drawableId = R.drawable.generic_anim_2_icn;
				break;
			default:
				Log.e(ChromeHost.LOG_TAG, "mIndex out of bounds: " + frameIndex);
				drawableId = R.drawable.generic_anim_1_icn;
		}
		// Index 4 reuses the second drawable, so after the first run the visible cycle is 1, 2, 3,
		// 2.
		frameIndex = frameIndex+1;
		if (frameIndex > 4)
			frameIndex = 1;
		if (!stopped)
			drawFrame(drawableId);
		// Without a handler the animation ends after this frame.
		if (host.handler != null && !stopped)
			host.handler.postDelayed(this, ChromeHost.animDelay);
	}
}
