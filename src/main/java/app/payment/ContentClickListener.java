package app.payment;

import android.content.Context;

import java.util.List;

/**
 * 内容点击回调
 */
public interface ContentClickListener {
    /**
     * 点击内容
     *
     * @param context  上下文
     * @param content  内容
     */
    void onItemSelected(Context context, String content);

    /**
     * 点击内容
     *
     * @param context  上下文
     * @param contents 内容列表
     * @param position 当前点击的内容位置
     */
    void onItemsSelected(Context context, List<String> contents, int position);
}
