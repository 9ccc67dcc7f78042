package com.lanrino.ioioscript;

import android.content.Context;
import android.webkit.WebView;

import unnamed.ExtensionUtil;
import unnamed.ScriptError;
import unnamed.ScriptWebViewClient;

/**
 * The web view that runs the app page: app.js, the app file, then OnCreate.
 */
public class ScriptEng extends WebView {
	private ScriptCallback callback;
	private boolean loaded = false;

	public ScriptEng(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new ScriptWebViewClient(this));
	}

	public void setCallback(ScriptCallback callback) {
		this.callback = callback;
	}

	// The page loads the app file by its own URL, so its errors name that file and its own lines.
	public void loadApp(String file, String dir, boolean firstRun, boolean developer) {
		try {
			// Reading first only checks that the file can be read. The callback must be set before
			// this call.
			ExtensionUtil.readAsset(getContext().getAssets(), file, null, dir);
		} catch (Exception e) {
			callback.Error(new ScriptError("Cannot read app file " + file));
			return;
		}
		// The app already loaded is unloaded before the new page replaces it.
		if (loaded) callback.Unload();
		String html = "<html><head><script src='file:///android_asset/app.js'></script>\n<script src='file://"
				+ ExtensionUtil.resolvePath(file, dir) + "'></script></head><body><script>_Run('OnCreate(" + firstRun + "," + developer + ")')</script></body></html>";
		// The app folder is the base URL, so relative paths in the page resolve there.
		loadDataWithBaseURL("file://" + dir, html, "text/html", "utf-8", null);
		loaded = true;
		callback.Load();
	}
}
