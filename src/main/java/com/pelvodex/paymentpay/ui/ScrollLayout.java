/*
 * Places its children side by side, each measured with the layout's own specs and placed at i
 * times the width, then scrolls the whole layout instead of moving the children.
 * onInterceptTouchEvent takes a gesture once it moves more than 20 pixels horizontally.
 * onTouchEvent then drags with scrollBy and, on release, picks a target screen from the velocity
 * or the position. snapToScreen starts a Scroller animation that computeScroll drives frame by
 * frame.
 */
package com.pelvodex.paymentpay.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A horizontal pager: each child is one screen as wide as the layout. A drag moves the screens;
 * on release it snaps to the nearer screen, or to the next one after a fast fling, and tells the
 * listener which screen is current.
 */
public class ScrollLayout extends ViewGroup {
    /**
     * Fling threshold in pixels per second, compared with a VelocityTracker reading computed in
     * 1000 ms units.
     */
    private static final int SNAP_VELOCITY = 600;

    public interface OnScreenChangeListener {
        /**
         * passively is true when the change comes from a touch release and false when it comes
         * from the public snapToScreen. speed is the release velocity, or 0 otherwise.
         */
        void onScreenChange(int whichScreen, int previousScreen, Boolean passively, int speed);
    }

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private OnScreenChangeListener listener;
    private int curScreen;
    private float lastX;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public void setOnScreenChangeListener(OnScreenChangeListener listener) {
        this.listener = listener;
    }

    public int getCurScreen() {
        return curScreen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets the parent's specs, so it is as wide as the layout itself.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Screen i spans i*width to (i+1)*width. With a width of 720, the third child sits at
            // 1440 to 2160.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        // Reapplies the current screen's offset, so a size change keeps the same child in view.
        scrollTo(curScreen * width, 0);
    }

    public void snapToScreen(int whichScreen) {
        snapToScreen(whichScreen, false, 0);
    }

    private void snapToScreen(int whichScreen, boolean passively, int speed) {
        // Clamps the target to a real child index. With no children, min gives -1 and max brings
        // it back to 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int previous = curScreen;
        int delta = whichScreen * getWidth() - getScrollX();
        // The duration equals the distance in pixels, so a 720-pixel move animates over 720 ms.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        // Set when the animation starts, so getCurScreen reports the target while the scroll is
        // still running.
        curScreen = whichScreen;
        invalidate();
        // The listener fires only on a real change; snapping back to the same screen reports
        // nothing.
        if (listener != null && previous != whichScreen) {
            listener.onScreenChange(whichScreen, previous, passively, speed);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Keeps requesting frames until the Scroller reports that it has finished.
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
        }
        // Only records the down position here. The event is taken from the children only on a move
        // more than 20 pixels from that point, so taps still reach them.
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - lastX) > 20;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tracker is obtained lazily and recycled on up or cancel, so each gesture measures
        // velocity from scratch.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during an animation stops it where it is, so the drag continues from the
                // visible position.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left makes lastX - x positive, which scrolls toward the next
                // screen.
                scrollBy((int) (lastX - x), 0);
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getXVelocity();
                // Positive velocity is a rightward fling, which goes back one screen. The
                // curScreen bounds stop a fling from passing the first or last screen.
                if (velocity > SNAP_VELOCITY && curScreen > 0) {
                    snapToScreen(curScreen - 1, true, velocity);
                } else if (velocity < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
                    snapToScreen(curScreen + 1, true, velocity);
                } else {
                    // Rounds to the nearest screen. With a width of 720 and scrollX 1000,
                    // (1000+360)/720 gives 1; with scrollX 1100 it gives 2. Math.max guards
                    // against a zero width.
                    snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()), true, velocity);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Always consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }
}
