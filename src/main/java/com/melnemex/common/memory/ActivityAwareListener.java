/*
 * Base for listeners that keep an activity only weakly; subclasses call get() and must handle null
 * after clear().
 */
package com.melnemex.common.memory;

import android.app.Activity;

import java.lang.ref.WeakReference;

public abstract class ActivityAwareListener<T extends Activity> {
	protected WeakReference<T> activityRef;

	public ActivityAwareListener(T activity) {
		activityRef = new WeakReference<T>(activity);
	}

	public void clear() {
		activityRef.clear();
	}

}
