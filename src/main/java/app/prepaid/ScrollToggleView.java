/*
 * A horizontal scroll view whose touch interception can be switched off: while scrollable is
 * false, which is its default, onInterceptTouchEvent returns false so touches go on to child views
 * instead of starting a scroll.
 */
package app.prepaid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ScrollToggleView extends HorizontalScrollView {

    /** 是否能滚动 */
    private boolean scrollable;

    protected ScrollToggleView() {
        super(null);
    }

    public ScrollToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 能滚动时交给父类的拦截处理，否则不拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    /**
     * 设置能否滚动
     */
    public void setIsScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * 获取能否滚动
     */
    public boolean getIsScrollable() {
        return scrollable;
    }

}
