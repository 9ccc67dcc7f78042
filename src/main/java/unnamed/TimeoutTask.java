package unnamed;

import com.lanrino.ioioscript.ChromeClient;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The Class TimeoutTask.
 */
final class TimeoutTask extends TimerTask {
	
	/** The value. */
	final Object value;
	
	/** The owner. */
	final SetTimeoutCallback owner;

	/** The timer, ended once the task has run. */
	private final Timer timer;

	/**
	 * Instantiates a new timeout task.
	 *
	 * @param owner the owner
	 * @param value the value
	 * @param timer the timer
	 */
	TimeoutTask(SetTimeoutCallback owner, Object value, Timer timer) {
		this.owner = owner;
		this.value = value;
		this.timer = timer;
	}

	@Override
	public final void run() {
		TimeoutRunnable runner = new TimeoutRunnable(this);
		// Posted so the script runs on the handler's thread, not the Timer's.
		ChromeClient.getHandler(owner.chrome).post(runner);
		// Cancelling from inside the task lets this run finish and ends the Timer's thread. The
		// entry in ChromeClient.timers stays.
		timer.cancel();
	}
}
