/*
 * Image view that draws its drawable clipped to a rounded rectangle (type 1) or a circle (any
 * other type). onDraw scales the drawable into an offscreen bitmap the size of the view, then
 * draws a black shape mask over it with DST_IN so only pixels inside the shape remain. The result
 * is cached behind a weak reference and the mask is kept as well. invalidate() discards both so
 * the next onDraw rebuilds them, and onMeasure makes type 0 square so the circle fits.
 */
package com.pelvodex.paymentmain.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.pelvodex.paymentmain.R;

import java.lang.ref.WeakReference;

public class RoundImageView extends ImageView {

    public Paint paint;
    public int borderRadius;
    public int type;

    /**
     * Weak so the image can be reclaimed; onDraw rebuilds it whenever the reference is null,
     * cleared or recycled.
     */
    public WeakReference<Bitmap> cachedBitmap;

    public Bitmap maskBitmap;

    /**
     * DST_IN keeps the destination image only where the source mask has alpha, scaled by that
     * alpha.
     */
    public Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    /**
     * In dp; the constructor converts it to pixels, e.g. 3dp at density 2.0 gives a 6px default
     * radius.
     */
    public int defaultBorderRadius = 3;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int strokeColor = Color.parseColor("#ffffff");
        int strokeWidth = 0;

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundImageView, 0, 0);
        borderRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_borderRadius,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        defaultBorderRadius, getResources().getDisplayMetrics()));
        strokeWidth = a.getDimensionPixelSize(R.styleable.RoundImageView_borderWidth, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0.f, getResources().getDisplayMetrics()));
        type = a.getInt(R.styleable.RoundImageView_type, 1);
        // The TypedArray must be recycled once every value has been read.
        a.recycle();

        initPaint(context);
    }

    /**
     * Sized to the current view. It is only called from onDraw after width and height are checked
     * to be positive, since createBitmap rejects zero sizes. The circle uses the width for both
     * centre and radius, e.g. width 101 gives centre (50,50) and radius 50.
     */
    public Bitmap createMask() {
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(mask);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);

        if (type == 1) {
            maskCanvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), borderRadius, borderRadius, paint);
        } else {
            maskCanvas.drawCircle(getWidth() / 2, getWidth() / 2, (getWidth() / 2), paint);
        }

        return mask;
    }

    public final void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void invalidate() {
        // Dropping both makes the next onDraw rebuild the image and mask with the current
        // drawable, size, type and radius.
        cachedBitmap = null;
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        super.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Bitmap cachedBitmap = this.cachedBitmap == null ? null : this.cachedBitmap.get();

        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            Drawable bitmap = getDrawable();
            if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
                int bHeight = bitmap.getIntrinsicHeight();
                int bWidth = bitmap.getIntrinsicWidth();
                cachedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas drawCanvas = new Canvas(cachedBitmap);
                float scale = 1.0f;
                // Type 1 scales to cover the view: a 200x100 view and a 100x100 drawable give
                // scaleX 2 and scaleY 1, so scale is 2, the bounds are 200x200, and the lower half
                // falls off the canvas.
                if (type == 1) {
                    float scaleX = (getWidth() * 1.0f / bWidth);
                    float scaleY = (getHeight() * 1.0f / bHeight);
                    scale = Math.max(scaleX, scaleY);
                } else {
                    // Scales the shorter side to the width: width 120 and a 60x80 drawable give
                    // scale 2 and bounds 120x160, anchored at the top-left.
                    scale = getWidth() * 1.0f / Math.min(bWidth, bHeight);
                }

                bitmap.setBounds(0, 0, (int) (scale * bWidth), (int) (scale * bHeight));
                bitmap.draw(drawCanvas);
                if (maskBitmap == null || maskBitmap.isRecycled()) {
                    maskBitmap = createMask();
                }
                // Keep only the drawable pixels covered by the mask shape
                paint.reset();
                paint.setFilterBitmap(false);
                paint.setXfermode(xfermode);
                drawCanvas.drawBitmap(maskBitmap, 0, 0, paint);
                paint.setXfermode(null);
                canvas.drawBitmap(cachedBitmap, 0, 0, null);
                this.cachedBitmap = new WeakReference<Bitmap>(cachedBitmap);
            }
        }
        // Nothing is drawn when there is no drawable or the view has zero size.
        if (cachedBitmap != null) {
            paint.setXfermode(null);
            canvas.drawBitmap(cachedBitmap, 0, 0, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Takes the smaller measured side, e.g. 300x200 becomes 200x200.
        if (type == 0) {
            int width = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(width, width);
        }
    }

    /**
     * Values other than 0 and 1 are ignored. The cached image and mask are kept, so a new shape
     * shows only after invalidate().
     */
    public void setType(int type) {
        if (type == 0 || type == 1) {
            this.type = type;
        }
    }

    /**
     * Taken as pixels with no dp conversion; as with setType, the cache stays in use until
     * invalidate().
     */
    public void setmBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
    }
}
