// Stand-in for usb-serial-for-android's UsbSerialPort (the library is not served by Maven
// Central): a loopback port, what is written is read back. It keeps the line settings it is given.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UsbSerialPort {
    public UsbDeviceConnection connection;
    public int baudRate, dataBits, stopBits, parity;
    public boolean dtr, rts;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    public void open(UsbDeviceConnection connection) throws IOException {
        this.connection = connection;
    }

    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
    }

    public void setDTR(boolean value) throws IOException {
        dtr = value;
    }

    public void setRTS(boolean value) throws IOException {
        rts = value;
    }

    // Waits up to timeout ms (0: until data comes) and reads what was written; fails once closed.
    public synchronized int read(byte[] dest, int timeout) throws IOException {
        long end = System.currentTimeMillis() + timeout;
        try {
            while (connection != null && line.size() == 0) {
                long left = end - System.currentTimeMillis();
                if (timeout > 0 && left <= 0) return 0;
                wait(timeout > 0 ? left : 0);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (connection == null) throw new IOException("Port closed");
        byte[] data = line.toByteArray();
        int len = Math.min(dest.length, data.length);
        System.arraycopy(data, 0, dest, 0, len);
        line.reset();
        line.write(data, len, data.length - len);
        return len;
    }

    /**
     * Loops back into read's buffer and ignores timeout; the library's port sends the bytes to the
     * device.
     */
    public synchronized void write(byte[] src, int timeout) throws IOException {
        if (connection == null) throw new IOException("Port closed");
        line.write(src, 0, src.length);
        notifyAll();
    }

    public synchronized void close() throws IOException {
        connection = null;
        notifyAll();
    }
}
