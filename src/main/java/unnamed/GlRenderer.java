package unnamed;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.lanrino.ioioscript.WebGLViewIF;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// The GL view's renderer: while rendering is on, each frame is cleared to a colour that follows
// the last touch (red: x, green: y, as fractions of the view).
public final class GlRenderer implements GLSurfaceView.Renderer {

	private WebGLViewIF view;
	/**
	 * Volatile: written as touches arrive, read on the GL thread each frame.
	 */
	public volatile float touchX;
	public volatile float touchY;

	public GlRenderer(WebGLViewIF view) {
		this.view = view;
	}

	public void handleTouch(MotionEvent event) {
		// Fractions 0 to 1 while the touch lies inside the view; x 360 in a 720-wide view gives
		// red 0.5.
		touchX = event.getX() / view.getWidth();
		touchY = event.getY() / view.getHeight();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// When rendering is off the frame is not cleared or drawn.
		if (!WebGLViewIF.renderingEnabled) return;
		GLES20.glClearColor(touchX, touchY, 0, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
}
