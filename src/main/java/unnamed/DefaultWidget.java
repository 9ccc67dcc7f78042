package unnamed;

// A widget holding resources until release().
public class DefaultWidget {
	/**
	 * Starts false; a second release() changes nothing.
	 */
	public boolean released = false;

	public void release() {
		released = true;
	}
}
