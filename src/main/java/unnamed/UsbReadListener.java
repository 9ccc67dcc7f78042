/*
 * Receives data from the USB I/O runner and passes it on to the owning UsbSerialBridge.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

final class UsbReadListener implements UsbDataListener {

    private UsbSerialBridge owner;

    UsbReadListener(UsbSerialBridge owner) {
        this.owner = owner;
    }

    @Override
    public final void onRunnerError(Exception error) {
        Log.e(UsbSerialBridge.TAG, "Runner stopped.", error);
    }

    @Override
    public final void onDataRead(byte[] payload) {
        try {
            // In text mode with no frame size and no end marker, a whole read chunk goes out as
            // one Base64 callback. Otherwise each byte goes through onByte for framing.
            if (owner.textMode && owner.frameSize == 0 && owner.endMarker == null) {
                String line = new String(payload, "US-ASCII");
                if (owner.callbackName != null) {
                    String encoded = Base64.encodeToString(line.getBytes(), Base64.NO_WRAP);
                    owner.event.OnEvent(owner.callbackName + "(atob(\\\"" + encoded + "\\\"))");
                }
            } else {
                for (int i = 0; i < payload.length; i++) {
                    owner.onByte(payload[i]);
                }
            }
        } catch (Exception error) {
            // Any exception is logged, and the chunk is dropped.
            Log.e(UsbSerialBridge.TAG, "USB read failed", error);
        }
    }
}
