/*
 * Implements script setInterval: it starts a Timer repeating an IntervalTask, stores it in the
 * shared ChromeClient.timers map under a new id, and returns that id for clearing.
 */
package unnamed;

import android.util.Log;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.Releasable;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.lanrino.ioioscript.ChromeClient;

import java.util.Timer;

public final class SetIntervalCallback implements JavaCallback {
	final ChromeClient chrome;

	public SetIntervalCallback(ChromeClient owner) {
		chrome = owner;
	}

	private Integer setInterval(V8Array arr) {
		Object code = arr.get(0);
		Object delayArg = arr.get(1);
		// A non-Number delay fails this cast; fractions are truncated, so 2.7 becomes 2 ms.
		long delay = ((Number) delayArg).longValue();
		if (delayArg instanceof Releasable) {
			((Releasable) delayArg).release();
		}

		// A zero or negative interval becomes one millisecond
		if (delay <= 0)
			delay = 1;
		Log.d(ChromeClient.logTag, "interval: " + delay);
		// Each call gets its own Timer, and so its own background thread, which lets one interval
		// be cancelled alone.
		Timer tm = new Timer();
		// Register the timer under the next timer id
		ChromeClient.timers.put(ChromeClient.setLastTimerId(chrome, ChromeClient.getLastTimerId(chrome) + 1), tm);
		// The first tick comes after one period and then repeats; a delay of 500 fires at about
		// 500, 1000 and 1500 ms until cancelled.
		tm.schedule(new IntervalTask(this, code), delay, delay);
		return ChromeClient.getLastTimerId(chrome);
	}

	@Override
	public final Object invoke(V8Object receiver, V8Array parameters) {
		return setInterval(parameters);
	}
}
