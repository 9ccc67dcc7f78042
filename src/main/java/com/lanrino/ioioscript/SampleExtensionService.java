package com.lanrino.ioioscript;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import unnamed.ChromeHost;
import unnamed.ExtensionDescriptor;
import unnamed.ExtensionInfo;
import unnamed.ServiceMessageHandler;
import watchhost.WatchHost;

/**
 * The extension as the watch host sees it: it registers when the host asks, starts ChromeHost on a
 * watch whose display it takes, and hands messages sent to its binder to messageListener.
 */
public class SampleExtensionService extends Service {
	public static final String extensionKey = "com.lanrino.ioioscript.extension";
	// Set by the ChromeHost that runs, so messages reach it.
	public static MessageListener messageListener;
	private Messenger messenger;

	public interface MessageListener {
		void onMessage(Message msg);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here so onBind always has a messenger to return.
		messenger = new Messenger(new ServiceMessageHandler(this));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ExtensionInfo info = new ExtensionDescriptor(this);
		// The intent can be null; then neither branch runs.
		String action = (intent == null) ? null : intent.getAction();
		// Registers with the host only while the extension is enabled.
		if (WatchHost.REGISTER.equals(action) && info.isEnabled()) {
			getContentResolver().insert(WatchHost.REGISTRATION, info.buildValues());
		} else if (WatchHost.START.equals(action)
				&& info.matchesHost(intent.getIntExtra("width", 0), intent.getIntExtra("height", 0))) {
			startService(new Intent(this, ChromeHost.class));
		}
		// The service is not restarted after it is killed.
		return START_NOT_STICKY;
	}
}
