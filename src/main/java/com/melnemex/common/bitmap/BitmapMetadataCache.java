/*
 * Stores only the recipe for each named bitmap, which is a drawable resource id or an asset path
 * plus a target size. A new bitmap is decoded and drawn on every get. setResources must be called
 * before get, and setAssetManager too for path entries. A non-null path selects asset decoding,
 * and otherwise the id is used.
 */
package com.melnemex.common.bitmap;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class BitmapMetadataCache {

	/**
	 * The id constructor leaves path null and the path constructor leaves id at 0. get relies on
	 * the null path to choose the resource source.
	 */
	private class Payload {
		int id;
		String path;
		int width;
		int height;
		
		public Payload(int id, int width, int height) {
			super();
			this.id = id;
			this.width = width;
			this.height = height;
		}
		
		public Payload(int width, int height, String path) {
			super();
			this.width = width;
			this.height = height;
			this.path = path;
		}

		public int getHeight() {
			return height;
		}

		public int getId() {
			return id;
		}

		public String getPath() {
			return path;
		}

		public int getWidth() {
			return width;
		}
	}
	private static final String TAG = "bitmapmetadatacache";
	
	private AssetManager assetMgr;
	
	private Map<String, Payload> bitmapLookup = new HashMap<String, Payload>(); 
	
	private Resources resources;
	
	/**
	 * No pixels are cached, so each call allocates a new bitmap that the caller owns. An unknown
	 * name is logged as an error before the payload is read.
	 */
	public Bitmap get(String name) {
		Log.v(TAG, "Getting bitmap for " + name);
		if (!bitmapLookup.containsKey(name)) {
			Log.e(TAG, "No bitmap found for " + name);
		}
		Payload payload = bitmapLookup.get(name);
		int id = payload.getId();
		int width = payload.getWidth();
		int height = payload.getHeight();
		
		Drawable drawable = null;
		String fileName = payload.getPath();
		// When a payload has a path, it takes priority over the id.
		if (fileName != null) {
			InputStream is = null;
			try {
				is = assetMgr.open(fileName);
				drawable = new BitmapDrawable(resources, is);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			drawable = resources.getDrawable(id);
		}
		// Drawn the same way as BitmapCache.put: stretched to the stored width and height at 4
		// bytes per pixel.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
	
	public Resources getResources() {
		return resources;
	}
	
	/**
	 * The id is resolved here, at registration, rather than at each get.
	 */
	public void loadBitmapMetadata(ResourceIdExtractor resIdExtractor, String name, int width, int height) {
		int id = resIdExtractor.getDrawableId(name);
		put(name, id, width, height);
	}
	
	public void loadBitmapMetadata(String name, int width, int height, String path) {
		put(name, width, height, path);
	}
	
	/**
	 * Replaces any earlier payload under name.
	 */
	public void put(String name, int id, int width, int height) {
		Payload payload = new Payload(id, width, height);
		bitmapLookup.put(name, payload);
	}
	
	/**
	 * Replaces any earlier payload under name. The path is later opened relative to the asset
	 * root.
	 */
	public void put(String name, int width, int height, String path) {
		Payload payload = new Payload(width, height, path);
		bitmapLookup.put(name, payload);
	}
	
	public void setAssetManager(AssetManager assetMgr) {
		this.assetMgr = assetMgr;
	}
	
	public void setResources(Resources resources) {
		this.resources = resources;
	}
}
