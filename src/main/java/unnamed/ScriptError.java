package unnamed;

// The error a ScriptCallback gets; its text is its toString().
public final class ScriptError {
	private final String message;

	/**
	 * The message is kept as it is, null included.
	 */
	public ScriptError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
