/*
 * Shows the first script argument as a modal Android alert with one OK button, built on the chrome
 * client's script context; setCancelable(false) means only OK closes it.
 */
package unnamed;

import android.app.AlertDialog;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.Releasable;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.lanrino.ioioscript.ChromeClient;

public final class AlertCallback implements JavaVoidCallback {
	private ChromeClient chrome;

	public AlertCallback(ChromeClient owner) {
		chrome = owner;
	}

	@Override
	public final void invoke(V8Object receiver, V8Array parameters) {
		Object o = parameters.get(0);
		String message = o.toString();
		// The text is read before release, so the V8 handle can be freed before the dialog is
		// built.
		if (o instanceof Releasable) {
			((Releasable) o).release();
		}
		AlertDialog alertDialog = new AlertDialog.Builder(chrome.script).setMessage(message)
				.setPositiveButton(android.R.string.ok, new AlertOkListener(this)).setCancelable(false).create();
		alertDialog.show();
	}
}
