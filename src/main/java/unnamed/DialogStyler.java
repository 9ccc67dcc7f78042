/*
 * Styles views and AlertDialogs. It builds GradientDrawable backgrounds, sets text colour and
 * shadow, walks a view tree to set one typeface, and sets a dialog's window background, OK-button
 * colour and decor padding.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrino.ioioscript.IOIOScript;

// Applies a theme's colours, shape, font, border and padding to controls and dialogs.
public final class DialogStyler {

	/**
	 * The shadow's offset is 0,0, so the shadow spreads evenly around the text.
	 */
	public static void applyStyle(Context context, View view, int backgroundColor, int foregroundColor, float cornerRadius,
			int borderColor, int borderWidth, float shadowRadius, int shadowColor) {
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(backgroundColor);
		bg.setCornerRadius(cornerRadius);
		bg.setStroke(borderWidth, borderColor);
		view.setBackgroundDrawable(bg);
		if (view instanceof TextView) {
			((TextView) view).setTextColor(foregroundColor);
			((TextView) view).setShadowLayer(shadowRadius, 0, 0, shadowColor);
		}
	}

	// Sets the font (a path under the prefix) on every text view in the layout.
	public static void applyStyle(Context context, LinearLayout layout, String font, String prefix) {
		// The typeface path is prefix + font, resolved against the app folder by
		// ExtensionUtil.loadTypeface.
		applyFont(layout, ExtensionUtil.loadTypeface(context, prefix + font, IOIOScript.appDir));
	}

	/**
	 * Recurses through the tree, so text views in nested layouts also get the typeface, and so do
	 * Buttons, which are TextViews.
	 */
	private static void applyFont(View view, Typeface typeface) {
		if (view instanceof TextView) ((TextView) view).setTypeface(typeface);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) applyFont(((ViewGroup) view).getChildAt(i), typeface);
	}

	// A colour of -1 leaves that part as it is.
	public static void applyBorder(AlertDialog dialog, long border, long accent) {
		// As a long, an opaque colour such as 0xFF000000 is positive, so only negative values skip
		// a part. The int cast restores the ARGB bits.
		if (border > -1) {
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setStroke(2, (int) border);
			dialog.getWindow().setBackgroundDrawable(bg);
		}
		if (accent > -1) {
			// getButton gives null when the dialog has no positive button or has not been created
			// yet.
			Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			if (ok != null) ok.setTextColor((int) accent);
		}
	}

	public static void applyPadding(AlertDialog dialog, Context context, int left, int top, int right, int bottom) {
		dialog.getWindow().getDecorView().setPadding(left, top, right, bottom);
	}
}
