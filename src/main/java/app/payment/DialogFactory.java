/*
 * Builds a dialog with the paycenter_dialogstyle theme around a supplied view.
 */
package app.payment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class DialogFactory
{

    public DialogFactory()
    {
    }

    public static Dialog create(Context context, View view)
    {
        Dialog paydialogView = new Dialog(context, ResourceUtil.getStyleId("paycenter_dialogstyle"));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the view fills the dialog's width and
        // wraps its height.
        paydialogView.setContentView(view, new ViewGroup.LayoutParams(-1, -2));
        return paydialogView;
    }
}
