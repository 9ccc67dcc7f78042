/*
 * Handles script lifecycle events: an error sets dialog 0's text and then shows that dialog,
 * unload shows dialog 0 without new text, and load only logs.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.ScriptCallback;

public final class ScriptEventListener implements ScriptCallback {
	private ChromeClient chrome;

	public ScriptEventListener(ChromeClient owner) {
		chrome = owner;
	}

	@Override
	public final void Error(ScriptError error) {
		Log.d(ChromeClient.logTag, "Error()");
		String msg = String.format("Error: %1$s", error);
		// The text is set first so that dialog 0 opens showing this error.
		chrome.script.setDialogText(msg, "Error");
		chrome.script.showDialog(0);
	}

	@Override
	public final void Load() {
		Log.d(ChromeClient.logTag, "Load()");
	}

	@Override
	public final void Unload() {
		Log.d(ChromeClient.logTag, "Unload()");
		chrome.script.showDialog(0);
	}
}
