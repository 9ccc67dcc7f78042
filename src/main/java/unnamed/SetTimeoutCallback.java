package unnamed;

import android.util.Log;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.Releasable;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.lanrino.ioioscript.ChromeClient;

import java.util.Timer;

/**
 * The Class SetTimeoutCallback.
 */
public final class SetTimeoutCallback implements JavaCallback {
	
	/** The chrome. */
	final ChromeClient chrome;

	/**
	 * Instantiates a new sets the timeout callback.
	 *
	 * @param owner the owner
	 */
	public SetTimeoutCallback(ChromeClient owner) {
		chrome = owner;
	}

	/**
	 * Sets the timeout.
	 *
	 * @param arr the arr
	 * @return the integer
	 */
	private Integer setTimeout(V8Array arr) {
		// code stays alive until TimeoutRunnable releases it after the single run.
		Object code = arr.get(0);
		Object delayArg = arr.get(1);
		// A missing or non-numeric delay throws. A fraction is truncated, so 0.5 becomes 0 and
		// then 1.
		long delay = ((Number) delayArg).longValue();
		if (delayArg instanceof Releasable) {
			((Releasable) delayArg).release();
		}

		// A zero delay becomes one millisecond, a negative one becomes zero
		if (delay == 0)
			delay = 1;
		else if (delay < 0)
			delay = 0;
		// Timer.schedule rejects a negative delay, so the clamp above is needed.
		Log.d(ChromeClient.logTag, "delay: " + delay);
		Timer tm = new Timer();
		// Register the timer under the next timer id
		ChromeClient.timers.put(ChromeClient.setLastTimerId(chrome, ChromeClient.getLastTimerId(chrome) + 1), tm);
		// The task gets its own Timer so it can stop that Timer's thread after firing.
		tm.schedule(new TimeoutTask(this, code, tm), delay);
		// The id of the timer just registered, which clearTimeout expects.
		return ChromeClient.getLastTimerId(chrome);
	}

	@Override
	public final Object invoke(V8Object receiver, V8Array parameters) {
		return setTimeout(parameters);
	}
}
