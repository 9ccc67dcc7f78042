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
	public final void invoke(V8Object arg0, V8Array arr) {
		Object o = arr.get(0);
		String command = o.toString();
		if (o instanceof Releasable) {
			((Releasable) o).release();
		}
		AlertDialog alertDialog = new AlertDialog.Builder(chrome.script).setMessage(command)
				.setPositiveButton(android.R.string.ok, new AlertOkListener(this)).setCancelable(false).create();
		alertDialog.show();
	}
}
