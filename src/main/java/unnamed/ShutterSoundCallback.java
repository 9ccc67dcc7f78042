/*
 * Plays a system sound effect through the view context's AudioManager whenever the camera signals
 * the shutter moment of a picture.
 */
package unnamed;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;

import com.lanrino.ioioscript.CamView;

public final class ShutterSoundCallback implements Camera.ShutterCallback {

	private CamView view;

	public ShutterSoundCallback(CamView view) {
		this.view = view;
	}

	@Override
	public final void onShutter() {
		((AudioManager) view.context.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);
	}
}
