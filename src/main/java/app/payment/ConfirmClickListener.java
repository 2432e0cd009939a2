/*
 * Confirms a payment form on click, doing nothing while the page is still processing. It checks
 * the main input, then an optional check, then an optional extra input, in that order, and shows
 * the first error message and stops. When all pass it tracks a submit event and submits the main
 * value joined with any non-empty extra value.
 */
package app.payment;

import android.view.View;

import page.PayPage;
import page.PayPageView;
import result.Result;

public final class ConfirmClickListener implements View.OnClickListener{
    public final PayPage paymentPage;

    public ConfirmClickListener(PayPage paymentPage){
        this.paymentPage = paymentPage;
    }

    @Override
    public final void onClick(View view){
        PayPage page = this.paymentPage;
        if (page.isProcessing()) {
            return;
        }
        // validate runs before getResult so the result reflects the current input.
        PayPage.getMainInput(this.paymentPage).validate();
        Result.ResultValue r = PayPage.getMainInput(this.paymentPage).getResult();
        if (!r.isSuccess()) {
            this.paymentPage.showError(r.message);
        } else if (PayPage.getCheck(this.paymentPage) != null && !PayPage.getCheck(this.paymentPage).isValid()) {
            this.paymentPage.showError(PayPage.getCheck(this.paymentPage).getErrorMessage());
        } else {
            String str = "";
            if (PayPage.getExtraInput(this.paymentPage) != null) {
                Result.ResultValue r2 = PayPage.getExtraInput(this.paymentPage).getResult();
                if (!r2.isSuccess()) {
                    this.paymentPage.showError(r2.message);
                    return;
                }
                str = r2.message;
            }
            String str2 = r.message;
            // Example: main "1234" with extra "56" submits "1234,56"; an empty extra submits
            // "1234" alone.
            if (PayPageView.hasText(str)) {
                str2 = str2 + "," + str;
            }
            this.paymentPage.tracker.track(Strings.TrackEvents.SUBMIT);
            PayPage.submit(this.paymentPage, str2);
        }
    }
}
