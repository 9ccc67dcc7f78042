/*
 * Tests find and replace in the editor made by CreateCodeEdit. The searches finish asynchronously,
 * so await() polls a condition while idling the main looper, up to 200 rounds of 10 ms, and find()
 * then asserts the selection; the editor's text field is its first child.
 */
package com.lanrino.ioioscript;

import static com.lanrino.ioioscript.StartTest.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.ObjectEntry;

@RunWith(RobolectricTestRunner.class)
public class CodeEditIFTest {
	UserActivity a;
	String id;
	EditText edit;

	void create(String text) throws Exception {
		a = StartTest.start("", "").get();
		id = call(a, "#", "CreateCodeEdit\f" + text + "\f");
		edit = (EditText) ((CodeEditIF) ((ObjectEntry) ChromeClient.objectRegistry.get(id)).object).getChildAt(0);
	}

	// Runs the main looper until the search's result has been shown.
	void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void find(String cmd, int start, int end) throws Exception {
		call(a, id, cmd);
		await(() -> edit.getSelectionStart() == start && edit.getSelectionEnd() == end);
		assertEquals(start + "-" + end, edit.getSelectionStart() + "-" + edit.getSelectionEnd());
	}

	@Test
	public void findSelectsEachMatchForwardAndBackward() throws Exception {
		create("ab ab ab");
		// Each FindNext selects the next match after the current selection and FindPrevious steps
		// back; a missing text shows a toast.
		find("FindNext\fab", 0, 2);
		find("FindNext\fab", 3, 5);
		find("FindNext\fab", 6, 8);
		find("FindPrevious\fab", 3, 5);
		call(a, id, "FindNext\fzz");
		await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("No results found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void replaceAllChangesEveryMatchAndCountsAndANewTextStartsAtTheTop() throws Exception {
		create("ab ab ab");
		call(a, id, "ReplaceAll\fab\fxyz");
		await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Replacements: 3", ShadowToast.getTextOfLatestToast());
		assertEquals("xyz xyz xyz", call(a, id, "GetText"));
		// After replacing, the cursor sits at the end of the new text, 11 characters long.
		assertEquals(11, edit.getSelectionStart());

		call(a, id, "ReplaceAll\fqq\fx");
		await(() -> ShadowToast.shownToastCount() > 1);
		assertEquals("Replacements: 0", ShadowToast.getTextOfLatestToast());
		assertEquals("xyz xyz xyz", call(a, id, "GetText"));

		call(a, id, "SetText\fa-b-c");
		// SetText starts the search over, so the first - at 1 is found rather than one after the
		// old cursor.
		find("FindNext\f-", 1, 2);
	}
}
