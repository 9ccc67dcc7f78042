/*
 * Runnable that evaluates a script in the given WebView by loading it as a "javascript:" URL, on
 * whichever thread runs it.
 */
package unnamed;

import android.webkit.WebView;

import com.lanrino.ioioscript.WebViewIF;

public final class JavascriptTask implements Runnable {

    private WebView view;
    private String script;

    public JavascriptTask(WebViewIF webViewIF, WebView webView, String script) {
        this.view = webView;
        this.script = script;
    }

    @Override
    public final void run() {
        this.view.loadUrl("javascript:" + this.script);
    }

}
