package unnamed;

import android.content.ContentValues;

/**
 * What an extension tells the watch host: its API version, the displays it takes, whether it is
 * enabled and the values it registers.
 */
public abstract class ExtensionInfo {
	public abstract int getApiVersion();

	/**
	 * Whether the extension takes a host display of this pixel size.
	 */
	public abstract boolean matchesHost(int width, int height);

	public abstract boolean isEnabled();

	public abstract ContentValues buildValues();
}
