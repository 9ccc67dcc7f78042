/*
 * A dialog button listener that cancels the JsPromptResult given to it, so the prompt ends with no
 * entered text; the owner is not kept.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

import com.lanrino.ioioscript.ChromeClient;

public final class JsPromptCancelClickListener implements DialogInterface.OnClickListener {
	private JsPromptResult result;

	public JsPromptCancelClickListener(ChromeClient owner, JsPromptResult result) {
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}
}
