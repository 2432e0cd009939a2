/*
 * A ScrollView that passes its vertical scroll offset to a listener it holds only weakly. Each
 * touch event reports the current offset. When the finger lifts, it also posts a message to its
 * handler 5 ms later. The handler and the global-layout listener are separate classes given this
 * view, and the static accessors give them access to its fields. The layout listener is registered
 * while the view is attached to a window.
 */
package widget2;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;

import app.payment.LayoutReadyListener;
import app.payment.ScrollHandler;

/**
 * Custom ScrollView that reports its scroll position to a listener
 *
 */
public class ObservableScrollView extends ScrollView {

	/*		字段		*/
    public int scrollPosition;
	public Handler handler = new ScrollHandler(this);
	/**
	 * The weak reference does not keep the listener alive. It is null until setListener runs, and
	 * get() may later return null; onTouchEvent checks both cases.
	 */
	public WeakReference<OnScrollListener> listener;
	public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutReadyListener(this);
	
	/*		构造函数		*/
    public ObservableScrollView(Context context) {
        this(context, null);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /*		供外部处理类访问字段的静态方法		*/
    public static int setScrollPosition(ObservableScrollView view, int scrollPosition) {
        // Returns the stored value so the call can be used inside an expression.
        view.scrollPosition = scrollPosition;
        return scrollPosition;
    }

    public static Handler getHandler(ObservableScrollView view) {
        return view.handler;
    }

    public static int getScrollPosition(ObservableScrollView view) {
        return view.scrollPosition;
    }

    public static WeakReference getListenerReference(ObservableScrollView view) {
        return view.listener;
    }
    
    /*		共有成员方法		*/
	public final void setListener(OnScrollListener listener) {
		this.listener = new WeakReference<OnScrollListener>(listener);
	}
	
    /*		事件回调		*/
    
    /**
     * 参数为当前的滚动Y坐标
     */
    public interface OnScrollListener {
    	void onScrollChanged(int scrollY);
    }
	
    /**
     * 注册全局布局监听
     */
	@Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
    
    /**
     * 移除全局布局监听
     */
	@Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the same instance added on attach; otherwise the tree observer would keep
        // calling it after the view has left the window.
        this.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener != null && listener.get() != null) {
        	// scrollPosition is refreshed here only while a live listener exists; without one it
        	// keeps its previous value.
        	listener.get().onScrollChanged(scrollPosition = getScrollY());
        }
        
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // The touch path reports only while the finger is down, so this delayed message gives
            // the handler a later turn once the finger lifts.
            handler.sendMessageDelayed(handler.obtainMessage(), 5);
        }
        
        // Passing the event to ScrollView keeps normal scrolling, and its return value decides
        // whether the touch is consumed.
        return super.onTouchEvent(ev);
    }
}
