/*
 * A dialog click listener that cancels the WebView JsResult given to it; the owner client passed
 * to the constructor is not kept.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

import com.lanrino.ioioscript.ChromeClient;

public final class JsConfirmCancelListener implements DialogInterface.OnClickListener {
	private JsResult result;

	public JsConfirmCancelListener(ChromeClient owner, JsResult result) {
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}
}
