/*
 * Reads the public static int field of R.drawable that has the given name, using reflection.
 */
package com.melnemex.common.bitmap;

import android.util.Log;

import com.melnemex.painting.R;

import java.lang.reflect.Field;

public class ResourceIdExtractorImpl implements ResourceIdExtractor {
	private static final String TAG = "resourceidextractor";

	@Override
	public int getDrawableId(String name) {
		// Returns 0, with an error logged, when the lookup fails.
		int id = 0;
		try {
			Field field = R.drawable.class.getField(name);
			id = field.getInt(null);
		} catch (Exception e) {
	    	Log.e(TAG, "Unable to get drawable for " + name + ", " + e.getMessage());
		}
		return id;
	}
}
