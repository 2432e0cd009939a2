/*
 * Draws a header view over a list without adding it as a child: the list measures and lays it out
 * itself in onMeasure and onLayout, then paints it after the rows in dispatchDraw. After each
 * layout, configureHeaderView asks the adapter through PinnedHeaderAdapter what state the header
 * has at the first visible position, lets it fill the header and moves it. headerVisible carries
 * that decision from configureHeaderView to dispatchDraw.
 */
package com.pelvodex.paymentuserinfo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose current section's header stays pinned at the top; the next section's header
 * pushes it up as it arrives.
 */
public class PinnedHeaderListView extends ListView {
    /** The item count of the list scrolled last. */
    public static int totalCount;

    /** The list's adapter tells the pinned header's state and fills it. */
    public interface PinnedHeaderAdapter {
        /** 0: no header; 1: the header stands at the top; 2: the header is pushed up by the next section. */
        int getPinnedType(int position);

        /**
         * Fills the header for the given position; alpha is the opacity, which is 255 in every
         * call here.
         */
        void configurePinnedHeader(View header, int position, int alpha);
    }

    /**
     * Not a child of the list, so only this class measures, places and draws it.
     */
    private View headerView;
    private boolean headerVisible;
    private int headerWidth;
    private int headerHeight;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * requestLayout makes onMeasure and onLayout run again, so the new header gets a size and a
     * place.
     */
    public void setPinnedHeaderView(View view) {
        headerView = view;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // The header is measured with the list's own specs. Its measured size is kept because
            // the later layout calls need it after the specs are gone.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (headerView != null) {
            headerView.layout(0, 0, headerWidth, headerHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    public void configureHeaderView(int position) {
        ListAdapter adapter = getAdapter();
        // With no header, or an adapter that cannot describe one, nothing changes, including
        // whether the header is drawn.
        if (headerView == null || !(adapter instanceof PinnedHeaderAdapter)) {
            return;
        }
        PinnedHeaderAdapter pinned = (PinnedHeaderAdapter) adapter;
        switch (pinned.getPinnedType(position)) {
            case 0:
                headerVisible = false;
                break;
            case 1:
                pinned.configurePinnedHeader(headerView, position, 255);
                headerView.layout(0, 0, headerWidth, headerHeight);
                headerVisible = true;
                break;
            // Any value other than 0 or 1 lands here. Example: headerHeight 40 and a first row
            // whose bottom is at 25 give y = 25 - 40 = -15, so the header spans -15 to 25 and its
            // bottom follows the row's; a bottom of 40 or more leaves it at 0.
            default:
                View first = getChildAt(0);
                // An empty list has no first child; using headerHeight then keeps the header at
                // the top.
                int bottom = first == null ? headerHeight : first.getBottom();
                int y = bottom < headerHeight ? bottom - headerHeight : 0;
                pinned.configurePinnedHeader(headerView, position, 255);
                headerView.layout(0, y, headerWidth, headerHeight + y);
                headerVisible = true;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawing after super puts the header on top of the rows.
        if (headerVisible) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
