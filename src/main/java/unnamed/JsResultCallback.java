/*
 * Forwards the result of a JavaScript evaluation to the script as a named callback.
 */
package unnamed;

import android.webkit.ValueCallback;

import com.lanrino.ioioscript.WebViewIF;

public final class JsResultCallback implements ValueCallback {

    private WebViewIF owner;
    private String name;

    public JsResultCallback(WebViewIF webViewIF, String callbackName) {
        this.owner = webViewIF;
        this.name = callbackName;
    }

    private void sendResult(String value) {
        // Escapes double quotes so that "ok" becomes \"ok\" inside the callback argument. Nothing
        // is sent when no callback name was given.
        value = value.replace("\"", "\\\"");
        if(this.name != null) {
            this.owner.script.sendCallback(owner.eventId, this.name, value);
        }
    }

    @Override
    public final void onReceiveValue(Object receivedValue) {
        this.sendResult((String)receivedValue);
    }

}
