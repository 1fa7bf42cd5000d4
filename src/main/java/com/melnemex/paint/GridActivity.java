/*
 * Shows the paintings of the category named in the launching intent as a grid of thumbnails. A tap
 * opens PaintActivity with that painting's definition path and category, then finishes. onCreate
 * opens DbAdapter read-only and queries it while binding the grid; the adapter copies ids, names
 * and directories from the cursor into arrays and closes it. Thumbnails are looked up by
 * reflection as drawables named "grid_" plus the painting name. onDestroy closes the database and
 * clears the weak references held by the adapter and handlers.
 */
package com.melnemex.paint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.R;
import com.melnemex.common.bitmap.ResourceIdExtractor;
import com.melnemex.common.memory.ActivityAwareListener;
import com.melnemex.common.memory.MemoryUtils;

import java.lang.ref.WeakReference;

/**
 * Activity that shows the paintings of one category in a grid and opens the
 * selected one in the PaintActivity.
 */
public class GridActivity extends Activity implements AssetConstants {

	public static final String INTENT_KEY_DEFINITION_PATH = "definitionPath";

	private static final String TAG = "LSPaint";

	public static class GalleryHandler extends
			ActivityAwareListener<GridActivity> implements
			AdapterView.OnItemClickListener {

		private ImageAdapter imageAdapter;
		private String category;

		/**
		 * The category comes from the activity rather than the adapter; bindGallery passes the
		 * same value to both.
		 */
		public GalleryHandler(GridActivity activity,
				ImageAdapter imageAdapter, String category) {
			super(activity);
			this.imageAdapter = imageAdapter;
			this.category = category;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Activity activity = activityRef.get();
			if (activity != null) {
				Intent i = new Intent(activity, PaintActivity.class);
				i.putExtra(INTENT_KEY_DEFINITION_PATH,
						imageAdapter.getDefinitionXmlPath(position));
				i.putExtra(MenuActivity.INTENT_KEY_CATEGORY, category);
				activity.startActivity(i);
				activity.finish();
				// The activity is finishing, so the adapter's context reference and this handler's
				// references are released.
				imageAdapter.clear();
				imageAdapter = null;
				this.clear();
			}
		}
	}

	public static class HomeHandler extends
			ActivityAwareListener<GridActivity> implements
			View.OnClickListener {

		public HomeHandler(GridActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			Activity activity = activityRef.get();
			if (activity != null) {
				Intent i = new Intent(activity, MenuActivity.class);
				activity.startActivity(i);
				activity.finish();
				this.clear();
			}
		}
	}

	public static class ImageAdapter extends BaseAdapter {

		private String category;
		private final WeakReference<Context> contextRef;
		private ResourceIdExtractor resIdExtractor;
		private final float mDensity;
		private final int imgWidth;
		private Integer[] mImageIds;
		private String[] mImageDirs;
		private String[] mImageNames;

		public ImageAdapter(Context context, Cursor cursor, String category,
				ResourceIdExtractor resIdExtractor) {
			this.category = category;
			contextRef = new WeakReference<Context>(context);
			this.resIdExtractor = resIdExtractor;
			mDensity = context.getResources().getDisplayMetrics().density;
			imgWidth = context.getResources().getDimensionPixelSize(
					R.dimen.grid_item_img_width);
			// Indices follow DbAdapter's ALL_COLUMNS: 0 is _id, 1 name, 3 directory; category is
			// skipped since every row has the adapter's category. The cursor is closed below, so
			// later calls read only these arrays.
			int count = cursor.getCount();
			mImageIds = new Integer[count];
			mImageDirs = new String[count];
			mImageNames = new String[count];
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				mImageIds[i] = cursor.getInt(0);
				mImageNames[i] = cursor.getString(1);
				mImageDirs[i] = cursor.getString(3);
			}
			cursor.close();
		}

		public void clear() {
			contextRef.clear();
		}

		@Override
		public int getCount() {
			return mImageIds.length;
		}

		public String getDefinitionXmlPath(int position) {
			// With category "animals" and directory "03_Cat" this gives
			// "category/animals/03_Cat/definition.xml".
			return DIR_CATEGORY + "/" + category + "/" + mImageDirs[position]
					+ "/definition.xml";
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ImageView imageView;
			if (view == null) {
				imageView = new ImageView(contextRef.get());
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new GridView.LayoutParams(
						(int) (imgWidth * mDensity + 0.5f),
						(int) (imgWidth * mDensity + 0.5f)));
			} else {
				imageView = (ImageView) view;
			}
			// Set on every call, so recycled views get the same look as new ones.
			imageView.setAlpha(199);
			imageView.setFadingEdgeLength(80);
			imageView.setVerticalFadingEdgeEnabled(true);
			// A painting named "cat" looks up "grid_cat"; a name with no such drawable yields id
			// 0.
			imageView.setImageResource(resIdExtractor.getDrawableId("grid_"
					+ mImageNames[position]));
			return imageView;
		}
	}

	/**
	 * Looks up drawable ids of the painting resources by field name.
	 */
	public static class ResourceIdExtracterImpl implements ResourceIdExtractor {

		@Override
		public int getDrawableId(String name) {
			int id;
			try {
				// Reads the static int field of that name from the painting drawable class; any
				// failure, such as a missing field, is logged and gives 0.
				id = com.melnemex.painting.R.drawable.class.getField(name)
						.getInt(null);
			} catch (Exception e) {
				Log.e(TAG, "Error getting field info", e);
				e.printStackTrace();
				id = 0;
			}
			return id;
		}
	}

	private String category;

	private DbAdapter dbAdapter;

	private ImageAdapter imageAdapter;

	private GalleryHandler galleryHandler;

	private HomeHandler homeHandler;

	private ResourceIdExtractor resIdExtractor;

	private void bindGallery(int galleryResId, String category) {
		GridView g = (GridView) findViewById(galleryResId);
		imageAdapter = new ImageAdapter(this,
				dbAdapter.fetchPaintingsForCategory(category), category,
				resIdExtractor);
		g.setAdapter(imageAdapter);
		galleryHandler = new GalleryHandler(this, imageAdapter, category);
		g.setOnItemClickListener(galleryHandler);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (true) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateGridActivity(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		return (false) ? null : super.onCreateDialog(id);
	}

	protected void onCreateGridActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		setContentView(R.layout.grid);
		// The intent must carry a category: it drives the query and is upper-cased for the label
		// below, which throws on null.
		category = getIntent().getStringExtra(MenuActivity.INTENT_KEY_CATEGORY);
		dbAdapter = new DbAdapter(this);
		// Must be open before bindGallery, which queries it; read-only is enough because the grid
		// only reads.
		dbAdapter.open(false);
		resIdExtractor = new ResourceIdExtracterImpl();
		bindGallery(R.id.animalGridview, category);
		((TextView) findViewById(R.id.category_label)).setText(category
				.toUpperCase());
		ImageButton homebutton = (ImageButton) findViewById(R.id.home);
		homeHandler = new HomeHandler(this);
		homebutton.setOnClickListener(homeHandler);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onDestroy() {
		onDestroyGridActivity();
	}

	protected void onDestroyGridActivity() {
		super.onDestroy();
		MemoryUtils.unbindDrawables(findViewById(R.id.gridlayout));
		// close also drops the adapter's context, so the field is nulled rather than reused.
		if (dbAdapter != null) {
			dbAdapter.close();
			dbAdapter = null;
		}
		if (imageAdapter != null) {
			imageAdapter.clear();
		}
		if (galleryHandler != null) {
			galleryHandler.clear();
		}
		if (homeHandler != null) {
			homeHandler.clear();
		}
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
}
