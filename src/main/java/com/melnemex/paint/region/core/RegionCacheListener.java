package com.melnemex.paint.region.core;

import com.melnemex.common.bitmap.FixedSizeCache;

/**
 * Frees an evicted entry's bitmap and clears both references, so the entry cannot be drawn
 * afterward.
 */
public class RegionCacheListener implements FixedSizeCache.CacheListener<BitmapAndCanvas> {

	@Override
	public void expire(BitmapAndCanvas expiredValue) {
		expiredValue.getBitmap().recycle();
		expiredValue.setBitmap(null);
		expiredValue.setCanvas(null);
	}

}
