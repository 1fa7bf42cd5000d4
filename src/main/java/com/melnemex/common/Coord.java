package com.melnemex.common;

/**
 * A point with float x and y, in screen, image or world units as the caller uses it.
 */
public class Coord {

	private float x;
	private float y;

	/**
	 * Both values are kept as given; nothing checks or rounds them.
	 */
	public Coord(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
