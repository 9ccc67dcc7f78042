/*
 * Tests the list object that a script makes with CreateList, where items are comma-separated
 * title:body:icon strings. Each test starts UserActivity with an empty OnCreate and puts a copy of
 * the project icon into the app folder as pic.png, which the items name. It then creates the list
 * through the script bridge and takes the ListIF back out of ChromeClient.objectRegistry. The
 * tests check the rows its adapter builds, the touch callback and selection, the FontAwesome and
 * Html options, and how a recycled row is reset.
 */
package com.lanrino.ioioscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import unnamed.ItemAdapter;

@RunWith(RobolectricTestRunner.class)
public class ListIFTest {

	private static UserActivity app() throws Exception {
		UserActivity a = StartTest.start("function OnCreate() {}", "").get();
		// Files.copy with no options fails if pic.png already exists. It works here because appDir
		// is the folder of Hello.js, as StartTest checks, and start makes a new temporary folder
		// each time.
		Files.copy(Paths.get("src/main/res/drawable/icon.png"), Paths.get(IOIOScript.appDir, "pic.png"));
		return a;
	}

	private static ListIF list(UserActivity a, String items, String options) {
		// Bridge commands separate their fields with form feeds, so this sends the command name,
		// the item text and the options as three fields to id "#". The answer is the new object's
		// id.
		String id = StartTest.call(a, "#", "CreateList\f" + items + "\f" + options);
		// The registry maps an id to an ObjectEntry, and its object field holds the created view.
		return (ListIF) ((unnamed.ObjectEntry) ChromeClient.objectRegistry.get(id)).object;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheScriptsItems() throws Exception {
		UserActivity a = app();
		ListIF l = list(a, "Cat:Meows:pic.png,Dog:Barks:pic.png", "");
		assertEquals(2, l.getAdapter().getCount());
		assertTrue(l.isAttachedToWindow());
		for (int i = 0; i < 2; i++) {
			// A null convertView makes the adapter build a fresh row for position i.
			View row = l.getAdapter().getView(i, null, l);
			assertEquals(i == 0 ? "Cat" : "Dog", text(row, R.id.toptext));
			assertEquals(i == 0 ? "Meows" : "Barks", text(row, R.id.bottomtext));
			ImageView icon = row.findViewById(R.id.icon);
			assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
			// The font-icon view stays hidden when an item names an image file.
			assertEquals(View.GONE, row.findViewById(R.id.fa_icon).getVisibility());
		}
	}

	@Test
	public void touchedRowGoesToTheCallbackAndIsSelected() throws Exception {
		UserActivity a = app();
		// The second body contains double quotes, so the check below also covers escaping. The
		// quotes sit inside a string in OnTouch, inside _Run("..."), inside a Java literal, which
		// is why they appear three times escaped.
		String id = StartTest.call(a, "#", "CreateList\fCat:Meows:pic.png,Dog:Barks \"woof\":pic.png\f");
		ListIF l = (ListIF) ((unnamed.ObjectEntry) ChromeClient.objectRegistry.get(id)).object;
		StartTest.call(a, id, "SetTouchEvent\fOnTouch");
		// This clicks position 1 with id 1. The callback gets title, body and position.
		l.performItemClick(l.getAdapter().getView(1, null, l), 1, 1);
		assertEquals("javascript:_Run(\"OnTouch(\\\"Dog\\\",\\\"Barks \\\\\\\"woof\\\\\\\"\\\",1)\")", StartTest.lastRun(a));
		// The click stores the selection in the adapter, and a row built afterwards for that
		// position takes selectedTitleColor.
		assertEquals(1, ((ItemAdapter) l.getAdapter()).selectedPosition);
		View row = l.getAdapter().getView(1, null, l);
		assertEquals(l.selectedTitleColor, ((TextView) row.findViewById(R.id.toptext)).getCurrentTextColor());
	}

	@Test
	public void rowsShowFontIconOrNoneAndHideAMissingBody() throws Exception {
		UserActivity a = app();
		// With FontAwesome, "[fa-f015]" as the icon field becomes the glyph U+F015 in iconFont.
		// With Html, "<b>Home</b>" shows as "Home". "Note" has only a title.
		ListIF l = list(a, "<b>Home</b>:Start:[fa-f015],Note,Cat:Meows:pic.png", "FontAwesome,Html");
		assertNotNull(l.iconFont);
		View home = l.getAdapter().getView(0, null, l);
		TextView glyph = home.findViewById(R.id.fa_icon);
		assertEquals("\uf015", glyph.getText().toString());
		assertEquals(l.iconFont, glyph.getTypeface());
		assertEquals(View.GONE, home.findViewById(R.id.icon).getVisibility());
		assertEquals("Home", text(home, R.id.toptext));
		View note = l.getAdapter().getView(1, null, l);
		assertEquals("Note", text(note, R.id.toptext));
		assertEquals(View.GONE, note.findViewById(R.id.bottomtext).getVisibility());
		assertEquals(View.GONE, note.findViewById(R.id.icon).getVisibility());
		assertEquals(View.GONE, note.findViewById(R.id.fa_icon).getVisibility());
		// A recycled row shows again what its new item has.
		assertEquals(View.VISIBLE, l.getAdapter().getView(2, note, l).findViewById(R.id.icon).getVisibility());
		// The row was built for "Note" with its body hidden, then reused for item 2. So getView
		// must set visibility again on every call, not only hide views.
		assertEquals(View.VISIBLE, note.findViewById(R.id.bottomtext).getVisibility());
		assertEquals(View.VISIBLE, l.getAdapter().getView(0, note, l).findViewById(R.id.fa_icon).getVisibility());
	}
}
