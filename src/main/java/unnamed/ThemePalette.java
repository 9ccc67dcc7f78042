/*
 * Holds the mutable style values of one control: background, foreground, border and shadow
 * colours, corner and shadow radii, and border width; the constructor copies its seven arguments
 * into the public fields.
 */
package unnamed;

// Colours and shape of a custom styled control.
public final class ThemePalette {
	public int backgroundColor;
	public int foregroundColor;
	public float cornerRadius;
	public int borderColor;
	public int borderWidth;
	public float shadowRadius;
	public int shadowColor;

	public ThemePalette(int backgroundColor, int foregroundColor, float cornerRadius, int borderColor, int borderWidth, float shadowRadius, int shadowColor) {
		this.backgroundColor = backgroundColor;
		this.foregroundColor = foregroundColor;
		this.cornerRadius = cornerRadius;
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
		this.shadowRadius = shadowRadius;
		this.shadowColor = shadowColor;
	}
}
