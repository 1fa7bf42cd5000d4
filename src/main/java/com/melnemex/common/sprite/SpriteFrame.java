/*
 * Describes one animation frame with a time in milliseconds, either as a rectangle within a shared
 * image or as a separate named image of given width and height. Each constructor fills only its
 * own fields, so the other form's values stay null or zero. Offsets start at zero and are set
 * afterwards.
 */
package com.melnemex.common.sprite;

import android.graphics.Rect;

public class SpriteFrame {
	private String imageName;
	private float height;
	private float width;

	private int offsetX, offsetY;
	private Rect rect;
	private int time;
	private boolean isSeparateImage;

	private String imageLaookupKey;

	public SpriteFrame(int left, int top, int right, int bottom, int ms) {
		rect = new Rect(left, top, right, bottom);
		time = ms;
	}

	public SpriteFrame(String imageName, float height, float width, int ms, boolean isSeparateImage) {
		this.imageName = imageName;
		this.height = height;
		this.width = width;
		this.isSeparateImage = isSeparateImage;
		time = ms;

		// The key joins name, width and height, so "hero" at width 32 and height 16 gives
		// "hero32.0w16.0h"; frames that match in all three share a key.
		imageLaookupKey = new StringBuilder(imageName).append(width).append("w").append(height).append("h").toString();
	}

	public float getHeight() {
		return height;
	}

	public String getImageLaookupKey() {
		return imageLaookupKey;
	}

	public String getImageName() {
		return imageName;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public Rect getRect() {
		return rect;
	}

	public int getTime() {
		return time;
	}

	public float getWidth() {
		return width;
	}

	public boolean isSeparateImage() {
		return isSeparateImage;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public void setRect(Rect rect) {
		this.rect = rect;
	}

	public void setTime(int time) {
		this.time = time;
	}

}
