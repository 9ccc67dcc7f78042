package unnamed;

import android.app.Service;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;
import android.webkit.ConsoleMessage;

import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;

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
	public StringBuilder scriptRoot = new StringBuilder();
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
		if (chrome.v8Engine != null) chrome.runDelayed("_Run(\"" + code + "\")", 0);
		else ChromeClient.getHandler(chrome).post(new JavascriptTask(null, chrome.webView, "_Run(\"" + code + "\")"));
	}

	public void sendEvent(String id, String event, String data) {
		runScript(event + "(" + data + ")");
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
		chrome.onConsoleMessage(new ConsoleMessage(msg, "", -1, ConsoleMessage.MessageLevel.ERROR));
	}

	public void logMessagesDetailed(String[] lines, boolean isError, boolean toLog, int indent, boolean newLine) {
		for (String line : lines) {
			String text = " ".repeat(indent) + line;
			scriptRoot.append(text).append(newLine ? "\n" : "");
			if (toLog) Log.println(isError ? Log.ERROR : Log.INFO, ChromeClient.logTag, text);
		}
	}

	public void showHtmlDialog(String title, String html, Theme theme) {
		dismissWebDialog();
		webDialog = new DialogWidget(script != null ? script : context, title, html);
		webDialog.show();
	}

	public void dismissWebDialog() {
		if (webDialog != null) webDialog.dismiss();
		webDialog = null;
	}

	public Theme createTheme(String name) {
		return new Theme(name);
	}

	// The theme of the app's dialogs.
	public void setTheme(Theme theme) {
		ChromeClient.dialogStyle = theme;
	}

	// Adds a file to the media library.
	public void scanFile(String path) {
		MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScanListener(chrome));
	}

	// Ends the app, or the service that runs it; with release, its objects are released first.
	public void exitApp(boolean release) {
		if (release) chrome.releaseAll();
		if (script != null) script.finish();
		else if (service != null) service.stopSelf();
	}
}
