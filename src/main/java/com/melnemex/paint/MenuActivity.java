/*
 * Shows the start menu, where two category buttons and a gallery button lead to the painting
 * screens. onCreate forwards to onCreateMenuActivity, which inflates the layout, goes fullscreen,
 * attaches one listener per button, and opens then closes a DbAdapter. Each listener is a static
 * nested class that reaches the menu through its base class's reference and does nothing once that
 * returns null. A category tap starts GridActivity with the category and paint mode, and a gallery
 * tap starts GalleryGridActivity; both then finish the menu. onDestroy forwards to
 * onDestroyMenuActivity, which unbinds drawables and clears the three stored listeners.
 */
package com.melnemex.paint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.facebook.android.R;
import com.melnemex.common.memory.ActivityAwareListener;
import com.melnemex.common.memory.MemoryUtils;

public class MenuActivity extends Activity implements AssetConstants {

	public static final String INTENT_KEY_CATEGORY = "category";

	/**
	 * Key of the mode extra; PaintActivity picks its movie layout only for INTENT_MODE_MOVIE, and
	 * any other or missing value gives paint mode.
	 */
	public static final String INTENT_MODE_KEY = "mode";
	public static final String INTENT_MODE_MOVIE = "movie";

	public static final String INTENT_KEY_DEFINITION_PATH = "definitionPath";
	public static final String INTENT_MODE_PAINT = "paint";



	private static final String TAG = "LSPaint";

	private CategoryOnClickListener animalListener;
	private CategoryOnClickListener birdListener;
	private GalleryOnClickListener galleryListener;

	/**
	 * The id must name an ImageButton in the current content view, so this runs only after
	 * setContentView; otherwise findViewById returns null and setOnClickListener throws. The
	 * listener is returned so the caller can keep it and clear it on destroy.
	 */
	private CategoryOnClickListener registerOnClickListener(int rId, String category) {

		ImageButton i = (ImageButton)findViewById(rId);

		CategoryOnClickListener l = new CategoryOnClickListener(category, this);

		i.setOnClickListener(l);

		return l;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateMenuActivity(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	/**
	 * super.onCreate is called here rather than in onCreate, so an override of this method must
	 * still reach it or Android rejects the activity.
	 */
	protected void onCreateMenuActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//cleansing of memory before menu activity
		System.gc();

		// Must come before every findViewById below, since the buttons live in this layout.
		setContentView(R.layout.menu);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//init clickListeners
		animalListener = registerOnClickListener(R.id.category_animal, CATEGORY_ANIMAL);
		birdListener = registerOnClickListener(R.id.category_bird, CATEGORY_BIRD);

		ImageButton g = (ImageButton)findViewById(R.id.gallery);

		galleryListener = new GalleryOnClickListener(this);		

		g.setOnClickListener(galleryListener);

		// Opens and immediately closes the adapter with no query in between, so any work done by
		// open(false) runs once per menu creation and no connection is held afterwards.
		DbAdapter d = new DbAdapter(this);
		d.open(false);
		d.close();
	}

	@Override
	public void onDestroy() {
		onDestroyMenuActivity();
	}

	protected void onDestroyMenuActivity() {
		super.onDestroy();

		// Releases the drawables under the menu's root layout before the listener references are
		// dropped.
		MemoryUtils.unbindDrawables(findViewById(R.id.menuLinearLayout));

		// Each field is checked for null and then set to null, so running this teardown twice does
		// nothing the second time.
		if (birdListener != null) {
			birdListener.clear();
			birdListener = null;
		}

		if (animalListener != null) {
			animalListener.clear();
			animalListener = null;
		}
		if (galleryListener != null) {
			galleryListener.clear();
			galleryListener = null;
		}		

		System.gc();
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();


	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}





	public static class CategoryOnClickListener extends ActivityAwareListener<MenuActivity> implements View.OnClickListener {

		private String categoryName;

		public CategoryOnClickListener(String categoryName, MenuActivity activity) {
			super(activity);
			this.categoryName = categoryName;
		}

		@Override
		public void onClick(View v) {
			// The reference can come back null after clear(); the tap is then ignored.
			Activity ma = activityRef.get();

			if (ma == null) {
				return;
			}

			Intent intent = new Intent(ma, GridActivity.class);


			intent.putExtra(INTENT_KEY_CATEGORY, categoryName);
			// Paint mode is set explicitly, and GridActivity receives the chosen category under
			// INTENT_KEY_CATEGORY.
			intent.putExtra(INTENT_MODE_KEY, INTENT_MODE_PAINT);
			ma.startActivity(intent);
			// The menu is finished after starting the next screen, so Back does not return to it,
			// and the listener then drops its activity reference.
			ma.finish();

			this.clear();


		}


	}

	public static class GalleryOnClickListener extends ActivityAwareListener<MenuActivity> implements View.OnClickListener {

		public GalleryOnClickListener(MenuActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			Activity ma = activityRef.get();

			if (ma == null) {
				return;
			}


			// Unlike the category listener, this passes no extras.
			Intent intent = new Intent(ma, GalleryGridActivity.class);

			ma.startActivity(intent);
			ma.finish();


			this.clear();
		}


	}


}
