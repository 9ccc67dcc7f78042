/*
 * Drives the app's controls through bridge commands and checks their views, pixels and events.
 * setUp starts an empty app and writes a 200 by 100 blue PNG as pic.png in the app folder for the
 * image tests; make() creates a control, keeps its id for run() and requires it to be shown.
 * Native graphics mode makes bitmaps hold the drawn pixels.
 */
package com.lanrino.ioioscript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import unnamed.ObjectEntry;
import unnamed.Theme;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {
	private UserActivity a;
	private String id;

	@Before
	public void setUp() throws Exception {
		a = StartTest.start("", "").get();
		Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(IOIOScript.appDir + "pic.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	// Creates a control by an app command; it must be on the screen.
	@SuppressWarnings("unchecked")
	private <T extends View> T make(String cmd) {
		id = StartTest.call(a, "#", cmd);
		T v = (T) ((ObjectEntry) ChromeClient.objectRegistry.get(id)).object;
		assertTrue(v.isShown());
		return v;
	}

	private String run(String cmd) {
		return StartTest.call(a, id, cmd);
	}

	// Touches a laid out view at fractions of its size.
	private void touch(View v, float x, float y) {
		StartTest.lastRun(a);
		// Coordinates are fractions of the laid-out size, so 0.5, 0.5 on a 100 by 50 view touches
		// pixel 50, 25.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * v.getWidth(), y * v.getHeight(), 0));
	}

	@Test
	public void webViewLoadsPagesRunsScriptsAndReportsErrorsAndProgress() {
		WebViewIF w = make("CreateWebView\f1\f0.5\fprogress\f100");
		run("SetFileChooserTarget\fOnProgress");
		shadowOf(w).performSuccessfulPageLoadClientCallbacks();
		run("LoadPage\fpage.html");
		assertEquals("javascript:_Run(\"OnProgress(100)\")", StartTest.lastRun(a));
		// The progress option gives a ProgressDialog, no longer showing once the page has loaded.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("file://" + IOIOScript.appDir + "page.html", shadowOf(w).getLastLoadedUrl());
		run("LoadPage\ffile:///Sys/x.html");
		StartTest.lastRun(a);
		assertEquals("file:///android_asset/x.html", shadowOf(w).getLastLoadedUrl());
		run("ExecuteScript\fdocument.title\fOnResult");
		StartTest.lastRun(a);
		// ExecuteScript loads the script as a javascript: URL.
		assertEquals("javascript:document.title", shadowOf(w).getLastLoadedUrl());
		run("SetCurrentEvent\fOnErr");
		shadowOf(w).getWebViewClient().onReceivedError(w, -2, "lost", "http://x/");
		assertEquals("javascript:_Run(\"OnErr(\\\"lost\\\", -2, \\\"http://x/\\\")\")", StartTest.lastRun(a));
		shadowOf(w).getWebChromeClient().onConsoleMessage(new ConsoleMessage("ReferenceError: \"x\" is not defined", "http://x/", 3, ConsoleMessage.MessageLevel.ERROR));
		// Quotes in the console message are escaped once for the OnErr string and again for the
		// _Run string, hence the doubled backslashes.
		assertEquals("javascript:_Run(\"OnErr(\\\"ReferenceError: \\\\\\\"x\\\\\\\" is not defined\\\", 3, \\\"http://x/\\\")\")", StartTest.lastRun(a));
	}

	@Test
	public void webViewSendsAKeyWithAllItsMetaKeys() {
		make("CreateWebView\f1\f0.5\fusebasicinput\f100");
		// Robolectric's WebView takes no focus: the key goes to the window's focused view.
		View focus = a.getWindow().getDecorView();
		focus.getViewRootImpl().windowFocusChanged(true);
		focus.setFocusableInTouchMode(true);
		focus.requestFocus();
		KeyEvent[] got = new KeyEvent[1];
		focus.setOnKeyListener((v, code, e) -> (got[0] = e) != null);
		// The meta keys are KeyEvent constant names joined by commas, and all of them are set on
		// the sent event.
		run("SendSimKey\fA\fSHIFT_ON,CTRL_ON\f0");
		StartTest.lastRun(a);
		assertEquals(KeyEvent.KEYCODE_A, got[0].getKeyCode());
		assertTrue(got[0].isShiftPressed() && got[0].isCtrlPressed());
	}

	@Test
	public void imageDrawsAndSendsTouchEvents() {
		ImageViewIF img = make("CreateImage\fnull\f100\f50\fpx\f0\f0");
		run("SetColor\f#ff0000");
		run("DrawRect\f0\f0\f0.5\f1");
		// Coordinates are relative here: the rect covers the left half, so (10,10) is red and
		// (60,10) stays black.
		assertEquals("[255,0,0]", run("GetPixelString\f10\f10"));
		assertEquals("[0,0,0]", run("GetPixelString\f60\f10"));
		run("SetDownEvent\fOnTouch");
		touch(img, 0.5f, 0.5f);
		assertEquals("javascript:_Run(\"OnTouch({source:_map[\\\"" + id + "\\\"],action:\\\"Down\\\",count:1,X:0.5,Y:0.5,"
				+ "x:[0.5,0.0,0.0],y:[0.5,0.0,0.0]})\")", StartTest.lastRun(a));
		// This colour matrix makes the drawn pixel read as white.
		run("SetColorMatrix\f0\f0\f100\f0");
		Bitmap shown = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		img.getDrawable().draw(new Canvas(shown));
		assertEquals(Color.WHITE, shown.getPixel(10, 10));
	}

	@Test
	public void aFixImageIsABlankBitmapOfItsPixelSize() {
		ImageViewIF img = make("CreateImage\fnull\f0.5\f0.25\ffix\f90\f45");
		// With fix the bitmap is 90 by 45, taken from the last two numbers.
		assertEquals(90, img.getDrawableBitmap().getWidth());
		assertEquals(45, img.getDrawableBitmap().getHeight());
		run("SetColor\f#ff0000");
		run("DrawRect\f0\f0\f0.5\f1");
		assertEquals("[255,0,0]", run("GetPixelString\f10\f10"));
	}

	@Test
	public void absoluteCoordinatesArePixelsRelativeOnesFractions() {
		make("CreateImage\fnull\f100\f50\fpx\f0\f0");
		run("SetAbsolute\ftrue");
		// In absolute mode 30, 20 are pixels; in relative mode 0.5, 0.5 on the 100 by 50 image is
		// pixel 50, 25.
		run("SetPixel\f30\f20");
		run("SetAbsolute\ffalse");
		run("SetPixel\f0.5\f0.5");
		assertEquals("[255,255,255]", run("GetPixelString\f30\f20"));
		assertEquals("[255,255,255]", run("GetPixelString\f50\f25"));
	}

	@Test
	public void aNegativeSideKeepsTheAspectRatio() {
		ImageViewIF pic = make("CreateImage\fpic.png\f-1\f50\fpx\f0\f0");
		// A width of -1 is derived from the height: the 200 by 100 picture at height 50 gets width
		// 100.
		assertEquals(100, pic.getLayoutParams().width);
		String picId = id;
		make("CreateImage\fnull\f100\f40\fpx\f0\f0");
		run("SetAbsolute\ftrue");
		run("DrawImageAt\f" + picId + "\f0\f0\f50\f-1\f0\fnull");
		// Height -1 is derived from the width here too; the two pixel checks locate the drawn
		// picture's lower edge.
		assertEquals("[0,0,255]", run("GetPixelString\f10\f19"));
		assertEquals("[0,0,0]", run("GetPixelString\f10\f21"));
		run("SetAbsolute\ffalse");
		run("DrawImageAt\f" + picId + "\f0.6\f0\f0.2\f-1\f0\fnull");
		assertEquals("[0,0,255]", run("GetPixelString\f70\f7"));
		assertEquals("[0,0,0]", run("GetPixelString\f70\f9"));
	}

	@Test
	public void asyncLoadsBalanceTheCount() throws Exception {
		ImageViewIF img = make("CreateImage\fpic.png\f100\f50\fpx,async\f0\f0");
		// The async load finishes in the background; the loop waits up to 5 s for asyncLoadCount
		// to fall to 0.
		for (int i = 0; i < 500 && IOIOScript.asyncLoadCount > 0; i++) Thread.sleep(10);
		assertEquals(0, IOIOScript.asyncLoadCount);
		StartTest.lastRun(a);
		// The loaded bitmap keeps the file's 200 pixel width though the view is 100 wide.
		assertEquals(200, img.getDrawableBitmap().getWidth());
		assertEquals("[0,0,255]", run("GetPixelString\f150\f50"));
	}

	@Test
	public void videoPlaysItsSourceAndReportsEvents() {
		StartTest.call(a, "#", "SetOnError\fOnErr");
		VideoViewIF v = make("CreateVideoView\f1\f0.5\f");
		run("SetSource\fclip.mp4");
		// A .mp4 source is still set but is also reported to the OnErr callback.
		assertTrue(StartTest.lastRun(a).contains(".mp4 files cannot be played"));
		assertEquals(IOIOScript.appDir + "clip.mp4", shadowOf(v).getVideoURIString());
		run("SetPreparedEvent\fOnReady");
		run("SetCompletionEvent\fOnEnd");
		MediaPlayer mp = new MediaPlayer();
		shadowOf(v).getOnPreparedListener().onPrepared(mp);
		assertEquals("javascript:_Run(\"OnReady()\")", StartTest.lastRun(a));
		// A new source releases the old player: its volume waits for the new one.
		run("SetSource\fclip2.mp4");
		run("SetVolume\f0.2\f0.2");
		// The old player's volume is not changed to 0.2.
		assertEquals(0.5f, shadowOf(mp).getLeftVolume(), 0);
		shadowOf(v).getOnPreparedListener().onPrepared(mp);
		run("Play");
		assertEquals(ShadowVideoView.START, shadowOf(v).getCurrentVideoState());
		shadowOf(v).getOnCompletionListener().onCompletion(null);
		assertEquals("javascript:_Run(\"OnEnd()\")", StartTest.lastRun(a));
	}

	@Test
	public void toggleTakesTheThemeStyleAndReportsChecks() {
		ChromeClient.dialogStyle = new Theme("light");
		try {
			ToggleButtonIF t = make("CreateToggle\fLamp\f-1\f-1\f");
			assertTrue(t.getBackground() instanceof GradientDrawable);
			// The light theme gives a GradientDrawable background and this text colour.
			assertEquals(0xffcccccc, t.getCurrentTextColor());
			run("SetCheckedEvent\fOnCheck");
			run("SetChecked\ftrue");
			assertEquals("javascript:_Run(\"OnCheck(true)\")", StartTest.lastRun(a));
			run("SetCheckedSilently\ffalse");
			// SetCheckedSilently fires no event, so the last run is still the previous one.
			assertEquals("javascript:_Run(\"OnCheck(true)\")", StartTest.lastRun(a));
			assertEquals("\ffalse", run("IsOn"));
			run("SetStyleValue\f0.5\falpha");
			assertEquals(0.5f, t.getAlpha(), 0);
			assertTrue(Float.parseFloat(run("MeasureText\fLamp")) > 0);
		} finally {
			ChromeClient.dialogStyle = new Theme("");
		}
	}

	@Test
	public void glViewCopiesAssets() throws Exception {
		make("CreateGLView\f1\f0.5\f");
		// Creating a GL view turns rendering on and copies the font files into the app folder.
		assertTrue(WebGLViewIF.renderingEnabled);
		assertTrue(new File(IOIOScript.appDir, "fonts/fontawesome-webfont.ttf").exists());
	}
}
