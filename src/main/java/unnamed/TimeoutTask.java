package unnamed;

import com.lanrino.ioioscript.ChromeClient;

import java.util.TimerTask;

/**
 * The Class TimeoutTask.
 */
final class TimeoutTask extends TimerTask {
	
	/** The value. */
	final Object value;
	
	/** The owner. */
	final SetTimeoutCallback owner;

	/**
	 * Instantiates a new timeout task.
	 *
	 * @param owner the owner
	 * @param value the value
	 */
	TimeoutTask(SetTimeoutCallback owner, Object value) {
		this.owner = owner;
		this.value = value;
	}

	@Override
	public final void run() {
		TimeoutRunnable runner = new TimeoutRunnable(this);
		ChromeClient.getHandler(owner.chrome).post(runner);
	}
}
