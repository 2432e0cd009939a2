package app.payment;

import android.view.View;

/**
 * Retries the payment page's operation on tap.
 */
public final class RetryClickListener implements View.OnClickListener{
    public final h3.PaymentPage paymentPage;

    public RetryClickListener(h3.PaymentPage paymentPage){
        this.paymentPage = paymentPage;
    }

    @Override
    public final void onClick(View view){
        this.paymentPage.retry();
    }
}
