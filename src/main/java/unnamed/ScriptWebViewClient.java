/*
 * WebView client for script pages whose only change to the default behavior is its error override;
 * the engine passed to the constructor is not stored.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrino.ioioscript.ScriptEng;

public final class ScriptWebViewClient extends WebViewClient
{ 
  public ScriptWebViewClient(ScriptEng eng) {
  }

  // Load errors are ignored.
  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
  } 
}
