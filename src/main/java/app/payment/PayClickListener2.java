package app.payment;

import android.view.View;

/**
 * Submit handler for the pay page. It validates the extra input, the main input and both checks
 * before submitting.
 */
public final class PayClickListener2 implements View.OnClickListener{
    public final h3.PayPage payPage;

    public PayClickListener2(h3.PayPage payPage){
        this.payPage = payPage;
    }

    @Override
    public final void onClick(View view){
        h3.PayPage page = this.payPage;
        // Ignores taps while a request is in progress.
        if (page.isProcessing()) {
            return;
        }
        String extraValue;
        if (h3.PayPage.getExtraInput(this.payPage) != null) {
            h3.PayPage.getExtraInput(this.payPage).validate();
            l3.Result.ResultValue extra = h3.PayPage.getExtraInput(this.payPage).getResult();
            if (!extra.isSuccess()) {
                this.payPage.showError(extra.text);
                return;
            }
            extraValue = extra.text;
        } else {
            extraValue = "";
        }
        h3.PayPage.getMainInput(this.payPage).validate();
        l3.Result.ResultValue r = h3.PayPage.getMainInput(this.payPage).getResult();
        if (!r.isSuccess()) {
            this.payPage.showError(r.text);
        } else if (h3.PayPage.getFirstCheck(this.payPage) != null && !h3.PayPage.getFirstCheck(this.payPage).isValid()) {
            this.payPage.showError(h3.PayPage.getFirstCheck(this.payPage).getErrorMessage());
        } else if (h3.PayPage.getSecondCheck(this.payPage) == null || h3.PayPage.getSecondCheck(this.payPage).isValid()) {
            String str = r.text;
            if (h3.PayPageView.hasText(extraValue)) {
                // A non-empty extra value is appended after a comma, e.g. "1234" with "56" gives
                // "1234,56".
                str = str + "," + extraValue;
            }
            this.payPage.tracker.track(l5.TrackEvents.SUBMIT);
            String orderToken = this.payPage.payInfo.orderToken;
            // With no order token, a plain submit is used. Otherwise the order data is submitted
            // together with the input.
            if (orderToken == null || orderToken.length() <= 0) {
                h3.PayPage.submit(this.payPage, str);
                return;
            }
            h3.PayPage pp = this.payPage;
            h3.PayPage.submitOrder(pp, h3.PayPage.getOrderData(pp), str);
        } else {
            this.payPage.showError(h3.PayPage.getSecondCheck(this.payPage).getErrorMessage());
        }
    }
}
