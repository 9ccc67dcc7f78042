/*
 * This TimerTask runs on the Timer's thread each period and only posts an IntervalRunnable to the
 * chrome client's handler, where V8 is used.
 */
package unnamed;

import com.lanrino.ioioscript.ChromeClient;

import java.util.TimerTask;

final class IntervalTask extends TimerTask {
	final Object value;
	final SetIntervalCallback owner;

	IntervalTask(SetIntervalCallback owner, Object value) {
		this.owner = owner;
		this.value = value;
	}
	@Override
	public final void run() {
		IntervalRunnable runner = new IntervalRunnable(this);
		ChromeClient.getHandler(owner.chrome).post(runner);
	}
}
