package com.lanrino.ioioscript;

import static com.lanrino.ioioscript.StartTest.call;
import static com.lanrino.ioioscript.StartTest.lastRun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.telephony.SmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;

import unnamed.EventDispatcher;
import unnamed.ObjectEntry;

@RunWith(RobolectricTestRunner.class)
public class DeviceObjectsTest {
	private ActivityController<UserActivity> c;
	private UserActivity a;

	@Before
	public void start() throws Exception {
		c = StartTest.start("", "");
		a = c.get();
	}

	private String run(String id, String cmd) {
		return call(a, id, cmd);
	}

	private SensorManager sensors() {
		return (SensorManager) a.chromeClient.scriptBridge.context.getSystemService(Context.SENSOR_SERVICE);
	}

	private Sensor addSensor(int type) {
		Sensor s = ShadowSensor.newInstance(type);
		shadowOf(sensors()).addSensor(s);
		return s;
	}

	private void send(Sensor s, float... v) {
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(v).setTimestamp(2500000000L).build());
	}

	@Test
	public void cryptEncryptsDecryptsAndHashes() {
		String c = run("#", "CreateCrypt\f");
		String enc = run(c, "Encrypt\fHello \"world\"\fsecret");
		assertEquals("Hello \"world\"", run(c, "Decrypt\f" + enc + "\fsecret"));
		assertEquals("kAFQmDzST7DWlj99KOF/cg==\n", run(c, "Hash\fabc\fMD5\fwrap"));
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", run(c, "Hash\fabc\fSHA-1\f"));
		assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", run(c, "Hash\fabc\fSHA-256\f"));
		run("#", "SetOnError\fOnErr");
		assertEquals(null, run(c, "Decrypt\f" + enc + "\fwrong"));
		assertTrue(lastRun(a).startsWith("javascript:_Run(\"OnErr(\\\"Script Error:  Decrypt failed: javax.crypto.BadPaddingException"));
	}

	@Test
	public void sensorSendsEventsAndKeepsPolledValues() {
		Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(acc).setName("Accel");
		String s = run("#", "CreateSensor\fAccelerometer\ffast");
		assertEquals("Accel", run(s, "ListSensors"));
		run(s, "SetEventName\fOnMove");
		run(s, "Start");
		send(acc, 1, 2, 3);
		assertEquals("javascript:_Run(\"OnMove(-1.0,2.0,3.0,2500)\")", lastRun(a));
		assertEquals("[2500,-1.0,2.0,3.0]", run(s, "GetSnapshot"));
		run(s, "Stop");
		assertTrue(shadowOf(sensors()).getListeners().isEmpty());
	}

	@Test
	public void sensorEventsNeedTheThresholdAndTheInterval() {
		Sensor g = addSensor(Sensor.TYPE_GYROSCOPE);
		String s = run("#", "CreateSensor\fGyroscope\f");
		run(s, "SetEventName\fOnTurn");
		run(s, "SetThreshold\f5");
		run(s, "SetMinInterval\f-1");
		run(s, "Start");
		send(g, 6, 0, 0);
		send(g, 9, 0, 0);
		assertEquals("javascript:_Run(\"OnTurn(6.0,0.0,0.0,2500)\")", lastRun(a));
		assertEquals("\f9.0", run(s, "GetX"));
		send(g, 11.5f, 0, 0);
		assertEquals("javascript:_Run(\"OnTurn(11.5,0.0,0.0,2500)\")", lastRun(a));
		run(s, "SetMinInterval\f100000");
		send(g, 30, 0, 0);
		assertEquals("javascript:_Run(\"OnTurn(11.5,0.0,0.0,2500)\")", lastRun(a));
	}

	@Test
	public void orientationWithoutItsSensorComesFromTheAccelerometer() {
		Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER);
		String s = run("#", "CreateSensor\fOrientation\f");
		run(s, "SetEventName\fOnTilt");
		run(s, "Start");
		send(acc, 0, 4.905f, 8.496f);
		assertTrue(lastRun(a).startsWith("javascript:_Run(\"OnTilt(0.0,"));
		assertEquals(30f, Float.parseFloat(run(s, "GetY")), 0.1f);
		assertEquals(0f, Float.parseFloat(run(s, "GetZ")), 0.1f);
	}

	@Test
	public void smsIsSentWithItsStatusAndReceived() throws Exception {
		String m = run("#", "CreateSMS");
		run(m, "SetStatusCallback\fOnStatus");
		run(m, "SendSms\f5551234\fHi there\f");
		ShadowSmsManager.TextSmsParams p = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5551234", p.getDestinationAddress());
		assertEquals("Hi there", p.getText());
		p.getSentIntent().send(a, Activity.RESULT_OK, null);
		assertEquals("javascript:_Run(\"OnStatus(\\\"Message sent\\\")\")", lastRun(a));
		p.getDeliveryIntent().send(a, Activity.RESULT_CANCELED, null);
		assertEquals("javascript:_Run(\"OnStatus(\\\"SMS not delivered\\\")\")", lastRun(a));

		run(m, "SetReceiveCallback\fOnSms");
		// A message in two parts comes as one event, once.
		a.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new byte[][] {pdu("Say \"hi\""), pdu("\nbye")}));
		shadowOf(Looper.getMainLooper()).runOneTask();
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals("javascript:_Run(\"OnSms(\\\"5551234\\\",\\\"Say \\\\\\\"hi\\\\\\\"\\\\nbye\\\")\")", shadowOf(a.mainView).getLastLoadedUrl());
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	// An SMS-DELIVER from 5551234, UCS-2 text.
	private static byte[] pdu(String text) {
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.writeBytes(new byte[] {0, 4, 7, (byte) 0x81, 0x55, 0x15, 0x32, (byte) 0xF4, 0, 8, 0x62, 0x10, 0x21, 0x21, 0x43, 0x65, 0, (byte) ud.length});
		pdu.writeBytes(ud);
		return pdu.toByteArray();
	}

	private void bond(BluetoothDevice d, int state, int previous) {
		a.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, d)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, state).putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
	}

	@Test
	public void bluetoothWatcherReportsPairingUntilReleased() {
		String w = run("#", "CreateBluetoothWatcher\fOnPaired\fOnUnpaired");
		BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF");
		shadowOf(d).setName("Tom's Phone");
		String args = "(\\\"Tom\\\\u0027s Phone\\\",\\\"" + d.getAddress().replace(":", "\\\\u003a") + "\\\")\")";
		bond(d, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
		assertEquals("javascript:_Run(\"OnPaired" + args, lastRun(a));
		bond(d, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED);
		assertEquals("javascript:_Run(\"OnUnpaired" + args, lastRun(a));

		assertEquals("\ftrue", run(w, "IsRunning"));
		EventDispatcher watcher = (EventDispatcher) ((ObjectEntry) ChromeClient.objectRegistry.get(w)).object;
		c.destroy();
		assertFalse(watcher.isRunning());
		assertTrue(shadowOf(a.getApplication()).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)).isEmpty());
	}
}
