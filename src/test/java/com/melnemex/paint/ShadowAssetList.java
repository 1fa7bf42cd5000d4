package com.melnemex.paint;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Mends the host, not the app: Robolectric's AssetManager.list on an apk without directory
 * entries gives every file below the path; a device gives the immediate children only.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetList extends ShadowArscAssetManager14 {

	/**
	 * Keeps the first path segment of each name, once, in first-seen order: "a/b.png", "a/c.png"
	 * and "d" give "a", "d".
	 */
	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
		// No listing passes through unchanged.
		if (all == null) {
			return null;
		}
		Set<String> children = new LinkedHashSet<String>();
		for (String name : all) {
			int slash = name.indexOf('/');
			children.add(slash < 0 ? name : name.substring(0, slash));
		}
		return children.toArray(new String[0]);
	}
}
