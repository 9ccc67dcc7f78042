package unnamed;

// An open file of a script; close() shuts it.
public class FileWidget {
	public boolean open = true;

	public void close() {
		open = false;
	}
}
