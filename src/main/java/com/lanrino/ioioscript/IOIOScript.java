/*
 * Sets up the activity that runs one script app. onCreate reads the public app fields and mode
 * flags as they stand, and with appFile null the folder and name become empty. It lays a vertical
 * control layout over the ScriptEng page, and registerControl adds every script control to that
 * layout. A ChromeClient then either loads the app file directly when the options say headless, or
 * has the page load it. The static fields keep the app folder, name and screen size of the last
 * activity created for other classes to read, and the static helpers size, pad and place views in
 * units converted to pixels.
 */
package com.lanrino.ioioscript;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eclipsesource.v8.V8;

import java.io.File;
import java.util.Locale;

import unnamed.ExtensionUtil;
import unnamed.PausableTask;
import unnamed.ScriptEventListener;

/**
 * The activity that runs one script app: the main view (a ScriptEng page) with the controls the
 * script creates laid over it, or the V8 engine when the app runs headless.
 */
public class IOIOScript extends Activity {

	public static String logTag = "Nxt";
	public static String appDir = "";
	public static String appName = "";
	public static int layoutWidth;
	public static int layoutHeight;
	public static int asyncLoadCount = 0;
	private static LinearLayout controlLayout;

	public String appFile;
	public String appOptions;
	public String appIntent;
	public String appAlarm;
	public int appAlarmId;
	public boolean standaloneMode = false;
	public boolean serviceHostMode = false;
	public boolean isIde = false;
	public ScriptEng mainView;
	public PausableTask plugins;
	public Handler handler;
	public ChromeClient chromeClient;
	public V8 jsEngine;
	public String scriptFile;
	public String scriptOptions;
	public String touchedId;
	public String lastElementId;
	private String dialogText = "";
	private String dialogTitle = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		scriptFile = appFile;
		// Null options become empty, so the headless test below can call toLowerCase.
		scriptOptions = (appOptions == null) ? "" : appOptions;
		// Keeps the trailing slash: "/a/App/App.js" gives "/a/App/". With no slash, lastIndexOf
		// returns -1 and the folder is empty.
		appDir = (appFile == null) ? "" : appFile.substring(0, appFile.lastIndexOf('/') + 1);
		// Drops one trailing ".js": "App.js" becomes "App".
		appName = (appFile == null) ? "" : new File(appFile).getName().replaceFirst("\\.js$", "");
		DisplayMetrics dm = getResources().getDisplayMetrics();
		layoutWidth = dm.widthPixels;
		layoutHeight = dm.heightPixels;

		// The app that runs by itself is the current app (_CurApp), which the watch runs too.
		if (standaloneMode) ExtensionUtil.savePref(this, "_CurApp", appFile, "spremote");
		// These static modes are shared by every ChromeClient in the process, and they are set
		// before the client below is initialized.
		ChromeClient.isServiceHost = serviceHostMode;
		// Any options text containing "headless" in any case counts, for example
		// "Portrait,Headless".
		ChromeClient.isHeadless = scriptOptions.toLowerCase(Locale.ENGLISH).contains("headless");

		mainView = new ScriptEng(this);
		controlLayout = new LinearLayout(this);
		controlLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout screen = new FrameLayout(this);
		screen.addView(mainView);
		screen.addView(controlLayout);
		setContentView(screen);

		chromeClient = new ChromeClient();
		// A headless client is given no web view.
		chromeClient.initialize(this, this, null, ChromeClient.isHeadless ? null : mainView);
		mainView.setWebChromeClient(chromeClient);
		jsEngine = chromeClient.v8Engine;

