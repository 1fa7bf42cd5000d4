/*
 * Shows saved PNG images from the app's files directory in a grid, and a tap opens PaintActivity
 * in movie mode for the painting the image came from, then finishes. The adapter lists files whose
 * names start with "g_" and end in "png", sorted by descending PackageGuard.getFileTime, and
 * decodes every thumbnail with one shared sample size. The definition path and category are parsed
 * from the "__"-separated tokens of the file name. The handlers and the adapter reach the activity
 * through references that onDestroy clears.
 */
package com.melnemex.paint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.guard.PackageGuard;

import com.facebook.android.R;
import com.melnemex.common.memory.ActivityAwareListener;
import com.melnemex.common.memory.MemoryUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Activity that shows the saved images in a grid and opens the selected one
 * in the PaintActivity.
 */
public class GalleryGridActivity extends Activity {

	/**
	 * Receives the same adapter instance the grid uses, so a clicked position maps to the file
	 * shown there.
	 */
	public static class GalleryGridHandler extends
			ActivityAwareListener<GalleryGridActivity> implements
			AdapterView.OnItemClickListener {

		private ImageAdapter imageAdapter;

		public GalleryGridHandler(GalleryGridActivity activity,
				ImageAdapter imgAdapter) {
			super(activity);
			this.imageAdapter = imgAdapter;
		}

		public void cleanUp() {
			clear();
			imageAdapter = null;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Activity activity = activityRef.get();
			if (activity != null) {
				Intent i = new Intent(activity, PaintActivity.class);
				i.putExtra(MenuActivity.INTENT_KEY_DEFINITION_PATH,
						imageAdapter.getDefinitionXmlPath(position));
				i.putExtra(MenuActivity.INTENT_KEY_CATEGORY,
						imageAdapter.getCategory(position));
				i.putExtra(MenuActivity.INTENT_MODE_KEY, MenuActivity.INTENT_MODE_MOVIE);
				activity.startActivity(i);
				activity.finish();
				// The activity is already finishing, so the adapter's activity reference and this
				// handler's own references are released.
				imageAdapter.clear();
				imageAdapter = null;
				this.clear();
			}
		}
	}

	public static class HomeHandler extends
			ActivityAwareListener<GalleryGridActivity> implements
			View.OnClickListener {

		public HomeHandler(GalleryGridActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v) {
			Activity activity = activityRef.get();
			if (activity != null) {
				Intent i = new Intent(activity, MenuActivity.class);
				activity.startActivity(i);
				activity.finish();
				// freeup the resources associated with the reference.
				// Reference capturing
				// is not needed anymore.
				this.clear();
			}
		}
	}

	public static class ImageAdapter extends BaseAdapter {

		/**
		 * Weak, so the adapter alone does not keep the activity reachable.
		 */
		WeakReference<GalleryGridActivity> activityRef;
		private File[] files;
		/**
		 * Zero means not yet computed; calculateSize sets it and getView rounds it into
		 * inSampleSize.
		 */
		private float sampleSize = 0;
		private final int imgWidth;
		private int imgHeight;
		private final float mDensity;

		public ImageAdapter(GalleryGridActivity activity) {
			activityRef = new WeakReference<GalleryGridActivity>(activity);
			// getFileList reads activityRef, so it must run after the reference is set; a null
			// result becomes an empty array, giving getCount 0.
			files = getFileList();
			if (files == null) {
				files = new File[] {};
			}
			mDensity = activity.getResources().getDisplayMetrics().density;
			imgWidth = activity.getResources().getDimensionPixelSize(
					R.dimen.grid_item_img_width);
		}

		private void calculateSize(int position) {
			// Calculate the sample size for the grid image view only once,
			// from the bounds of the first decoded image, to avoid decoding
			// the bounds again for every item.
			if (sampleSize == 0) {
				final BitmapFactory.Options options = new BitmapFactory.Options();

				// just specify the size
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(
						files[position].getAbsolutePath(), options);
				// Integer division: a 640-pixel-wide image with imgWidth 100 gives 6, so
				// thumbnails decode at one sixth size. An image narrower than imgWidth gives 0,
				// which leaves sampleSize unset so the bounds are read again on the next call;
				// BitmapFactory treats an inSampleSize below 1 as 1.
				sampleSize = options.outWidth / imgWidth;

			}
		}

