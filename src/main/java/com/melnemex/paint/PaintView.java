/*
 * Draws a colouring-book picture whose outline and regions come from a definition file, and lets
 * the user fill regions with colour by touch. `initView` builds a `PaintContext` (layout, caches,
 * regions, outline) that every draw, touch, save and export method reads, so it must run first and
 * again after `cleanUp`. Touches go through `onTouchEvent` to `handleModeAndPaint`, which picks
 * seamless or pin handling; both move `status` and `highlightedRegion`, and `onDraw` draws from
 * them. In paint mode each touch and colour change is logged and regions load their saved state;
 * otherwise a background replay of the log is started. Finished pictures can be rendered to PNG
 * for a file, a thumbnail, email or a Facebook post.
 */
package com.melnemex.paint;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.android.R;
import com.melnemex.common.Rectangle;
import com.melnemex.common.bitmap.BitmapCache;
import com.melnemex.common.bitmap.FixedSizeCache;
import com.melnemex.common.bitmap.ResourceIdExtractor;
import com.melnemex.common.bitmap.ResourceIdExtractorImpl;
import com.melnemex.common.facebook.ActivityAwareFacebookDialogToaster;
import com.melnemex.common.facebook.FacebookConnection;
import com.melnemex.common.net.HttpUtils;
import com.melnemex.common.paint.ViewLayout;
import com.melnemex.common.widget.Constants;
import com.melnemex.common.widget.SlidingPanelMenu;
import com.melnemex.common.yfrog.UploadToYFrog;
import com.melnemex.paint.domain.Drawing;
import com.melnemex.paint.domain.Region;
import com.melnemex.paint.region.core.BitmapAndCanvas;
import com.melnemex.paint.region.core.PaintLog;
import com.melnemex.paint.region.core.PaintLogFactory;
import com.melnemex.paint.region.core.PaintLogHandler;
import com.melnemex.paint.region.core.PaintRegion;
import com.melnemex.paint.region.core.RegionCacheCreator;
import com.melnemex.paint.region.core.RegionCacheListener;

