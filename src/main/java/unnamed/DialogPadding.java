package unnamed;

// Padding of a dialog or control, in pixels.
public final class DialogPadding {
	/**
	 * All sides start at 0, no padding.
	 */
	public int left;
	public int top;
	public int right;
	public int bottom;
}
