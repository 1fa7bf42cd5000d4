/*
 * Fits an image of known size into a margin-bounded easel area of the screen, keeping its aspect
 * ratio and centering it, then converts coordinates between image and screen space. All geometry
 * is computed once in the constructor from percentage margins. The getters return those fixed
 * values, and getScreenSize hands the same scale to a ScreenSize.
 */
package com.melnemex.common.paint;

import com.melnemex.common.Coord;
import com.melnemex.common.Rectangle;
import com.melnemex.common.sprite.ScreenSize;

public class ViewLayout {
	private int easelMarginLeft = 15;
	private int easelMarginRight = 15;
	private int easelMarginTop = 15;
	private int easelMarginBottom = 5;

	private int easelWidth;
	private int easelHeight;
	private int easelLeft;
	private int easelTop;

	private int drawingHeight;
	private int drawingLeft;
	private int drawingTop;
	private int drawingWidth;

	private int actualImageWidth;
	private int actualImageHeight;

	private int screenWidth;
	private int screenHeight;

	private float screenMultipler;

	/**
	 * Default margins are 10 percent on every side; whichever constructor runs replaces the field
	 * initializers.
	 */
	public ViewLayout(int screenWidth, int screenHeight, int actualImageWidth, int actualImageHeight) {
		this(screenWidth, screenHeight, actualImageWidth, actualImageHeight, 10, 10, 10, 10);
	}

	public ViewLayout(int screenWidth, int screenHeight, int actualImageWidth, int actualImageHeight, int easelMarginLeft, int easelMarginTop, int easelMarginRight,
			int easelMarginBottom) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.actualImageWidth = actualImageWidth;
		this.actualImageHeight = actualImageHeight;
		this.easelMarginLeft = easelMarginLeft;
		this.easelMarginBottom = easelMarginBottom;
		this.easelMarginRight = easelMarginRight;
		this.easelMarginTop = easelMarginTop;

		calculateLayout();
	}

	private void calculateLayout() {
		// Margins are percentages of screen size. Example: an 800x480 screen with 10 percent
		// margins gives easelLeft 80, easelTop 48, easelWidth 640 and easelHeight 384.
		easelLeft = (int) (easelMarginLeft * 0.01 * screenWidth);
		easelTop = (int) (easelMarginTop * 0.01 * screenHeight);

		easelWidth = (int) ((100 - (easelMarginRight + easelMarginLeft)) * 0.01 * screenWidth);
		easelHeight = (int) ((100 - (easelMarginTop + easelMarginBottom)) * 0.01 * screenHeight);

		float visibleWidthMultiplier = (float) easelWidth / actualImageWidth;
		float visibleHeightMultiplier = (float) easelHeight / actualImageHeight;

		// The smaller ratio wins so the whole image fits. For a 1024x768 image in that 640x384
		// easel the ratios are 0.625 and 0.5, so the scale is 0.5 and the drawing is 512x384.
		if (visibleWidthMultiplier <= visibleHeightMultiplier) {
			screenMultipler = visibleWidthMultiplier;
		} else {
			screenMultipler = visibleHeightMultiplier;
		}

		drawingWidth = (int) (actualImageWidth * screenMultipler);
		drawingHeight = (int) (actualImageHeight * screenMultipler);

		// Centering splits the leftover space: drawingLeft = 80 + (640 - 512) / 2 = 144,
		// drawingTop = 48 + 0 = 48.
		drawingLeft = easelLeft + (easelWidth - drawingWidth) / 2;
		drawingTop = easelTop + (easelHeight - drawingHeight) / 2;
	}

	public int getActualImageHeight() {
		return actualImageHeight;
	}

	public int getActualImageWidth() {
		return actualImageWidth;
	}

	/**
	 * Scales a length without adding the drawing offset, so results are relative to the drawing
	 * origin; getAdujstedRect does the same for each edge.
	 */
	public int getAdjustedInt(int baseInt) {
		return (int) (baseInt * screenMultipler);
	}

	public Rectangle getAdujstedRect(int left, int top, int right, int bottom) {
		return new Rectangle((int) (left * screenMultipler), (int) (top * screenMultipler), (int) (right * screenMultipler), (int) (bottom * screenMultipler));
	}

	public int getDrawingHeight() {
		return drawingHeight;
	}

	public int getDrawingLeft() {
		return drawingLeft;
	}

	public int getDrawingTop() {
		return drawingTop;
	}

	public int getDrawingWidth() {
		return drawingWidth;
	}

	public int getEaselHeight() {
		return easelHeight;
	}

	public int getEaselLeft() {
		return easelLeft;
	}

	public int getEaselTop() {
		return easelTop;
	}

	public int getEaselWidth() {
		return easelWidth;
	}

	/**
	 * Get the X/Y location of the image based on the current screen X/Y of the image view
	 * 
	 * @param coord
	 *            The screen X/Y of our image view
	 * @return The X/Y of the image based on the current screen X/Y
	 */
	public Coord getImageCoordForScreen(Coord coord) {
		// Inverse of getScreenCoordForImage: with the example above, screen (194, 73) maps to
		// image (100, 50).
		float x = (coord.getX() - drawingLeft) / screenMultipler;
		float y = (coord.getY() - drawingTop) / screenMultipler;

		return new Coord(x, y);
	}

	public Coord getScreenCoordForImage(Coord coord) {
		float x = drawingLeft + screenMultipler * coord.getX();
		float y = drawingTop + screenMultipler * coord.getY();

		return new Coord(x, y);
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * Get the multiplier used to zoom the images to accommodate the current screen size
	 */
	public float getScreenMultipler() {
		return screenMultipler;
	}

	public ScreenSize getScreenSize() {
		// ScreenSize derives its own multiplier from width / 64; it is overwritten here so both
		// classes share this layout's scale.
		ScreenSize screenSize = new ScreenSize(screenWidth, screenHeight);
		screenSize.setScreenMultiplier(screenMultipler);

		return screenSize;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

}
