package unnamed;

import android.content.Context;
import android.webkit.WebView;

// Joins the main web view to the ScriptBridge; scripts reach the bridge through prompt(), so no
// JavaScript interface is added. cleanup() lets both go.
public final class WebBridge {
	private WebView view;
	private ScriptBridge bridge;

	public WebBridge(Context context, WebView view, ScriptBridge bridge) {
		this.view = view;
		this.bridge = bridge;
	}

	/**
	 * This drops both references so this object no longer holds the view or the bridge.
	 */
	public void cleanup() {
		view = null;
		bridge = null;
	}
}
