/*
 * ProgressDialog that can be dismissed neither by the back key nor by a touch outside it. Whatever
 * title is passed in, it always shows the fixed text "提示".
 */
package app.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

public class LoadingDialog3 extends ProgressDialog
{
    public LoadingDialog3(Context paramContext)
    {
        super(paramContext);
        super.setCancelable(false);
        super.setCanceledOnTouchOutside(false);
    }

    public void setMessage(CharSequence paramCharSequence)
    {
        super.setMessage(paramCharSequence);
    }

    public void setTitle(CharSequence paramCharSequence)
    {
        // The argument is ignored, so every setTitle call shows the same text.
        super.setTitle("提示");
    }

    public void setView(View paramView)
    {
        super.setView(paramView);
    }
}
