package app.payment;

import android.view.View;

import app.ui.PaymentPage;

/**
 * Dismisses the holder's dialog when one is present; with no dialog the click does nothing.
 */
public final class DismissClickListener4
        implements View.OnClickListener
{
    public final PaymentPage.ClickHandler dialogHolder;

    public DismissClickListener4(PaymentPage.ClickHandler holder)
    {
        this.dialogHolder = holder;
    }

    public final void onClick(View view)
    {
        if (PaymentPage.ClickHandler.getDialog(dialogHolder) != null) {
            PaymentPage.ClickHandler.getDialog(dialogHolder).dismiss();
        }
    }
}
