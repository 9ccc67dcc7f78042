package com.lanrino.droidscript;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.IOIOScript;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs an app's service script (Service.js beside its app file) headless and talks to its clients
 * through a Messenger: "register" (what 1) adds the client and starts the script; a command (what
 * 0) goes to the script as OnCommand(cmd, p1, p2, ..., img). What the script sends with its
 * SendMessage command goes back to every client as cmd "msg".
 */
public class ScriptService extends Service implements Handler.Callback {
	public ChromeClient chromeClient;
	// The app whose service script runs, as its first client registered it.
	public String name, file, options;
	private final ArrayList<Messenger> clients = new ArrayList<>();
	/**
	 * The handler runs on the main looper, so every message is handled on the main thread.
	 */
	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this));

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public boolean handleMessage(Message msg) {
		Bundle data = msg.getData();
		// Only the first register starts the script; later clients join that script and their
		// name, file and options are not read.
		if (msg.what == 1) {
			clients.add(msg.replyTo);
			if (chromeClient == null) start(data.getString("name"), data.getString("file"), data.getString("options"));
			return true;
		}
		// Parameters are p1, p2, ...; a slot that was not sent is undefined.
		int n = 0;
		// The highest pN key gives the count: keys cmd, p1 and p3 make n = 3, and the call is
		// OnCommand(cmd, p1, undefined, p3).
		for (String k : data.keySet()) {
			if (k.matches("p\\d+")) n = Math.max(n, Integer.parseInt(k.substring(1)));
		}
		StringBuilder code = new StringBuilder("OnCommand(" + toScript(data.get("cmd")));
		for (int i = 1; i <= n; i++) code.append(",").append(toScript(data.get("p" + i)));
		if (data.containsKey("img")) code.append(",").append(toScript(data.get("img")));
		code.append(")");
		Log.d(ChromeClient.logTag, "Service: " + code);
		// Without V8 a command is only logged and then dropped.
		if (chromeClient.v8Engine != null) chromeClient.scriptBridge.runScript(code.toString());
		return true;
	}

	// Text and bytes (the PNG of an image) go as atob("Base64"), so they need no escaping.
	private static String toScript(Object v) {
		if (v == null) return "undefined";
		// A Float goes as a number; any other value goes as text, so an Integer 5 reaches the
		// script as the string "5".
		if (v instanceof Float) return v.toString();
		byte[] bytes = (v instanceof byte[]) ? (byte[]) v : v.toString().getBytes();
		// The quotes go out backslash-escaped (atob(\"...\")), the same form CallbackServlet and
		// ListIF use with runScript.
		return "atob(\\\"" + Base64.encodeToString(bytes, Base64.NO_WRAP) + "\\\")";
	}

	// Runs the service script in V8; where V8 can't load, the service still answers its clients.
	private void start(String name, String file, String options) {
		this.name = name;
		this.file = file;
		this.options = options;
		// The trailing slash lets Service.js be appended directly.
		IOIOScript.appDir = new File(file).getParent() + "/";
		// The service shares the process with the app, which keeps its client and modes.
		ChromeClient app = ChromeClient.instance;
		boolean headless = ChromeClient.isHeadless, serviceHost = ChromeClient.isServiceHost;
		// initialize runs in headless mode; the saved modes are put back afterwards, whether or
		// not V8 loaded.
		ChromeClient.isHeadless = true;
		chromeClient = new ChromeClient();
		// After a failed load chromeClient is still set, so no later register retries the start.
		try {
			chromeClient.initialize(this, null, this, null);
			chromeClient.loadScripts("", IOIOScript.appDir + "Service.js", false, false, false);
		} catch (UnsatisfiedLinkError e) {
			Log.e(ChromeClient.logTag, "Service: V8 can't load: " + e);
		}
		// With no app client, instance stays as initialize left it.
		if (app != null) ChromeClient.instance = app;
		ChromeClient.isHeadless = headless;
		ChromeClient.isServiceHost = serviceHost;
	}

	// Sends a message of the script to every client.
	public void sendMessage(String text) {
		Bundle bundle = new Bundle();
		bundle.putString("cmd", "msg");
		bundle.putString("msg", text);
		for (Messenger client : clients) {
			// A Message can be sent only once, so each client gets its own; all of them share one
			// Bundle.
			Message msg = Message.obtain(null, 0);
			msg.setData(bundle);
			try {
				client.send(msg);
			} catch (RemoteException e) {
				Log.d(ChromeClient.logTag, "Service: client gone: " + e);
			}
		}
	}
}
