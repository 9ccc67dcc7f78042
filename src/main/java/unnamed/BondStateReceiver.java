/*
 * Turns Bluetooth bond-state broadcasts into script event calls: a bonding-to-bonded change fires
 * the paired event and a bonded-to-none change fires the unpaired event, each given the device
 * name and address. The call text is built from the configured event name, and escapeArg limits
 * both arguments to letters, digits and spaces.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class BondStateReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			// Missing extras default to ERROR, which matches neither transition, and other changes
			// such as a failed bonding attempt are ignored.
			int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
			int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

			if (bondState == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
				Log.d(EventDispatcher.logTag, "Paired: " + EventDispatcher.pairedEvent);

				if(EventDispatcher.pairedEvent != null) {
					EventDispatcher.dispatcher.OnEvent(EventDispatcher.pairedEvent + "(\\\"" + escapeArg(device.getName()) + "\\\",\\\"" + escapeArg(device.getAddress()) + "\\\")");
				}
			} 
			else if (bondState == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED){
				Log.d(EventDispatcher.logTag, "Unpaired");

				if(EventDispatcher.unpairedEvent != null) {
					EventDispatcher.dispatcher.OnEvent(EventDispatcher.unpairedEvent + "(\\\"" + escapeArg(device.getName()) + "\\\",\\\"" + escapeArg(device.getAddress()) + "\\\")");
				}
			}
		}
	}

	private static String escapeArg(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
				sb.append(c);
			} else {
				sb.append(String.format("\\\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}
