package app.payment;

import android.view.View;

/**
 * Closes the payment page on tap.
 */
public final class CloseClickListener implements View.OnClickListener{
    public final h3.PaymentPage paymentPage;

    public CloseClickListener(h3.PaymentPage paymentPage){
        this.paymentPage = paymentPage;
    }

    @Override
    public final void onClick(View view){
        this.paymentPage.close();
    }
}
