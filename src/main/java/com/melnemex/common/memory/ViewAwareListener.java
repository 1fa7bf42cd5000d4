/*
 * Holds any object weakly; clear() drops it and also nulls the reference field.
 */
package com.melnemex.common.memory;

import java.lang.ref.WeakReference;

public class ViewAwareListener<T> {
	protected WeakReference<T> viewRef;

	public ViewAwareListener(T view) {
		viewRef = new WeakReference<T>(view);
	}

	public void clear() {
		viewRef.clear();
		viewRef = null;
	}
}
