/*
 * Base image button for items inside a sliding panel menu. At construction it reads, from custom
 * namespace attributes, the id of its owning panel and the selected and unselected background
 * resources, which subclasses hand to the panel on click.
 */
package com.melnemex.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class SlidingMenuItem extends ImageButton {

	public static final String SELECTED = "selected";

	public static final String SLIDING_MENU = "slidingmenu";

	public static final String UNSELECTED = "unselected";

	private int slidingMenuId;

	protected int selectedId;

	protected int unselectedId;

	public SlidingMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each missing attribute gives 0.
		slidingMenuId = attrs.getAttributeResourceValue(Constants.NAMESPACE, SLIDING_MENU, 0);
		selectedId = attrs.getAttributeResourceValue(Constants.NAMESPACE, SELECTED, 0);
		unselectedId = attrs.getAttributeResourceValue(Constants.NAMESPACE, UNSELECTED, 0);
	}

	public SlidingPanelMenu getSlidingMenu() {
		// Searches the whole root view by id; the result is null if no such view is found there.
		return (SlidingPanelMenu) getRootView().findViewById(slidingMenuId);
	}

}
