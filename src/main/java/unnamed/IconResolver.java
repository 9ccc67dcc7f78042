package unnamed;

import android.content.Context;

public final class IconResolver {

	// Escapes text for a script string: backslashes, quotes and line breaks.
	public static String encode(String text) {
		// Backslashes first, so the escapes added after are not doubled; \r is dropped and \n
		// becomes \\n.
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "").replace("\n", "\\n");
	}

	public static String getResourceUri(Context context, int resId) {
		// Points at the resource by its numeric id.
		return "android.resource://" + context.getPackageName() + "/" + resId;
	}
}
