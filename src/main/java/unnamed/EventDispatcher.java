/*
 * Registers a receiver for Bluetooth bond-state changes. It keeps the event sink and handler names
 * in static fields so that BondStateReceiver can reach them.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;

import com.lanrino.ioioscript.IEvent;

/**
 * Watches Bluetooth pairing: while it runs, BondStateReceiver calls the script's pairedEvent and
 * unpairedEvent handlers through dispatcher.
 */
public final class EventDispatcher {
	/**
	 * These are static, so each new EventDispatcher overwrites the sink and handler names of any
	 * earlier one.
	 */
	static IEvent dispatcher;
	static String pairedEvent;
	static String unpairedEvent;
	static String logTag = "Nxt";

	private final Context context;
	private BondStateReceiver receiver;

	public EventDispatcher(Context context, IEvent event, String onPaired, String onUnpaired) {
		this.context = context;
		dispatcher = event;
		pairedEvent = onPaired;
		unpairedEvent = onUnpaired;
		receiver = new BondStateReceiver();
		context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
	}

	public boolean isRunning() {
		// True from construction until stop() clears the receiver.
		return receiver != null;
	}

	public void stop() {
		context.unregisterReceiver(receiver);
		receiver = null;
	}
}
