package com.melnemex.paint.region.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Holds a bitmap together with the canvas that draws into it.
 */
public class PaintCanvas {

    private Bitmap paintingBitmap;
    private Canvas paintingCanvas;

    public Bitmap getPaintingBitmap() {
        return paintingBitmap;
    }

    public Canvas getPaintingCanvas() {
        return paintingCanvas;
    }

    public void setPaintingBitmap(Bitmap paintingBitmap) {
        this.paintingBitmap = paintingBitmap;
    }

    public void setPaintingCanvas(Canvas paintingCanvas) {
        this.paintingCanvas = paintingCanvas;
    }
}
