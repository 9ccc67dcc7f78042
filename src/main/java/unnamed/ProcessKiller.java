/*
 * Waits seven seconds, then destroys the given process; an interrupted sleep skips the destroy,
 * and any exception is swallowed.
 */
package unnamed;

import com.lanrino.ioioscript.ChromeClient;

public final class ProcessKiller implements Runnable {
	private Process process;

	public ProcessKiller(ChromeClient owner, Process process) {
		this.process = process;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(7000);
			process.destroy();
		} catch (Exception e) {
		}
	}
}
