/*
 * Runnable that loads the stored URL into the stored WebView on the thread that runs it.
 */
package unnamed;

import android.webkit.WebView;

import com.lanrino.ioioscript.WebViewIF;

public final class LoadUrlTask implements Runnable {

    private WebView view;
    private String url;

    public LoadUrlTask(WebViewIF webViewIF, WebView webView, String url) {
        this.view = webView;
        this.url = url;
    }

    @Override
    public final void run() {
        this.view.loadUrl(this.url);
    }

}
