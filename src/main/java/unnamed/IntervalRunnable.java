/*
 * Runs one interval tick on the handler's thread: a V8Function is called with the engine as
 * receiver, and a String is executed as script.
 */
package unnamed;

import com.eclipsesource.v8.V8Function;

final class IntervalRunnable implements Runnable {
	IntervalRunnable(IntervalTask owner) {
		task = owner;
	}

	private IntervalTask task;

	@Override
	public final void run() {
		if (task.value instanceof V8Function)
			((V8Function) task.value).call(task.owner.chrome.v8Engine, null);
		else if (task.value instanceof String)
			task.owner.chrome.v8Engine.executeScript((String) task.value);
	}
}
