/*
 * Loads an animated sprite from an XML asset and draws it as a Drawable, one frame per draw call.
 * If the root element has a spritesheet attribute, one sheet bitmap is decoded and every frame is
 * a rectangle cut from it; otherwise each frame names its own image, fetched from the bitmap cache
 * by key, with sizes scaled by the screen multiplier. Parsed sequences are stored by name, and
 * setCurrentSequence must be called before draw or getCurrentFrameBitmap. Each draw, while animate
 * is set and the sequence is not done, renders the current frame and then calls update, which
 * counts down the frame's time, then moves to the next frame, loops or stops, and tells the
 * listener.
 */
package com.melnemex.common.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.melnemex.common.bitmap.BitmapCache;
import com.melnemex.common.bitmap.ResourceIdExtractor;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SpriteTile extends Drawable {

	private static final String ATTR_BOTTOM = "bottom";
	private static final String ATTR_HEIGHT = "height";
	private static final String ATTR_IMG_NAME = "image";
	private static final String ATTR_LEFT = "left";
	private static final String ATTR_LOOP = "loop";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_OFFSETX = "offsetX";
	private static final String ATTR_OFFSETY = "offsetY";
	private static final String ATTR_RIGHT = "right";
	private static final String ATTR_SPRITESHEET = "spritesheet";
	private static final String ATTR_TIME = "time";
	private static final String ATTR_TOP = "top";
	private static final String ATTR_WIDTH = "width";
	private static final String TAG_FRAME = "frame";
	private static final String TAG_SEQUENCE = "sequence";
	/**
	 * draw renders nothing until setAnimate(true) is called.
	 */
	private boolean animate = false;

	private final BitmapCache bitmapCache;
	private final Context context;
	/**
	 * Index into the current sequence's frame list.
	 */
	private int currentFrame;
	/**
	 * Update ticks left before moving to the next frame, loaded from each frame's time.
	 */
	private int currentFrameWait;
	private SpriteFrameSequence currentSequence;

	private String currentSequenceName;
	/**
	 * Set once a non-looping sequence runs past its last frame; cleared by setCurrentSequence.
	 */
	private boolean done = false;
	private SpriteListener listener;
	private final ScreenSize screenSize;
	/**
	 * Keyed by each sequence element's name attribute, so a repeated name replaces the earlier
	 * sequence.
	 */
	private HashMap<String, SpriteFrameSequence> sequences = new HashMap<String, SpriteFrameSequence>();
	/**
	 * Only loaded when the root element has a spritesheet attribute; stays null otherwise.
	 */
	private Bitmap spriteSheet;
	private final ResourceIdExtractor resourceIdExractor;
	private int x;
	private int y;
	/**
	 * When true, x and y are the frame's centre rather than its top-left corner.
	 */
	private boolean renderAtCenter;

	public SpriteTile(String resourceToUse, Context context, BitmapCache bitmapCache, ScreenSize screenSize,
			ResourceIdExtractor resourceIdExractor) throws ParserConfigurationException, SAXException, IOException {
		super();
		this.context = context;
		this.bitmapCache = bitmapCache;
		this.screenSize = screenSize;
		this.resourceIdExractor = resourceIdExractor;

		// The finally block closes the asset stream even when parsing throws.
		InputStream configFile = context.getAssets().open(resourceToUse);
		try {
			configureFromXML(configFile);
		}
		finally {
			if (configFile != null) {
				configFile.close();
			}
		}
	}

	private void addSpriteSequence(String name, SpriteFrameSequence sequence) {
		sequences.put(name, sequence);
	}

	private void configureFromXML(InputStream configFile) throws ParserConfigurationException,
			SAXException, IOException {
		Element sprite = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configFile)
				.getDocumentElement();
		// The presence of this one attribute chooses the mode for every frame in the file.
		boolean separateImages = !sprite.hasAttribute(ATTR_SPRITESHEET);
		if (!separateImages) {

			loadSpriteSheet(sprite.getAttribute(ATTR_SPRITESHEET));

		}

		// getElementsByTagName searches all descendants, so sequence elements are found at any
		// depth, in document order.
		NodeList sequences = sprite.getElementsByTagName(TAG_SEQUENCE);
		for (int ii = 0; ii < sequences.getLength(); ii++) {
			Element element = (Element) sequences.item(ii);
			SpriteFrameSequence spriteSequence = getSpriteSequence(element, separateImages);
			addSpriteSequence(element.getAttribute(ATTR_NAME), spriteSequence);
		}
	}

	private SpriteFrame getSpriteFrame(Element frame, boolean seperateImages) {
		SpriteFrame spriteFrame;
		// Every frame needs a time attribute: DOM returns an empty string for a missing attribute,
		// and parseInt then throws NumberFormatException.
		int time = Integer.parseInt(frame.getAttribute(ATTR_TIME));

		if (!seperateImages) {
			// Sheet coordinates are used as given, in sheet pixels, with no screen scaling.
			int left = Integer.parseInt(frame.getAttribute(ATTR_LEFT));
			int top = Integer.parseInt(frame.getAttribute(ATTR_TOP));
			int right = Integer.parseInt(frame.getAttribute(ATTR_RIGHT));
			int bottom = Integer.parseInt(frame.getAttribute(ATTR_BOTTOM));
			spriteFrame = new SpriteFrame(left, top, right, bottom, time);
		}
		else {
			String imgSrc = frame.getAttribute(ATTR_IMG_NAME);
			// Separate-image sizes are scaled; for example height 32 with multiplier 1.5 gives 48.
			float height = screenSize.getScreenMultiplier()
					* Float.parseFloat(frame.getAttribute(ATTR_HEIGHT));
			float width = screenSize.getScreenMultiplier()
					* Float.parseFloat(frame.getAttribute(ATTR_WIDTH));
			spriteFrame = new SpriteFrame(imgSrc, height, width, time, true);
			String imageLaookupKey = spriteFrame.getImageLaookupKey();
			bitmapCache.get(imageLaookupKey);
			context.getResources();
		}
		if (frame.hasAttribute(ATTR_OFFSETX)) {
			// Offsets are optional and scaled, then truncated toward zero: offsetX 5 with
			// multiplier 1.5 gives 7.5, stored as 7.
			float xOffSets = Float.parseFloat(frame.getAttribute(ATTR_OFFSETX))
					* screenSize.getScreenMultiplier();
			spriteFrame.setOffsetX((int) xOffSets);
		}
		if (frame.hasAttribute(ATTR_OFFSETY)) {
			float yOffSets = Float.parseFloat(frame.getAttribute(ATTR_OFFSETY))
					* screenSize.getScreenMultiplier();
			spriteFrame.setOffsetY((int) yOffSets);
		}
		return spriteFrame;
	}

	private SpriteFrameSequence getSpriteSequence(Element sequence, boolean separateImages) {
		// Frames are collected from all descendants in document order; a sequence with no frame
		// elements gives an empty array.
		NodeList list = sequence.getElementsByTagName(TAG_FRAME);
		SpriteFrame[] frames = new SpriteFrame[list.getLength()];
		for (int i = 0; i < list.getLength(); i++) {
			SpriteFrame spriteFrame = getSpriteFrame((Element) list.item(i), separateImages);
			frames[i] = spriteFrame;
		}
		// A missing loop attribute, or any text other than "true" in any letter case, gives false.
		boolean loop = Boolean.parseBoolean(sequence.getAttribute(ATTR_LOOP));
		return new SpriteFrameSequence(loop, frames);
	}

	private void loadSpriteSheet(String spriteSheetResourceName) throws IOException {
		InputStream assetStream = context.getAssets().open(spriteSheetResourceName);
		// decodeStream returns null if the asset cannot be decoded as an image.
		spriteSheet = BitmapFactory.decodeStream(assetStream);
		assetStream.close();
	}

	@Override
	public void draw(Canvas canvas) {
		if (animate && !done) {
			SpriteFrame frame = currentSequence.getSequence().get(currentFrame);
			int offsetX = frame.getOffsetX();
			int offsetY = frame.getOffsetY();

			// The frame's offset shifts the drawing origin from the sprite position.
			int newOffsetX = x + offsetX;
			int newOffsetY = y + offsetY;

			if (frame.isSeparateImage()) {
				if (renderAtCenter) {
					// Centring uses the scaled frame size: x 100, offset 0 and width 48 give a
					// left edge of 76.
					newOffsetX = (int) (newOffsetX - frame.getWidth() / 2f);
					newOffsetY = (int) (newOffsetY - frame.getHeight() / 2f);
				}
				Bitmap bitmap = bitmapCache.get(frame.getImageLaookupKey());
				canvas.drawBitmap(bitmap, newOffsetX, newOffsetY, null);
			}
			else {
				if (renderAtCenter) {
					// Integer division here, so a rect 33 pixels wide moves left by 16.
					newOffsetX = newOffsetX - frame.getRect().width() / 2;
					newOffsetY = newOffsetY - frame.getRect().height() / 2;
				}
				Rect src = frame.getRect();
				// The destination is the same size as the source, so sheet pixels are drawn one to
				// one with no scaling.
				Rect dest = new Rect(newOffsetX, newOffsetY, newOffsetX
						+ (src.right - src.left), newOffsetY + (src.bottom - src.top));
				canvas.drawBitmap(spriteSheet, src, dest, null);
			}
			// Advancing after drawing makes each draw call one tick of frame time.
			update();
		}
	}

	public int getCurrentFrame() {
		return currentFrame;
	}

	public Bitmap getCurrentFrameBitmap() {
		// In sheet mode, a new bitmap is cut from the sheet on every call; separate images come
		// straight from the cache.
		SpriteFrame frame = currentSequence.getSequence().get(currentFrame);
		Bitmap bitmap;
		if (frame.isSeparateImage()) {
			bitmap = bitmapCache.get(frame.getImageLaookupKey());
		}
		else {
			Rect rect = frame.getRect();
			bitmap = Bitmap.createBitmap(spriteSheet, rect.left, rect.top, rect.right - rect.left,
					rect.bottom - rect.top);
		}
		return bitmap;
	}

	public String getCurrentSequenceName() {
		return currentSequenceName;
	}

	public SpriteListener getListener() {
		return listener;
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public boolean isAnimate() {
		return animate;
	}

	public boolean isDone() {
		return done;
	}

	public boolean isRenderAtCenter() {
		return renderAtCenter;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	public void setAnimate(boolean animate) {
		this.animate = animate;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	/**
	 * Restarts at frame 0 with the first frame's wait and clears done. An unknown name leaves
	 * currentSequence null and the get call below throws NullPointerException, and a sequence with
	 * no frames throws on get(0).
	 */
	public void setCurrentSequence(String currentSequenceName) {
		this.currentSequenceName = currentSequenceName;
		currentSequence = sequences.get(currentSequenceName);
		currentFrame = 0;
		done = false;
		SpriteFrame firstFrame = currentSequence.getSequence().get(0);
		currentFrameWait = firstFrame.getTime();
	}

	public void setListener(SpriteListener listener) {
		this.listener = listener;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setRenderAtCenter(boolean renderAtCenter) {
		this.renderAtCenter = renderAtCenter;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	/**
	 * Trace with frame times 3 and 2, no loop: three ticks move to frame 1 with wait 2, two more
	 * make currentFrame 2, past the end, so done is set and onSpriteSequenceDone fires. A time of
	 * zero or less moves on at the very next tick because of the <= test.
	 */
	public void update() {
		currentFrameWait = currentFrameWait - 1;
		if (currentFrameWait <= 0) {
			currentFrame++;
			if (currentSequence.getSequence().size() > currentFrame) {
				SpriteFrame newFrame = currentSequence.getSequence().get(currentFrame);
				currentFrameWait = newFrame.getTime();
			}
			else if (currentSequence.isLoop()) {
				currentFrame = 0;
				SpriteFrame newFrame = currentSequence.getSequence().get(currentFrame);
				currentFrameWait = newFrame.getTime();
				if (listener != null) {
					listener.onSpriteLoopComplete(this);
				}
			}
			else {
				done = true;
				if (listener != null) {
					listener.onSpriteSequenceDone(this);
				}
			}
		}
	}

}
