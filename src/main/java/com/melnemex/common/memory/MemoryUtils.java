package com.melnemex.common.memory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Frees a finished screen's view tree so its drawables and views can be collected.
 */
public class MemoryUtils {

	/**
	 * Drops the callbacks of the background drawables below view and empties each ViewGroup on
	 * the way, except AdapterViews, which refuse removeAllViews.
	 */
	public static void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			// Clearing the callback detaches the drawable from this view, so it no longer calls
			// back into it.
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited before removeAllViews, because afterwards getChildCount would
			// be zero.
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
