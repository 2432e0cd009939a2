/*
 * Click handler that submits the owning PaymentPage's current account and password, with no helper
 * reset and no keyboard hiding.
 */
package app.payment;

import android.view.View;

import app.login.PaymentPage;

public final class OwnerSubmitClickListener implements View.OnClickListener {
    public final PaymentPage owner;

    public OwnerSubmitClickListener(PaymentPage paymentPage) {
        this.owner = paymentPage;
    }

    @Override
    public final void onClick(View view) {
        this.owner.submit(PaymentPage.getCredentials(this.owner).getAccount(), PaymentPage.getCredentials(this.owner).getPassword());
    }
}
