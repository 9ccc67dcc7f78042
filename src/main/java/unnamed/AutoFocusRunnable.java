/*
 * Asks the camera view to auto-focus roughly every half second until its running flag becomes
 * false.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.CamView;

public final class AutoFocusRunnable implements Runnable {

	private CamView view;

	public AutoFocusRunnable(CamView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		Log.d(CamView.getTag(), "Starting auto-focus thread");

		while(this.view.running) {
			this.view.triggerAutoFocus();

			try {
				// Interrupts are swallowed, so only clearing running ends the loop.
				Thread.sleep(500);
			} 
			catch(Exception e) {}
		}

		Log.d(CamView.getTag(), "Stopping auto-focus thread");
	}
}
