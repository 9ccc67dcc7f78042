/*
 * Walks the asset tree from its root, depth first, building each folder under the target and
 * streaming each leaf file into place. An error while listing assets stops the whole copy and is
 * logged once in copyAssets. An error on a single file is logged, and the walk goes on.
 */
package unnamed;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Copies the app's packaged assets to a folder; files already there are kept.
public final class AssetHelper {

	public static void copyAssets(Activity activity, String appDir) {
		try {
			copy(activity.getAssets(), "", new File(appDir));
		} catch (IOException e) {
			Log.e(IOIOScript.logTag, "Asset copy failed", e);
		}
	}

	private static void copy(AssetManager assets, String path, File to) throws IOException {
		String[] names = assets.list(path);
		// An entry that lists no children is treated as a file to copy.
		if (names.length > 0) {
			for (String name : names) copy(assets, path.isEmpty() ? name : path + "/" + name, new File(to, name));
		} else if (!to.exists()) {
			// Parent folders are made first, so the FileOutputStream below can create the file.
			to.getParentFile().mkdirs();
			try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(to)) {
				byte[] buffer = new byte[4096];
				// Copies in 4096-byte chunks until read reports no more bytes.
				for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			} catch (IOException e) {
				Log.e(IOIOScript.logTag, "Asset copy failed: " + path, e);
			}
		}
	}
}
