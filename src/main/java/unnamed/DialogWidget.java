/*
 * A Dialog with a title whose whole content is a WebView showing the given HTML.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

// The HTML dialog of ScriptBridge.showHtmlDialog; dismiss() is Dialog's.
public class DialogWidget extends Dialog {
	public WebView view;

	public DialogWidget(Context context, String title, String html) {
		super(context);
		setTitle(title);
		view = new WebView(context);
		// With a null base URL, relative links in the HTML resolve against about:blank.
		view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		setContentView(view);
	}
}
