/*
 * Shows a scratch-off effect: a 320×480 foreground painted with the splash drawable is erased in a
 * circle of radius 30 at each touch point, revealing a back bitmap that is tinted red in the same
 * circles. Touches only record the point and request a redraw, and onDraw makes every bitmap
 * change; erasures accumulate because neither bitmap is reset.
 */
package com.melnemex.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.android.R;

public class DrawView extends View implements View.OnTouchListener {
	/**
	 * Starting at 0,0 means the first onDraw erases a quarter circle in the top-left corner.
	 */
	private int x = 0;
	private int y = 0;
	
	Bitmap bitmap;
    Canvas bitmapCanvas;
    
    Bitmap backbitmap;
    private Canvas backCanvas;
	
    private final Paint paint = new Paint();
    private final Paint colorPaint = new Paint();
    private final Paint eraserPaint = new Paint();

	public DrawView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		
		bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas();
        bitmapCanvas.setBitmap(bitmap);
        
        Drawable d = getResources().getDrawable(R.drawable.splash_menu);
        
        d.setBounds(0, 0, 320, 480);
        d.draw(bitmapCanvas);
        
        backbitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        backCanvas = new Canvas(backbitmap);
		
        // With alpha 0 and DST_IN the destination's alpha is multiplied by 0, so each circle
        // becomes fully transparent.
        eraserPaint.setAlpha(0);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setAntiAlias(true);
        
        colorPaint.setColor(Color.RED);
        colorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
	}

	@Override
	public void onDraw(Canvas canvas) {
		bitmapCanvas.drawColor(Color.TRANSPARENT);
        
		
		//Draw the eraser circle on foreground
		bitmapCanvas.drawCircle(x, y, 30, eraserPaint);
		
        canvas.drawBitmap(backbitmap, 0,0,paint);
		canvas.drawBitmap(bitmap, 0,0,paint);
		
		//Color the backcanvas with erased part
		backCanvas.drawCircle(x, y, 30, colorPaint);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		x = (int) event.getX();
		y = (int) event.getY();
		invalidate();
		// Consuming the event keeps the move events of the same gesture coming to this listener.
		return true;
	}
}
