/*
 * Receives connectivity broadcasts and passes each change to the script callback named by the
 * chrome client, with the network state and the Wi-Fi SSID as string arguments.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.lanrino.ioioscript.ChromeClient;

public final class NetworkChangeReceiver extends BroadcastReceiver {
	private ChromeClient chrome;

	public NetworkChangeReceiver(ChromeClient client) {
		chrome = client;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		final NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		if (info != null) {
			Log.d(ChromeClient.logTag, "Network changed:" + info);
			String ssid = "";
			if (info.isConnected()) {
				Log.d(ChromeClient.logTag, "Network connected");
				final WifiManager wifiMgr = (WifiManager) chrome.context.getSystemService(Context.WIFI_SERVICE);
				final WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
				// getSSID may return the name in double quotes, and they are removed here; when
				// the network is not connected, the SSID stays empty.
				ssid = wifiInfo.getSSID().replace("\"", "");
			}
			if (ChromeClient.getWifiChangeCallback(chrome) != null && !ChromeClient.isSkipWifiEvent(chrome)) {
				// The quotes are emitted with backslashes: callback onWifi, state CONNECTED and
				// SSID Home give onWifi(\"CONNECTED\",\"Home\").
				chrome.scriptBridge.runScript(ChromeClient.getWifiChangeCallback(chrome) + "(\\\"" + info.getState() + "\\\",\\\"" + ssid + "\\\")");
			}
			// The skip flag is reset after every broadcast that carries network info, whether or
			// not the callback ran.
			ChromeClient.clearSkipWifiEvent(chrome, false);
		}
	}
}
