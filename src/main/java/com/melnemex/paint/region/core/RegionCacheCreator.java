/*
 * Builds a region's mask or outline bitmap when the fixed-size cache misses, picking which one by
 * the requested key.
 */
package com.melnemex.paint.region.core;

import com.melnemex.common.bitmap.FixedSizeCache;

public class RegionCacheCreator implements FixedSizeCache.Creator<String, BitmapAndCanvas, PaintRegion> {

	public static final String GRAYSCALE = "grayscale";
	public static final String OUTLINE = "outline";
	
	public static String getKey(PaintRegion paintRegion, String cacheType) {
		// The key is the region's hashCode in decimal followed by the type, for example
		// "12345grayscale".
		return new StringBuilder(Integer.toString(paintRegion.hashCode())).append(cacheType).toString();
	}
	
	@Override
	public BitmapAndCanvas create(String key, PaintRegion paintRegion) {
		if(getKey(paintRegion, GRAYSCALE).equals(key)) {
			return paintRegion.createMask();
		} else if(getKey(paintRegion, OUTLINE).equals(key)) {
			return paintRegion.createOutline();
		} 
		
		// A key that matches neither type yields null.
		return null;
	}

}
