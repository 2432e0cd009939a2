/*
 * Makes a span of text clickable. A click hands the stored context and text to the listener set
 * through setCallback, and does nothing while no listener is set.
 */
package app.payment;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 可点击的文本
 *
 */
public class ActionSpan extends ClickableSpan {
    
    /**
     * 内容点击回调
     */
    public ContentClickListener callback;
    
    /**
     * 上下文
     */
    public Context context;
    
    /**
     * 内容
     */
    public String text;
    
    public ActionSpan(Context context, String text) {
        this.context = context;
        this.text = text;
    }
    
    /**
     * 设置回调
     *
     * @param callback
     */
    public void setCallback(ContentClickListener callback) {
        this.callback = callback;
    }
    
    /**
     * 点击事件
     *
     * @param widget
     */
    @Override
    public void onClick(View widget) {
        // 回调
        if (callback != null) {
            // The listener gets the text given at construction, not the text the span is attached
            // to in the widget.
            this.callback.onItemSelected(context, text);
        }
    }
}
