/*
 * Opens a USB serial device and exchanges data with it for the script. The constructor picks a
 * driver, opens its first port with the given line settings and starts an IoManager on a
 * single-thread executor. UsbReadListener then feeds incoming bytes to onByte, which groups them
 * into frames and sends each frame Base64-encoded to a named script callback. setDataFormat
 * decides how bytes are rendered and how write parses its input, and setFrameConfig decides the
 * framing.
 */
package unnamed;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Base64;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UsbSerialBridge implements IBase {

    static String TAG = "Nxt";
    String callbackName;
    public IEvent event;
    String endMarker;
    boolean textMode;
    int frameSize;
    private String dataFormat;
    private UsbSerialDriver driver;
    private IoManager ioManager;
    private UsbSerialPort port;
    private int readBufferSize;
    private int writeBufferSize;
    private final ExecutorService executor;
    private volatile String buffer;
    private String startMarker;
    private boolean hexMode;
    private boolean intMode;
    private long timeoutMillis;
    private Context context;
    private long lastReceivedMillis;
    private final UsbDataListener listener;

    public UsbSerialBridge(Context context, IEvent event, int dataRate, int dataBits, int stopBits, int parityBits, String format) throws IOException {
        this.readBufferSize = 16384;
        this.writeBufferSize = 16384;
        this.executor = Executors.newSingleThreadExecutor();
        this.buffer = "";
        this.startMarker = null;
        this.endMarker = null;
        this.hexMode = false;
        this.intMode = false;
        this.textMode = true;
        this.frameSize = 0;
        this.timeoutMillis = 0L;
        this.lastReceivedMillis = 0L;
        this.listener = new UsbReadListener(this);
        this.context = context;
        this.event = event;
        this.dataFormat = format.toLowerCase(Locale.ENGLISH);
        UsbManager usbManager = (UsbManager)this.context.getSystemService(Context.USB_SERVICE);
        List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
        if(availableDrivers.isEmpty()) {
            throw new IOException("No USB devices found!");
        }
        // The format string picks a driver by its position: "2nd", "3rd" or "4th" select the
        // second to fourth device found, and anything else selects the first. Asking for more
        // devices than exist makes get throw IndexOutOfBoundsException.
        if(this.dataFormat.contains("2nd")) {
            driver = availableDrivers.get(1);
        } else if(this.dataFormat.contains("3rd")) {
            driver = availableDrivers.get(2);
        } else if(this.dataFormat.contains("4th")) {
            driver = availableDrivers.get(3);
        } else {
            driver = availableDrivers.get(0);
        }

        UsbDeviceConnection connection = usbManager.openDevice(driver.getDevice());
        if(connection == null) {
            Log.d(TAG, "Failed to get first driver!");
        }
        this.port = this.driver.getPorts().get(0);
        this.port.open(connection);
        int baudRate;
        // A zero argument means the default: 115200 baud, 8 data bits and 1 stop bit, while parity
        // 0 stays 0.
        if(dataRate == 0) {
            baudRate = 115200;
        } else {
            baudRate = dataRate;
        }
        int dataBitsFinal;
        if(dataBits == 0) {
            dataBitsFinal = 8;
        } else {
            dataBitsFinal = dataBits;
        }
        int stopBitsFinal;
        if(stopBits == 0) {
            stopBitsFinal = 1;
        } else {
            stopBitsFinal = stopBits;
        }
        int parityBitsFinal;
        if(parityBits == 0) {
            parityBitsFinal = 0;
        } else {
            parityBitsFinal = parityBits;
        }
        this.port.setParameters(baudRate, dataBitsFinal, stopBitsFinal, parityBitsFinal);
        this.startIo();
    }

    // Collects single bytes into a frame (by markers or fixed size) and reports complete frames
    void onByte(byte value) {
        // With a timeout set, a gap since the last byte longer than that many milliseconds drops
        // the partial frame, so stale bytes do not join a new frame.
        if (this.timeoutMillis > 0L && System.currentTimeMillis() - this.lastReceivedMillis > this.timeoutMillis) {
            this.buffer = "";
        }

        this.lastReceivedMillis = System.currentTimeMillis();
        String incoming;
        // Hex mode renders a byte as two uppercase digits (-1 gives "FF"). Text mode casts it to a
        // char. Any other mode renders it as "0x" plus two lowercase digits (10 gives "0x0a").
        if (this.hexMode) {
            incoming = String.format("%02X", value & 255);
        } else if (textMode) {
            incoming = Character.toString((char) value);
        } else {
            incoming = String.format("0x%02x", value & 255);
        }

        String ready = null;
        // A byte equal to the start marker clears the buffer, and one equal to the end marker
        // emits the buffer and clears it. Any other byte is appended, comma-separated outside text
        // mode. In text mode each byte renders as one character, so only a one-character marker
        // can match.
        if (this.endMarker != null) {
            if (incoming.equals(startMarker)) {
                buffer = "";
            } else if (!incoming.equals(endMarker)) {
                if (!textMode && buffer.length() > 0) {
                    buffer += ",";
                }
                buffer += incoming;
            } else {
                ready = buffer;
                buffer = "";
            }
        } else if (frameSize > 1) {
            if (!textMode && buffer.length() > 0) {
                buffer += ",";
            }
            buffer += incoming;

            // expected text length of a full frame including separators
            int needed = frameSize;
            if (!textMode) {
                // A 3-byte hex frame "0A,FF,10" needs 3*2+2 = 8 characters, and the same frame in
                // int mode needs 3*4+2 = 14.
                needed = hexMode ? (frameSize * 2 + frameSize - 1) : (frameSize * 4 + frameSize - 1);
            }
            if (buffer.length() < needed) {
                ready = null;
            } else {
                ready = buffer;
                buffer = "";
            }
        } else {
            ready = incoming;
        }

        // The frame is wrapped as callbackName(atob(\"...\")) with escaped quotes. Without a
        // callback name nothing is sent, but the frame is still consumed.
        if (ready != null && callbackName != null) {
            String b64 = Base64.encodeToString(ready.getBytes(), Base64.NO_WRAP);
            event.OnEvent(callbackName + "(atob(\\\"" + b64 + "\\\"))");
        }
    }

    @Override
    public final void SetId(String id) {
    }

    /**
     * The only place ioManager is created. It is submitted to the single-thread executor, which
     * runs it.
     */
    public final void startIo() {
        if (driver != null) {
            Log.d(TAG, "Starting io manager ..");
            ioManager = new IoManager(port, listener);
            ioManager.setReadBufferSize(readBufferSize);
            ioManager.setWriteBufferSize(writeBufferSize);
            executor.submit(ioManager);
        }
    }

    /**
     * Zero or negative sizes fall back to 16384. The value is also passed to ioManager, which must
     * exist.
     */
    public final void setReadBufferSize(int size) {
        if (size > 0) {
            readBufferSize = size;
        } else {
            readBufferSize = 16384;
        }
        ioManager.setReadBufferSize(readBufferSize);
    }

    public final void setCallback(String callback) {
        callbackName = callback;
    }

    public final void write(String payload, String encoding) throws UnsupportedEncodingException {
        byte[] rawBytes;
        // Hex and int modes parse the payload as a comma list in base 16 or 10 and cast each value
        // to a byte. In hex, "FF,10" gives 255 and 16. In int mode, 300 wraps to 44.
        if (hexMode || intMode) {
            String[] chunks = payload.split(",");
            rawBytes = new byte[chunks.length];
            for (int i = 0; i < chunks.length; i++) {
                int radix = hexMode ? 16 : 10;
                rawBytes[i] = (byte) Integer.parseInt(chunks[i], radix);
            }
            ioManager.writeAsync(rawBytes);
        } else {
            // Text mode uses the platform default charset unless an encoding name is given. An
            // unknown name throws UnsupportedEncodingException.
            if (encoding == null) {
                rawBytes = payload.getBytes();
            } else {
                rawBytes = payload.getBytes(encoding);
            }
            ioManager.writeAsync(rawBytes);
        }
    }

    public final void setFrameConfig(String key, String primary, String secondary) {
        // Parse failures are swallowed, and the fields already set are kept. With "start-end" in
        // int mode, a bad second value leaves the first as the end marker and the start marker
        // unchanged.
        try {
            String normalized = key.toLowerCase(Locale.ENGLISH);
            // "size" is checked before "end", and "start-end" contains "end", so it takes the
            // marker branch.
            if (normalized.indexOf("size") >= 0) {
                frameSize = Integer.parseInt(primary);
            } else if (normalized.indexOf("end") >= 0) {
                // Text and hex markers are kept as given and compared with the rendered byte text,
                // so a hex marker must be two uppercase digits. In int mode the number is rendered
                // as in onByte, so "13" becomes "0x0d". setDataFormat must therefore run first.
                if (textMode || hexMode) {
                    endMarker = primary;
                } else {
                    endMarker = String.format("0x%02x", Integer.parseInt(primary) & 255);
                }
                if (normalized.indexOf("start-end") >= 0) {
                    if (textMode || hexMode) {
                        startMarker = secondary;
                    } else {
                        startMarker = String.format("0x%02x", Integer.parseInt(secondary) & 255);
                    }
                    // with "start-end" the first value is the start marker and the second the end marker
                    String temp = startMarker;
                    startMarker = endMarker;
                    endMarker = temp;
                }
            } else {
                frameSize = 0;
                endMarker = null;
                startMarker = null;
            }
        } catch (Exception ignored) {
        }
    }

    public final void setDtr(boolean enabled) throws IOException {
        port.setDTR(enabled);
    }

    public final void setWriteBufferSize(int size) {
        if (size > 0) {
            writeBufferSize = size;
        } else {
            writeBufferSize = 16384;
        }
        ioManager.setWriteBufferSize(writeBufferSize);
    }

    public final void setDataFormat(String format) {
        String normalized = format.toLowerCase(Locale.ENGLISH);
        // All three flags are cleared first so that exactly one ends up set. A name containing
        // both "hex" and "int" picks hex, and any other name picks text.
        intMode = false;
        textMode = false;
        hexMode = false;
        if (normalized.indexOf("hex") >= 0) {
            hexMode = true;
        } else if (normalized.indexOf("int") >= 0) {
            intMode = true;
        } else {
            textMode = true;
        }
    }

    public final void setRts(boolean enabled) throws IOException {
        port.setRTS(enabled);
    }

    public final boolean isClosed() {
        return port == null;
    }

    public final void stop() throws IOException {
        if (ioManager != null) {
            Log.d(TAG, "Stopping io manager ..");
            ioManager.stop();
            ioManager = null;
        }
        port.close();
        port = null;
        executor.shutdown();
    }

    public final void setReadTimeout(int timeout) {
        ioManager.setReadTimeout(timeout);
        // The same value goes to ioManager and is used by onByte as the allowed gap in
        // milliseconds between bytes. Zero turns that check off.
        timeoutMillis = timeout;
    }

}
