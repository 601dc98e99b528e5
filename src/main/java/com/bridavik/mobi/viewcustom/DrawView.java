/*
 * Shows a fog image that the user wipes away by touch. onTouch records the touch point and
 * requests a redraw; onDraw punches a fully transparent circle of radius 40 at that point into a
 * mutable copy of the image, then draws the copy at the top-left corner. The holes accumulate,
 * because the same bitmap is drawn into and shown on every frame.
 */
package com.bridavik.mobi.viewcustom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.bridavik.mobi.R;

public class DrawView extends View implements View.OnTouchListener {
    /**
     * Starting at 0,0, the first draw already clears a quarter circle at the top-left corner.
     */
    private int x = 0, y = 0;
    Bitmap bitmap;
    Canvas bitmapCanvas;

    private final Paint eraserPaint = new Paint();
    public DrawView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        setBackgroundResource(R.drawable.transparent);
        // Copied as mutable ARGB_8888 because a decoded resource cannot be drawn into and the
        // eraser needs an alpha channel.
        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.fog1).copy(Bitmap.Config.ARGB_8888, true);
        bitmapCanvas = new Canvas();
        bitmapCanvas.setBitmap(bitmap);
        bitmapCanvas.drawColor(Color.TRANSPARENT);
        eraserPaint.setColor(0);
        eraserPaint.setAlpha(0);
        // DST_IN scales the destination by the paint's alpha, which is 0, so every pixel under the
        // circle becomes transparent.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        bitmapCanvas.drawColor(Color.TRANSPARENT);
        bitmapCanvas.drawCircle(x,y, 40, eraserPaint);
        canvas.drawBitmap(bitmap, 0,  0, null);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        x = (int) event.getX();
        y = (int) event.getY();
        invalidate();
        // Returning true consumes the gesture, so move events keep arriving and the cleared trail
        // follows the finger.
        return true;
    }
}
