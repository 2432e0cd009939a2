/*
 * A plain ProgressBar built from XML attributes, with no behaviour of its own added.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning wait sign of the SDK's lists.
 */
public class Loading extends ProgressBar {
    public Loading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
