/*
 * Builds one ColorMatrix from three stages: a hue rotation, then saturation, then contrast with
 * brightness. Each stage is added by postConcat, so it acts on the output of the stage before.
 */
package unnamed;

import android.graphics.ColorMatrix;

// Colour adjustments as a ColorMatrix.
public final class ColorMatrixUtil {

	// Brightness, contrast and saturation run from -100 to 100 (0: unchanged), hue is in degrees.
	public static ColorMatrix createColorMatrix(int brightness, int contrast, int saturation, int hue) {
		float c = (float) Math.cos(Math.toRadians(hue));
		float s = (float) Math.sin(Math.toRadians(hue));
		float r = 0.213f, g = 0.715f, b = 0.072f;
		ColorMatrix cm = new ColorMatrix(new float[] {
				r + c * (1 - r) - s * r, g - c * g - s * g, b - c * b + s * (1 - b), 0, 0,
				r - c * r + s * 0.143f, g + c * (1 - g) + s * 0.140f, b - c * b - s * 0.283f, 0, 0,
				r - c * r - s * (1 - r), g - c * g + s * g, b + c * (1 - b) + s * b, 0, 0,
				0, 0, 0, 1, 0 });
		ColorMatrix sat = new ColorMatrix();
		// -100 gives 0, a grey image; 100 gives 2, double saturation.
		sat.setSaturation(1 + saturation / 100f);
		cm.postConcat(sat);
		float k = 1 + contrast / 100f;
		// Contrast scales around mid-grey 128. For example, contrast 50 and brightness 20 give
		// k=1.5 and t=-64+51=-13.
		float t = 128 * (1 - k) + brightness * 2.55f;
		cm.postConcat(new ColorMatrix(new float[] { k, 0, 0, 0, t, 0, k, 0, 0, t, 0, 0, k, 0, t, 0, 0, 0, 1, 0 }));
		return cm;
	}
}
