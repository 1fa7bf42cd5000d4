/*
 * Holds the painting state that a PaintView shares with its helpers: screen size, region list and
 * current index, drawing, three Paint objects, brush size, color, mode, log handler, caches and
 * file manager. The constructor sizes the region cache from the device's memory class and fixes
 * the brush size. setBrushSize and setSeamlessMode also send a log line to paintLogHandler while
 * logPaintEvents is true, which is the default. A handler must therefore be set before those
 * setters run, unless logging has been switched off first, as ReplayPainting does. cleanUp
 * releases the bitmap and region caches and the log handler.
 */
package com.melnemex.paint;

import android.app.ActivityManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Message;

import com.melnemex.common.bitmap.BitmapCache;
import com.melnemex.common.bitmap.BitmapMetadataCache;
import com.melnemex.common.bitmap.FixedSizeCache;
import com.melnemex.common.paint.ViewLayout;
import com.melnemex.paint.domain.Drawing;
import com.melnemex.paint.region.core.BitmapAndCanvas;
import com.melnemex.paint.region.core.FixedSizeFileManager;
import com.melnemex.paint.region.core.PaintLog;
import com.melnemex.paint.region.core.PaintLogHandler;
import com.melnemex.paint.region.core.PaintRegion;

import java.util.List;

public class PaintContext {

	private int screenWidth;
	private int screenHeight;

	private List<PaintRegion> paintRegions;
	/**
	 * Index into paintRegions; it starts at 0 and is changed only by selectNextRegion.
	 */
	private int currentRegion;

	private ViewLayout viewLayout;

	private Drawing drawing;

	private Paint brushPaint;
	private Paint brushMaskPaint;
	private Paint transferPaint;

	private boolean seamlessMode = true;
	private int color;
	private int brushSize = 50;
	private boolean logPaintEvents = true;


	private boolean lowMemoryProfile;

	private PaintLogHandler paintLogHandler;

	private FixedSizeCache<String, BitmapAndCanvas, PaintRegion> regionCache;
	private BitmapCache bitmapCache;
	private BitmapMetadataCache bitmapMetadataCache;


	private String basePath;

	private FixedSizeFileManager fileManager;

	/**
	 * Cache size by memory class in MB: 32 gives 16 entries and normal profile, 24 gives 5 entries
	 * and low profile, and 16 or less gives 2 entries and low profile.
	 */
	public PaintContext(ActivityManager activityManager, int screenSize) {

		int paintRegionCacheSize;


		int memClass = activityManager.getMemoryClass();

		if (memClass > 24) {

			lowMemoryProfile = false;
			paintRegionCacheSize = 16;
		}
		else if (memClass > 16 && memClass <= 24) {
			lowMemoryProfile = true;
			paintRegionCacheSize = 5;
		}
		else {
			lowMemoryProfile = true;
			paintRegionCacheSize = 2;
		}



		// Every screen size, known or not, ends up with brush size 40, replacing the field's initial
		// 50.
		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:

			this.brushSize = 40;
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			this.brushSize = 40;
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:

			this.brushSize = 40;
			break;
		default:
			this.brushSize = 40;
			break;
		}

		// The activity manager is passed to the cache as well, together with the entry count
		// chosen above.
		regionCache = new FixedSizeCache<String, BitmapAndCanvas, PaintRegion>(paintRegionCacheSize, activityManager);
		bitmapCache = new BitmapCache();
		bitmapMetadataCache = new BitmapMetadataCache();

		brushPaint = new Paint();
		brushPaint.setColor(Color.BLACK);

		brushMaskPaint = new Paint();
		brushMaskPaint.setColor(Color.BLACK);
		// SRC_IN keeps the source only where the destination already has alpha, so strokes drawn
		// with this paint are clipped to existing pixels.
		brushMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		transferPaint = new Paint();
		transferPaint.setColor(Color.BLACK);
		// SRC_OVER is ordinary alpha compositing of the source over the destination.
		transferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