		// _FirstRun is stored under the app name and set to false right away, so only a start with
		// no stored value reports true to the script.
		boolean firstRun = ExtensionUtil.loadPref(this, "_FirstRun", "true", appName).equals("true");
		ExtensionUtil.savePref(this, "_FirstRun", "false", appName);
		if (ChromeClient.isHeadless) {
			chromeClient.loadScripts("", appFile, firstRun, false, isIde);
		} else {
			mainView.setCallback(new ScriptEventListener(chromeClient));
			mainView.loadApp(appFile, appDir, firstRun, isIde);
		}
	}

	@Override
	protected void onDestroy() {
		chromeClient.releaseAll();
		super.onDestroy();
	}

	public void sendMessage(String type, String msg) {
		chromeClient.broadcast(type, msg);
	}

	public void reportError(String msg, int line, String source, boolean hasLine) {
		// With hasLine, the line and source are added below the message.
		showDialog(hasLine ? msg + "\n\nLine: " + line + "\nSource: " + source : msg, "Script Error");
	}

	public void runJs(String code) {
		chromeClient.scriptBridge.runScript(code);
	}

	public void setDialogText(String msg, String title) {
		dialogText = msg;
		dialogTitle = title;
	}

	public void showDialog(String msg, String title) {
		setDialogText(msg, title);
		// Uses the activity's managed dialog 0: onCreateDialog builds it once, and onPrepareDialog
		// puts the current title and text in each time it is shown.
		showDialog(0);
	}

	public void showAlert(String msg, String title) {
		showDialog(msg, title);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this).setTitle(dialogTitle).setMessage(dialogText)
				.setPositiveButton(android.R.string.ok, null).create();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		((AlertDialog) dialog).setTitle(dialogTitle);
		((AlertDialog) dialog).setMessage(dialogText);
	}

	public void sendCallback(String id, String event, String data) {
		chromeClient.scriptBridge.sendEvent(id, event, data);
	}

	public float measureTextWidth(View view, String text) {
		return ((TextView) view).getPaint().measureText(text);
	}

	public void applyStyleValue(View view, float value, String property) {
		property = property.toLowerCase(Locale.ENGLISH);
		// Property names match in any case, and an unknown name is ignored; textsize is taken in
		// sp.
		if (property.equals("alpha")) view.setAlpha(value);
		else if (property.equals("rotation")) view.setRotation(value);
		else if (property.equals("textsize")) setTextSize((TextView) view, value, "sp");
	}

	public void setTextSize(TextView view, float size, String unit) {
		// The size is converted to pixels first, so the TextView gets COMPLEX_UNIT_PX and does no
		// scaling of its own.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ExtensionUtil.toPixels(size, unit));
	}

	public static void registerControl(View view, String options) {
		// Controls stack in creation order down the vertical layout, which is null until onCreate
		// makes it.
		controlLayout.addView(view);
	}

	public static void applyPadding(View view, int left, int top, int right, int bottom) {
		view.setPadding(left, top, right, bottom);
	}

	public static int toPixels(float value, String unit) {
		// The cast truncates toward zero, so 1.9 pixels become 1.
		return (int) ExtensionUtil.toPixels(value, unit);
	}

	public static void setPadding(View view, float left, float top, float right, float bottom, String unit) {
		applyPadding(view, toPixels(left, unit), toPixels(top, unit), toPixels(right, unit), toPixels(bottom, unit));
	}

	public static void setMargins(View view, float left, float top, float right, float bottom, String unit) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Keeps margin params the view already has; plain params or none are replaced by
		// wrap-content LinearLayout params.
		ViewGroup.MarginLayoutParams mlp = (lp instanceof ViewGroup.MarginLayoutParams) ? (ViewGroup.MarginLayoutParams) lp
				: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mlp.setMargins(toPixels(left, unit), toPixels(top, unit), toPixels(right, unit), toPixels(bottom, unit));
		view.setLayoutParams(mlp);
	}

	// A negative width or height leaves that side as it is.
	public static void setSize(View view, float width, float height, String unit) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A width of 0 still counts and sets 0 pixels; only a negative width is skipped.
		if (width >= 0) lp.width = toPixels(width, unit);
		if (height >= 0) lp.height = toPixels(height, unit);
		view.setLayoutParams(lp);
	}

	public static void autoSizeImage(ImageView image, String options) {
		image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public static void notifyImageChanged(ImageView image) {
		image.postInvalidate();
	}

	// Sizes are fractions of the layout ("px" in options: pixels); a negative side follows the
	// image's aspect ratio.
	public static Point getScaledSize(ImageView image, float x, float y, String options) {
		boolean px = options.contains("px");
		// For example, x 0.5 on a layout 1080 wide gives 540; with "px", x is only rounded.
		int w = Math.round(px ? x : x * layoutWidth);
		int h = Math.round(px ? y : y * layoutHeight);
		Drawable d = image.getDrawable();
		// A negative side is filled only when the drawable has a known width; otherwise the
		// negative value is returned unchanged.
		if (d != null && d.getIntrinsicWidth() > 0 && (w < 0 || h < 0)) {
			float aspect = d.getIntrinsicHeight() / (float) d.getIntrinsicWidth();
			// aspect is height over width: a 200x100 image with h 300 gives w 600, and with w 300
			// it gives h 150.
			if (w < 0) w = Math.round(h / aspect);
			else h = Math.round(w * aspect);
		}
		return new Point(w, h);
	}
}
