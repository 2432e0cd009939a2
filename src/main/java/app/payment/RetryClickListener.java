/*
 * Click handler that calls retry on the PayPage given at construction; the clicked view itself is
 * ignored.
 */
package app.payment;

import android.view.View;

import page.PayPage;

public final class RetryClickListener implements View.OnClickListener{
    public final PayPage paymentPage;

    public RetryClickListener(PayPage paymentPage){
        this.paymentPage = paymentPage;
    }

    @Override
    public final void onClick(View view){
        this.paymentPage.retry();
    }
}
