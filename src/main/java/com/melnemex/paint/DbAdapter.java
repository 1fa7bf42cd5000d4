/*
 * Keeps a SQLite table of paintings built from the app's asset folders and returns them per
 * category in display order. A caller constructs the adapter with a Context, calls open before any
 * query, and calls close when done. On first use, DbHelper.onCreate fills the table from assets.
 * When DATABASE_VERSION rises, onUpgrade rebuilds the table and keeps which paintings were marked
 * exported, matching rows by a "category_name" key.
 */
package com.melnemex.paint;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Database Adaptor class to hold the data for paintings.
 * 
 */
public class DbAdapter implements AssetConstants {

	public static final String DATABASE_NAME = "paintdb";

	private final static String TAG = "LSPaint";

	// Database fields
	public static final String TABLE_PAINTINGS = "paintings";

	/**
	 * Raising this makes the helper run onUpgrade on an existing database, which drops and
	 * repopulates the paintings table.
	 */
	public static final int DATABASE_VERSION = 2;

	public static final String COL_ID = "_id";

	public static final String COL_NAME = "name";

	public static final String COL_CATEGORY = "category";

	public static final String COL_DIR = "directory";

	public static final String COL_EXPORTED = "exported";

	public static final String COL_DISPLAY_ORDER = "display_order";

	private static final String SQL_CREATE_DATABASE = "create table "
			+ TABLE_PAINTINGS + " (" + COL_ID
			+ " integer primary key autoincrement," + COL_NAME
			+ " text not null," + COL_CATEGORY + " text not null," + COL_DIR
			+ " text not null," + COL_DISPLAY_ORDER + " integer not null,"
			+ COL_EXPORTED + " integer);";

	/**
	 * Readers that fetch by index depend on this order: 0 is the id, 1 the name, 3 the directory.
	 */
	private static final String[] ALL_COLUMNS = new String[] { COL_ID,
			COL_NAME, COL_CATEGORY, COL_DIR, COL_DISPLAY_ORDER, COL_EXPORTED };

	private Context context;

	private SQLiteDatabase database;

	private DbHelper dbHelper;

	public DbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Requires a prior open, since dbHelper is only set there; afterwards context is null, so a
	 * later open would hand null to a new helper.
	 */
	public void close() {
		dbHelper.close();
		dbHelper.cleanUp();
		context = null;
	}

	/**
	 * Rows come back sorted by display_order and the caller must close the cursor; a null category
	 * is bound as the text "null" by String.valueOf.
	 */
	public Cursor fetchPaintingsForCategory(String category) {
		String where = COL_CATEGORY + "=?";
		Cursor cursor = database.query(TABLE_PAINTINGS, ALL_COLUMNS, where,
				new String[] { String.valueOf(category) }, null, null,
				COL_DISPLAY_ORDER);
		return cursor;
	}

	public DbAdapter open(boolean writable) {
		dbHelper = new DbHelper(context);
		database = writable ? dbHelper.getWritableDatabase() : dbHelper
				.getReadableDatabase();
		return this;
	}

	private static class DbHelper extends SQLiteOpenHelper {

		Context context;

		public DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		private List<String> getExportedImages(SQLiteDatabase db) {
			List<String> exportedImages = new LinkedList<String>();
			// Each exported row becomes "category_name", e.g. "animals_cat", the same key form
			// that populateDbFromAssetsDirectory checks.
			Cursor cursor = db.query(TABLE_PAINTINGS, new String[] {
					COL_CATEGORY, COL_NAME }, COL_EXPORTED + "='1'", null,
					null, null, null);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				exportedImages.add(cursor.getString(0) + "_"
						+ cursor.getString(1));
			}
			cursor.close();
			return exportedImages;
		}

		private void populateDbFromAssetsDirectory(SQLiteDatabase db,
				List<String> exportedImages) {
			try {
				// Populate Database using the paintings available in assets
				AssetManager mgr = context.getAssets();
				for (String category : mgr.list(DIR_CATEGORY)) {
					for (String paintingDirName : mgr.list(
							DIR_CATEGORY + "/" + category)) {
						// Directory names must be an integer, an underscore, then the name:
						// "03_Cat" gives order 3, name "cat", directory "03_Cat"; a missing
						// underscore or non-numeric prefix throws a runtime exception the
						// IOException handler does not catch.
						String displayOrderStr = paintingDirName.substring(0,
								paintingDirName.indexOf("_"));
						String paintingName = paintingDirName.substring(
								paintingDirName.indexOf("_") + 1).toLowerCase();
						ContentValues contentValues = new ContentValues();
						contentValues.put(COL_DISPLAY_ORDER,
								Integer.parseInt(displayOrderStr));
						contentValues.put(COL_NAME, paintingName);
						contentValues.put(COL_DIR, paintingDirName);
						contentValues.put(COL_CATEGORY, category.toLowerCase());
						// A null list, as on first creation, leaves exported unset for every row.
						if (exportedImages != null
								&& exportedImages.contains(category
										.toLowerCase()
										+ "_"
										+ paintingName)) {
							contentValues.put(COL_EXPORTED, 1);
						}
						db.insert(TABLE_PAINTINGS, null, contentValues);
					}
				}
			} catch (IOException e) {
				Log.e(TAG, "Error reading assets directory", e);
			}
		}

		public void cleanUp() {
			context = null;
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			database.execSQL(SQL_CREATE_DATABASE);
			populateDbFromAssetsDirectory(database, null /* no exported images */);
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion,
				int newVersion) {
			// Must run before the drop below, which destroys the rows holding the exported flags.
			List<String> exportedImages = getExportedImages(database);
			database.execSQL("DROP TABLE IF EXISTS " + TABLE_PAINTINGS);
			database.execSQL(SQL_CREATE_DATABASE);
			populateDbFromAssetsDirectory(database, exportedImages);
		}
	}

}
