/*
 * Pairs a bitmap with a canvas so both travel as one value; the setters replace either one
 * independently, and nothing here ties the canvas to the bitmap.
 */
package com.melnemex.paint.region.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapAndCanvas {

    private Bitmap paintingBitmap;
    private Canvas paintingCanvas;

    public BitmapAndCanvas(Bitmap paintingBitmap, Canvas paintingCanvas) {
        this.paintingBitmap = paintingBitmap;
        this.paintingCanvas = paintingCanvas;
    }

    public Bitmap getBitmap() {
        return paintingBitmap;
    }

    public Canvas getCanvas() {
        return paintingCanvas;
    }

    public void setBitmap(Bitmap paintingBitmap) {
        this.paintingBitmap = paintingBitmap;
    }

    public void setCanvas(Canvas paintingCanvas) {
        this.paintingCanvas = paintingCanvas;
    }
}
