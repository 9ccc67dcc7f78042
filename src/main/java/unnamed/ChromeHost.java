package unnamed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.SampleExtensionService;
import com.lanrino.ioioscript.ScriptCallback;
import com.lanrino.ioioscript.ScriptEng;

import java.io.ByteArrayOutputStream;

import watchhost.WatchHost;

/**
 * Hosts a script for the watch display: the current app runs headless in V8, or in a web view
 * where V8 does not load. The busy animation plays on the watch until the script is loaded;
 * messages and the watch's accelerometer values (smoothed) go to the script as OnMessage(text)
 * and OnAccel(x, y, z).
 */
public class ChromeHost extends Service implements ScriptCallback, SampleExtensionService.MessageListener {
	public static final String LOG_TAG = "ChromeHost";
	public static boolean customSettings = false;
	public static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	// Where the animation frames go on the display.
	public static int iconLeft = 92;
	public static int iconTop = 70;
	public static int animDelay = 500;
	public Context context;
	public BitmapFactory.Options bitmapOptions;
	public Handler handler;
	ChromeClient chromeClient;
	private FrameAnimator animator;
	private SensorSmoother smoother;

	static int setIconLeft(int left) {
		return iconLeft = left;
	}

	static int setIconTop(int top) {
		return iconTop = top;
	}

	public static int getControlWidth(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.watch_width);
	}

	public static int getControlHeight(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.watch_height);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		handler = new Handler();
		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPreferredConfig = bitmapConfig;
		// Frames keep their pixel size instead of being scaled by screen density.
		bitmapOptions.inScaled = false;
		smoother = new SensorSmoother(this, Sensor.TYPE_ACCELEROMETER);
		// Lets SampleExtensionService pass its messages to this host.
		SampleExtensionService.messageListener = this;
		// Frames are drawn on a bitmap the size of the watch display.
		animator = new FrameAnimator(this, Bitmap.createBitmap(getControlWidth(this), getControlHeight(this), bitmapConfig));
		// The animation plays until Load or Error stops it.
		animator.run();

		chromeClient = new ChromeClient();
		// The phone app keeps its client and modes: initialize takes them over.
		ChromeClient app = ChromeClient.instance;
		boolean headless = ChromeClient.isHeadless, serviceHost = ChromeClient.isServiceHost;
		// initialize runs in headless mode; the saved modes are put back afterwards, even when V8
		// failed.
		ChromeClient.isHeadless = true;
		try {
			chromeClient.initialize(this, null, this, null);
		} catch (UnsatisfiedLinkError e) {
			Log.w(LOG_TAG, "V8 does not load here, the script runs in a web view: " + e);
		}
		if (app != null) ChromeClient.instance = app;
		ChromeClient.isHeadless = headless;
		ChromeClient.isServiceHost = serviceHost;
		// Read after initialize has set it.
		String file = chromeClient.currentApp;
		if (chromeClient.v8Engine != null) {
			chromeClient.loadScripts("", file, false, false, false);
			// The V8 path calls Load itself; in a web view, ScriptEng.loadApp calls it.
			Load();
		} else {
			ScriptEng view = new ScriptEng(this);
			view.setWebChromeClient(chromeClient);
			view.setCallback(this);
			chromeClient.webView = view;
			// "/a/b/app.js" loads with "/a/b/" as its folder.
			view.loadApp(file, file.substring(0, file.lastIndexOf('/') + 1), false, false);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && WatchHost.SENSOR.equals(intent.getAction())) {
			// Values are averaged over a window, and at least three are read (x, y, z).
			float[] v = smoother.averageWindow(intent.getFloatArrayExtra("values"));
			chromeClient.scriptBridge.sendEvent(null, "OnAccel", v[0] + "," + v[1] + "," + v[2]);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onMessage(Message msg) {
		// A missing "Msg" turns into the text "null". It is quoted the same way as ListIF's event
		// data.
		String text = IconResolver.encode(IconResolver.encode(String.valueOf(msg.getData().getString("Msg"))));
		chromeClient.scriptBridge.sendEvent(null, "OnMessage", "\\\"" + text + "\\\"");
	}

	// Sends a bitmap to the watch host to show at x, y on the watch display.
	public void showBitmap(Bitmap bitmap, int x, int y) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		sendBroadcast(new Intent(WatchHost.DISPLAY).putExtra("data", png.toByteArray()).putExtra("x", x).putExtra("y", y));
	}

	@Override
	public void Load() {
		animator.stop();
	}

	@Override
	public void Unload() {
	}

	@Override
	public void Error(ScriptError error) {
		Log.e(LOG_TAG, String.valueOf(error));
		animator.stop();
	}

	@Override
	public void onDestroy() {
		animator.stop();
		handler = null;
		// Cleared only if it is still this host, so a newer host's listener stays.
		if (SampleExtensionService.messageListener == this) SampleExtensionService.messageListener = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null;
	}
}
