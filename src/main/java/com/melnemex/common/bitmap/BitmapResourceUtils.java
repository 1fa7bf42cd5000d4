/*
 * Static helpers that turn a drawable name into a Drawable. One path resolves the name through a
 * shared reflection-based ResourceIdExtractorImpl. The other decodes a PNG from the asset
 * directory named by the PaintContext base path.
 */
package com.melnemex.common.bitmap;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.melnemex.paint.PaintContext;

import java.io.IOException;
import java.io.InputStream;

public class BitmapResourceUtils {
	
	/**
	 * A single extractor instance is shared by all calls.
	 */
	private static ResourceIdExtractor resourceIdExtractor = new ResourceIdExtractorImpl();
	
	public static Drawable getDrawable(String name, Context context) {
		return context.getResources().getDrawable(getResourceId(name));
	}	
	
	public static Drawable getDrawableFromAssets(String name, PaintContext currentContext, Context context) {
		Drawable drawable = null;
		Resources resources = context.getResources();
		AssetManager assetMgr = resources.getAssets();
		// For example, base path "brushes" and name "round" give "brushes/round.png".
		String path = currentContext.getBasePath() + "/" + name + ".png";
		InputStream is = null; 
		try {
			is = assetMgr.open(path);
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
		// Null when the asset could not be opened or decoded.
		return drawable;
	}
	
	public static int getResourceId(String name) {
		return resourceIdExtractor.getDrawableId(name);
	}
}
