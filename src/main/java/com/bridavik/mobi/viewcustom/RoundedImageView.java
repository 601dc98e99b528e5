/*
 * Draws the view's bitmap as a disc centred in the view, sized to the smaller side less an inset,
 * then strokes a ring on the same circle when a border width or shadow is set. The setters only
 * change the border paint and fields and then call invalidate, so onDraw picks them up on the next
 * frame. A drawable that is not a bitmap, or a view with a zero side, falls back to ImageView's
 * own drawing.
 */
package com.bridavik.mobi.viewcustom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView that draws its bitmap clipped to a circle, with a border ring and an optional shadow.
 */
public class RoundedImageView extends ImageView {
    /**
     * onDraw gives this paint a new BitmapShader on every frame, so it carries nothing between
     * draws.
     */
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * onDraw also uses this to shrink the disc, so the ring's stroke stays inside the view.
     */
    private int borderWidth = 0;
    private boolean hasShadow = false;

    public RoundedImageView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * A soft dark shadow under the circle; it needs a software layer to show.
     */
    public void addShadow() {
        hasShadow = true;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // The shadow goes on the border paint only, so it shows through the ring; with a zero
        // border width that ring is a hairline stroke.
        borderPaint.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int size = Math.min(getWidth(), getHeight());
        if (!(drawable instanceof BitmapDrawable) || size == 0 || ((BitmapDrawable) drawable).getBitmap() == null) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // A 4 px margin is left for the shadow's blur; e.g. a 200 px square with a 6 px border and
        // a shadow gives inset 10 and radius 90.
        float inset = borderWidth + (hasShadow ? 4 : 0);
        float radius = size / 2f - inset;
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // The bitmap's shorter side is scaled to the disc's diameter, like a centre crop: a
        // 400x300 bitmap and radius 90 give scale 0.6, making it 240x180.
        float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        // The scaled bitmap is centred on the view's centre, which is also the circle's centre, so
        // the crop comes from the middle of the image.
        matrix.postTranslate(getWidth() / 2f - bitmap.getWidth() * scale / 2f, getHeight() / 2f - bitmap.getHeight() * scale / 2f);
        shader.setLocalMatrix(matrix);
        imagePaint.setShader(shader);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, imagePaint);
        if (borderWidth > 0 || hasShadow) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, borderPaint);
        }
    }
}
