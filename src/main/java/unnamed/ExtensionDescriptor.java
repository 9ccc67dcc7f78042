/*
 * Describes this extension to a host: it reports API version 2 and accepts a host only when the
 * given width and height equal the control size ChromeHost computes from the same context. It
 * always reports itself enabled and builds the ContentValues record of names, icons and keys that
 * describes it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.SampleExtensionService;

public final class ExtensionDescriptor extends ExtensionInfo {
	private Context context;

	/**
	 * The context is kept for the whole life of the object, because matchesHost and buildValues
	 * need it for sizes, icons, strings and the package name, so a null one is refused at once.
	 */
	public ExtensionDescriptor(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context == null");
		}
		this.context = context;
	}

	@Override
	public int getApiVersion() {
		return 2;
	}

	@Override
	public boolean matchesHost(int width, int height) {
		// Both sizes must match exactly; for example, a host of the right width but one pixel
		// shorter is rejected.
		return (width == ChromeHost.getControlWidth(this.context))
				&& (height == ChromeHost.getControlHeight(this.context));
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public ContentValues buildValues() {
		// Each drawable is turned into a URI string through IconResolver, so the values hold these
		// strings and not the images themselves.
		String largeIconUri = IconResolver.getResourceUri(this.context, R.drawable.icon);
		String extensionIconUri = IconResolver.getResourceUri(this.context, R.drawable.icon_extension);
		String extension48IconUri = IconResolver.getResourceUri(this.context, R.drawable.icon_extension48);
		String blackWhiteIconUri = IconResolver.getResourceUri(this.context, R.drawable.icn_18x18_black_white_sample_control);
		ContentValues values = new ContentValues();

		values.put("configurationActivity", "com.lanrino.ioioscript.SwActivity");
		values.put("configurationText", this.context.getString(R.string.configuration_text));
		values.put("name", ExtensionUtil.getExtensionName(this.context));
		values.put("extension_key", SampleExtensionService.extensionKey);
		values.put("iconLargeUri", largeIconUri);
		values.put("extensionIconUri", extensionIconUri);
		values.put("extension48PxIconUri", extension48IconUri);
		values.put("extensionIconUriBlackWhite", blackWhiteIconUri);
		values.put("notificationApiVersion", 0);
		values.put("packageName", this.context.getPackageName());
		return values;
	}
}
