/*
 * Hosts an EditText inside a FrameLayout that is registered as a script control. It keeps its own
 * copy of the document text and a caret, and refreshView pushes both into the widget. Each search
 * takes the widget's text and selection on the calling thread, scans on a new thread that is kept
 * in pendingSearch, and posts a SearchResultRunnable back to the view with a code: 4 for next, 8
 * for previous, 16 for replace all. The text field is volatile because replaceAll writes it from
 * that search thread.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.widget.EditText;
import android.widget.FrameLayout;

import unnamed.SearchResult;
import unnamed.SearchResultRunnable;

/**
 * Text editor with find and replace; searches run off the UI thread and post their result.
 */
public class CodeEditIF extends FrameLayout implements IBase {
	private Context context;
	private EditText edit;
	private Thread pendingSearch;
	private volatile String text;
	private int caret = 0;
	private boolean edited = false;
	private boolean selecting = false;
	private String elementId;

	public CodeEditIF(Context context, String text, String options) {
		super(context);
		this.context = context;
		edit = new EditText(context);
		addView(edit);
		setText(text);
		IOIOScript.registerControl(this, options);
	}

	public static Context getHostContext(CodeEditIF editor) {
		return editor.context;
	}

	public static Thread setPendingSearch(CodeEditIF editor, Thread search) {
		editor.pendingSearch = search;
		return search;
	}

	@Override
	public void SetId(String id) {
		elementId = id;
	}

	// A new text starts with its caret at the start.
	public void setText(String text) {
		this.text = text;
		caret = 0;
		refreshView();
	}

	public String getText() {
		return edit.getText().toString();
	}

	public void setSelectionRange(int start, int end) {
		edit.setSelection(start, end);
	}

	public void setEdited(boolean edited) {
		this.edited = edited;
	}

	public void setSelecting(boolean selecting) {
		this.selecting = selecting;
	}

	// The caret takes its place when the view is refreshed.
	public void moveCaret(int pos) {
		caret = pos;
	}

	// Shows the document text with the caret.
	public void refreshView() {
		edit.setText(text);
		// Clamping lets a caret placed past the end by moveCaret land on the end instead of making
		// setSelection throw; for example, caret 50 on 20 characters gives 20.
		edit.setSelection(Math.min(caret, text.length()));
	}

	// Selects the next match after the selection.
	public void findNext(final String word) {
		final String src = getText();
		final int from = edit.getSelectionEnd();
		search(new Runnable() {
			public void run() {
				post(new SearchResultRunnable(CodeEditIF.this, 4, match(src.indexOf(word, from), word)));
			}
		});
	}

	// Selects the match before the selection.
	public void findPrevious(final String word) {
		final String src = getText();
		// Starts one character before the selection, so a match at the selection itself is
		// skipped; a selection at 0 gives -1, which counts as no match.
		final int before = edit.getSelectionStart() - 1;
		search(new Runnable() {
			public void run() {
				post(new SearchResultRunnable(CodeEditIF.this, 8, match(before < 0 ? -1 : src.lastIndexOf(word, before), word)));
			}
		});
	}

	public void replaceAll(final String word, final String replacement) {
		final String src = getText();
		search(new Runnable() {
			public void run() {
				SearchResult r = new SearchResult();
				int last = -1;
				// Counts non-overlapping matches, scanning the way String.replace does; an empty
				// word counts none, so nothing is replaced.
				for (int i = word.isEmpty() ? -1 : src.indexOf(word); i >= 0; i = src.indexOf(word, i + word.length())) {
					last = i;
					r.replaceCount++;
				}
				if (r.replaceCount > 0) {
					text = src.replace(word, replacement);
					// The caret goes after the last replacement, whose old start moves by the
					// length change of each earlier match. For "ab ab" with "ab" replaced by
					// "xyz": count 2, last 3, so 3 + 1*1 + 3 = 7, the end of "xyz xyz".
					r.cursorPos = last + (r.replaceCount - 1) * (replacement.length() - word.length()) + replacement.length();
				}
				post(new SearchResultRunnable(CodeEditIF.this, 16, r));
			}
		});
	}

	private static SearchResult match(int start, String word) {
		SearchResult r = new SearchResult();
		r.matchStart = start;
		// -1 in both ends stands for no match.
		r.matchEnd = (start < 0) ? -1 : start + word.length();
		return r;
	}

	private void search(Runnable job) {
		setPendingSearch(this, new Thread(job)).start();
	}
}
