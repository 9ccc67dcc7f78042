package watchhost;

import android.net.Uri;

/**
 * Stand-in for the watch's host app, the phone program that drives the watch (not here): the
 * names it answers to. It asks the extension to register with REGISTER and takes the registration
 * in its content provider (REGISTRATION); it starts the extension on a watch with START (extras
 * "width", "height": the watch display), both sent to SampleExtensionService; it sends the watch's
 * accelerometer values to ChromeHost with SENSOR (extra "values": float[3]); and it shows on the
 * watch what the extension broadcasts with DISPLAY (extras "data": PNG bytes, "x", "y").
 */
public final class WatchHost {
	public static final Uri REGISTRATION = Uri.parse("content://watchhost/extensions");
	public static final String REGISTER = "watchhost.REGISTER";
	public static final String START = "watchhost.START";
	public static final String SENSOR = "watchhost.SENSOR";
	public static final String DISPLAY = "watchhost.DISPLAY";
}
