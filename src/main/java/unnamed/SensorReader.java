/*
 * Wraps one Android sensor for a script. start() maps a sensor name and a speed word to a
 * SensorManager registration. onSensorChanged turns each reading into x, y and z, flips some axes
 * depending on the sensor, and stores them for getX, getY, getZ and getSnapshot. When an event
 * name is set, a reading is sent to the listener as a call string such as name(x,y,z,ms) if it has
 * moved at least threshold on any axis since the last report and comes more than minIntervalMs
 * after it. stop() unregisters this listener from every sensor.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.util.List;

public final class SensorReader implements SensorEventListener, IBase {
	private float latestX = 0f;
	private float latestY = 0f;
	private float latestZ = 0f;
	private long latestTimestamp = 0L;
	/**
	 * The values last sent to the listener. The change test compares against these, not against
	 * the previous reading, so slow drift is reported once it adds up; with threshold 0.1, steps
	 * of 0.05 are reported every second step.
	 */
	private float lastReportedX = 0f;
	private float lastReportedY = 0f;
	private float lastReportedZ = 0f;
	private float threshold = 0.1f;
	private boolean onlyOnChange = true;
	/**
	 * In milliseconds, compared with wall-clock time; a report needs strictly more than this since
	 * the last one.
	 */
	private float minIntervalMs = 20f;
	private long lastReportTime = 0;
	private boolean paused = false;
	/**
	 * Axis sign flips, set by start() according to the sensor name.
	 */
	private boolean invertX = false;
	private boolean invertY = false;
	private boolean invertZ = false;
	/**
	 * True when Orientation was requested but the device has no such sensor, so readings come from
	 * the accelerometer instead; it is reset at each start().
	 */
	private boolean useOrientationFallback = false;

	private SensorManager sensorManager = null;
	private String sensorName;
	private Context context;

	private IEvent listener;

	private String speedPreset;
	private String eventName;
	private static String logTag = "Nxt";

	/**
	 * Scratch arrays that the orientation fallback reuses on every event instead of allocating new
	 * ones.
	 */
	private final float[] gravity = new float[3];
	private final float[] geomagnetic = new float[3];
	private final float[] rotationMatrix = new float[9];
	private final float[] orientationAngles = new float[3];

	// constructor
	public SensorReader(Context context, IEvent listener, String sensor, String speed) {
		this.context = context;
		this.listener = listener;
		this.sensorName = sensor;
		// Lower-cased once so that start() can match speed words regardless of case; speed must
		// not be null.
		this.speedPreset = speed.toLowerCase();
		this.sensorManager = (SensorManager) this.context
				.getSystemService(Context.SENSOR_SERVICE);

	}

	@Override
	public final void SetId(String id) {
		// Not used here
	}

	public String listSensors() {
		// TYPE_ALL asks the sensor manager for all sensors. The result is a comma-separated list of
		// names, or empty when there are none.
		List<Sensor> sensors = this.sensorManager.getSensorList(Sensor.TYPE_ALL);
		String names = "";
		for (Sensor sensor : sensors) {
			if (names.length() > 0) {
				names = names + ",";
			}
			names = names + sensor.getName();
		}
		return names;
	}

	public void setMinInterval(float period) {
		minIntervalMs = period;
	}

	public void setEventName(String name) {
		eventName = name;
	}

	public void start() {

		useOrientationFallback = false;
		int delay;
		// Matched by substring, so fastest is tested before fast. For example, "very fast" gives
		// SENSOR_DELAY_GAME, and any unknown word falls to SENSOR_DELAY_NORMAL, as slow does.
		if (speedPreset.indexOf("fastest") >= 0)
			delay = SensorManager.SENSOR_DELAY_FASTEST;
		else if (speedPreset.indexOf("fast") >= 0)
			delay = SensorManager.SENSOR_DELAY_GAME;
		else if (speedPreset.indexOf("medium") >= 0)
			delay = SensorManager.SENSOR_DELAY_UI;
		else if (speedPreset.indexOf("slow") >= 0)
			delay = SensorManager.SENSOR_DELAY_NORMAL;
		else
			delay = SensorManager.SENSOR_DELAY_NORMAL;

		// Names are compared ignoring case, and only the first matching branch registers a sensor.
		if (this.sensorName.compareToIgnoreCase("Accelerometer") == 0) {
			invertX = true;
			this.sensorManager.registerListener(this,
					this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), delay);
		}
		else if (this.sensorName.compareToIgnoreCase("MagneticField") == 0) {
			this.sensorManager.registerListener(this,
					this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), delay);
		}
		else if (this.sensorName.compareToIgnoreCase("Orientation") == 0) {
			// In the fallback path the angles are computed from the raw event values and y and z
			// are overwritten, so these two flips only affect the real orientation sensor.
			invertY = true;
			invertZ = true;
			Sensor orientation = this.sensorManager
					.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			Log.d(logTag, "Orientation sensor: " + orientation);
			if (orientation != null) {
				this.sensorManager.registerListener(this,
						this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), delay);
			} else {
				// No orientation sensor: derive it from the accelerometer
				this.sensorManager.registerListener(this,
						this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), delay);
				// onSensorChanged checks this flag to compute pitch and roll instead of passing
				// the raw accelerometer values on.
				useOrientationFallback = true;
			}
		}
		else if (this.sensorName.compareToIgnoreCase("Light") == 0) {
			this.sensorManager.registerListener(this,
					this.sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT), delay);
		}
		else if (this.sensorName.compareToIgnoreCase("Proximity") == 0) {
			this.sensorManager.registerListener(this,
					this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), delay);
		}
		else if (this.sensorName.compareToIgnoreCase("Temperature") == 0) {
			this.sensorManager.registerListener(this,
					this.sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE), delay);
		}
		else if (this.sensorName.compareToIgnoreCase("GameRotation") == 0) {
			this.sensorManager.registerListener(this,
					this.sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR), delay);
		}
		else if (this.sensorName.compareToIgnoreCase("GeomagneticRotation") == 0) {
			this.sensorManager.registerListener(this,
					this.sensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR), delay);
		}
		else if (this.sensorName.compareToIgnoreCase("Gravity") == 0) {
			this.sensorManager.registerListener(this,
					this.sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), delay);
		}
		else if (this.sensorName.compareToIgnoreCase("Gyroscope") == 0) {
			this.sensorManager.registerListener(this,
					this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), delay);
		}
		else if (this.sensorName.compareToIgnoreCase("HeartRate") == 0) {
			this.sensorManager.registerListener(this,
					this.sensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE), delay);
		}
		else if (this.sensorName.compareToIgnoreCase("Acceleration") == 0) {
			this.sensorManager.registerListener(this,
					this.sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), delay);
		}
		else if (this.sensorName.compareToIgnoreCase("Pressure") == 0) {
			this.sensorManager.registerListener(this,
					this.sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), delay);
		}
		else if (this.sensorName.compareToIgnoreCase("Humidity") == 0) {
			this.sensorManager.registerListener(this,
					this.sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY), delay);
		}
		else if (this.sensorName.compareToIgnoreCase("Rotation") == 0) {
			this.sensorManager.registerListener(this,
					this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), delay);
		}
		else if (this.sensorName.compareToIgnoreCase("Motion") == 0) {
			this.sensorManager.registerListener(this,
					this.sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION), delay);
		}
		else if (this.sensorName.compareToIgnoreCase("StepCounter") == 0) {
			this.sensorManager.registerListener(this,
					this.sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), delay);
		}
		else if (this.sensorName.compareToIgnoreCase("StepDetector") == 0) {
			this.sensorManager.registerListener(this,
					this.sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR), delay);
			// Step events skip the change test, though the minimum interval still applies.
			onlyOnChange = false;
		}
		else {
			// Any other name is read as a numeric sensor type through ExtensionUtil.toInt; for
			// example, "1" is the accelerometer type.
			int sensorType = ExtensionUtil.toInt(this.sensorName);
			this.sensorManager.registerListener(this,
					this.sensorManager.getDefaultSensor(sensorType), delay);
		}
	}

	public void setThreshold(float threshold) {
		this.threshold = threshold;
	}

	/**
	 * Only unregisters; the stored values stay, so the getters keep returning the last reading.
	 */
	public void stop() {
		this.sensorManager.unregisterListener(this);
	}

	public float getX() {
		return latestX;
	}

	public float getY() {
		return latestY;
	}

	public float getZ() {
		return latestZ;
	}

	@Override
	protected final void finalize() {

	}

	/**
	 * Format [ms,x,y,z], where ms is the event timestamp in nanoseconds divided by 1,000,000.
	 */
	public String getSnapshot() {
		return "[" + latestTimestamp + "," + latestX + "," + latestY + ","
				+ latestZ + "]";
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Sensors with fewer than three values leave y and z at 0; for example, a light reading
		// gives (lux,0,0).
		float x = event.values[0];
		float y = 0f;
		float z = 0f;
		if (event.values.length > 1)
			y = event.values[1];
		if (event.values.length > 2)
			z = event.values[2];

		if (invertX) {
			x = -x;
		}
		if (invertY) {
			y = -y;
		}
		if (invertZ) {
			z = -z;
		}

		// getRotationMatrix needs both gravity and a magnetic vector; a constant vector is used
		// here, and the azimuth is dropped by setting x to 0.
		if (useOrientationFallback) {
			// Rotation matrix from the accelerometer and a fixed magnetic field.
			System.arraycopy(event.values, 0, this.gravity, 0,
					this.gravity.length);
			this.geomagnetic[0] = 60.0f;
			this.geomagnetic[1] = 30.0f;
			this.geomagnetic[2] = 30.0f;

			SensorManager.getRotationMatrix(this.rotationMatrix, null,
					this.gravity, this.geomagnetic);
			SensorManager.getOrientation(this.rotationMatrix,
					this.orientationAngles);

			x = 0;
			// Radians are converted to degrees, with pitch negated and roll kept; for example, a
			// pitch of -0.5 rad reports y of about 28.6.
			y = -(float) Math.toDegrees(this.orientationAngles[1]); // Pitch
			z = (float) Math.toDegrees(this.orientationAngles[2]); // Roll
		}

		// Without an event name nothing is reported, but the latest values below are still updated
		// for polling.
		if (eventName != null) {
			float dx = Math.abs(x - lastReportedX);
			float dy = Math.abs(y - lastReportedY);
			float dz = Math.abs(z - lastReportedZ);

			if (!onlyOnChange || dx >= threshold || dy >= threshold
					|| dz >= threshold) {

				// Rate limit: with 20 ms, a changed reading 15 ms after the last report is
				// dropped, and the next reading is still compared against the older reported
				// values.
				if (System.currentTimeMillis() - lastReportTime > minIntervalMs) {
					listener.OnEvent(eventName + "(" + x + "," + y + "," + z
							+ "," + (event.timestamp / 1000000L)
							+ ")");
					lastReportedX = x;
					lastReportedY = y;
					lastReportedZ = z;
					lastReportTime = System.currentTimeMillis();
				}
			}
		}

		// Stored on every event, reported or not, after the flips and the fallback conversion, so
		// the getters match what a report would carry.
		latestX = x;
		latestY = y;
		latestZ = z;
		latestTimestamp = event.timestamp / 1000000L;
	}
}
