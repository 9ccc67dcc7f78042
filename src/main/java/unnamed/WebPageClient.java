/*
 * Web view client that loads each URL passed to shouldOverrideUrlLoading itself and swaps URLs
 * containing a hook prefix for the hook suffix. It reports load errors to the current event
 * callback and answers auth and SSL prompts from the owner's settings. It also shows the script's
 * progress indicator while a page loads.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrino.ioioscript.WebViewIF;

public final class WebPageClient extends WebViewClient {

    private WebViewIF owner;
    /**
     * loaded is false while a load is under way. redirected marks a new URL requested before the
     * previous load finished. loaded starts true so the first navigation is not counted as a
     * redirect.
     */
    private boolean loaded = true;
    private boolean redirected = false;

    public WebPageClient(WebViewIF webViewIF) {
        this.owner = webViewIF;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // A finish that arrives while redirected is set only clears that flag and leaves the
        // progress shown, so the following finish hides it.
        if(!this.redirected) {
            this.loaded = true;
        }
        if(!this.loaded || this.redirected) {
            this.redirected = false;
        } else if(WebViewIF.isProgressShown(this.owner)) {
            this.owner.script.chromeClient.hideProgress();
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        this.loaded = false;
        if(WebViewIF.isProgressShown(this.owner)) {
            this.owner.script.chromeClient.showProgress("nodim");
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if(WebViewIF.getCurrentEvent(this.owner) != null) {
            this.owner.script.sendCallback(this.owner.eventId, WebViewIF.getCurrentEvent(this.owner), "\\\"" + IconResolver.encode(IconResolver.encode(description)) + "\\\", " + errorCode + ", \\\"" + IconResolver.encode(IconResolver.encode(failingUrl)) + "\\\"");
        }
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if(WebViewIF.getScriptName(this.owner) != null) {
            // Supplies getScriptName as the username and getScriptArgs as the password; without a
            // name, the request is cancelled.
            handler.proceed(WebViewIF.getScriptName(this.owner), WebViewIF.getScriptArgs(this.owner));
        } else {
            handler.cancel();
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if(WebViewIF.getOptions(this.owner).contains("ignoresslerrors")) {
            handler.proceed();
        } else {
            handler.cancel();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        String targetUrl;
        // With a non-empty hook prefix, any URL containing it is replaced by the hook suffix.
        if(WebViewIF.getHookPrefix(this.owner).length() > 0 && url.contains(WebViewIF.getHookPrefix(this.owner))) {
            targetUrl = WebViewIF.getHookSuffix(this.owner);
        } else {
            targetUrl = url;
        }
        if(!this.loaded) {
            Log.d(WebViewIF.TAG, "redirect");
            this.redirected = true;
        }
        this.loaded = false;
        view.loadUrl(targetUrl);
        // Returning true keeps the WebView from loading the original URL, since loadUrl above
        // already loads the target.
        return true;
    }

}
