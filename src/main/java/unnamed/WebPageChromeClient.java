/*
 * Chrome client for a WebViewIF page. It sends console errors and loading progress to script
 * callbacks. Alerts, confirms, prompts, file choosers and all other console messages go to the
 * script's shared chromeClient.
 */
package unnamed;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lanrino.ioioscript.WebViewIF;

public final class WebPageChromeClient extends WebChromeClient {
    /**
     * Callback name for progress updates; while it is null, progress is not reported.
     */
    public String progressEvent;
    private WebViewIF owner;

    public WebPageChromeClient(WebViewIF webViewIF) {
        this.owner = webViewIF;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage message) {
        boolean handled;
        // An error goes to the current event callback as message, line number and source. Each
        // text part is wrapped in escaped quotes and passed through IconResolver.encode twice, and
        // this case takes precedence over "ignoreerrors".
        if(message.messageLevel() == ConsoleMessage.MessageLevel.ERROR && WebViewIF.getCurrentEvent(this.owner) != null) {
            this.owner.script.sendCallback(this.owner.eventId, WebViewIF.getCurrentEvent(this.owner), "\\\"" + IconResolver.encode(IconResolver.encode(message.message())) + "\\\", " + message.lineNumber() + ", \\\"" + IconResolver.encode(IconResolver.encode(message.sourceId())) + "\\\"");
            handled = true;
        } else if(message.messageLevel() == ConsoleMessage.MessageLevel.ERROR && WebViewIF.getOptions(this.owner).contains("ignoreerrors")) {
            handled = true;
        } else {
            handled = this.owner.script.chromeClient.onConsoleMessage(message);
        }
        return handled;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return this.owner.script.chromeClient.onJsAlert(view, url, message, result);
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return this.owner.script.chromeClient.onJsConfirm(view, url, message, result);
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return this.owner.script.chromeClient.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        if(this.progressEvent != null) {
            // The percentage is sent as a bare number string, for example "75".
            this.owner.script.sendCallback(this.owner.eventId, this.progressEvent, "" + newProgress);
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
        return this.owner.script.chromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

}
