package com.melnemex.paint;

/**
 * Interface to hold all references to the static assets available to the app.
 *
 */
public interface AssetConstants {

	/**
	 * Root asset folder; each subfolder is a category holding one folder per painting.
	 */
	static final String DIR_CATEGORY = "category";

	static final String CATEGORY_ANIMAL = "animals";

	static final String CATEGORY_LANDSCAPE = "landscape";

	static final String CATEGORY_BIRD = "birds";

}
