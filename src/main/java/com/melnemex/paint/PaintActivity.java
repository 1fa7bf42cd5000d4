/*
 * Hosts a PaintView in one of two layouts chosen by the intent's mode extra. With "movie", the
 * mainmovie layout gets Facebook, email and home-to-gallery buttons. Any other value gets the main
 * layout, with a seamless/pin toggle and a home-to-grid button. Both layouts get a region-done
 * button. The click handlers are static nested classes that reach the view or the activity through
 * their base class's reference and skip work once it returns null. Live actions can be written to
 * the paint log that ReplayPainting reads back. On destroy, the view is saved and cleaned unless
 * it was already cleaned up, and the drawables are unbound.
 */
package com.melnemex.paint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.facebook.android.R;
import com.melnemex.common.memory.ActivityAwareListener;
import com.melnemex.common.memory.MemoryUtils;
import com.melnemex.common.memory.ViewAwareListener;
import com.melnemex.paint.region.core.PaintLog;

import java.util.ArrayList;
import java.util.List;

public class PaintActivity extends Activity {

	/**
	 * Completes the current region with flag true, then, when logging is on, posts a done-region
	 * line; ReplayPainting maps that line back to completePaintRegion(false) at the same point of
	 * the replay.
	 */
	public static class RegionDoneHandler extends ViewAwareListener<PaintView> implements View.OnClickListener {


		public RegionDoneHandler(PaintView view) {
			super(view);

		}


		@Override
		public void onClick(View v) {
			PaintView pv = viewRef.get();
			if (pv != null) {
				pv.completePaintRegion(true);

				if (pv.getPaintContext().isLogPaintEvents()) {
					Message m = new Message();
					m.obj = PaintLog.toDoneRegionLogString();


					pv.getPaintContext().getPaintLogHandler().sendMessage(m);
				}
			}
		}


	}

	public static class EmailButtonHandler extends ViewAwareListener<PaintView> implements View.OnClickListener {

		public EmailButtonHandler(PaintView view) {
			super(view);
		}

		@Override
		public void onClick(View v) {
			PaintView pv = viewRef.get();

			if (pv != null) {
				pv.postToEmail();
			}
		}
	}

	public static class FacebookButtonHandler extends ViewAwareListener<PaintView> implements View.OnClickListener {

		public FacebookButtonHandler(PaintView view) {
			super(view);
		}

		@Override
		public void onClick(View v) {
			PaintView pv = viewRef.get();

			if (pv != null) {
				pv.postToFacebook();
			}

		}
	}

	/**
	 * Toggles between seamless and pin mode. The context starts in seamless mode, matching the
	 * unlock icon set in onCreatePaintActivity. setSeamlessMode itself writes the mode line to the
	 * log.
	 */
	public static class SeamlessModeHandler extends ViewAwareListener<PaintView> implements View.OnClickListener {

		public SeamlessModeHandler(PaintView view) {
			super(view);
		}

		@Override
		public void onClick(View v) {

			PaintView pv = viewRef.get();

			if (pv != null) {

				boolean current = pv.getPaintContext().isSeamlessMode();

				pv.getPaintContext().setSeamlessMode(!current);

				ImageButton seamlessButton = (ImageButton)pv.getRootView().findViewById(R.id.mode);

				// current is the old mode: leaving seamless shows the lock icon; entering seamless
				// shows unlock and also completes the current region.
				if (current) {
					seamlessButton.setBackgroundResource(R.drawable.button_lock);	
				}
				else {
					seamlessButton.setBackgroundResource(R.drawable.button_unlock);

					pv.completePaintRegion(true);
				}
			}


		}
	}

	/**
	 * Used only in paint mode. It stores a thumbnail, discards saved regions and cleans the view
	 * before finishing, then reopens GridActivity for the same category with no mode extra.
	 */
	public static class HomeHandler extends ActivityAwareListener<PaintActivity> implements View.OnClickListener {

		private String categoryName;

		public HomeHandler(PaintActivity activity, String categoryName) {
			super(activity);
			this.categoryName = categoryName;
		}

		@Override
		public void onClick(View v) {
			PaintActivity pAct = activityRef.get();

			if (pAct != null) {
				PaintView paintView = (PaintView)pAct.findViewById(R.id.paint);

				paintView.makeThumbnail();

				// Cleanup happens here, before finish(); onDestroyPaintActivity saves and cleans
				// only when isCleanup() reports false.
				paintView.cleanSavedRegions();
				paintView.cleanUp();



				Intent intent = new Intent(pAct, GridActivity.class);

				intent.putExtra(MenuActivity.INTENT_KEY_CATEGORY, categoryName);

				pAct.startActivity(intent);

				pAct.finish();

				activityRef.clear();
			}			



		}


	}

