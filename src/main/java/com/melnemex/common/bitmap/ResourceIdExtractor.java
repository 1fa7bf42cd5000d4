/*
 * Maps a drawable name to its integer resource id.
 */
package com.melnemex.common.bitmap;

public interface ResourceIdExtractor {
	public int getDrawableId(String name);
}
