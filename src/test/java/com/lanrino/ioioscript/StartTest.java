/*
 * Holds helpers the other tests share, plus two start-up tests. start writes the script into
 * Hello.js in a new temporary folder and launches UserActivity with the file path and options as
 * intent extras. call drives the script bridge the way a page's prompt() would, by calling
 * ChromeClient.onJsPrompt and reading the reply from promptAnswer. lastRun runs pending
 * main-looper work and then returns the last URL the main view loaded; script callbacks show up
 * there as javascript:_Run(...) URLs.
 */
package com.lanrino.ioioscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	// Starts UserActivity with an app file holding code.
	public static ActivityController<UserActivity> start(String code, String options) throws Exception {
		File dir = Files.createTempDirectory("app").toFile();
		File file = new File(dir, "Hello.js");
		Files.writeString(file.toPath(), code);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class)
				.putExtra("app_file", file.getPath()).putExtra("app_options", options);
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// page is loaded before start returns.
		return Robolectric.buildActivity(UserActivity.class, intent).setup();
	}

	// Sends a bridge command as the page's prompt() would; returns the answer.
	public static String call(UserActivity a, String id, String cmd) {
		a.chromeClient.onJsPrompt(a.mainView, "", id, cmd, null);
		// onJsPrompt leaves its reply in a field instead of returning it, so the field is read
		// right after the call.
		return a.chromeClient.promptAnswer;
	}

	// Runs the main looper until idle; returns the last script the main view ran.
	public static String lastRun(UserActivity a) {
		// Callbacks are posted to the main looper, so without this the URL read next could still
		// be an older one.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a.mainView).getLastLoadedUrl();
	}

	@Test
	public void startsTheAppInTheMainView() throws Exception {
		UserActivity a = start("function OnCreate() { alert('hi'); }", "").get();
		assertTrue(IOIOScript.appDir.endsWith("/"));
		// The app name is the file name without ".js".
		assertEquals("Hello", IOIOScript.appName);
		String page = shadowOf(a.mainView).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("file:///android_asset/app.js"));
		assertTrue(page.contains("<script src='file://" + IOIOScript.appDir + "Hello.js'>"));
		assertTrue(page.contains("_Run('OnCreate(true,false)')"));
		Application app = RuntimeEnvironment.getApplication();
		// The last broadcast sent during start carries this process's id in a SetData message.
		Intent pid = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("SetData", pid.getStringExtra("Type"));
		assertEquals("PID," + android.os.Process.myPid(), pid.getStringExtra("Msg"));
		assertTrue(a.findViewById(android.R.id.content).isShown());
	}

	@Test
	public void startWithoutExtrasShowsTheErrorDialog() {
		// With no intent extras there is no app file to read, and the activity shows an error
		// dialog instead.
		Robolectric.buildActivity(UserActivity.class).setup();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().startsWith("Error: Cannot read app file"));
	}
}
