/*
 * Keeps one region's painting in a bitmap sized to the region at the current layout scale, paints
 * masked brush dabs into it, and draws it onto screen canvases. Mask and outline bitmaps are not
 * held here. They come from the paint context's region cache under keys from RegionCacheCreator,
 * which calls back into createMask or createOutline on a miss. The painting can be saved to and
 * loaded from an app-private PNG named from the user id and the region name. Positions move
 * between screen, image and scaled region-relative coordinates through ViewLayout.
 */
package com.melnemex.paint.region.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.melnemex.common.Coord;
import com.melnemex.common.Rectangle;
import com.melnemex.common.bitmap.BitmapMetadataCache;
import com.melnemex.common.bitmap.BitmapResourceUtils;
import com.melnemex.common.bitmap.ResourceIdExtractor;
import com.melnemex.common.paint.ViewLayout;
import com.melnemex.paint.PaintContext;
import com.melnemex.paint.domain.Region;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PaintRegion {

	/**
	 * Holds the user's strokes at scaled region size; init replaces it with a blank bitmap, so
	 * strokes drawn before a later init are gone from this object.
	 */
	private Bitmap paintingBitmap;
	private Canvas paintingCanvas;
	private Region region;
	private Context context;
	
	private PaintContext paintContext;

	public PaintRegion(Region region, Context context, PaintContext paintContext) {
		this.context = context;
		this.region = region;
		this.paintContext = paintContext;
		init();
	}

	/**
	 * Renders the named asset over the whole drawing area, optionally tinted with the current
	 * paint color, then crops out this region's scaled rectangle as the result bitmap.
	 */
	private BitmapAndCanvas createRegionBitmap(String resource, boolean colorFilter) {
		  ViewLayout viewLayout = paintContext.getViewLayout();
		  Bitmap bitmap = Bitmap.createBitmap(viewLayout.getDrawingWidth(), viewLayout.getDrawingHeight(), Bitmap.Config.ARGB_8888);
		  Canvas canvas = new Canvas(bitmap);

		  Drawable drawable;
		  
		  drawable = BitmapResourceUtils.getDrawableFromAssets(resource, paintContext, context);
	     
		  drawable.setBounds(0, 0, viewLayout.getDrawingWidth(), viewLayout.getDrawingHeight());
		  
		  if(colorFilter) {
			  // MULTIPLY keeps the grayscale shading: a white pixel becomes the chosen color, a
			  // black one stays black.
			  drawable.setColorFilter(new PorterDuffColorFilter(paintContext.getColor(), PorterDuff.Mode.MULTIPLY));
		  }

		  drawable.draw(canvas);
			
		  Rectangle rect = viewLayout.getAdujstedRect(region.getLeft(), region.getTop(), region.getRight(), region.getBottom());
		  // Crop size is right-left by bottom-top of the adjusted rect; for a rect of
		  // 40,60,140,110 this gives a 100x50 bitmap whose (0,0) is pixel (40,60) of the full
		  // drawing.
		  Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, rect.getLeft(), rect.getTop(), rect.getRight() - rect.getLeft(), rect.getBottom() - rect.getTop());
		  BitmapAndCanvas bitmapCanvas = new BitmapAndCanvas(resizedBitmap, canvas);

		  bitmap.recycle();

		  return bitmapCanvas;
	}

	public void cacheImages(ResourceIdExtractor resourceIdExtractor) {
		BitmapMetadataCache bitmapCache = paintContext.getBitmapMetadataCache();

		String resourceName = region.getSelectedOutline();
		// The file path is the base path, "/", the outline name and ".png", loaded at the full
		// drawing size.
		bitmapCache.loadBitmapMetadata(resourceName, paintContext.getViewLayout().getDrawingWidth(), paintContext.getViewLayout().getDrawingHeight(), paintContext.getBasePath() + "/" + resourceName + ".png");
	}
	
	protected BitmapAndCanvas createMask() {
		// The mask is the tinted grayscale asset, cached under the GRAYSCALE key, so setColor must
		// evict it for a new tint to show.
		return createRegionBitmap(region.getGrayscaleResource(), true);
	}

	protected BitmapAndCanvas createOutline() {
		return createRegionBitmap(region.getSelectedOutline(), false);
	}

	public void deleteSavedRegion(String userId, Context context) {
		// Same name scheme as save, load and isSaved: user id joined directly to the region name
		// plus "-saved.png" in the app files directory.
		File f = new File(context.getFilesDir(), userId + region.getName() + "-saved.png");
		f.delete();
	}

	public void draw(Canvas canvas, PaintContext paintContext) {
		// The bitmap's top-left lands at the screen position of the region's image-space top-left
		// corner.
		Coord screenCoord = paintContext.getViewLayout().getScreenCoordForImage(new Coord(region.getLeft(), region.getTop()));
		canvas.drawBitmap(paintingBitmap, screenCoord.getX(), screenCoord.getY(), null);
	}
	
	public void drawRelativeToRegion(Canvas canvas, PaintContext paintContext, int offsetLeft, int offsetTop) {
		ViewLayout viewLayout = paintContext.getViewLayout();
		Coord screenCoord = viewLayout.getScreenCoordForImage(new Coord(region.getLeft(), region.getTop()));
		// Subtracting the drawing origin makes the position relative to the drawing area, so the
		// target canvas origin can sit at that origin shifted by the given offsets.
		canvas.drawBitmap(paintingBitmap, screenCoord.getX() - viewLayout.getDrawingLeft() + offsetLeft, screenCoord.getY() - viewLayout.getDrawingTop() + offsetTop, null);
	}

	public void drawSelectedOutline(Canvas canvas) {
		Coord screenCoord = paintContext.getViewLayout().getScreenCoordForImage(new Coord(region.getLeft(), region.getTop()));
		
		String key = RegionCacheCreator.getKey(this, RegionCacheCreator.OUTLINE);
        // On a cache miss this builds the outline through RegionCacheCreator.create.
        BitmapAndCanvas bitmapCanvas = paintContext.getRegionCache().get(key, this);
        
		canvas.drawBitmap(bitmapCanvas.getBitmap(), screenCoord.getX(), screenCoord.getY(), null);
	}

	public Region getRegion() { return region; }

	public Rectangle getRegionDimensions() {
		ViewLayout viewLayout = paintContext.getViewLayout();
		float screenMultiplier = paintContext.getViewLayout().getScreenMultipler();
		// Each edge is the image coordinate times the screen multiplier, truncated, plus the
		// drawing origin; left 100 at multiplier 1.5 with drawing left 20 gives 170.
		int left = viewLayout.getDrawingLeft() + (int) (region.getLeft() * screenMultiplier);
		int top = viewLayout.getDrawingTop() + (int) (region.getTop() * screenMultiplier);
		int right = viewLayout.getDrawingLeft() + (int) (region.getRight() * screenMultiplier);
		int bottom = viewLayout.getDrawingTop() + (int) (region.getBottom() * screenMultiplier);
		return new Rectangle(left, top, right, bottom);
	}

	public void init() {
		ViewLayout viewLayout = paintContext.getViewLayout();
		// Runs from the constructor; paint, load and draw all use the bitmap and canvas made here.
		paintingBitmap = Bitmap.createBitmap(viewLayout.getAdjustedInt(region.getWidth()), viewLayout.getAdjustedInt(region.getHeight()), Bitmap.Config.ARGB_8888);
		paintingCanvas = new Canvas(paintingBitmap);
	}

	/**
	 * Returns whether a saved image exists for this region
	 */
	public boolean isSaved(String userId, Context context) {
		File f = new File(context.getFilesDir(), userId + region.getName() + "-saved.png");
		return f.exists();
	}

	public synchronized boolean isSelectable(int screenX, int screenY, boolean useMask) {
		// Uses no tolerance, so only points inside the region bounds qualify.
		return isSelectable(screenX, screenY, useMask, 0);
	}
	
	public synchronized boolean isSelectable(int screenX, int screenY, boolean useMask, int tolerance) {
		// Touch point is converted to image coordinates first so it can be compared with the
		// region's image-space bounds.
		Coord coord = paintContext.getViewLayout().getImageCoordForScreen(new Coord(screenX, screenY));
		int x = (int) coord.getX();
		int y = (int) coord.getY();
		
		Rectangle adjustedRect = paintContext.getViewLayout().getAdujstedRect(region.getLeft(), region.getTop(), region.getRight(), region.getBottom());

		// Bounds are inclusive and widened by tolerance on each side; for a region spanning x
		// 100..200 and tolerance 5, x 95 passes and x 94 fails.
		boolean isTouch = x >= region.getLeft() - tolerance && x <= region.getRight() + tolerance && y >= region.getTop() - tolerance && y <= region.getBottom() + tolerance;

		if(isTouch && useMask) {
			String key = RegionCacheCreator.getKey(this, RegionCacheCreator.GRAYSCALE);
	        BitmapAndCanvas bitmapCanvas = paintContext.getRegionCache().get(key, this);
	        Bitmap bitmap = bitmapCanvas.getBitmap();
			
			// The mask is at layout scale, so the image point is scaled and then made relative to
			// the scaled rect's top-left before sampling.
			int adjustedX = paintContext.getViewLayout().getAdjustedInt(x);
			int adjustedY = paintContext.getViewLayout().getAdjustedInt(y);

			int relativeX = adjustedX - adjustedRect.getLeft();
			int relativeY = adjustedY - adjustedRect.getTop();
			
			// Outside the mask bitmap the bounds check alone decides
			if(relativeX >= 0 && relativeX < bitmap.getWidth() && relativeY >= 0 && relativeY < bitmap.getHeight()) {
				// Only a pixel whose ARGB value is 0, fully transparent, rejects the touch; any
				// other pixel accepts it.
				isTouch = bitmap.getPixel(relativeX, relativeY) != 0;
			}
		}
		
		return isTouch;
	}

	public void load(String userId, Context context) {
		File file = new File(context.getFilesDir(), userId + region.getName() + "-saved.png");
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

		// A missing or undecodable file makes decodeFile return null and leaves the painting
		// unchanged.
		if(bitmap != null) {
			ViewLayout viewLayout = paintContext.getViewLayout();
			int width = viewLayout.getAdjustedInt(region.getWidth());
			int height = viewLayout.getAdjustedInt(region.getHeight());
			// The saved image is stretched to the scaled region size and drawn over the current
			// painting without clearing it first.
			paintingCanvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
			bitmap.recycle();
		}
	}

	public synchronized void paint(int action, int xScreen, int yScreen, float pressure) {
		ViewLayout viewLayout = paintContext.getViewLayout();

		int regionWidth = viewLayout.getAdjustedInt(region.getWidth());
		int regionHeight = viewLayout.getAdjustedInt(region.getHeight());
		
		String key = RegionCacheCreator.getKey(this, RegionCacheCreator.GRAYSCALE);
        BitmapAndCanvas bitmapCanvas = paintContext.getRegionCache().get(key, this);
        Bitmap mask = bitmapCanvas.getBitmap();
        
		int brushWidth = paintContext.getBrushSize();
		// The brush is clamped to the smaller scaled region side so the dab square fits inside the
		// region bitmap.
		brushWidth = regionWidth < brushWidth ? regionWidth : brushWidth;
		brushWidth = regionHeight < brushWidth ? regionHeight : brushWidth;
		int halfWidth = brushWidth / 2;
		int brushRadius = (int) (.710 * brushWidth);
		int offsetYScreenCoordinate = viewLayout.getDrawingTop() + viewLayout.getAdjustedInt(region.getTop());
		// xImage and yImage are region-relative scaled pixels: the screen point minus the drawing
		// origin minus the scaled region top-left.
		int xImage = xScreen - (paintContext.getViewLayout().getDrawingLeft() + viewLayout.getAdjustedInt(region.getLeft()));
		int yImage = yScreen - offsetYScreenCoordinate;

		boolean isEdge = false;

		// A dab is an edge case when its square touches or crosses the border; with halfWidth 10
		// and height 100, yImage 10 and 89 are edges and 11 to 88 are interior.
		if(yImage - halfWidth <= 0 || yImage + halfWidth >= regionHeight - 1) isEdge = true;
		else if(xImage - halfWidth <= 0 || xImage + halfWidth >= regionWidth - 1) isEdge = true;

		// Interior dab: a brush-paint circle in a square, combined with the mask chunk at the same
		// region-relative spot, then transferred into the painting.
		if(isEdge == false) {
			Bitmap bitmapTemp = Bitmap.createBitmap(brushWidth, brushWidth, Bitmap.Config.ARGB_8888);
			Canvas canvasTemp = new Canvas(bitmapTemp);
			canvasTemp.drawColor(Color.TRANSPARENT);
			canvasTemp.drawCircle(halfWidth, halfWidth, halfWidth, paintContext.getBrushPaint());
			Bitmap maskChunk = Bitmap.createBitmap(mask, xImage - halfWidth, yImage - halfWidth, brushWidth, brushWidth);
			canvasTemp.drawBitmap(maskChunk, 0, 0, paintContext.getBrushMaskPaint());
			paintingCanvas.drawBitmap(bitmapTemp, xImage - halfWidth, yImage - halfWidth, paintContext.getTransferPaint());
			bitmapTemp.recycle();
			maskChunk.recycle();
		} else {
			// Area of the canvas we are drawing on
			int left = Math.max(0, xImage - halfWidth);
			int right = Math.min(regionWidth, xImage + halfWidth);
			int top = Math.max(0, yImage - halfWidth);
			int bottom = Math.min(regionHeight, yImage + halfWidth);

			// An empty clipped area, such as a touch wholly outside the region, is skipped because
			// createBitmap rejects zero width or height.
			if(right - left > 0 && bottom - top > 0) {
				Bitmap bitmapTemp = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);
				Canvas canvasTemp = new Canvas(bitmapTemp);
				canvasTemp.drawColor(Color.BLACK);
				Bitmap maskChunk = Bitmap.createBitmap(mask, left, top, right - left, bottom - top);
				canvasTemp.drawBitmap(maskChunk, 0, 0, paintContext.getBrushMaskPaint());
				paintingCanvas.drawBitmap(bitmapTemp, left, top, paintContext.getTransferPaint());
				bitmapTemp.recycle();
				maskChunk.recycle();
			}
		}
	}

	public void save(String userId, Context context) {
		try {
			FileOutputStream out = context.openFileOutput(userId + region.getName() + "-saved.png", Context.MODE_PRIVATE);
			// PNG is lossless, so the quality value 90 is ignored; failures are only logged.
			paintingBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
		} catch (FileNotFoundException e) {
			Log.e("PaintRegion", "Error saving image", e);
		} catch (IOException ioe) {
			Log.e("PaintRegion", "Error saving image", ioe);
		}
	}

	/**
	 * Drops the cached grayscale mask so it is recreated with the current color.
	 */
	public void setColor(int newColor) {
		// Only evicts the mask; the next lookup rebuilds it tinted with the paint context's
		// current color.
		paintContext.getRegionCache().remove(RegionCacheCreator.getKey(this, RegionCacheCreator.GRAYSCALE));
	}
}
