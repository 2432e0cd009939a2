/*
 * Wraps any view in a Dialog styled with the paycenter_dialogstyle resource, with the content
 * filling the width and wrapping its own height.
 */
package app.payment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 弹出框工厂类
 */
public class DialogFactory3 {
    /**
     * 将一个view封装为对话框布局形式
     * 
     * @param context
     * @param view
     * @return
     */
    public static Dialog createDialog(Context context, View view) {
        Dialog dialog = new Dialog(context,
                ResourceUtil.getStyleId("paycenter_dialogstyle"));
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The dialog is returned unshown; callers call show().
        return dialog;
    }

}
