/*
 * Click listener that dismisses the dialog held by a MainController.ClickHandler when the holder
 * currently returns one. The clicked view itself is ignored.
 */
package app.payment;

import android.view.View;

import app.payment.MainController;

public final class DismissClickListener4
        implements View.OnClickListener
{
    public final MainController.ClickHandler dialogHolder;

    public DismissClickListener4(MainController.ClickHandler holder)
    {
        this.dialogHolder = holder;
    }

    public final void onClick(View view)
    {
        if (MainController.ClickHandler.getDialog(dialogHolder) != null) {
            MainController.ClickHandler.getDialog(dialogHolder).dismiss();
        }
    }
}
