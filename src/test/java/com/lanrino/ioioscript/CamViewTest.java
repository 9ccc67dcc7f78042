/*
 * Tests the camera view made by CreateCameraView. preview() creates it, fires surfaceCreated on
 * each fake surface callback so the view opens its camera, and reads the private camera field by
 * reflection; each test starts from that camera.
 */
package com.lanrino.ioioscript;

import static com.lanrino.ioioscript.StartTest.call;
import static com.lanrino.ioioscript.StartTest.lastRun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import unnamed.ObjectEntry;

@RunWith(RobolectricTestRunner.class)
public class CamViewTest {
	UserActivity a;
	String id;
	CamView cam;

	Camera preview() throws Exception {
		a = StartTest.start("", "").get();
		id = call(a, "#", "CreateCameraView\f");
		cam = (CamView) ((ObjectEntry) ChromeClient.objectRegistry.get(id)).object;
		SurfaceHolder holder = cam.view.getHolder();
		// Robolectric creates no real surface, so the callbacks are called by hand.
		for (SurfaceHolder.Callback cb : shadowOf(cam.view).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(holder);
		Field f = CamView.class.getDeclaredField("camera");
		f.setAccessible(true);
		return (Camera) f.get(cam);
	}

	@Test
	public void previewsWhenTheSurfaceIsReadyAndReleases() throws Exception {
		Camera camera = preview();
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(cam.view.getHolder(), shadowOf(camera).getPreviewDisplay());
		call(a, id, "Release");
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void focusReachesTheScriptAndContinuousFocusStops() throws Exception {
		Camera camera = preview();
		call(a, id, "AutoFocus\fOnFocus");
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		// The AutoFocus callback is run with no arguments once the camera reports focus.
		assertEquals("javascript:_Run(\"OnFocus()\")", lastRun(a));

		call(a, id, "StartFocus");
		// Focus runs on another thread; each loop polls the Nxt log every 20 ms for up to 100
		// tries, about two seconds, before the check.
		for (int i = 0; i < 100 && !ShadowLog.getLogsForTag("Nxt").toString().contains("Starting auto-focus"); i++) Thread.sleep(20);
		call(a, id, "StopFocus");
		for (int i = 0; i < 100 && !ShadowLog.getLogsForTag("Nxt").toString().contains("Stopping auto-focus"); i++) Thread.sleep(20);
		assertTrue(ShadowLog.getLogsForTag("Nxt").toString().contains("Stopping auto-focus thread"));
	}

	@Test
	public void takesAPictureToTheFile() throws Exception {
		Camera camera = preview();
		File file = new File(IOIOScript.appDir, "snap.jpg");
		call(a, id, "TakePicture\fsnap.jpg");
		assertTrue(file.exists());
		// After TakePicture has written the file, the preview is running again.
		assertTrue(shadowOf(camera).isPreviewing());
	}
}
