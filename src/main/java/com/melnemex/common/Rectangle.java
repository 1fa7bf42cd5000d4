package com.melnemex.common;

/**
 * An integer rectangle given by its left, top, right and bottom edges.
 */
public class Rectangle {

	private int left;
	private int top;
	private int right;
	private int bottom;

	/**
	 * Edges are stored as given; nothing checks that left is at most right, or top at most bottom.
	 */
	public Rectangle(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}
}
