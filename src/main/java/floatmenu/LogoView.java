/*
 * Paints the float logo and has no touch handling of its own. Callers set its look through the
 * setters, each of which redraws. onDraw combines status, slide and the dark-background flag into
 * the offset and the opacity, then draws the badge unshifted on top.
 */
package floatmenu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

/**
 * The floating logo: the logo bitmap on a round background, with a message badge. At rest it is
 * half hidden at the side it docks to (status 1 left, 2 right; 0 is shown whole) and its background
 * dims; while it is dragged the background follows the slide fraction (1 at the screen centre).
 */
public class LogoView extends View {
    /**
     * The measured size in dp, whatever the parent offers; at density 2 it is 100 px.
     */
    private static final int SIZE_DP = 50;

    public boolean drawDarkBg;
    private boolean drawNum;
    private Bitmap bitmap;
    private int bgColor;
    private int status;
    private int num;
    /**
     * 0 at rest; it is set only by updateSlide.
     */
    private float slide;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect dst = new Rect();

    public LogoView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    public void setDrawNum(boolean drawNum) {
        this.drawNum = drawNum;
        invalidate();
    }

    public void setDrawDarkBg(boolean drawDarkBg) {
        this.drawDarkBg = drawDarkBg;
        invalidate();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /** While moving the background follows fraction; a settled logo drops it. */
    public void updateSlide(boolean moving, float fraction, boolean settle) {
        // Example: moving with fraction 0.3 stores 0.3; a settle or a stop stores 0, which is the
        // full-opacity value.
        slide = moving && !settle ? fraction : 0;
        invalidate();
    }

    /** Counts the badge up to count, then tells the listener. */
    public void animateNum(int count, Animator.AnimatorListener listener) {
        // The count always restarts from 0, and num stays at count when the animation ends. A
        // count of 0 hides the badge, since onDraw needs num above 0.
        ValueAnimator animator = ValueAnimator.ofInt(0, count);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                num = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(listener);
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SIZE_DP,
                getResources().getDisplayMetrics());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawing area is a square with the smaller side.
        int size = Math.min(getWidth(), getHeight());
        // a resting logo shows only its inner half at the side it docks to
        int shift = status == 1 ? -size / 2 : status == 2 ? size / 2 : 0;
        canvas.save();
        canvas.translate(shift, 0);
        if (drawDarkBg) {
            paint.setColor(bgColor);
            // Example: slide 0.25 gives 255 × 0.75 = 191; a slide of 0.5 or more is held at 0.6,
            // which is 153; a docked logo is always 128.
            paint.setAlpha(status == 0 ? (int) (255 * Math.max(0.6f, 1 - slide)) : 128);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        }
        if (bitmap != null) {
            dst.set(0, 0, size, size);
            // Resetting the alpha keeps the dimmed background's opacity off the bitmap.
            paint.setAlpha(255);
            canvas.drawBitmap(bitmap, null, dst, paint);
        }
        canvas.restore();
        // Drawn after restore, so the badge does not shift with a docked logo.
        if (drawNum && num > 0) {
            // setColor with an opaque colour also restores full alpha.
            paint.setColor(Color.RED);
            canvas.drawCircle(size * 0.8f, size * 0.2f, size * 0.2f, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(size * 0.25f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(num), size * 0.8f, size * 0.29f, paint);
        }
    }
}