	/**
	 * Used only in movie mode. It cleans the view without making a thumbnail or discarding saved
	 * regions, then returns to GalleryGridActivity.
	 */
	public static class MovieHomeHandler extends ActivityAwareListener<PaintActivity> implements View.OnClickListener {

		public MovieHomeHandler(PaintActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {


			PaintActivity pAct = activityRef.get();

			if (pAct != null) {

				PaintView paintView = (PaintView)pAct.findViewById(R.id.paint);
				paintView.cleanUp();


				Intent gridIntent = new Intent(pAct, GalleryGridActivity.class);

				pAct.startActivity(gridIntent);

				pAct.finish();

				activityRef.clear();
			}
		}


	}


	private String categoryName;


	//click listeners need to be cleared out
	private FacebookButtonHandler faceBookListener;
	private EmailButtonHandler emailListener;
	List<ImageButton> colorButtons = new ArrayList<ImageButton>(10);

	private void registerListener(int rId, View.OnClickListener l) {
		ImageButton i = (ImageButton)findViewById(rId);
		i.setOnClickListener(l);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreatePaintActivity(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	@SuppressWarnings({ "deprecation" })
	public void onCreatePaintActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		String definitionPath = intent.getStringExtra(MenuActivity.INTENT_KEY_DEFINITION_PATH);
		categoryName = intent.getStringExtra(MenuActivity.INTENT_KEY_CATEGORY);

		String mode = intent.getStringExtra(MenuActivity.INTENT_MODE_KEY);

		boolean paintMode = true;


		if (MenuActivity.INTENT_MODE_MOVIE.equals(mode)) {
			paintMode = false;
		}

		if (paintMode) {
			// Both layouts must contain R.id.paint, R.id.home and R.id.buttonRegionDone, because
			// those are looked up whichever layout is chosen.
			setContentView(R.layout.main);
		}
		else {
			setContentView(R.layout.mainmovie);
		}

		PaintView pv = (PaintView)findViewById(R.id.paint);

		if (!paintMode) {
			// The movie layout's buttons share content, so only the view is needed, through the
			// handlers' reference.
			pv.setPaintMode(false);
			//sharing
			ImageButton b = (ImageButton)findViewById(R.id.facebook);

			faceBookListener = new FacebookButtonHandler(pv);			
			b.setOnClickListener(faceBookListener);

			b = (ImageButton)findViewById(R.id.email);

			emailListener = new EmailButtonHandler(pv);			
			b.setOnClickListener(emailListener);

			b =  (ImageButton)findViewById(R.id.home);
			b.setOnClickListener(new MovieHomeHandler(this));
		}
		else {
			pv.setPaintMode(true);
			//mode
			ImageButton b = (ImageButton)findViewById(R.id.mode);

			// Matches the context's initial seamless mode; SeamlessModeHandler swaps the icon on
			// each tap.
			b.setBackgroundResource(R.drawable.button_unlock);
			b.setOnClickListener(new SeamlessModeHandler(pv));


			b =  (ImageButton)findViewById(R.id.home);
			b.setOnClickListener(new HomeHandler(this, categoryName));
		}

		ImageButton done = (ImageButton)findViewById(R.id.buttonRegionDone);

		// The view receives the done button as well as the handler, so it can act on the button
		// itself.
		pv.setRegionDoneButton(done);

		done.setOnClickListener(new RegionDoneHandler(pv));

		pv.setCategory(categoryName);
		pv.setDefinitionXml(definitionPath);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);


	}

	@Override
	public void onDestroy() {
		onDestroyPaintActivity();
	}
	/**
	 * super.onDestroy runs first, and the view lookup below happens afterwards.
	 */
	protected void onDestroyPaintActivity() {
		super.onDestroy();

		if (faceBookListener != null) {
			faceBookListener.clear();
		}

		if (emailListener != null) {
			emailListener.clear();
		}

		PaintView pView = (PaintView)findViewById(R.id.paint);

		// Skips the save when a home handler has already cleaned the view, so the view is not
		// saved again after cleanup.
		if (!pView.isCleanup()) {
			pView.save();
			pView.cleanUp();
		}


		MemoryUtils.unbindDrawables(findViewById(R.id.paintview));			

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

	/**
	 * Marks only the given button as selected, comparing by identity, and calls setSelected(false)
	 * only on buttons that are currently selected.
	 */
	protected void resetOtherButtons(ImageButton selected) {

		for (ImageButton button : colorButtons) {
			if (button == selected) {
				button.setSelected(true);
			}
			else {

				if (button.isSelected()) {
					button.setSelected(false);

				}
			}
		}

	}

}
