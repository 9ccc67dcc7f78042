package com.lanrino.ioioscript;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.robolectric.shadows.ShadowWebView;

import unnamed.ExtensionUtil;

/**
 * Plays the page that a view loaded as a device's WebView runs it (Robolectric's runs no
 * JavaScript): its scripts run in Rhino, prompt() goes to the view's ChromeClient, and an error to
 * its console with the source and line where it was thrown.
 */
public class Page {
	private final ChromeClient chrome;
	/**
	 * Context.enter ties cx to the thread that builds the Page, so run must be called on that
	 * thread.
	 */
	private final Context cx = Context.enter();
	private final Scriptable scope = cx.initStandardObjects();

	public Page(ChromeClient chrome, WebView view) throws Exception {
		this.chrome = chrome;
		// Without ES6, Rhino parses only an older language version.
		cx.setLanguageVersion(Context.VERSION_ES6);
		scope.put("prompt", scope, new BaseFunction() {
			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				// The two arguments reach onJsPrompt as message and default value, as
				// StartTest.call sends them. The answer is whatever the client stored.
				chrome.onJsPrompt(view, "", Context.toString(args[0]), Context.toString(args[1]), null);
				return chrome.promptAnswer;
			}
		});
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(view).getLastLoadDataWithBaseURL();
		// A script ends at the first "</script>", as in a browser.
		Matcher m = Pattern.compile("<script(?: src='file://(.*?)')?>(.*?)</script>", Pattern.DOTALL).matcher(page.data);
		while (m.find()) {
			if (m.group(1) != null) run(ExtensionUtil.readAsset(chrome.context.getAssets(), m.group(1), null, ""), "file://" + m.group(1), 1);
			else run(m.group(2), page.baseUrl, page.data.substring(0, m.start(2)).split("\n", -1).length);
		}
	}

	public Object run(String code) {
		return run(code, "run", 1);
	}

	private Object run(String code, String source, int line) {
		try {
			return cx.evaluateString(scope, code, source, line, null);
		} catch (RhinoException e) {
			// The error goes to the client's console the way a WebView reports an uncaught error.
			// The script's value is then null.
			chrome.onConsoleMessage(new ConsoleMessage("Uncaught " + e.details(), e.sourceName(), e.lineNumber(), ConsoleMessage.MessageLevel.ERROR));
			return null;
		}
	}
}