import app.guard.PackageGuard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PaintView extends View {
    /**
     * Margin in pixels around a region's bounds, used for the touch area that keeps a region
     * selected in pin mode, the translucent mask drawn around it and the placement of the done
     * button.
     */
    private static final int REGION_MASK_PADDING = 40;
    
    /**
     * The two values `status` takes once `initView` has run; -1 means the view has not been set
     * up.
     */
    private static final int STATUS_SELECT_REGION = 1;
    private static final int STATUS_PAINT_REGION = 2;
    private int status = -1;
    /**
     * Index into the paint context's region list of the region being painted, or -1 when none is
     * selected; `onDraw` and `enableRegionDoneButton` index the list with it only while it is not
     * -1.
     */
    private int highlightedRegion = -1;
    private ReplayPainting replay;
    private ResourceIdExtractor resIdExtractor;
    
    private Paint recPaint;
    private Paint whitePaint;
    private Paint borderPaint;
    
    private int selectedColor = -1;
    private String category;

    private String definitionXml;
    private String basePath;

    private boolean paintMode;

    /**
     * Set while the paint context is torn down or failed to build; `onDraw` draws nothing while it
     * is true.
     */
    private boolean cleanup = false; 
    protected RefreshHandler handler = null;
    /**
     * Becomes true only after `initView` completes without an IOException; touches are ignored
     * until then.
     */
    private boolean init = false;

    private Context context;
    private FacebookConnection<PaintActivity> facebook;
    private PaintContext paintContext;
    private SlidingPanelMenu openedMenu;
    private ImageButton regionDoneBtn;
    
    /**
     * Easel margins read from layout attributes (default 10 each) and passed to `ViewLayout` to
     * place the drawing inside the view.
     */
    private int easelTop;
    private int easelBottom;
    private int easelLeft;
    private int easelRight;
    
    public static final String TAG = "LSPaint";

    public static final String EASEL_TOP = "easeltop";
    public static final String EASEL_BOTTOM = "easelbottom";
    public static final String EASEL_LEFT = "easelleft";
    public static final String EASEL_RIGHT = "easelright";
    
    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        
        setFocusable(true);
        setFocusableInTouchMode(true);

        resIdExtractor = new ResourceIdExtractorImpl();
        recPaint = new Paint();
        recPaint.setColor(Color.LTGRAY);
        recPaint.setAlpha(100);
        recPaint.setStrokeWidth(2.0f);
        recPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(5.0f);
        borderPaint.setStyle(Paint.Style.STROKE);

        // `attrs` must be non-null here, so the view is meant to be inflated from a layout.
        easelTop = attrs.getAttributeIntValue(Constants.NAMESPACE, EASEL_TOP, 10);
        easelBottom = attrs.getAttributeIntValue(Constants.NAMESPACE, EASEL_BOTTOM, 10);
        easelLeft = attrs.getAttributeIntValue(Constants.NAMESPACE, EASEL_LEFT, 10);
        easelRight = attrs.getAttributeIntValue(Constants.NAMESPACE, EASEL_RIGHT, 10);
    }

    /**
     * Looks up the `drawer` menu in the root view and falls back to `drawer_green`; it may return
     * null when neither exists.
     */
    private SlidingPanelMenu getDefaultMenu() {
        SlidingPanelMenu menu = (SlidingPanelMenu) getRootView().findViewById(R.id.drawer);
        if(menu == null) {
            menu = (SlidingPanelMenu) getRootView().findViewById(R.id.drawer_green);
        }
        return menu;
    }
    
    /**
     * Logs each touch point as one action/x/y/pressure string through the paint log handler when
     * logging is on, then forwards it with invalidation. The public overload takes plain values
     * and does no logging.
     */
    private void handleModeAndPaint(MotionEvent event, int x, int y, float pressure) {
        if(paintContext.isLogPaintEvents()){
            Message message = new Message();
            message.obj = PaintLog.toPaintLogString(event.getAction(), x, y, pressure);
            paintContext.getPaintLogHandler().sendMessage(message);
        }
        
        handleModeAndPaint(event.getAction(),x,y,pressure,true);
    }

    /**
     * In pin mode a region stays selected across strokes until the user touches down outside its
     * padded area, unlike seamless mode, which releases on every up.
     */
    private void handlePinMode(int action, int x, int y, float pressure, boolean invalidate) {
        // Searching and assigning color to region
        List<PaintRegion> paintedRegions = paintContext.getPaintRegions();
        PaintRegion selectedPaintRegion = null;
        PaintRegion paintRegion = null;
        {
            // In the select state any action, not only a down, tries to select a region; in the
            // paint state an up does nothing.
            switch (status) {
            case STATUS_SELECT_REGION:
                selectRegion(x, y, paintedRegions);
                if (highlightedRegion != -1) {
                    if (paintMode) {
                        enableRegionDoneButton();
                    }
                }
                break;
            case STATUS_PAINT_REGION:
                // Safe to index because the paint state is entered only when `highlightedRegion`
                // is at least 0 and left through `completePaintRegion`, which resets both fields
                // together.
                paintRegion = paintedRegions.get(highlightedRegion);
                if (action == MotionEvent.ACTION_DOWN) {
                    // A down inside the region bounds plus 40 pixels of padding keeps the
                    // selection; outside it the region is released, and that same down selects
                    // nothing new. The next event, now in the select state, can pick another
                    // region.
                    if (!paintRegion.isSelectable(x, y, false, REGION_MASK_PADDING)) {
                        completePaintRegion(invalidate);
                    }
                } else if(action == MotionEvent.ACTION_MOVE) {
                    if (highlightedRegion != -1) {
                        selectedPaintRegion = paintRegion;
                        selectedPaintRegion.paint(action, x, y, pressure);
                        if(invalidate){
                            invalidate();
                        }
                    }
                } 
                break;
                }
        }
        // Switches to painting right after a region is found, so the next event paints it.
        // Example: a down on region 3 sets `highlightedRegion` to 3, then status becomes
        // `STATUS_PAINT_REGION`.
        if (status == STATUS_SELECT_REGION && highlightedRegion >= 0) {
            status = STATUS_PAINT_REGION;
        }
    }

    /**
     * Renders the picture at the drawing's own size rather than the screen size: white background,
     * every region drawn at offset 0,0, then the cached outline on top. The caller owns and
     * recycles the returned bitmap; the outline bitmap stays in the cache.
     */
    private Bitmap renderBitmap(){
        ViewLayout viewLayout = paintContext.getViewLayout();
        List<PaintRegion> paintedRegions = paintContext.getPaintRegions();
        Bitmap bitmap = Bitmap.createBitmap(viewLayout.getDrawingWidth(), viewLayout.getDrawingHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (PaintRegion paintRegion : paintedRegions) {
            paintRegion.drawRelativeToRegion(canvas, paintContext, 0, 0);
        }

        String outlineKey = paintContext.getDrawing().getOutline();
        Bitmap outlineBitmap = paintContext.getBitmapCache().get(outlineKey);
        canvas.drawBitmap(outlineBitmap, 0, 0, null);
        return bitmap;
    }

    /**
     * Among all regions that report the point as selectable, picks the one with the smallest area;
     * on equal areas the earlier one in the list is kept. When no region matches,
     * `highlightedRegion` is left as it was rather than reset.
     */
    private void selectRegion(int x, int y, List<PaintRegion> paintedRegions) {
        PaintRegion selectedPaintRegion = null;
        for (PaintRegion paintRegion : paintedRegions) {
            if (paintRegion.isSelectable(x, y, true)) {
                if (selectedPaintRegion != null) {
                    // determine which region is the one to select based on some
                    // rule.
                    // for this implementation compare the area of each region
                    // and select minimum area.
                    int areaOfPreviousSelection = selectedPaintRegion.getRegion().getArea();
                    int currentRegionArea = paintRegion.getRegion().getArea();
                    if (currentRegionArea < areaOfPreviousSelection) {
                        selectedPaintRegion = paintRegion;
                    } else {
                        continue;
                    }
                } else {
                    selectedPaintRegion = paintRegion;
                }
            } else {
                continue;
            }
        }
        // Stores the index, not the object, because the other methods look the region up again by
        // position in the same list.
        if (selectedPaintRegion != null) {
            highlightedRegion = paintedRegions.indexOf(selectedPaintRegion);
        }
    }
    
    /**
     * Asks each region to delete its saved state under the `s`-prefixed name from
     * `getSavedPrefix`.
     */
    public void cleanSavedRegions(){
        List<PaintRegion> paintedRegions = paintContext.getPaintRegions();

        for(PaintRegion paintedRegion : paintedRegions){
            paintedRegion.deleteSavedRegion(getSavedPrefix(), context);
        }
    }

    /**
     * Sets `cleanup` first so `onDraw` stops reading state as it is released. Each null check
     * allows this to run before `initView` has built anything, as on the first `onSizeChanged`.
     */
    public void cleanUp() {
        cleanup = true;
        if(replay != null){
            replay.stop();
        }
        if(paintContext != null){
            paintContext.cleanUp();
        }
        if(facebook != null){
            facebook.cleanUp();
        }
        if(handler != null){
            handler.cleanUp();
        }
    }

    /**
     * Returns to the select state with nothing highlighted and hides the done button;
     * `handlePinMode` and `handleTouchSeamless` both end a selection through here.
     */
    protected void completePaintRegion(boolean invalidate) {
        status = STATUS_SELECT_REGION;
        highlightedRegion = -1;
        disableRegionDoneButton();
        
        if(invalidate){
            invalidate();
        }
    }

    /**
     * Only touches the button in paint mode, so outside paint mode `regionDoneBtn` may be left
     * unset.
     */
    public void disableRegionDoneButton() {
        if(paintMode){
            regionDoneBtn.setEnabled(false);
            regionDoneBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Places the done button just past the top right of the selected region's padded box, clamping
     * the top at 0. Example: region right 200 and top 100 give left 200+40-30=210 and top
     * 100-40-30=30, so the button spans 210..270 by 30..90. `onDraw` calls this on every
     * paint-state frame, which keeps the button placed.
     */
    public void enableRegionDoneButton() {
        if (highlightedRegion != -1) {
            if(paintMode){
                List<PaintRegion> paintedRegions = paintContext.getPaintRegions();
                Rectangle rectangle = paintedRegions.get(highlightedRegion).getRegionDimensions();
                int btnWidth = 30;
                int btnHeight = 30;
                int right = rectangle.getRight() + REGION_MASK_PADDING - btnWidth;
                int top = rectangle.getTop() - REGION_MASK_PADDING - btnHeight;
                if(top < 0){
                    top = 0;
                }
                regionDoneBtn.layout(right, top, right + 2 * btnHeight, top + 2 * btnWidth);
                regionDoneBtn.setEnabled(true);
                regionDoneBtn.setVisibility(View.VISIBLE);
            }
        } 
    }
    
    /**
     * Does nothing when the root view has no view with that id.
     */
    public void enableShareButton(int btnId){
        ImageButton fbBtn = (ImageButton) getRootView().findViewById(btnId);
        
        if(fbBtn != null){
            fbBtn.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Shows the Facebook and email share buttons; `RefreshHandler` calls this on a message with
     * `what` 1.
     */
    public void enableShareButtons(){
        enableShareButton(R.id.facebook);
        enableShareButton(R.id.email);
    }

    /**
     * Writes the drawing unscaled at its own size; the width and height passed on are ignored when
     * `scaled` is false.
     */
    public void exportDrawing(OutputStream output) {
       exportDrawing(output, 0, 0, false);
    }
    
    /**
     * Renders with `renderBitmap`, optionally scales to width by height without filtering, and
     * writes PNG (the quality value 90 does not affect lossless PNG). The stream is closed and
     * both bitmaps are recycled in every case; an IOException from flushing is swallowed, so
     * callers get no error signal.
     */
    public void exportDrawing(OutputStream output, 
            int width, int height, boolean scaled) {
        Bitmap bitmap = null;
        Bitmap targetBitmap = null;
        try {
            bitmap = renderBitmap();
            if(scaled){
                targetBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                targetBitmap.compress(Bitmap.CompressFormat.PNG, 90, output);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, output);
            }
            output.flush();
        } catch (IOException e) {
            return;
        } finally {
            try {
                output.close();
            } catch (IOException e) {
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (targetBitmap != null) {
                targetBitmap.recycle();
            }
        }
    }
    
    /**
     * `openFileOutput` with `MODE_PRIVATE` replaces any earlier export of the same drawing name in
     * the app's files directory. The toast then reports that file's full path and size.
     */
    public void exportImage(){
        OutputStream outputImage;
        try {
            outputImage = getContext().openFileOutput(getExportImageName(), Context.MODE_PRIVATE);
            exportDrawing(outputImage);
            File file = new File(getContext().getFilesDir(),getExportImageName());
            StringBuilder builder = new StringBuilder("Export complete ").append(file.getCanonicalPath()).append(
            ": size ").append( PackageGuard.getFileSize(file)) ;
            
            Toast.makeText(getContext(), builder.toString(), Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error saving image", e);
        } catch (IOException e) {
            Log.e(TAG, "Error saving image", e);
        }
    }

    public String getCategory() {
        return category;
    }

    public String getExportImageName() {
        return paintContext.getDrawing().getName()+".png";
    }

    /**
     * Builds a file name prefix from the definition path. Example:
     * `drawings/animals/cat/definition.xml` with category `animals` gives the text between index
     * 9+1+7=17 and the `/definition` at 20, which is `cat`, so the result is `g__cat__animals__`.
     * The category must occur before `/definition`, and its first occurrence in the path is used.
     */
    public String getGalleryPrefix() {
        String path = definitionXml;
        int categoryIndex = path.indexOf(category);
        int definitionIndex = path.indexOf("/definition");
        String drawingName = path.substring(categoryIndex + 1 + category.length(),definitionIndex);
        String fileName = 
                "g" + "__" + 
                drawingName + "__" + category + 
                "__";
        return fileName;
    }

    public SlidingPanelMenu getOpenedMenu() {
        return openedMenu;
    }

    public PaintContext getPaintContext() {
        return paintContext;
    }
    
    RefreshHandler getRefreshHandler(){
        return handler;
    }

    /**
     * Same extraction as `getGalleryPrefix` but starting with `s`. The example path yields
     * `s__cat__animals__`, which names the saved region state that `save`, `isSaved`,
     * `cleanSavedRegions` and `initView` use.
     */
    public String getSavedPrefix(){
        String path = definitionXml;
        int categoryIndex = path.indexOf(category);
        int definitionIndex = path.indexOf("/definition");
        String drawingName = path.substring(categoryIndex + 1 + category.length(),definitionIndex);
        String fileName = 
                "s" + "__" + 
                drawingName + "__" + category + 
                "__";
        return fileName;
    }

    /**
     * Entry point shared by touch handling and callers that feed recorded events, such as the
     * replay. The `invalidate` flag lets such callers skip redrawing each point.
     */
    public void handleModeAndPaint(int action, int x, int y, float pressure, boolean invalidate) {
        if(paintContext.isSeamlessMode()){
            handleTouchSeamless(action, x, y, pressure, invalidate);
        } else {
            handlePinMode(action, x, y, pressure, invalidate);
        }
    }

    /**
     * A down-touch only selects a region. Move and up events paint the selected one. An up resets
     * the state and button, so the next stroke starts with nothing selected.
     */
    void handleTouchSeamless(int action, int x, int y, float pressure, boolean invalidate) {
        List<PaintRegion> paintedRegions = paintContext.getPaintRegions();
        PaintRegion selectedPaintRegion = null;
        PaintRegion paintRegion = null;
        if (action == MotionEvent.ACTION_DOWN) {
            selectRegion(x, y, paintedRegions);
        } else if(action == MotionEvent.ACTION_MOVE && highlightedRegion != -1 || 
                  action == MotionEvent.ACTION_UP && highlightedRegion != -1) {
            // Reached only for a move or up with a region selected, so the index lookup is in
            // range; moves and ups that begin on no region paint nothing.
            paintRegion = paintedRegions.get(highlightedRegion);
            selectedPaintRegion = paintRegion;
            selectedPaintRegion.paint(action, x, y, pressure);
            if(invalidate){
                invalidate();
            }
        }
        // Every up ends the selection, even when no region was picked. Seamless handling never
        // sets the paint state, so `onDraw` always draws in the select branch here.
        if(action == MotionEvent.ACTION_UP) {
            completePaintRegion(invalidate);
        }
    }

    public void initView(){
        this.initView(getWidth(), getHeight());
    }
    
    /**
     * Rebuilds all per-size state; `onSizeChanged` calls it after `cleanUp`, so it must be able to
     * run again on a view that was already set up. `context` must be a `PaintActivity` because of
     * the cast below.
     */
    public void initView(int screenWidth, int screenHeight) {
        try {
            cleanup = false;
            
            facebook = new FacebookConnection<PaintActivity>((PaintActivity)context, FacebookConnection.PERMISSION_PUBLISH_STREAM);
            
            this.handler = new RefreshHandler(this);
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Configuration config = context.getResources().getConfiguration();
            
            // Keeps only the screen-size bits of the configuration, which `PaintContext` receives
            // with the activity manager.
            int screenSize = config.screenLayout & 
            Configuration.SCREENLAYOUT_SIZE_MASK;
            paintContext = new PaintContext(activityManager, screenSize);
            paintContext.setLogPaintEvents(paintMode);
            paintContext.setScreenWidth(screenWidth);
            paintContext.setScreenHeight(screenHeight);
            paintContext.setBasePath(basePath);

            // The creator and listener are registered before any `PaintRegion` is built or caches
            // its images, so region bitmaps are created through them.
            FixedSizeCache<String, BitmapAndCanvas, PaintRegion> regionCache = paintContext.getRegionCache();
            regionCache.registerCreator(new RegionCacheCreator());
            regionCache.registerListener(new RegionCacheListener());

            // Parsing the definition may throw IOException, which drops to the catch below and
            // leaves the view uninitialised.
            Drawing drawing = new Drawing(definitionXml, context);
            paintContext.setDrawing(drawing);
            
            int designWidth = (int) drawing.getWidth();
            int designHeight = (int) drawing.getHeight();

            // The layout maps the drawing's design size onto the screen minus the easel margins;
            // the outline below and all drawing offsets use its results.
            ViewLayout viewLayout = new ViewLayout(screenWidth, 
                    screenHeight, designWidth, designHeight, easelLeft, 
                    easelTop, easelRight, easelBottom);
            paintContext.setViewLayout(viewLayout);
            
            List<Region> regions = drawing.getRegions();
            List<PaintRegion> paintRegions = new ArrayList<PaintRegion>(regions.size());
            for (Region region : regions) {
                PaintRegion pr = new PaintRegion(region, context, paintContext);
                paintRegions.add(pr);
            }
            paintContext.setPaintRegions(paintRegions);
            
            // load Outline
            BitmapCache bitmapCache = paintContext.getBitmapCache();
            paintContext.getBitmapMetadataCache().setResources(context.getResources());
            // The outline is loaded at the laid-out drawing size, so `onDraw` and `renderBitmap`
            // can blit it at the drawing origin without scaling.
            int outlineWidth = viewLayout.getDrawingWidth();
            int outlineHeight = viewLayout.getDrawingHeight();
            bitmapCache.loadBitmap(context.getResources(), drawing.getOutline(), context.getAssets(),
                    basePath + "/" + drawing.getOutline() + ".png", outlineWidth, outlineHeight);

            
            for(PaintRegion paintRegion : paintRegions){
                paintRegion.cacheImages(resIdExtractor);
            }

            // Set before replay starts, because the replay thread may feed events into the select
            // logic at once.
            status = STATUS_SELECT_REGION;
            
            // handle replay mode
            if(paintMode){
                // Appends to the existing log when any region has saved state, so the recorded
                // history matches the resumed picture; otherwise the log starts fresh.
                PaintLog paintLog = null;
                
                if(isSaved()){
                    paintLog = PaintLogFactory.createForAppend(context, 
                           getGalleryPrefix() + ".log");
                } else {
                    paintLog = PaintLogFactory.createForWrite(context, 
                        getGalleryPrefix() + ".log");
                }
                
                PaintLogHandler paintLogHandler = new PaintLogHandler(paintLog);
                paintContext.setPaintLogHandler(paintLogHandler);
                paintContext.setLogPaintEvents(true);
                
                SlidingPanelMenu menu = getDefaultMenu();
                if(menu != null){
                    menu.setSelectedResourceId(R.drawable.button_009f00_selected);
                    menu.setUnselectedResourceId(R.drawable.button_009f00);
                    menu.select();
                }
                // Must follow `setPaintLogHandler`, because `setColor` logs through that handler
                // while logging is on.
                setColor(Color.parseColor("#009f00"));
                
                // Each region restores its saved state, if any, after the default colour is
                // applied.
                for(PaintRegion paintRegion: paintRegions){
                    paintRegion.load(getSavedPrefix(), context);
                }
                
            } else {
                // Outside paint mode, logging stays off and the recorded painting is played back
                // on its own thread instead of accepting user input.
                replay = new ReplayPainting(context, this);
                Thread replayThread = new Thread(replay);
                Toast replayToast = Toast.makeText(context, "Replaying ...", 
                        Toast.LENGTH_SHORT);
                replayToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 10);
                replayToast.show();
                replayThread.start();
            }
            
            init = true;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            // Marks the view as torn down so `onDraw` skips drawing; `init` stays false so touches
            // are ignored.
            cleanup = true;
        }
    }
    
    public boolean isCleanup() {
        return cleanup;
    }
    
    public boolean isInit() {
        return init;
    }
    
    public boolean isPaintMode() {
        return paintMode;
    }
    
    /**
     * True as soon as one region reports saved state under the `s` prefix; false for an empty
     * region list.
     */
    public boolean isSaved(){
        boolean saved = false;
        List<PaintRegion> paintedRegions = paintContext.getPaintRegions();
        for(PaintRegion paintRegion : paintedRegions){
            saved = paintRegion.isSaved(getSavedPrefix(), context);
            if(saved){
                break;
            }
        }
        
        return saved;
    }

    /**
     * Writes a scaled copy under the `g` prefix, with the width taken from a dimension resource
     * and the height keeping the image's aspect ratio.
     */
    public void makeThumbnail() {
        FileOutputStream outputImage = null;
        try {
            outputImage = getContext().openFileOutput(getGalleryPrefix() + ".png", Context.MODE_PRIVATE);
            ViewLayout viewLayout = paintContext.getViewLayout();
            int width = getContext().getResources().getDimensionPixelSize(R.dimen.grid_item_img_width);
            // Multiplies before dividing so integer division loses less. Example: width 120 and an
            // actual image of 600 by 400 give 400*120/600 = 80.
            int height = viewLayout.getActualImageHeight() * width/viewLayout.getActualImageWidth();
            exportDrawing(outputImage, width, height, true);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error saving image", e);
        }
    }

    /**
     * Skipped after cleanUp or a failed setup, because the paint context's caches are released or
     * half-built by then. The order is white easel, border, regions, then outline, so the outline
     * line art sits above the colours.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The white fill and grey border are drawn over the same rectangle, and only inside the
        // laid-out drawing area.
        if (!cleanup) {
            String outlineKey = paintContext.getDrawing().getOutline();
            Bitmap outlineBitmap = paintContext.getBitmapCache().get(outlineKey);
            
            int canvasLeft = paintContext.getViewLayout().getDrawingLeft();
            int canvasTop = paintContext.getViewLayout().getDrawingTop();
            int canvasRight = canvasLeft + paintContext.getViewLayout().getDrawingWidth();
            int canvasBottom = canvasTop + paintContext.getViewLayout().getDrawingHeight();
            
            canvas.drawRect(canvasLeft, 
                    canvasTop,
                    canvasRight, 
                    canvasBottom, 
                    whitePaint);
            
            canvas.drawRect(canvasLeft, 
                    canvasTop,
                    canvasRight, 
                    canvasBottom, 
                    borderPaint);
            
            
            List<PaintRegion> paintedRegions = paintContext.getPaintRegions();

            // No case matches while `status` is still -1, so nothing beyond the easel is drawn
            // before setup finishes.
            switch (status) {
            case STATUS_SELECT_REGION:
                for (PaintRegion paintRegion : paintedRegions) {
                    paintRegion.draw(canvas, paintContext);
                }
                
                canvas.drawBitmap(outlineBitmap, canvasLeft, canvasTop, null);
                break;
            case STATUS_PAINT_REGION:
                // The selected region is skipped in the loop and drawn after the outline and mask,
                // so it shows above them.
                PaintRegion selectedPaintRegion = paintedRegions.get(highlightedRegion);
                for (PaintRegion paintRegion : paintedRegions) {
                    if (paintRegion != selectedPaintRegion) {
                        paintRegion.draw(canvas,paintContext);
                    }
                }
                canvas.drawBitmap(outlineBitmap, canvasLeft, canvasTop, null);
                if(paintMode){
                    Rectangle rectangle = selectedPaintRegion.getRegionDimensions();
                    // The translucent light grey rounded box extends the region bounds by 40
                    // pixels on each side, matching the padded area that keeps the selection in
                    // `handlePinMode`.
                    canvas.drawRoundRect(new RectF(rectangle.getLeft() - REGION_MASK_PADDING, 
                            rectangle.getTop() - REGION_MASK_PADDING, rectangle.getRight() + REGION_MASK_PADDING,
                            rectangle.getBottom() + REGION_MASK_PADDING), 5.0f,5.0f, recPaint);
                }
                selectedPaintRegion.draw(canvas,paintContext);
                enableRegionDoneButton();
                // The selected outline is extra drawing work that low-memory devices skip.
                if(!paintContext.isLowMemoryProfile()){
                    if(paintMode){
                        selectedPaintRegion.drawSelectedOutline(canvas);
                    }
                }
                break;
            }
        }
    }

    /**
     * Any size change discards the whole paint context and rebuilds it for the new size, which
     * also restarts replay outside paint mode.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        cleanUp();
        initView(w,h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(init) {
            if(openedMenu != null){
                openedMenu.close();
            }
            
            int x = (int) event.getX();
            int y = (int) event.getY();
            
            // Points the system batched since the last event are replayed in order before the
            // current one, so fast strokes leave no gaps; each is handled with the event's own
            // action.
            int historySize = event.getHistorySize();
            
            for(int i = 0; i < historySize; i++){
                int hX = (int)event.getHistoricalX(i);
                int hY = (int)event.getHistoricalY(i);
                float hPressure = event.getHistoricalPressure(i);
                handleModeAndPaint(event, hX, hY, hPressure);
            }
            
            handleModeAndPaint(event, x, y, event.getPressure());
            return true;
        }
        // Returns true even before setup so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Picks where the attachment is written from the external storage state, then offers a send
     * chooser with the PNG attached. Any exception is logged and reported with a toast.
     */
    public void postToEmail() {
        try {
            boolean extr = false;
            boolean extw = false;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                extr = extw = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // We can only read the media
                extr = true;
                extw = false;
            } else {
                // Something else is wrong. It may be one of many other states,
                // but all we need to know is we can neither read nor write
                extr = extw = false;
            }
            
            FileOutputStream outputImage;
            File pictureFile;
            // Without writable external storage the image goes to the app's files directory;
            // otherwise it goes to `painting.png` at the external storage root, replacing any
            // earlier copy.
            if(!extr || !extw) {
                // World-readable, so the mail app can read the file through the file Uri.
                outputImage = context.openFileOutput("painting.png", Context.MODE_WORLD_READABLE);
                pictureFile = new File(context.getFilesDir(), "painting.png");
            } else {
                File rootPictureDirectory = Environment.getExternalStorageDirectory();
                new File(rootPictureDirectory, "Pictures");
                pictureFile = new File(rootPictureDirectory, "painting.png");
                outputImage = new FileOutputStream(pictureFile);
            }

            exportDrawing(outputImage);

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("image/png");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "My Painting");
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pictureFile));
            emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\nCreated using Kids Paint & Color\n" +
                    "An Android App from Brightfield\n" +
                    "http://www.amazon.com/gp/mas/dl/android?p=com.melnemex.painting.lite");

            context.startActivity(Intent.createChooser(emailIntent, "Email:"));
        } catch (Exception e) {
            Log.e(TAG, "Error saving image", e);
            Toast.makeText(context, "Error connecting to eMail", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Encodes the picture in memory, uploads the bytes to an image host, and opens a Facebook feed
     * dialog that links the returned short URL. Any failure in these steps is logged and shown as
     * a toast.
     */
    public void postToFacebook() {
        try {
            ByteArrayOutputStream outputImage = new ByteArrayOutputStream();
            exportDrawing(outputImage);
            byte[] imageData = outputImage.toByteArray();
            
            UploadToYFrog yFrog = new UploadToYFrog();
            String shortURl = yFrog.upload(imageData);
            // The picture field uses the URL that the short link plus `:iphone` redirects to,
            // while the link field keeps the short URL.
            String longUrl = HttpUtils.getRedirectedURL(shortURl + ":iphone");
            
            Bundle params = new Bundle();
            params.putString("to", "");
            params.putString("picture", longUrl);
            params.putString("link", shortURl);
            params.putString("name", paintContext.getDrawing().getNameInTitleCase());
            params.putString("caption", "Created using Kids Paint & Color");
            params.putString("description", "An Android App from Brightfield");
            params.putString("actions", "[{name:'Kids Paint & Color','link':'http://www.amazon.com/gp/mas/dl/android?p=com.melnemex.painting.lite'}]");
            
            ActivityAwareFacebookDialogToaster uploadListener = 
                new ActivityAwareFacebookDialogToaster((PaintActivity)context, "Posted on Facebook", 
                        "Error posting on Facebook", "Canceled");
                       
            facebook.getFacebook().dialog(context, "feed", params, uploadListener);
        } catch (Exception e) {
            Log.e(TAG, "Error saving image", e);
            Toast.makeText(context, "Error connecting to Facebook", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each region writes its own state under the prefix from `getSavedPrefix`; `isSaved` and
     * `initView` later read it back with the same prefix.
     */
    public void save(){
        List<PaintRegion> paintedRegions = paintContext.getPaintRegions();
        for(PaintRegion paintedRegion : paintedRegions){
            paintedRegion.save(getSavedPrefix(), context);
        }
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Pushes the colour into the paint context and every region, then logs the change when logging
     * is on so playback can apply it at the same point. Requires `initView` to have created the
     * paint context.
     */
    public void setColor(int selectColor) {
        this.selectedColor = selectColor;
        paintContext.setColor(selectColor);
        List<PaintRegion> paintedRegions = paintContext.getPaintRegions();
        
        for(PaintRegion paintRegion : paintedRegions){
            paintRegion.setColor(selectColor);
        }
        
        if(paintContext.isLogPaintEvents()){
            Message message = new Message();
            message.obj = PaintLog.toColorLogString(selectColor);
            paintContext.getPaintLogHandler().sendMessage(message);
        }
    }

    /**
     * Null or empty input leaves `basePath` unchanged. A non-empty path must contain a slash,
     * because `basePath` is everything before the last one.
     */
    public void setDefinitionXml(String definitionXml) {
        this.definitionXml = definitionXml;
        if (definitionXml != null) {
            if(definitionXml.length()>0) {
                basePath = definitionXml.substring(0, definitionXml.lastIndexOf("/"));
            }
        }
    }
    
    public void setInit(boolean init) {
        this.init = init;
    }

    public void setOpenedMenu(SlidingPanelMenu openedMenu) {
        this.openedMenu = openedMenu;
    }

    public void setPaintMode(boolean paintMode) {
        this.paintMode = paintMode;
    }

    /**
     * Only paint mode uses the button, in `enableRegionDoneButton` and `disableRegionDoneButton`.
     */
    public void setRegionDoneButton(ImageButton regionDoneBtn) {
        this.regionDoneBtn = regionDoneBtn;
    }

    /**
     * Handles messages to redraw the view or to show the share buttons.
     */
    protected class RefreshHandler extends Handler {
        /**
         * A weak reference, so a message still queued does not keep the view alive after its
         * screen is gone.
         */
        private WeakReference<PaintView> paintViewRef;
    
        public RefreshHandler(PaintView paintView) {
            paintViewRef = new WeakReference<PaintView>(paintView);
        }
        
        public void cleanUp() {
            // Drops only pending `what` 0 redraw messages; once the reference is cleared,
            // `handleMessage` ignores everything that still arrives.
            this.removeMessages(0);

            paintViewRef.clear();
            paintViewRef = null;
        }
        
        @Override
        public void handleMessage(Message msg) {
            // `what` 0 redraws the view and `what` 1 shows the share buttons.
            if(paintViewRef != null) {
                PaintView paintView = paintViewRef.get();
                if(paintView != null) {
                    if (msg.what == 0) {
                        paintView.invalidate();
                    }
                    else if (msg.what == 1) {
                        enableShareButtons();
                    }
                }
            }
        }
    
        /**
         * Cancels any pending redraw before posting a new one, so at most one delayed redraw is
         * queued and repeated calls only push it later.
         */
        protected void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }
}
