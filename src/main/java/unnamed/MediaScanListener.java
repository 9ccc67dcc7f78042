/*
 * A media scanner completion listener that only logs the scanned path and its content URI; the
 * owner client is ignored.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.lanrino.ioioscript.ChromeClient;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

	public MediaScanListener(ChromeClient owner) {
	}

	@Override
	public final void onScanCompleted(String path, Uri uri) {
		Log.i(ChromeClient.logTag, "Scanned " + path + "-> uri=" + uri);
	}
}
