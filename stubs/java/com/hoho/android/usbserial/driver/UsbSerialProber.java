// Stand-in for usb-serial-for-android's UsbSerialProber (the library is not served by Maven
// Central): every device of UsbManager.getDeviceList() gets a driver with one loopback port.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {

    public static UsbSerialProber getDefaultProber() {
        return new UsbSerialProber();
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        // The library keeps only devices it recognizes.
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) drivers.add(new UsbSerialDriver(device));
        return drivers;
    }
}
