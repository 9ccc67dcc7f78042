/*
 * Handles cancelling the prompt dialog itself, for example with back, rather than a button; it
 * cancels the JsPromptResult; the owner is unused.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

import com.lanrino.ioioscript.ChromeClient;

public final class JsPromptCancelListener implements DialogInterface.OnCancelListener {
	private JsPromptResult result;

	public JsPromptCancelListener(ChromeClient owner, JsPromptResult result) {
		this.result = result;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		result.cancel();
	}
}
