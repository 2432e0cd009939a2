/*
 * Click handler that closes the PayPage it was built with; the clicked view itself is ignored.
 */
package app.payment;

import android.view.View;

import page.PayPage;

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
