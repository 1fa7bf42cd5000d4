/*
 * Menu item in a sliding panel that, when clicked, passes its backgrounds to the panel, closes and
 * selects it, and sets the paint view's colour from the item's color attribute.
 */
package com.melnemex.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.android.R;
import com.melnemex.paint.PaintView;

public class ColorSlidingMenuItem extends SlidingMenuItem {

	private static final String COLOR = "color";

	private int color;

	public ColorSlidingMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		String colorText = attrs.getAttributeValue(Constants.NAMESPACE, COLOR);
		// The color attribute must be a string Color.parseColor accepts, such as #RRGGBB, or
		// construction throws.
		color = Color.parseColor(colorText);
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
				// Done after close so the selected background is not replaced by the unselected
				// one set during close.
				slidingMenu.select();
				getPaintView().setColor(color);
			}
		});
	}

}
