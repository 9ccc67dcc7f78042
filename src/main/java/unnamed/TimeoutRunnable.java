package unnamed;

import com.eclipsesource.v8.Releasable;
import com.eclipsesource.v8.V8Function;

/**
 * The Class TimeoutRunnable.
 */
final class TimeoutRunnable implements Runnable {
	
	/**
	 * Instantiates a new timeout runnable.
	 *
	 * @param owner the owner
	 */
	TimeoutRunnable(TimeoutTask owner) {
		task = owner;
	}

	/** The task. */
	private TimeoutTask task;

	@Override
	public final void run() {
		if (task.value instanceof V8Function)
			((V8Function) task.value).call(task.owner.chrome.v8Engine, null);
		else if (task.value instanceof String)
			task.owner.chrome.v8Engine.executeScript((String) task.value);
		// Released only after the run, so the handle can't be used again.
		if (task.value instanceof Releasable)
			((Releasable) task.value).release();
	}
}
