/*
 * Image button that toggles a drawer view with slide animations, configured from custom namespace
 * attributes. Opening and closing first run closeOthers, which visits a fixed list of panel ids in
 * the same root view, closes any other open panel and resets each one, this panel included, to its
 * unselected background. Opening shows the drawer, plays the slide-out animation, sets the open
 * background, registers with the paint view and may push the panel's colour to it. Closing plays
 * slide-in, hides the drawer once the animation ends and clears the paint view's opened menu. The
 * drawer view is looked up only in the click listener, so open and close depend on an earlier
 * click on this panel.
 */
package com.melnemex.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.facebook.android.R;
import com.melnemex.paint.PaintView;

public class SlidingPanelMenu extends ImageButton {

	public static final String ANIMATION_SLIDE_IN = "animationSlideIn";
	public static final String ANIMATION_SLIDE_OUT = "animationSlideOut";
	private static final String COLOR = "color";
	public static final String DEFAULT_COLOR = "defaultColor";
	public static final String OPEN_RESOURCE_ID = "open";
	public static final String SLIDING_DRAWER = "slidingdrawer";

	private boolean open = false;

	/**
	 * Background resources for the open state and for the default state.
	 */
	private int openResourceId, defaultColorResourceId;

	/**
	 * Set by menu items just before they close and select the panel.
	 */
	private int selectedResourceId;

	private View slidingDrawer;

	private int slidingDrawerId;

	private int unselectedResourceId;

	Animation animationSlideOut, animationSlideIn;

	/**
	 * An Integer so that an absent color attribute stays null, and open then leaves the paint
	 * colour unchanged.
	 */
	private Integer color;

	public SlidingPanelMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		int slideOutId = attrs.getAttributeResourceValue(Constants.NAMESPACE, ANIMATION_SLIDE_OUT,
				0);
		animationSlideOut = AnimationUtils.loadAnimation(context, slideOutId);
		int slideInId = attrs.getAttributeResourceValue(Constants.NAMESPACE, ANIMATION_SLIDE_IN, 0);
		animationSlideIn = AnimationUtils.loadAnimation(context, slideInId);
		slidingDrawerId = attrs.getAttributeResourceValue(Constants.NAMESPACE, SLIDING_DRAWER, 0);
		openResourceId = attrs.getAttributeResourceValue(Constants.NAMESPACE, OPEN_RESOURCE_ID, 0);
		defaultColorResourceId = attrs.getAttributeResourceValue(Constants.NAMESPACE,
				DEFAULT_COLOR, 0);
		String colorText = attrs.getAttributeValue(Constants.NAMESPACE, COLOR);
		if (colorText != null) {
			color = Color.parseColor(colorText);
		}
		init();
	}

	public void close() {
		// closeOther only unselects this panel, so calling it here never recurses into close.
		closeOthers();
		this.open = false;
		// The listener is replaced on each close; the drawer is hidden only when slide-in ends, so
		// the animation stays visible.
		animationSlideIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				slidingDrawer.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});
		slidingDrawer.startAnimation(animationSlideIn);
		PaintView paintView = (PaintView) getRootView().findViewById(R.id.paint);
		if (paintView != null) {
			paintView.setOpenedMenu(null);
		}
	}

	public void closeOther(SlidingPanelMenu panelMenu) {
		// Skips this panel and any panel that is not open.
		if (panelMenu != null && panelMenu != this && panelMenu.open) {
			panelMenu.close();
			panelMenu.invalidate();
		}
		// Every found panel, including this one, is reset to its unselected background.
		if (panelMenu != null) {
			panelMenu.unSelect();
		}
	}

	public void closeOthers() {
		// Ids missing from the root give null, which closeOther ignores.
		closeOther((SlidingPanelMenu) getRootView().findViewById(R.id.drawer_brush));
		closeOther((SlidingPanelMenu) getRootView().findViewById(R.id.drawer));
		closeOther((SlidingPanelMenu) getRootView().findViewById(R.id.drawer_green));
		closeOther((SlidingPanelMenu) getRootView().findViewById(R.id.drawer_red));
		closeOther((SlidingPanelMenu) getRootView().findViewById(R.id.drawer_blue));
		closeOther((SlidingPanelMenu) getRootView().findViewById(R.id.drawer_yellow));
		closeOther((SlidingPanelMenu) getRootView().findViewById(R.id.drawer_brown));
		closeOther((SlidingPanelMenu) getRootView().findViewById(R.id.drawer_lightbrown));
		closeOther((SlidingPanelMenu) getRootView().findViewById(R.id.drawer_purple));
		closeOther((SlidingPanelMenu) getRootView().findViewById(R.id.drawer_gray));

	}

	public int getSelectedResourceId() {
		return selectedResourceId;
	}

	public int getUnselectedResourceId() {
		return unselectedResourceId;
	}

	public void init() {
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The drawer is looked up again from the clicked view's root on every click.
				SlidingPanelMenu.this.slidingDrawer = v.getRootView()
						.findViewById(slidingDrawerId);
				if (open) {
					close();
				}
				else {
					open();
				}
			}
		});
		setBackgroundResource(defaultColorResourceId);
	}

	public void open() {
		// closeOthers resets this panel's background, so the open background must be set after it.
		closeOthers();
		this.open = true;
		// Made visible before the animation starts so the slide-out is seen.
		slidingDrawer.setVisibility(View.VISIBLE);
		slidingDrawer.startAnimation(animationSlideOut);
		setBackgroundResource(openResourceId);
		PaintView paintView = (PaintView) getRootView().findViewById(R.id.paint);
		if (paintView != null) {
			paintView.setOpenedMenu(this);
			if (color != null) {
				paintView.setColor(color);
			}
		}
	}

	public void select() {
		setBackgroundResource(selectedResourceId);
	}

	public void setSelectedResourceId(int selectedId) {
		this.selectedResourceId = selectedId;
	}

	public void setUnselectedResourceId(int unselectedId) {
		this.unselectedResourceId = unselectedId;
	}

	public void unSelect() {
		// 0 means no unselected resource was set, so the default background is used.
		if (unselectedResourceId == 0) {
			setBackgroundResource(defaultColorResourceId);
		}
		else {
			setBackgroundResource(unselectedResourceId);
		}
	}

}
