package unnamed;

import android.app.Service;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.ConsoleMessage;

import com.lanrino.ioioscript.CamView;
import com.lanrino.droidscript.ScriptService;
import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.CodeEditIF;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ListIF;
import com.lanrino.ioioscript.ImageViewIF;
import com.lanrino.ioioscript.ToggleButtonIF;
import com.lanrino.ioioscript.VideoViewIF;
import com.lanrino.ioioscript.WebGLViewIF;
import com.lanrino.ioioscript.WebViewIF;

/**
 * The script API object: its public methods are the app ("#") commands, and it is the IEvent that
 * native objects send their events to.
 */
public final class ScriptBridge implements IEvent {
	public Context context;
	public IOIOScript script;
	public Service service;
	public ChromeClient chrome;
	// The log text of the app.
	public StringBuilder logText = new StringBuilder();
	public PowerManager.WakeLock wakeLock;
	public WifiManager.WifiLock wifiLock;
	private DialogWidget webDialog;

	public ScriptBridge(Context context, IOIOScript script, Service service, ChromeClient chrome) {
		this.context = context;
		this.script = script;
		this.service = service;
		this.chrome = chrome;
	}

	// Runs code through _Run: in V8 when it runs, else in the main view on the UI thread.
	public void runScript(String code) {
		// Code goes inside a quoted string as it is, so it must arrive escaped already, as
		// IconResolver.encode does.
		if (chrome.v8Engine != null) chrome.runDelayed("_Run(\"" + code + "\")", 0);
		else runInView(chrome.webView, code);
	}

	// Runs code through _Run in a web view, on the UI thread.
	private void runInView(WebView view, String code) {
		// Posted to the handler so the web view is called on the UI thread, where it must be used.
		ChromeClient.getHandler(chrome).post(new JavascriptTask(null, view, "_Run(\"" + code + "\")"));
	}

	// A client of a Messenger service; "this" is the app's own package, or its ScriptService.
	public ServiceClient createService(String packageName, String className, String options, String callback) {
		return new ServiceClient(context, this, packageName, className, options, callback);
	}

	// In a service script: a message to the service's clients.
	public void sendMessage(String msg) {
		((ScriptService) service).sendMessage(msg);
	}

	// list: items "title:body:icon" separated by commas.
	public ListIF createList(String list, String options) {
		return new ListIF(script, this, list, options);
	}

	// An object's event runs in the view that made it: a web view control's page, else as runScript.
	public void sendEvent(String id, String event, String data) {
		// A null or unknown id, like an object of the main view, runs through runScript.
		ObjectEntry entry = (id == null) ? null : (ObjectEntry) ChromeClient.objectRegistry.get(id);
		if (entry != null && entry.view != null && entry.view != chrome.webView) runInView(entry.view, event + "(" + data + ")");
		else runScript(event + "(" + data + ")");
	}

	@Override
	public void OnEvent(String id, String event, String data) {
		sendEvent(id, event, data);
	}

	@Override
	public void OnEvent(String code) {
		runScript(code);
	}

	@Override
	public void OnError(String msg) {
		// An empty source and line -1: the error has no script position.
		chrome.onConsoleMessage(new ConsoleMessage(msg, "", -1, ConsoleMessage.MessageLevel.ERROR));
	}

	public void logMessagesDetailed(String[] lines, boolean isError, boolean toLog, int indent, boolean newLine) {
		for (String line : lines) {
			StringBuilder text = new StringBuilder();
			// indent spaces before each line; newLine adds "\n" after each.
			for (int i = 0; i < indent; i++) text.append(' ');
			text.append(line);
			logText.append(text).append(newLine ? "\n" : "");
			// Log lines go under ChromeClient.logTag, at error or info level.
			if (toLog) Log.println(isError ? Log.ERROR : Log.INFO, ChromeClient.logTag, text.toString());
		}
	}

