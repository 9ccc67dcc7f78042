/*
 * Tests the bridge between page scripts and Java: a prompt() with an object id, "#" for the app,
 * and a form-feed separated command reaches ChromeClient.onJsPrompt, and its answer returns as the
 * prompt result, while other prompts open a dialog. Helpers drive that path, click the latest
 * dialog and read broadcasts and dialog text. Callbacks show up as javascript:_Run(...) URLs
 * loaded into the view that owns the object.
 */
package com.lanrino.ioioscript;

import static com.lanrino.ioioscript.StartTest.call;
import static com.lanrino.ioioscript.StartTest.lastRun;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.net.*;
import android.net.wifi.*;
import android.os.Looper;
import android.webkit.*;
import android.widget.TextView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	UserActivity a;

	void start(String code, String options) throws Exception {
		a = StartTest.start(code, options).get();
	}

	JsPromptResult prompt(String id, String cmd) {
		JsPromptResult r = new JsPromptResult(x -> {});
		a.chromeClient.onJsPrompt(a.mainView, "", id, cmd, r);
		return r;
	}

	void click(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static Object entry(String id) {
		return ((ObjectEntry) ChromeClient.objectRegistry.get(id)).object;
	}

	String message() {
		return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
	}

	String lastBroadcast(String type) {
		String msg = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (type.equals(i.getStringExtra("Type"))) msg = i.getStringExtra("Msg");
		return msg;
	}

	void error(String msg, int line) {
		a.chromeClient.onConsoleMessage(new ConsoleMessage(msg, "file:///Hello.js", line, ConsoleMessage.MessageLevel.ERROR));
	}

	@After
	public void resetTheme() {
		// dialogStyle is static, so without this reset a theme set by one test would reach the
		// next.
		ChromeClient.dialogStyle = new Theme("");
	}

	@Test
	public void commandsAnswerThroughTheResultAndPlainPromptsShowADialog() throws Exception {
		start("", "");
		JsPromptResult r = prompt("#", "CreateTheme\fdark");
		assertTrue(r.getResult());
		// A command is confirmed with the bridge's promptAnswer, here the new theme's id, which is
		// also a key of objectRegistry.
		assertEquals(a.chromeClient.promptAnswer, r.getStringResult());
		assertTrue(ChromeClient.objectRegistry.get(r.getStringResult()) != null);

		// Here the id argument is the prompt's message and the command its default text: the
		// dialog shows it, OK returns what was typed and Cancel cancels the result.
		r = prompt("Name?", "Bob");
		TextView in = dialog().findViewById(com.lanrino.androidscriptfree.R.id.prompt_input_field);
		assertEquals("Bob", in.getText().toString());
		in.setText("Ann");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Ann", r.getStringResult());
		r = prompt("Name?", "");
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(shadowOf(r).wasCancelled());
	}

	@Test
	public void headlessRunsTheAppInV8() throws Exception {
		// The headless engine is only run on amd64 hosts; elsewhere the test is skipped.
		Assume.assumeTrue("amd64".equals(System.getProperty("os.arch")));
		start("function OnCreate(first) { console.log('start ' + first); console.log(atob('b2s=')); alert('hi');"
				+ " app.SetOnError(function(m) { console.log('caught' + m); });"
				+ " setTimeout(function() { app.SetTheme(app.CreateTheme('dark')); }, 1); app.NoSuch(); }", "headless");
		assertNotNull(a.jsEngine);
		assertEquals("hi", message());
		a.chromeClient.scriptBridge.OnEvent("console.log(\\\"event\\\")");
		// The sleep and idle give the timer callback and the event time to run before logText is
		// read.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		String log = a.chromeClient.scriptBridge.logText.toString();
		// The log must hold OnCreate's argument, the atob output, the SetOnError callback's text
		// for the unknown app.NoSuch call, and the event.
		assertTrue(log, log.contains("start true\n") && log.contains("ok\n") && log.contains("caughtScript Error:") && log.contains("event\n"));
		assertEquals(4280821800L, ChromeClient.dialogStyle.textColor);
	}

	@Test
	public void scriptErrorsAreReportedOnceOrGoToTheCallback() throws Exception {
		start("", "");
		a.chromeClient.onConsoleMessage(new ConsoleMessage("hello", "", 1, ConsoleMessage.MessageLevel.LOG));
		assertEquals("hello\n", a.chromeClient.scriptBridge.logText.toString());
		call(a, "#", "SetOnError\fOnErr");
		error("Uncaught TypeError: z", 5);
		// With a callback set, the Uncaught TypeError prefix is dropped, message, line and source
		// are passed to it, and no dialog opens.
		assertEquals("javascript:_Run(\"OnErr(\\\"Script Error:  z\\\", 5, \\\"file:///Hello.js\\\")\")", lastRun(a));
		assertNull(ShadowDialog.getLatestDialog());

		// Passing null clears the callback: errors are then broadcast as ScriptError and shown in
		// a dialog.
		call(a, "#", "SetOnError\fnull");
		error("Uncaught TypeError: x is null", 3);
		assertEquals("Script Error:  x is null|3|file:///Hello.js", lastBroadcast("ScriptError"));
		assertTrue(message().contains("Line: 3"));
		error("Uncaught TypeError: y", 4);
		// Only the first error is reported; the second leaves the last ScriptError broadcast
		// unchanged.
		assertTrue(lastBroadcast("ScriptError").contains("x is null"));
	}

	@Test
	public void errorsWithoutAPlaceBroadcastShowError() throws Exception {
		start("", "");
		// With a negative line the error is broadcast as ShowError and opens no dialog.
		error("Error: lost", -2);
		assertEquals("Script Error:  lost|-2|file:///Hello.js", lastBroadcast("ShowError"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void alertAndConfirmUseTheDialogTheme() throws Exception {
		start("", "");
		JsPromptResult r = new JsPromptResult(x -> {});
		a.chromeClient.onJsConfirm(a.mainView, "", "Sure?", r);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(shadowOf(r).wasCancelled());
		call(a, "#", "SetTheme\f" + call(a, "#", "CreateTheme\fdark"));
		assertEquals(4292730333L, ChromeClient.dialogStyle.highlightColor);
		a.chromeClient.onJsAlert(a.mainView, "", "Hi", r = new JsPromptResult(x -> {}));
		assertEquals(0xffdddddd, ((TextView) dialog().findViewById(android.R.id.message)).getCurrentTextColor());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(r.getResult());
	}

	@Test
	public void sysExecRunsACommand() throws Exception {
		start("", "");
		// SysExec takes a command, an options text and two numbers; log also copies the output
		// into logText and noread makes it return null.
		assertEquals("generic_x86_64\n", call(a, "#", "SysExec\fgetprop ro.build.product\flog\f0\f0"));
		assertTrue(a.chromeClient.scriptBridge.logText.toString().contains("generic_x86_64\n"));
		assertEquals("[ro.build.product]: [generic_x86_64]\n", call(a, "#", "SysExec\fgetprop\f\f1\f5"));
		assertNull(call(a, "#", "SysExec\fgetprop\fnoread\f0\f0"));
	}

	@Test
	public void wifiChangesReachTheCallback() throws Exception {
		start("", "");
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		call(a, "#", "SetOnWifiChange\fOnWifi");
		call(a, "#", "SetOnWifiChange\fOnWifi");
		Intent i = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(i).size());
		a.sendBroadcast(i);
		// The first broadcast runs no callback; the second, with the same connected state, passes
		// the state and the SSID.
		assertNull(lastRun(a));
		a.sendBroadcast(i);
		assertEquals("javascript:_Run(\"OnWifi(\\\"CONNECTED\\\",\\\"Home\\\")\")", lastRun(a));
		call(a, "#", "SetOnWifiChange\fnull");
		// With the callback removed, a broadcast loads nothing, so the last URL stays about:blank.
		a.mainView.loadUrl("about:blank");
		a.sendBroadcast(i);
		assertEquals("about:blank", lastRun(a));
	}

	@Test
	public void scanFileScansThePath() throws Exception {
		start("", "");
		call(a, "#", "ScanFile\f/sdcard/a.jpg");
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/a.jpg"));
	}

	@Test
	public void exitReleasesEveryObject() throws Exception {
		start("", "");
		call(a, "#", "CreateTheme\fdark");
		DialogWidget d = new DialogWidget(a, "t", "x");
		d.show();
		// The shown dialog is registered by hand so that emptying the registry on ExitApp must
		// also dismiss it.
		ChromeClient.objectRegistry.put("#98", new ObjectEntry(d, null, null));
		call(a, "#", "ExitApp\ftrue");
		assertTrue(ChromeClient.objectRegistry.isEmpty());
		assertFalse(d.isShowing());
		assertTrue(a.isFinishing());
	}

	@Test
	public void argumentsAreConvertedByParameterType() throws Exception {
		start("", "");
		// Text arguments are converted to each method's parameter type: 2.6 becomes the int 3,
		// #ff0000 a colour int, 0.5 a float and false a boolean.
		String t = call(a, "#", "CreateToggle\fLamp\f-1\f-1\f");
		TextView v = (TextView) entry(t);
		call(a, t, "setMaxLines\f2.6");
		call(a, t, "SetHighlightColor\f#ff0000");
		call(a, t, "SetLetterSpacing\f0.5");
		call(a, t, "SetEnabled\ffalse");
		call(a, t, "SetFontFeatureSettings\fsmcp");
		assertEquals(3, v.getMaxLines());
		assertEquals(0xffff0000, v.getHighlightColor());
		assertEquals(0.5f, v.getLetterSpacing(), 0);
		assertFalse(v.isEnabled());
		assertEquals("smcp", v.getFontFeatureSettings());
		assertEquals("\ffalse", call(a, t, "IsEnabled"));
	}

	@Test
	public void thePageLoadsTheAppByItsUrlSoItsErrorsNameItsFileAndLine() throws Exception {
		start("var html = '<b>x</b></script>';\nfunction OnCreate() { shown = html; }\nfunction Fail() { nosuch(); }", "");
		Page page = new Page(a.chromeClient, a.mainView);
		assertEquals("<b>x</b></script>", page.run("shown"));
		page.run("Fail()");
		assertTrue(message(), message().endsWith("Line: 3\nSource: file://" + IOIOScript.appDir + "Hello.js"));
	}

	@Test
	public void numbersAndBooleansReachTheScriptAsSuch() throws Exception {
		start("", "");
		Page page = new Page(a.chromeClient, a.mainView);
		// Page.run returns the script's own values, so booleans and numbers arrive typed, not as
		// text.
		assertEquals(false, page.run("app.CreateToggle('Lamp', -1, -1, '').IsOn()"));
		assertEquals(110, ((Number) page.run("app.CreateImage(null, 100, 50, 'px', 0, 0).GetWidthPixels() + 10")).intValue());
		assertEquals("object", page.run("typeof app.CreateTheme('dark')"));
	}

	@Test
	public void anObjectsEventsRunInTheViewThatMadeIt() throws Exception {
		start("", "");
		WebViewIF w = (WebViewIF) entry(call(a, "#", "CreateWebView\f1\f0.5\f\f100"));
		WebChromeClient page = shadowOf(w).getWebChromeClient();
		JsPromptResult r = new JsPromptResult(x -> {});
		page.onJsPrompt(w, "", "#", "CreateToggle\fLamp\f-1\f-1\f", r);
		page.onJsPrompt(w, "", r.getStringResult(), "SetCheckedEvent\f_cbs[0]", new JsPromptResult(x -> {}));
		((ToggleButtonIF) entry(r.getStringResult())).performClick();
		// The toggle's event runs in the web view that created it, not in the main view.
		assertNull(lastRun(a));
		assertEquals("javascript:_Run(\"_cbs[0](true)\")", shadowOf(w).getLastLoadedUrl());
	}

	@Test
	public void unknownIdsAndMethodsAreScriptErrors() throws Exception {
		start("", "");
		call(a, "#", "SetOnError\fOnErr");
		// Each failure returns null and reaches OnErr with its reason; GetClass is refused because
		// its result is not a script object.
		assertNull(call(a, "#", "NoSuch\f1"));
		assertTrue(lastRun(a).contains("unknown method NoSuch"));
		assertNull(call(a, "#1234", "Show"));
		assertTrue(lastRun(a).contains("unknown object #1234"));
		assertNull(call(a, "#", "GetClass"));
		assertTrue(lastRun(a).contains("not a script object: java.lang.Class"));
	}
}
