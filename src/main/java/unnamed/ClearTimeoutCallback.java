/*
 * Cancels a pending timeout by the numeric id passed from script and removes it from
 * ChromeClient.timers.
 */
package unnamed;

import android.util.Log;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.Releasable;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.lanrino.ioioscript.ChromeClient;

import java.util.Timer;

/**
 * Its steps match ClearIntervalCallback's on the same map, so either one clears an interval or a
 * timeout id.
 */
public final class ClearTimeoutCallback implements JavaVoidCallback {
	/**
	 * Instantiates a new clear timeout callback.
	 *
	 * @param chromeClient the chrome client
	 */
	public ClearTimeoutCallback(ChromeClient chromeClient) {
	}

	@Override
	public final void invoke(V8Object receiver, V8Array parameters) {
		try {
			Object oid = parameters.get(0);
			int id = ((Number) oid).intValue();
			if (oid instanceof Releasable) {
				((Releasable) oid).release();
			}
			// A missing id is ignored, and a non-number argument fails the cast and is logged.
			Timer tm = (Timer) ChromeClient.timers.get(id);
			if (tm != null) {
				tm.cancel();
				ChromeClient.timers.remove(Integer.valueOf(id));
			}
		} catch (Exception e) {
			Log.e(ChromeClient.logTag, "Error in V8 cbClearTimeout:", e);
		}
	}
}