		public void cleanUp() {
			activityRef.clear(); // clean up reference capturing
		}

		public void clear() {
			activityRef.clear();
			// freeup reference capturing
		}

		public String getCategory(int position) {
			String name = files[position].getName();
			String splitter = "__";
			// File names are expected to look like "g__<dir>__<category>__.png", split on "__".
			// Token 1 is the painting directory and token 2 the category.
			String tokens[] = name.split(splitter);
			return tokens[2];
		}

		@Override
		public int getCount() {
			return files.length;
		}

		/**
		 * For "g__03_cat__animals__.png" the split yields "g", "03_cat", "animals", ".png", giving
		 * "category/animals/03_cat/definition.xml"; a name with fewer than three tokens throws
		 * here.
		 */
		public String getDefinitionXmlPath(int position) {
			String name = files[position].getName();
			String splitter = "__";
			String tokens[] = name.split(splitter);
			return AssetConstants.DIR_CATEGORY + "/" + tokens[2] + "/"
					+ tokens[1] + "/definition.xml";
		}

		public File[] getFileList() {
			File[] filesList = null;
			// Returns null when the activity is no longer reachable.
			Activity activity = activityRef.get();
			if (activity != null) {
				filesList = activity.getFilesDir().listFiles(
						new FilenameFilter() {
							public boolean accept(File dir, String name) {
								return name.startsWith("g_")
										&& name.endsWith("png");
							}
						});
				// Newest first.
				Arrays.sort(filesList, new Comparator<File>() {
					@Override
					public int compare(File file1, File file2) {
						// Comparing file2 to file1 reverses the natural order of the getFileTime
						// values.
						return Long.compare(PackageGuard.getFileTime(file2), PackageGuard.getFileTime(file1));
					}
				});

			}
			return filesList;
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
			calculateSize(position);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = Math.round(sampleSize);

			Bitmap bitmap = BitmapFactory.decodeFile(files[position]
					.getAbsolutePath(), options);

			ImageView imageView;
			if (view == null) {
				imageView = new ImageView(activityRef.get());
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Each side is imgWidth times density, rounded by adding 0.5 before truncating:
				// 100 × 1.5 + 0.5 = 150.5 gives 150.
				imageView.setLayoutParams(new GridView.LayoutParams(
						(int) (imgWidth * mDensity + 0.5f),
						(int) (imgWidth * mDensity + 0.5f)));
				imageView.setAlpha(199);
				imageView.setFadingEdgeLength(80);
				imageView.setVerticalFadingEdgeEnabled(true);
			} else {
				// A recycled view keeps its earlier setup, so only its bitmap is replaced.
				imageView = (ImageView) view;
			}
			imageView.setImageBitmap(bitmap);
			return imageView;
		}
	}

	private GalleryGridHandler galleryGridHandler;

	private ImageAdapter imageAdapter;

	private void bindGallery(int galleryResId) {
		GridView g = (GridView) findViewById(galleryResId);
		imageAdapter = new ImageAdapter(this);
		g.setAdapter(imageAdapter);
		galleryGridHandler = new GalleryGridHandler(this, imageAdapter);
		g.setOnItemClickListener(galleryGridHandler);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (true) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreateGalleryGridActivity(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		return (false) ? null : super.onCreateDialog(id);
	}

	protected void onCreateGalleryGridActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		setContentView(R.layout.gallerygrid);
		bindGallery(R.id.galleryGridview);
		ImageButton homebutton = (ImageButton) findViewById(R.id.home);
		homebutton.setOnClickListener(new HomeHandler(this));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onDestroy() {
		onDestroyGalleryGridActivity();
	}

	protected void onDestroyGalleryGridActivity() {
		super.onDestroy();
		// Runs after super.onDestroy; it frees the grid's drawables, then clears the adapter's and
		// handler's activity references.
		MemoryUtils.unbindDrawables(findViewById(R.id.galleryGridlayout));
		if (imageAdapter != null) {
			imageAdapter.cleanUp();
		}
		if (galleryGridHandler != null) {
			galleryGridHandler.clear();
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
