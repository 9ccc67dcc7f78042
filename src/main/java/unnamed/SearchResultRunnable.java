package unnamed;

import android.widget.Toast;

import com.lanrino.ioioscript.CodeEditIF;

/**
 * The Class SearchResultRunnable.
 */
public final class SearchResultRunnable implements Runnable {
	
	/** The editor. */
	private CodeEditIF editor;
	
	/** The action. */
	private int action;
	
	/** The data. */
	private SearchResult data;

	/**
	 * Instantiates a new search result runnable.
	 *
	 * @param editor the editor
	 * @param action the action
	 * @param data the data
	 */
	public SearchResultRunnable(CodeEditIF editor, int action, SearchResult data) {
		this.editor = editor;
		this.action = action;
		this.data = data;
	}

	@Override
	public final void run() {
		// Actions 4 and 8 are finds, 16 is a replace
		if (action == 4 || action == 8) {
			// A matchStart of -1 means nothing matched.
			int posStart = data.matchStart;
			int posEnd = data.matchEnd;
			if (posStart != -1) {
				editor.setSelectionRange(posStart, posEnd);
			} else {
				Toast.makeText(CodeEditIF.getHostContext(editor), "No results found", Toast.LENGTH_SHORT).show();
			}
			// Cleared after every find result. Actions other than 4, 8 and 16 leave the pending
			// search in place.
			CodeEditIF.setPendingSearch(editor, null);
		} else if (action == 16) {
			int rCount = data.replaceCount;
			int pos = data.cursorPos;
			// With no replacements, the text and caret stay untouched, yet the count of 0 is still
			// shown.
			if (rCount > 0) {
				// Marks the document edited and drops the selection before moving the caret, then
				// redraws.
				editor.setEdited(true);
				editor.setSelecting(false);
				editor.moveCaret(pos);
				editor.refreshView();
				editor.invalidate();
			}
			Toast.makeText(CodeEditIF.getHostContext(editor), "Replacements: " + rCount, Toast.LENGTH_SHORT).show();
			CodeEditIF.setPendingSearch(editor, null);
		}
	}
}
