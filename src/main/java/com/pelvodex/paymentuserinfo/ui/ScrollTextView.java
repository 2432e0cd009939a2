/*
 * Shows a number with two decimals and rolls it up from zero to the new value over half a second.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text that shows an amount, rolling up to a new value when it is set.
 */
public class ScrollTextView extends TextView {
    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(double value) {
        // The animation always starts from 0, not from the value shown, and it runs in float, so a
        // double is rounded to float precision along the way.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, (float) value);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.format("%.2f", (Float) animation.getAnimatedValue()));
            }
        });
        // The final text is set at once; the animator's first update then replaces it with values
        // counting up from 0.00. The format follows the default locale.
        setText(String.format("%.2f", value));
        animator.start();
    }
}
