/*
 * Keeps named bitmaps in a map, drawing each drawable, whether from a resource id or a decoded
 * asset file, into a new ARGB_8888 bitmap of the requested size before storing it. Both loadBitmap
 * variants end in the drawable-based put. clear and remove recycle the bitmaps they drop, so a
 * bitmap obtained from get must not be used after its entry is cleared or removed.
 */
package com.melnemex.common.bitmap;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
	
	private Map<String, Bitmap> bitmapLookup = new HashMap<String, Bitmap>(); 
	
	/**
	 * Every stored bitmap is recycled before the map is emptied.
	 */
	public void clear() {
		Collection<Bitmap> bitmaps = bitmapLookup.values();
		for (Bitmap bitmap:bitmaps) {
			bitmap.recycle();
		}
		bitmapLookup.clear();
	}
	
	/**
	 * Returns null when nothing is stored under name.
	 */
	public Bitmap get(String name) {
		return bitmapLookup.get(name);
	}
	
	/**
	 * The name is used both to look up the drawable id and as the cache key.
	 */
	public void loadBitmap(Resources resources, ResourceIdExtractor resIdExtractor, String name, int width, int height) {
		Drawable drawable = resources.getDrawable(resIdExtractor.getDrawableId(name));
		put(name, drawable, width, height);
	}
	
	/**
	 * On an IOException the stack trace is printed and nothing is stored; the stream is closed in
	 * finally whether or not decoding succeeded.
	 */
	public void loadBitmap(Resources resources, String name, AssetManager assetManager, String path, int width, int height) {
		InputStream is = null; 
		try {
			is = assetManager.open(path);
			Drawable drawable = new BitmapDrawable(resources, is);
			put(name, drawable, width, height);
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
	}
	
	/**
	 * Replaces any earlier entry under name without recycling it.
	 */
	public void put(String name, Bitmap bitmap) {
		bitmapLookup.put(name, bitmap);
	}
	
	/**
	 * The drawable is stretched to fill the bounds: width 64 and height 32 give a 64x32 bitmap of
	 * 64*32*4 = 8192 bytes.
	 */
	public void put(String name, Drawable drawable, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		bitmapLookup.put(name, bitmap);
	}

	/**
	 * Names that are not present are ignored.
	 */
	public void remove(String name) {
		if (bitmapLookup.containsKey(name)) {
			bitmapLookup.get(name).recycle();
			bitmapLookup.remove(name);
		}
	}
}
