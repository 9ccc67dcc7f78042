package unnamed;

import android.webkit.WebView;

// An object of the registry, with the tag and the web view it belongs to.
public final class ObjectEntry {
	public Object object;
	public Object tag;
	/**
	 * Null, or the main web view: its events go through runScript.
	 */
	public WebView view;

	public ObjectEntry(Object object, Object tag, WebView view) {
		this.object = object;
		this.tag = tag;
		this.view = view;
	}
}
