package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.ChromeClient;

/**
 * The Class FireEventRunnable.
 */
public final class FireEventRunnable implements Runnable {
	
	/** The chrome. */
	private ChromeClient chrome;
	
	/** The script. */
	private String script;

	/**
	 * Instantiates a new fire event runnable.
	 *
	 * @param owner the owner
	 * @param script the script
	 */
	public FireEventRunnable(ChromeClient owner, String script) {
		chrome = owner;
		this.script = script;
	}

	@Override
	public final void run() {
		try {
			chrome.v8Engine.executeScript(script, "event", 0);
		} catch (Exception e) {
			Log.e(ChromeClient.logTag, "Posted FireEvent failed!", e);
		}
	}
}
