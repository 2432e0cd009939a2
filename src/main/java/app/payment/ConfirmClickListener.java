package app.payment;

import android.view.View;

/**
 * Validates the main input and the optional check, then submits. The extra input is read without
 * calling validate() first.
 */
public final class ConfirmClickListener implements View.OnClickListener{
    public final h3.PaymentPage paymentPage;

    public ConfirmClickListener(h3.PaymentPage paymentPage){
        this.paymentPage = paymentPage;
    }

    @Override
    public final void onClick(View view){
        h3.PaymentPage page = this.paymentPage;
        if (page.isProcessing()) {
            return;
        }
        h3.PaymentPage.getMainInput(this.paymentPage).validate();
        l3.Result.ResultValue r = h3.PaymentPage.getMainInput(this.paymentPage).getResult();
        if (!r.isSuccess()) {
            this.paymentPage.showError(r.text);
        } else if (h3.PaymentPage.getCheck(this.paymentPage) != null && !h3.PaymentPage.getCheck(this.paymentPage).isValid()) {
            this.paymentPage.showError(h3.PaymentPage.getCheck(this.paymentPage).getErrorMessage());
        } else {
            String str = "";
            if (h3.PaymentPage.getExtraInput(this.paymentPage) != null) {
                l3.Result.ResultValue r2 = h3.PaymentPage.getExtraInput(this.paymentPage).getResult();
                if (!r2.isSuccess()) {
                    this.paymentPage.showError(r2.text);
                    return;
                }
                str = r2.text;
            }
            String str2 = r.text;
            if (h3.PayPageView.hasText(str)) {
                // The joined value is "main,extra" only when extra has text.
                str2 = str2 + "," + str;
            }
            this.paymentPage.tracker.track(l5.TrackEvents.SUBMIT);
            h3.PaymentPage.submit(this.paymentPage, str2);
        }
    }
}
