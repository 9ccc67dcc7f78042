package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextPaint;

// Images of <img src> in list HTML, read from the app folder and scaled to the text's line height.
public final class HtmlImageGetter implements Html.ImageGetter {
	private final Context context;
	private final TextPaint paint;
	private final String appDir;

	public HtmlImageGetter(Context context, TextPaint paint, String appDir) {
		this.context = context;
		this.paint = paint;
		this.appDir = appDir;
	}

	@Override
	public Drawable getDrawable(String source) {
		Drawable d = ExtensionUtil.loadBitmapDrawable(context, source, appDir);
		// A missing or undecodable image gives null.
		if (d == null) return null;
		// Line height: ascent is negative, so this is its full span.
		int h = Math.round(paint.descent() - paint.ascent());
		// Keeps the aspect ratio: a 200x100 image with h 40 gets 80x40.
		d.setBounds(0, 0, h * d.getIntrinsicWidth() / d.getIntrinsicHeight(), h);
		return d;
	}
}
