/*
 * Robolectric test that launching MenuActivity shows the two category buttons and the gallery
 * button and fills the paintings table, which is read back through DbAdapter for each category.
 */
package com.melnemex.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.melnemex.painting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	/** The launcher fills the paintings table from the assets and shows its buttons. */
	@Test
	public void startFillsPaintingsTableAndShowsButtons() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

		assertTrue(menu.findViewById(R.id.category_animal).isShown());
		assertTrue(menu.findViewById(R.id.category_bird).isShown());
		assertTrue(menu.findViewById(R.id.gallery).isShown());

		// Opened with open(false) and closed after both categories are read; assertRows closes
		// each cursor itself.
		DbAdapter db = new DbAdapter(menu).open(false);
		assertRows(db.fetchPaintingsForCategory("animals"), "1 lion_simple 01_Lion_simple", "2 fish_simple 02_Fish_simple");
		assertRows(db.fetchPaintingsForCategory("birds"), "1 owl_simple 01_Owl_simple", "2 duck_simple 02_Duck_simple");
		db.close();
	}

	/**
	 * Compares rows in order as columns 4, 1 and 3 joined by spaces, for example "1 lion_simple
	 * 01_Lion_simple"; the count is checked first, so moveToNext never passes the last row.
	 */
	private static void assertRows(Cursor cursor, String... expected) {
		assertEquals(expected.length, cursor.getCount());
		for (String row : expected) {
			cursor.moveToNext();
			assertEquals(row, cursor.getInt(4) + " " + cursor.getString(1) + " " + cursor.getString(3));
		}
		cursor.close();
	}
}
