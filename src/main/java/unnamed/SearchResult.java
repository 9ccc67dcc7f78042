package unnamed;

// The result of a find (match range) or a replace (count and caret position).
public final class SearchResult {
	/**
	 * -1 while nothing matched.
	 */
	public int matchStart = -1;
	public int matchEnd = -1;
	public int replaceCount = 0;
	public int cursorPos = 0;
}
