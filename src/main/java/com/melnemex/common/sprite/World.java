/*
 * Holds the shared settings that sprite code reads: the Android context, bitmap cache, resource id
 * extractor and world size in world units. All members are plain getters and setters with no
 * validation, and the size starts at the defaults below until a setter changes it.
 */
package com.melnemex.common.sprite;

import android.content.Context;

import com.melnemex.common.bitmap.BitmapCache;
import com.melnemex.common.bitmap.ResourceIdExtractor;

public class World {

	/**
	 * 3 * 16 = 48 high and 4 * 16 = 64 wide, a 4:3 shape.
	 */
	public static final float DEFAULT_WORLD_HEIGHT = 3 * 16f;
	public static final float DEFAULT_WORLD_WIDTH = 4 * 16f;

	private float worldWidth = DEFAULT_WORLD_WIDTH;
	private float worldHeight = DEFAULT_WORLD_HEIGHT;
	private BitmapCache bitmapCache;
	private Context context;
	private ResourceIdExtractor resourceIdExractor;

	private World world;

	public World(Context context, BitmapCache bitmapCache, ResourceIdExtractor resourceIdExractor) {
		super();
		this.bitmapCache = bitmapCache;
		this.context = context;
		this.resourceIdExractor = resourceIdExractor;
	}

	public BitmapCache getBitmapCache() {
		return bitmapCache;
	}

	public Context getContext() {
		return context;
	}

	public ResourceIdExtractor getResourceIdExractor() {
		return resourceIdExractor;
	}

	public World getWorld() {
		return world;
	}

	public float getWorldHeight() {
		return worldHeight;
	}

	public float getWorldWidth() {
		return worldWidth;
	}

	public void setBitmapCache(BitmapCache bitmapCache) {
		this.bitmapCache = bitmapCache;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setResourceIdExractor(ResourceIdExtractor resourceIdExractor) {
		this.resourceIdExractor = resourceIdExractor;
	}

	public void setWorldHeight(float worldHeight) {
		this.worldHeight = worldHeight;
	}

	public void setWorldWidth(float worldWidth) {
		this.worldWidth = worldWidth;
	}

}
