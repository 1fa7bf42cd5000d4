/*
 * Menu item in a sliding panel that, when clicked, hands its selected and unselected backgrounds
 * to the panel, closes it, marks it selected and sets the paint view's brush size from its size
 * attribute.
 */
package com.melnemex.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.android.R;
import com.melnemex.paint.PaintView;

public class BrushSlidingMenuItem extends SlidingMenuItem {

	public static final String SIZE = "size";

	private int size;

	public BrushSlidingMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A missing size attribute gives 0.
		size = attrs.getAttributeIntValue(Constants.NAMESPACE, SIZE, 0);
	}

	private PaintView getPaintView() {
		return (PaintView) getRootView().findViewById(R.id.paint);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SlidingPanelMenu slidingMenu = getSlidingMenu();
				slidingMenu.setSelectedResourceId(selectedId);
				slidingMenu.setUnselectedResourceId(unselectedId);
				slidingMenu.close();
				// select must follow close: close resets this panel's background through unSelect,
				// so selecting first would be overwritten.
				slidingMenu.select();
				getPaintView().getPaintContext().setBrushSize(size);
			}
		});
	}
}
