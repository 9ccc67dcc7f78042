package unnamed;

// A command channel; close() shuts it.
public class CommandWidget {
	/**
	 * Starts open; a second close() changes nothing.
	 */
	public boolean open = true;

	public void close() {
		open = false;
	}
}
