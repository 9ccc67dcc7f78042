/*
 * Auto-focus callback that logs Focused whether or not focusing succeeded; the view passed in is
 * not kept.
 */
package unnamed;

import android.hardware.Camera;
import android.util.Log;

import com.lanrino.ioioscript.CamView;

public final class FocusLogCallback implements Camera.AutoFocusCallback {

	public FocusLogCallback(CamView view) {}

	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		Log.d(CamView.getTag(), "Focused");
	}
}
