/*
 * Tests the USB serial bridge against a Robolectric UsbManager that holds one added device,
 * created through CreateUSBSerial with zero arguments. The first test writes text, hex and int
 * data through the bridge and expects each to come back to the script. The other tests skip the
 * port and push bytes straight into onByte, to check framing by size, by end marker, by start and
 * end markers, and by read timeout. Each frame reaches the script as OnRead(atob("...")) with its
 * bytes in Base64, and got builds that expected URL.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Base64;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.StartTest;
import com.lanrino.ioioscript.UserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UsbSerialBridgeTest {
    UserActivity a;
    String id;
    UsbSerialBridge usb;

    @Before
    public void open() throws Exception {
        UsbManager m = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        shadowOf(m).addOrUpdateUsbDevice(new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2341, 0x43, 2, 0, 0,
                "Arduino", "Uno", "1.0", new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default()), true);
        a = StartTest.start("", "").get();
        // The test expects these zero arguments to leave the port at 115200 baud, 8 data bits, 1
        // stop bit and parity 0.
        id = StartTest.call(a, "#", "CreateUSBSerial\f0\f0\f0\f0\f");
        usb = (UsbSerialBridge) ((ObjectEntry) ChromeClient.objectRegistry.get(id)).object;
        StartTest.call(a, id, "SetCallback\fOnRead");
    }

    static String got(String text) {
        // NO_WRAP keeps Base64 from adding a line break, which would not match the one-line URL.
        return "javascript:_Run(\"OnRead(atob(\\\"" + Base64.encodeToString(text.getBytes(), Base64.NO_WRAP) + "\\\"))\")";
    }

    // Waits for the script callback with text.
    void read(String text) throws Exception {
        // Reads arrive on another thread, so this polls up to 250 times at 20 ms, about five
        // seconds.
        for (int i = 0; i < 250 && !got(text).equals(StartTest.lastRun(a)); i++) Thread.sleep(20);
        assertEquals(got(text), StartTest.lastRun(a));
    }

    void feed(String text) {
        for (byte b : text.getBytes()) usb.onByte(b);
    }

    @Test
    public void writesTextHexAndIntAndReadsThemBackThroughTheLoopbackPort() throws Exception {
        // port is a private field, so reflection reads it.
        UsbSerialPort port = ReflectionHelpers.getField(usb, "port");
        assertTrue(port.connection != null);
        assertEquals(115200, port.baudRate);
        assertEquals(8, port.dataBits);
        assertEquals(1, port.stopBits);
        assertEquals(0, port.parity);

        StartTest.call(a, id, "Write\fHello\fUTF-8");
        read("Hello");
        StartTest.call(a, id, "SetDataFormat\fhex");
        StartTest.call(a, id, "SetFrameConfig\fsize\f3\f");
        StartTest.call(a, id, "Write\f41,0A,FF\f");
        // In hex format the three bytes written come back as the same comma-separated text.
        read("41,0A,FF");
        StartTest.call(a, id, "SetDataFormat\fint");
        StartTest.call(a, id, "SetFrameConfig\fsize\f2\f");
        StartTest.call(a, id, "Write\f5,200\f");
        // In int format, 5 and 200 go out as two bytes and are reported as hex, and 200 is 0xc8.
        read("0x05,0xc8");

        StartTest.call(a, id, "Stop");
        // Answers with a value come back with a leading form feed.
        assertEquals("\ftrue", StartTest.call(a, id, "IsClosed"));
        assertNull(port.connection);
    }

    @Test
    public void framesBySize() {
        usb.setFrameConfig("size", "3", null);
        String before = StartTest.lastRun(a);
        feed("ab");
        // Two bytes of a three-byte frame send nothing to the script.
        assertEquals(before, StartTest.lastRun(a));
        feed("c");
        assertEquals(got("abc"), StartTest.lastRun(a));
    }

    @Test
    public void framesByEndMarker() {
        usb.setFrameConfig("end", ";", null);
        feed("ab;c");
        // "ab" is sent at the ";". The trailing "c" waits for a later end marker.
        assertEquals(got("ab"), StartTest.lastRun(a));
    }

    @Test
    public void framesByStartAndEndMarkers() {
        usb.setFrameConfig("start-end", "<", ">");
        feed("x<a<bc>");
        // The "x" before any start marker is dropped, and the second "<" starts the frame again,
        // so "a" is lost and only "bc" is sent.
        assertEquals(got("bc"), StartTest.lastRun(a));
    }

    @Test
    public void aGapLongerThanTheTimeoutDropsThePartFrame() throws Exception {
        usb.setFrameConfig("size", "3", null);
        usb.setReadTimeout(50);
        feed("ab");
        Thread.sleep(100);
        feed("cde");
        // The 100 ms pause exceeds the 50 ms timeout, so "ab" is dropped and "cde" forms a new
        // frame.
        assertEquals(got("cde"), StartTest.lastRun(a));
    }
}
