/*
 * Static helpers: string preferences, version and number parsing, and path resolution across
 * packaged assets, the app folder and absolute paths. Also text, font and bitmap loading through
 * one stream opener, icons, bitmap region reads and unit conversion.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.TypedValue;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IOIOScript;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers: preferences, paths and assets, bitmaps, fonts and units.
 */
public final class ExtensionUtil {

	/**
	 * Paths with this prefix are read from the APK's assets with the prefix stripped. open and
	 * loadTypeface both test for it.
	 */
	private static final String ASSET_PREFIX = "/android_asset/";

	public static String getAppPrefix(Context context) {
		return context.getPackageName();
	}

	public static String getExtensionName(Context context) {
		return context.getString(R.string.extension_name);
	}

	public static String loadPref(Context context, String key, String defValue, String prefsName) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void savePref(Context context, String key, String value, String prefsName) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	// "1.2.3" is read as 1.2: the major and minor parts only. Bad input gives 0.
	public static float parseVersion(String version) {
		// A single part such as "7" parses alone as 7.0, while "v1.2" fails and gives 0.
		String[] parts = version.trim().split("\\.");
		try {
			return Float.parseFloat(parts.length > 1 ? parts[0] + "." + parts[1] : parts[0]);
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	// "/android_asset/x" is the packaged asset x, a relative path is under appDir, anything else a file.
	public static String resolvePath(String path, String appDir) {
		// Other paths are joined by plain concatenation, so appDir needs a trailing separator:
		// "/sdcard/App/" and "img.png" give "/sdcard/App/img.png".
		if (path.startsWith("/") || path.contains("://")) return path;
		return appDir + path;
	}

	private static InputStream open(AssetManager assets, String path, String appDir) throws IOException {
		if (path.startsWith(ASSET_PREFIX)) return assets.open(path.substring(ASSET_PREFIX.length()));
		return new FileInputStream(resolvePath(path, appDir));
	}

	public static String readAsset(AssetManager assets, String path, String encoding, String appDir) throws IOException {
		try (InputStream in = open(assets, path, appDir)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies 4096-byte chunks until read signals end of stream. A null encoding falls back
			// to UTF-8.
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			return out.toString(encoding == null ? "UTF-8" : encoding);
		}
	}

	public static Typeface loadTypeface(Context context, String file, String appDir) {
		// Assets go through createFromAsset without the prefix; other paths are resolved as in
		// open.
		if (file.startsWith(ASSET_PREFIX)) return Typeface.createFromAsset(context.getAssets(), file.substring(ASSET_PREFIX.length()));
		return Typeface.createFromFile(resolvePath(file, appDir));
	}

	// A width or height of 0 or less keeps the image's own size.
	public static Bitmap loadBitmap(Context context, String file, int width, int height, String appDir) {
		try (InputStream in = open(context.getAssets(), file, appDir)) {
			// decodeStream gives null for data it cannot decode, and then null is returned. An
			// IOException, such as a missing file, also gives null.
			Bitmap b = BitmapFactory.decodeStream(in);
			// Aspect ratio is not kept: a 100x50 image asked for as 40x40 comes out 40x40,
			// filtered.
			if (b != null && width > 0 && height > 0) b = Bitmap.createScaledBitmap(b, width, height, true);
			return b;
		} catch (IOException e) {
			return null;
		}
	}

	public static BitmapDrawable loadBitmapDrawable(Context context, String file, String appDir) {
		Bitmap b = loadBitmap(context, file, -1, -1, appDir);
		return (b == null) ? null : new BitmapDrawable(context.getResources(), b);
	}

	// An icon is a resource of this package: group is its type (drawable), name its name.
	public static Drawable getIconDrawable(Context context, String group, String name) {
		// getIdentifier gives 0 when no such resource exists, and getDrawable(0) then throws
		// Resources.NotFoundException.
		int id = context.getResources().getIdentifier(name, group, context.getPackageName());
		return context.getResources().getDrawable(id);
	}

	// "[fa-f015]" stands for the icon font's glyph U+F015.
	public static String getIconText(Context context, String text) {
		// Only tags with exactly four hex digits match, so "[fa-f01]" stays as text. Each match
		// becomes one char, and appendTail copies the rest.
		Matcher m = Pattern.compile("\\[fa-([0-9a-fA-F]{4})\\]").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) m.appendReplacement(sb, String.valueOf((char) Integer.parseInt(m.group(1), 16)));
		m.appendTail(sb);
		return sb.toString();
	}

	// method "average": "r,g,b" of the region's mean; "base64": the region as base64 PNG; else its
	// pixels as comma separated colours (without alpha unless withAlpha).
	public static String processBitmapRegion(Bitmap bitmap, Object lock, String method, int x, int y, int width, int height, boolean withAlpha) {
		// All reads hold the lock, so a caller drawing into the bitmap under the same lock cannot
		// change pixels mid-read.
		synchronized (lock) {
			// A stride of width packs the rows back to back. getPixels throws if the region leaves
			// the bitmap.
			int[] px = new int[width * height];
			bitmap.getPixels(px, 0, width, x, y, width, height);
			method = method.toLowerCase(Locale.ENGLISH);
			if (method.equals("average")) {
				long r = 0, g = 0, b = 0;
				for (int c : px) {
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				// Integer division truncates: values 255 and 254 averaged over 2 pixels give 254.
				// An empty region throws ArithmeticException.
				return (r / px.length) + "," + (g / px.length) + "," + (b / px.length);
			}
			if (method.equals("base64")) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				Bitmap.createBitmap(bitmap, x, y, width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
				return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
			}
			StringBuilder sb = new StringBuilder();
			// Colours print as signed ints: opaque red with alpha is -65536, and masked it is
			// 16711680.
			for (int i = 0; i < px.length; i++) sb.append(i > 0 ? "," : "").append(withAlpha ? px[i] : px[i] & 0xffffff);
			return sb.toString();
		}
	}

	// Bad input gives 0.
	public static float parseFloat(String s) {
		try {
			// Float.parseFloat ignores surrounding whitespace and accepts "1e3". Null or bad text
			// is caught and gives 0.
			return Float.parseFloat(s);
		} catch (Exception e) {
			return 0f;
		}
	}

	public static int toInt(String s) {
		try {
			// The text is trimmed first; null, decimals such as "2.5" and values out of int range
			// all give 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// Units: px, dip/dp, sp, pt, in, mm; "pl" is a percentage of the layout width.
	public static float toPixels(float value, String unit) {
		unit = unit.toLowerCase(Locale.ENGLISH);
		// Uses IOIOScript.layoutWidth as it is: 25 pl on a 1080-pixel layout gives 270.
		if (unit.equals("pl")) return value * IOIOScript.layoutWidth / 100f;
		// An unknown unit falls back to pixels and returns the value unchanged.
		int u = TypedValue.COMPLEX_UNIT_PX;
		if (unit.equals("dip") || unit.equals("dp")) u = TypedValue.COMPLEX_UNIT_DIP;
		else if (unit.equals("sp")) u = TypedValue.COMPLEX_UNIT_SP;
		else if (unit.equals("pt")) u = TypedValue.COMPLEX_UNIT_PT;
		else if (unit.equals("in")) u = TypedValue.COMPLEX_UNIT_IN;
		else if (unit.equals("mm")) u = TypedValue.COMPLEX_UNIT_MM;
		// Uses the system display metrics; sp also follows the user's font scale.
		return TypedValue.applyDimension(u, value, Resources.getSystem().getDisplayMetrics());
	}
}
