/*
 * Tests the watch extension. SampleExtensionService gets the watch host's intents: register, start
 * with a display size, and bound messages. For a watch of the right size it starts ChromeHost,
 * which runs the phone app's script for the watch. SCRIPT stores a text for each callback in the
 * global got. The got helper reads it back from V8 when ChromeClient has an engine; otherwise it
 * replays the view's last javascript: URL in a Page under Rhino. shown collects DISPLAY
 * broadcasts, whose data extra holds image bytes that bitmap decodes. SensorSmoother and
 * FrameAnimator are also tested directly.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.Page;
import com.lanrino.ioioscript.SampleExtensionService;
import com.lanrino.ioioscript.StartTest;
import com.lanrino.ioioscript.UserActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import watchhost.WatchHost;

@RunWith(RobolectricTestRunner.class)
public class WatchExtensionTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private UserActivity phone;
	private static final String SCRIPT = "function OnCreate() {}\n"
			+ "function OnMessage(m) { got = 'OnMessage(\"' + m + '\")'; }\n"
			+ "function OnAccel(x, y, z) { got = 'OnAccel(' + [x, y, z] + ')'; }";

	// Starts the extension service with an intent of the watch host.
	private SampleExtensionService host(Intent intent) {
		// startCommand passes flags 0 and start id 1.
		return Robolectric.buildService(SampleExtensionService.class, intent).create().startCommand(0, 1).get();
	}

	// UserActivity runs the app; a watch of the extension's size then starts ChromeHost on it.
	private ChromeHost watch() throws Exception {
		phone = StartTest.start(SCRIPT, "").get();
		// 220 by 176 is the size that starts ChromeHost; 128 by 128 starts nothing.
		host(new Intent(WatchHost.START).putExtra("width", 220).putExtra("height", 176));
		// getNextStartedService removes the intent it returns, so each started service is seen
		// once.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ChromeHost.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(ChromeHost.class, started).create().get();
	}

	// What the script got last: `got` in V8, else in the web view's page, which runs the last
	// script that the view loaded.
	private String got(ChromeHost h) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		ChromeClient c = h.chromeClient;
		if (c.v8Engine != null) return c.v8Engine.getString("got");
		Page page = new Page(c, c.webView);
		// Strips "javascript:" and runs the rest, such as _Run("OnMessage(...)"), in a page built
		// from the view's loaded HTML.
		page.run(shadowOf(c.webView).getLastLoadedUrl().substring("javascript:".length()));
		return (String) page.run("got");
	}

	// The bitmaps sent to the watch display.
	private List<Intent> shown() {
		List<Intent> list = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (WatchHost.DISPLAY.equals(i.getAction())) list.add(i);
		return list;
	}

	private Bitmap bitmap(Intent shown) {
		byte[] png = shown.getByteArrayExtra("data");
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	@Test
	public void registersWithTheHost() {
		host(new Intent(WatchHost.REGISTER));
		// The first insert into the content resolver carries the extension key and the
		// configuration activity.
		ContentValues values = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals(SampleExtensionService.extensionKey, values.getAsString("extension_key"));
		assertEquals("com.lanrino.ioioscript.SwActivity", values.getAsString("configurationActivity"));
	}

	@Test
	public void onlyAWatchOfTheRightSizeStartsChromeHostAndThePhoneAppKeepsItsClient() throws Exception {
		host(new Intent(WatchHost.START).putExtra("width", 128).putExtra("height", 128));
		assertNull(shadowOf(app).getNextStartedService());
		watch();
		// Starting ChromeHost leaves ChromeClient.instance set to the phone activity's client.
		assertSame(phone.chromeClient, ChromeClient.instance);
	}

	@Test
	public void messagesReachTheScript() throws Exception {
		ChromeHost h = watch();
		Message msg = Message.obtain();
		msg.getData().putString("Msg", "hi");
		// onBind gives the binder for a Messenger, and the message's "Msg" string reaches
		// OnMessage.
		new Messenger(host(new Intent()).onBind(null)).send(msg);
		assertEquals("OnMessage(\"hi\")", got(h));
	}

	@Test
	public void smoothedAccelerometerValuesReachTheScript() throws Exception {
		ChromeHost h = watch();
		// For x, the window holds 2.25 three times and two zeros. Dropping one 2.25 and one 0
		// leaves 4.5 / 3 = 1.5; y and z give 2.5 and 3.5 the same way.
		for (int i = 0; i < 3; i++)
			h.onStartCommand(new Intent(WatchHost.SENSOR).putExtra("values", new float[] {2.25f, 3.75f, 5.25f}), 0, 1);
		// Window of five: 3 samples and 2 zeros, less the largest and smallest.
		assertEquals("OnAccel(1.5,2.5,3.5)", got(h));
	}

	@Test
	public void smootherDropsTheLargestAndSmallestOfFive() {
		SensorSmoother s = new SensorSmoother(null, 0);
		float[][] samples = {{1, 10, -5}, {2, 20, 0}, {3, 30, 5}, {4, 40, 10}};
		for (float[] v : samples) s.averageWindow(v);
		// For x, 1, 2, 3, 4 and 100 lose 100 and 1, so (2+3+4)/3 = 3. For y, 10, 20, 30, 40 and
		// -100 give 20. For z, -5, 0, 5, 10 and 1000 give 5.
		assertArrayEquals(new float[] {3, 20, 5}, s.averageWindow(new float[] {100, -100, 1000}), 0.001f);
	}

	@Test
	public void framesRunOneTwoThreeTwo() throws Exception {
		FrameAnimator a = new FrameAnimator(watch(), Bitmap.createBitmap(220, 176, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 6; i++) a.run();
		List<Intent> s = shown();
		Bitmap[] f = new Bitmap[6];
		// The last six DISPLAY broadcasts are the six runs.
		for (int i = 0; i < 6; i++) f[i] = bitmap(s.get(s.size() - 6 + i));
		assertEquals(36, f[0].getWidth());
		// The first frame is drawn at ChromeHost.iconLeft.
		assertEquals(ChromeHost.iconLeft, s.get(0).getIntExtra("x", -1));
		// The first run, at index 0, shows frame 1 too.
		assertTrue(f[0].sameAs(f[1]) && f[1].sameAs(f[5]) && f[2].sameAs(f[4]));
		// Together with the check above, the six runs show frames 1, 1, 2, 3, 2, 1.
		assertFalse(f[1].sameAs(f[2]) || f[2].sameAs(f[3]) || f[1].sameAs(f[3]));
	}
}
