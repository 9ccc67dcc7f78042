package unnamed;

import android.content.Context;
import android.webkit.WebView;

// Joins the main web view to the ScriptBridge as the JavaScript interface "_bridge".
public final class WebBridge {
	private WebView view;

	public WebBridge(Context context, WebView view, ScriptBridge bridge) {
		this.view = view;
		if (view != null) view.addJavascriptInterface(bridge, "_bridge");
	}

	public void cleanup() {
		if (view != null) view.removeJavascriptInterface("_bridge");
	}
}
