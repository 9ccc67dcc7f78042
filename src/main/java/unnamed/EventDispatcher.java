package unnamed;

public final class EventDispatcher {
	public boolean isRunning() {
		return false;
	}

	public void stop() {
	}
}
