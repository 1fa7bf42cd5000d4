/*
 * Robolectric test of the category grids: for each category it opens the grid from the menu,
 * checks the label and each painting's thumbnail in order, taps the second item to check the paint
 * intent, then checks that Home goes to the menu.
 */
package com.melnemex.paint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnemex.painting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridActivityTest {

	/** Each category shows its own paintings in order; a tap opens one; Home goes back. */
	@Test
	public void categoryGridListsOpensAndGoesHome() throws Exception {
		checkCategory(R.id.category_animal, "ANIMALS", "animals", "01_Lion_simple", "02_Fish_simple");
		checkCategory(R.id.category_bird, "BIRDS", "birds", "01_Owl_simple", "02_Duck_simple");
	}

	/**
	 * folders lists the expected painting folders in grid order; at least two are needed, because
	 * item 1 is tapped.
	 */
	private void checkCategory(int button, String label, String category, String... folders) throws Exception {
		Activity menu = Screens.menu();
		menu.findViewById(button).performClick();
		Activity grid = Screens.next(menu).get();
		assertEquals(label, ((TextView) grid.findViewById(R.id.category_label)).getText().toString());

		GridView view = (GridView) grid.findViewById(R.id.animalGridview);
		assertEquals(folders.length, view.getAdapter().getCount());
		for (int i = 0; i < folders.length; i++) {
			ImageView item = (ImageView) view.getAdapter().getView(i, null, view);
			// The resource name drops the three-character number prefix and lowercases the rest:
			// 01_Lion_simple gives grid_lion_simple.
			String thumbnail = "grid_" + folders[i].substring(3).toLowerCase();
			assertEquals(thumbnail, grid.getResources().getResourceEntryName(shadowOf(item.getDrawable()).getCreatedFromResId()));
		}

		// Position 1 is tapped, so the intent must name the definition.xml in folders[1].
		view.performItemClick(view.getAdapter().getView(1, null, view), 1, 1);
		Intent paint = shadowOf(grid).getNextStartedActivity();
		assertEquals(PaintActivity.class.getName(), paint.getComponent().getClassName());
		assertEquals("category/" + category + "/" + folders[1] + "/definition.xml", paint.getStringExtra("definitionPath"));
		assertEquals(category, paint.getStringExtra("category"));

		grid.findViewById(R.id.home).performClick();
		assertEquals(MenuActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
	}
}
