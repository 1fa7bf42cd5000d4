/*
 * Maps between a physics world measured in units and screen pixels, using a uniform scale and
 * flipping the y axis so world y grows upward. The world defaults to 64 by 48 units. The scale
 * defaults to screen width divided by world width, unless setScreenMultiplier replaces it as
 * ViewLayout does.
 */
package com.melnemex.common.sprite;

import com.melnemex.common.Coord;

public class ScreenSize {
	private float physicsWorldHeight;
	private float physicsWorldWidth;

	private float screenHeight;
	private float screenMultiplier;
	private float screenWidth;

	public ScreenSize(float screenWidth, float screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;

		physicsWorldWidth = 64;
		physicsWorldHeight = 48; // for a 4:3 aspect ratio

		calculateMultiplier(physicsWorldWidth);
	}

	private void calculateMultiplier(float physicsWorldWidth) {
		screenMultiplier = (screenWidth / physicsWorldWidth);
	}

	public float getPhysicsWorldHeight() {
		return physicsWorldHeight;
	}

	public float getPhysicsWorldWidth() {
		return physicsWorldWidth;
	}

	public float getScreenHeight() {
		return screenHeight;
	}

	public float getScreenMultiplier() {
		return screenMultiplier;
	}

	public float getScreenWidth() {
		return screenWidth;
	}

	public void setPhysicsWorldHeight(float physicsWorldHeight) {
		this.physicsWorldHeight = physicsWorldHeight;
	}

	/**
	 * Only this setter recomputes the multiplier; changing screen width or world height leaves it
	 * unchanged.
	 */
	public void setPhysicsWorldWidth(float physicsWorldWidth) {
		this.physicsWorldWidth = physicsWorldWidth;

		calculateMultiplier(physicsWorldWidth);
	}

	public void setScreenHeight(float screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setScreenMultiplier(float screenMultiplier) {
		this.screenMultiplier = screenMultiplier;
	}

	public void setScreenWidth(float screenWidth) {
		this.screenWidth = screenWidth;
	}

	public Coord toScreen(Coord coord) {
		float screenX = (coord.getX() * screenMultiplier);
		// Example: a 640x480 screen gives multiplier 10, so world (3, 4) becomes screen (30, 440).
		float screenY = screenHeight - (coord.getY() * screenMultiplier);

		return new Coord(screenX, screenY);
	}

	public Coord toScreen(Coord coord, Coord offset) {
		return toScreen(new Coord(coord.getX() + offset.getX(), coord.getY() + offset.getY()));
	}

	public Coord toWorld(float screenX, float screenY) {
		float physicsX = screenX / screenMultiplier;
		// Inverse of toScreen: screen (30, 440) returns world (3, 4).
		float physicsY = (screenHeight - screenY) / screenMultiplier;

		return new Coord(physicsX, physicsY);
	}
}