	// format picks the USB device: "2nd", "3rd", "4th", else the first.
	public UsbSerialBridge createUSBSerial(int dataRate, int dataBits, int stopBits, int parityBits, String format) throws java.io.IOException {
		return new UsbSerialBridge(context, this, dataRate, dataBits, stopBits, parityBits, format);
	}

	public JettyServer createWebServer(int port, String options) {
		return new JettyServer(this, port, options);
	}

	public void showHtmlDialog(String title, String html, Theme theme) {
		// One HTML dialog at a time: the last one is dismissed first.
		dismissWebDialog();
		// The activity when there is one, since a dialog needs an activity window.
		webDialog = new DialogWidget(script != null ? script : context, title, html);
		webDialog.show();
	}

	public void dismissWebDialog() {
		// With no dialog this does nothing.
		if (webDialog != null) webDialog.dismiss();
		webDialog = null;
	}

	public Theme createTheme(String name) {
		return new Theme(name);
	}

	// The theme of the app's dialogs.
	public void setTheme(Theme theme) {
		// Static: every later dialog of the app uses it.
		ChromeClient.dialogStyle = theme;
	}

	// Adds a file to the media library.
	public void scanFile(String path) {
		MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScanListener(chrome));
	}

	// Ends the app, or the service that runs it; with release, its objects are released first.
	public void exitApp(boolean release) {
		// Objects are released before the app or service ends.
		if (release) chrome.releaseAll();
		// The activity comes first; with neither, nothing ends.
		if (script != null) script.finish();
		else if (service != null) service.stopSelf();
	}

	public CamView createCameraView(String options) {
		return new CamView(script, this, options);
	}

	public CodeEditIF createCodeEdit(String text, String options) {
		return new CodeEditIF(script, text, options);
	}

	public AesCipher createCrypt(String options) {
		return new AesCipher(this, options);
	}

	// type: a sensor name (Accelerometer, Orientation, ...) or a numeric type; options: its speed.
	public SensorReader createSensor(String type, String options) {
		return new SensorReader(context, this, type, options);
	}

	public SmsSender createSMS() {
		return new SmsSender(context, this);
	}

	// Watches Bluetooth pairing; the names are the script's handlers, called with name and address.
	public EventDispatcher createBluetoothWatcher(String onPaired, String onUnpaired) {
		return new EventDispatcher(context, this, onPaired, onUnpaired);
	}

	// Controls. Width and height are fractions of the screen; a negative one leaves that side to the
	// control. An image sizes itself; w and h are the pixel size of a blank "fix" image.
	public WebViewIF createWebView(float width, float height, String options, int zoom) {
		return sized(new WebViewIF(script, options, zoom), width, height);
	}

	public ImageViewIF createImage(String file, float width, float height, String options, int w, int h) throws Exception {
		// Not sized here; the image takes width and height itself.
		ImageViewIF image = new ImageViewIF(script, script, file, width, height, options, w, h);
		IOIOScript.registerControl(image, options);
		return image;
	}

	public VideoViewIF createVideoView(float width, float height, String options) {
		return placed(new VideoViewIF(script, this, options), width, height, options);
	}

	public ToggleButtonIF createToggle(String text, float width, float height, String options) {
		return sized(new ToggleButtonIF(script, text, options), width, height);
	}

	public WebGLViewIF createGLView(float width, float height, String options) {
		return placed(new WebGLViewIF(script, this, options), width, height, options);
	}

	/**
	 * Registered with its options and then sized; createWebView and createToggle only size.
	 */
	private static <T extends View> T placed(T view, float width, float height, String options) {
		IOIOScript.registerControl(view, options);
		return sized(view, width, height);
	}

	private static <T extends View> T sized(T view, float width, float height) {
		// Width 0.5 with a layout width of 720 gives 360 px.
		IOIOScript.setSize(view, width * IOIOScript.layoutWidth, height * IOIOScript.layoutHeight, "px");
		return view;
	}
}
