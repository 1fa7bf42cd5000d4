/*
 * Launches the manifest's launcher activity, then lists the children of the menu layout by
 * resource entry name. It then reads the paintings stored for the animal and bird categories
 * through DbAdapter and prints them. It asserts nothing, so the printed output is the whole
 * result.
 */
package com.melnemex.paint;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does: the launcher activity of the manifest, under Robolectric, and
 * prints what its screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The activity class comes from the package's launch intent, not a fixed name; a package
		// without a launcher would leave launch null and fail on getComponent.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.melnemex.painting");
		Activity menu = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		System.out.println("Started " + menu.getClass().getSimpleName());
		ViewGroup root = (ViewGroup) menu.findViewById(com.melnemex.painting.R.id.menuLinearLayout);
		for (int i = 0; i < root.getChildCount(); i++) {
			View button = root.getChildAt(i);
			// isShown is false when the button or any ancestor is not visible.
			System.out.println("  button " + menu.getResources().getResourceEntryName(button.getId())
					+ (button.isShown() ? "" : " (hidden)"));
		}
		DbAdapter db = new DbAdapter(menu).open(false);
		for (String category : new String[] { AssetConstants.CATEGORY_ANIMAL, AssetConstants.CATEGORY_BIRD }) {
			Cursor c = db.fetchPaintingsForCategory(category);
			StringBuilder names = new StringBuilder();
			while (c.moveToNext()) {
				// Column index 1 is printed for each row, so this depends on the column order of
				// the cursor that fetchPaintingsForCategory returns.
				names.append(' ').append(c.getString(1));
			}
			System.out.println("  " + category + ": " + c.getCount() + " paintings:" + names);
			// Each cursor is closed before the next category's query, and the database is closed
			// only after both.
			c.close();
		}
		db.close();
	}
}
