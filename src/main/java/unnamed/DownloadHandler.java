/*
 * Turns a WebView download request into a DownloadManager job. The file name is cut from the URL,
 * and the file is saved to the public Downloads folder. The system service is taken from the
 * owning WebViewIF's script context.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.DownloadListener;

import com.lanrino.ioioscript.WebViewIF;

public final class DownloadHandler implements DownloadListener {

    private WebViewIF webView;

    public DownloadHandler(WebViewIF webViewIF) {
        this.webView = webViewIF;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Log.d(WebViewIF.TAG, "Downloading file: " + url);
        String filename = url.substring(url.lastIndexOf("/") + 1);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        ((DownloadManager)this.webView.script.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

}