		fileManager = new FixedSizeFileManager();

	}

	/**
	 * Each member is null-checked because setters can replace it with null; the metadata cache and
	 * file manager are left untouched.
	 */
	public void cleanUp() {

		if (bitmapCache != null) {
			bitmapCache.clear();
		}

		if (regionCache != null) {
			regionCache.clearCache();
		}

		if (paintLogHandler != null) {
			paintLogHandler.cleanUp();
		}
	}

	/**
	 * x and y are ignored; the result is always the current region index.
	 */
	public int getAppropriatePaintingRegion(int x, int y) {

		return currentRegion;
	}

	public String getBasePath() {
		return basePath;
	}

	public BitmapCache getBitmapCache() {
		return bitmapCache;
	}

	public BitmapMetadataCache getBitmapMetadataCache() {
		return bitmapMetadataCache;
	}

	public Paint getBrushMaskPaint() {
		return brushMaskPaint;
	}

	public Paint getBrushPaint() {
		return brushPaint;
	}

	public int getBrushSize() {
		return brushSize;
	}

	public int getColor() {
		return color;
	}

	public Drawing getDrawing() {
		return drawing;
	}

	public FixedSizeFileManager getFileManager() {
		return fileManager;
	}

	public PaintLogHandler getPaintLogHandler() {
		return paintLogHandler;
	}

	public List<PaintRegion> getPaintRegions() {
		return paintRegions;
	}

	public FixedSizeCache<String, BitmapAndCanvas, PaintRegion> getRegionCache() {
		return regionCache;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public Paint getTransferPaint() {
		return transferPaint;
	}

	public ViewLayout getViewLayout() {
		return viewLayout;
	}

	public boolean isLogPaintEvents() {
		return logPaintEvents;
	}

	public boolean isLowMemoryProfile() {
		return lowMemoryProfile;
	}

	public boolean isSeamlessMode() {
		return seamlessMode;
	}

	/**
	 * Cycles with wraparound: with 3 regions the index goes 0, 1, 2, 0. An empty list also resets
	 * it to 0. paintRegions must be set first, or size() throws.
	 */
	public void selectNextRegion() {

		if (paintRegions.size() > (currentRegion + 1)) {

			currentRegion++;
		}
		else {
			currentRegion = 0;
		}
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public void setBrushMaskPaint(Paint brushMaskPaint) {
		this.brushMaskPaint = brushMaskPaint;
	}

	public void setBrushPaint(Paint brushPaint) {
		this.brushPaint = brushPaint;
	}

	/**
	 * The log line carries the new size and is sent before the field changes, through
	 * paintLogHandler, which must not be null while logging is on.
	 */
	public void setBrushSize(int brushSize) {

		if (isLogPaintEvents()) {
			Message m = new Message();

			m.obj = PaintLog.toBrushLogString(brushSize);

			paintLogHandler.sendMessage(m);
		}
		this.brushSize = brushSize;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setDrawing(Drawing drawing) {
		this.drawing = drawing;
	}

	public void setFileManager(FixedSizeFileManager fileManager) {
		this.fileManager = fileManager;
	}

	/**
	 * When false, setBrushSize, setSeamlessMode and the done-region handler stop writing log
	 * lines; replay uses this so applied lines are not logged again.
	 */
	public void setLogPaintEvents(boolean logPaintEvents) {
		this.logPaintEvents = logPaintEvents;
	}


	public void setLowMemoryProfile(boolean lowMemoryProfile) {
		this.lowMemoryProfile = lowMemoryProfile;
	}

	public void setPaintLogHandler(PaintLogHandler paintLogHandler) {
		this.paintLogHandler = paintLogHandler;
	}

	public void setPaintRegions(List<PaintRegion> paintRegions) {
		this.paintRegions = paintRegions;
	}

	public void setRegionCache(FixedSizeCache<String, BitmapAndCanvas, PaintRegion> regionCache) {
		this.regionCache = regionCache;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setSeamlessMode(boolean seamlessMode) {

		if (isLogPaintEvents()) {
			// true logs SEAMLESS and false logs PIN; ReplayPainting reads back any mode value
			// other than SEAMLESS as pin.
			if (seamlessMode) {
				Message m = new Message();
				m.obj = PaintLog.toModeLogString(PaintLog.SEAMLESS);

				paintLogHandler.sendMessage(m);
			}
			else {
				Message m = new Message();

				m.obj = PaintLog.toModeLogString(PaintLog.PIN);
				paintLogHandler.sendMessage(m);
			}
		}

		this.seamlessMode = seamlessMode;
	}

	public void setTransferPaint(Paint transferPaint) {
		this.transferPaint = transferPaint;
	}

	public void setViewLayout(ViewLayout viewLayout) {
		this.viewLayout = viewLayout;
	}



}
