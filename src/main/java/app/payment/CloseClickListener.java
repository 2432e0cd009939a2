package app.payment;

import page.PayPage;

import android.view.View;

/**
 * Closes the payment page on tap.
 */
public final class CloseClickListener implements View.OnClickListener{
    public final PayPage paymentPage;

    public CloseClickListener(PayPage paymentPage){
        this.paymentPage = paymentPage;
    }

    @Override
    public final void onClick(View view){
        this.paymentPage.close();
    }
}
