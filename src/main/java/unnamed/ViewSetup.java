package unnamed;

import android.content.Context;

import com.lanrino.ioioscript.WebGLViewIF;

// Sets a GL view up: its renderer draws from now on.
public final class ViewSetup {

	public static void configure(Context context) {
		// This is a static flag, so it turns rendering on for every GL view, not one.
		WebGLViewIF.renderingEnabled = true;
	}
}
