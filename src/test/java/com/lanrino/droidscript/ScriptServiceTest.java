/*
 * Checks a service client created by the CreateService command against a real ScriptService run by
 * Robolectric. connect() fills the fields a, svc and id that every test then uses; the service
 * script's output is read from the Nxt log.
 */
package com.lanrino.droidscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.StartTest;
import com.lanrino.ioioscript.UserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMessenger;

import unnamed.ObjectEntry;

@RunWith(RobolectricTestRunner.class)
public class ScriptServiceTest {
	UserActivity a;
	ScriptService svc;
	String id;

	// Starts the app, serves the real ScriptService's binder and creates a client through the bridge.
	void connect(boolean bindable) throws Exception {
		a = StartTest.start("", "").get();
		svc = Robolectric.buildService(ScriptService.class).create().get();
		ComponentName cn = new ComponentName(a, ScriptService.class);
		// Registering the binder lets bindService succeed; declaring the component unbindable
		// makes it fail, which OnConnect then receives as its message.
		if (bindable) shadowOf(a.getApplication()).setComponentNameAndServiceForBindService(cn, svc.onBind(null));
		else shadowOf(a.getApplication()).declareComponentUnbindable(cn);
		// Form feeds separate the fields; the last names the function run once connected, and the
		// answer is the client's object id.
		id = StartTest.call(a, "#", "CreateService\fthis\fthis\f\fOnConnect");
	}

	@Test
	public void connectRegistersTheApp() throws Exception {
		connect(true);
		assertEquals("javascript:_Run(\"OnConnect()\")", StartTest.lastRun(a));
		assertEquals(ScriptService.class.getName(), shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals("Hello", svc.name);
		assertEquals(a.appFile, svc.file);
		assertEquals("", svc.options);
		assertSame(a.chromeClient, ChromeClient.instance);
		assertFalse(ChromeClient.isHeadless);
	}

	@Test
	public void aFailedBindIsReported() throws Exception {
		connect(false);
		assertEquals("javascript:_Run(\"OnConnect(\\\"Failed to bind with Service " + a.getPackageName()
				+ " : com.lanrino.droidscript.ScriptService\\\")\")", StartTest.lastRun(a));
	}

	@Test
	public void commandsReachTheServiceScript() throws Exception {
		connect(true);
		StartTest.lastRun(a);
		StartTest.call(a, id, "SendCommand\fgo");
		Bundle b = ShadowMessenger.getLastMessageSent().getData();
		// SendCommand puts only the cmd key into the message.
		assertEquals(1, b.size());
		assertEquals("go", b.getString("cmd"));
		// SendParams takes a command and then type and value pairs, stored as p1, p2 in order; the
		// string keeps its quote and the number arrives as a float.
		StartTest.call(a, id, "SendParams\fset\fstring\fa\"b\fnumber\f2.5");
		b = ShadowMessenger.getLastMessageSent().getData();
		assertEquals("a\"b", b.getString("p1"));
		assertEquals(2.5f, b.getFloat("p2"), 0);
		ImageView img = new ImageView(a);
		img.setImageBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		// The image is registered under an id of the test's own so SendImage can find it; the sent
		// img bytes are kept for the log check.
		ChromeClient.objectRegistry.put("#90", new ObjectEntry(img, null, null));
		StartTest.call(a, id, "SendImage\fpic\f#90");
		byte[] png = ShadowMessenger.getLastMessageSent().getData().getByteArray("img");
		StartTest.lastRun(a);
		String log = ShadowLog.getLogsForTag("Nxt").toString();
		// String arguments reach the service script as atob() of their Base64 text, numbers
		// unchanged.
		assertTrue(log.contains("Service: OnCommand(atob(\\\"Z28=\\\"))"));
		assertTrue(log.contains("Service: OnCommand(atob(\\\"c2V0\\\"),atob(\\\"YSJi\\\"),2.5)"));
		assertTrue(log.contains("Service: OnCommand(atob(\\\"cGlj\\\"),atob(\\\""
				+ android.util.Base64.encodeToString(png, android.util.Base64.NO_WRAP) + "\\\"))"));
	}

	@Test
	public void aMessageOfTheServiceScriptReachesTheClient() throws Exception {
		connect(true);
		StartTest.call(a, id, "SetMessageEventName\fOnMsg");
		StartTest.lastRun(a);
		// Acts as the service script calling SendMessage; the quotes survive because the text
		// reaches OnMsg Base64-encoded.
		svc.chromeClient.onJsPrompt(null, "", "#", "SendMessage\fhi \"you\"", null);
		assertEquals("javascript:_Run(\"OnMsg(atob(\\\"aGkgInlvdSI=\\\"))\")", StartTest.lastRun(a));
	}

	@Test
	public void stopUnbindsAndStopsTheService() throws Exception {
		connect(true);
		StartTest.lastRun(a);
		StartTest.call(a, id, "Stop");
		// Stop drops the single binding and stops the started service.
		assertEquals(1, shadowOf(a.getApplication()).getUnboundServiceConnections().size());
		assertEquals(ScriptService.class.getName(), shadowOf(a.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
