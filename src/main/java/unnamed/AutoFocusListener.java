/*
 * Receives camera auto-focus completion, logs it, and, when the view has an event name set,
 * forwards that name to the view's event handler with an empty payload.
 */
package unnamed;

import android.hardware.Camera;
import android.util.Log;

import com.lanrino.ioioscript.CamView;
import com.lanrino.ioioscript.IEvent;

public final class AutoFocusListener implements Camera.AutoFocusCallback {

	private CamView view;

	public AutoFocusListener(CamView view) {
		this.view = view;
	}

	@Override
    public final void onAutoFocus(boolean success, Camera camera) {
    	Log.d(CamView.getTag(), "Focused");

    	if(this.view.eventName != null) {
    		IEvent event = CamView.getEvent(this.view);
    		event.OnEvent(null, this.view.eventName, "");
    	}
    }
}
