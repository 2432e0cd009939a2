/*
 * Click handler that resets the PaymentPage's helper and then submits its current account and
 * password, leaving the soft keyboard as it is.
 */
package app.payment;

import android.view.View;

import app.login.PaymentPage;

public final class ViewClickListener implements View.OnClickListener {
    public final PaymentPage view;

    public ViewClickListener(PaymentPage viewHolder) {
        this.view = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        PaymentPage.getHelper(this.view).reset();
        this.view.submit(PaymentPage.getCredentials(this.view).getAccount(), PaymentPage.getCredentials(this.view).getPassword());
    }
}
