// Stand-in for usb-serial-for-android's UsbSerialDriver (the library is not served by Maven
// Central): a device with one loopback port.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public class UsbSerialDriver {
    private final UsbDevice device;
    /**
     * Real multi-port devices list several.
     */
    private final List<UsbSerialPort> ports = List.of(new UsbSerialPort());

    UsbSerialDriver(UsbDevice device) {
        this.device = device;
    }

    public UsbDevice getDevice() {
        return device;
    }

    public List<UsbSerialPort> getPorts() {
        return ports;
    }
}
