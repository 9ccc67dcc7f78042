/*
 * Implements script prompt(): the message and default are passed to the chrome client's
 * onJsPrompt, and chrome.promptAnswer is returned as the call's value.
 */
package unnamed;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.Releasable;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.lanrino.ioioscript.ChromeClient;

public final class JsPromptCallback implements JavaCallback {
	private ChromeClient chrome;

	public JsPromptCallback(ChromeClient owner) {
		chrome = owner;
	}

	private String runPrompt(V8Array arr) {
		if (arr.length() > 0) {
			Object msg = arr.get(0);
			Object def = arr.get(1);
			// This is cleared first, so an answer left over from an earlier prompt is not
			// returned.
			chrome.promptAnswer = null;
			chrome.onJsPrompt(null, "", (String) msg, def instanceof String ? (String) def : "", null);
			if (msg instanceof Releasable) {
				((Releasable) msg).release();
			}
			if (def instanceof Releasable) {
				((Releasable) def).release();
			}
		}
		// With no arguments nothing is cleared, so the previous promptAnswer is returned
		// unchanged.
		return chrome.promptAnswer;
	}

	@Override
	public final Object invoke(V8Object receiver, V8Array parameters) {
		return runPrompt(parameters);
	}
}
