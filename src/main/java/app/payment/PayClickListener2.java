/*
 * Submits a pay page on click unless it is already processing. It validates the optional extra
 * input, then the main input, then up to two optional checks, and shows the message of the first
 * failure. On success it joins the main value and any non-empty extra value with a comma, tracks a
 * submit event, and submits either plainly or as an order.
 */
package app.payment;

import android.view.View;

import page.PayPage;
import page.PayPageView;
import result.Result;

public final class PayClickListener2 implements View.OnClickListener{
    public final PayPage payPage;

    public PayClickListener2(PayPage payPage){
        this.payPage = payPage;
    }

    @Override
    public final void onClick(View view){
        PayPage page = this.payPage;
        if (page.isProcessing()) {
            return;
        }
        String extraValue;
        if (PayPage.getExtraInput(this.payPage) != null) {
            PayPage.getExtraInput(this.payPage).validate();
            Result.ResultValue extra = PayPage.getExtraInput(this.payPage).getResult();
            if (!extra.isSuccess()) {
                this.payPage.showError(extra.message);
                return;
            }
            extraValue = extra.message;
        } else {
            extraValue = "";
        }
        PayPage.getMainInput(this.payPage).validate();
        Result.ResultValue r = PayPage.getMainInput(this.payPage).getResult();
        if (!r.isSuccess()) {
            this.payPage.showError(r.message);
        } else if (PayPage.getFirstCheck(this.payPage) != null && !PayPage.getFirstCheck(this.payPage).isValid()) {
            this.payPage.showError(PayPage.getFirstCheck(this.payPage).getErrorMessage());
        } else if (PayPage.getSecondCheck(this.payPage) == null || PayPage.getSecondCheck(this.payPage).isValid()) {
            String str = r.message;
            if (PayPageView.hasText(extraValue)) {
                // Example: main "1234" with extra "56" becomes "1234,56"; an empty extra leaves
                // "1234".
                str = str + "," + extraValue;
            }
            this.payPage.tracker.track(Strings.TrackEvents.SUBMIT);
            String orderToken = this.payPage.payInfo.orderToken;
            // A null or empty order token takes the plain submit path. Any non-empty token sends
            // the data from getOrderData together with the joined value.
            if (orderToken == null || orderToken.length() <= 0) {
                PayPage.submit(this.payPage, str);
                return;
            }
            PayPage pp = this.payPage;
            PayPage.submitOrder(pp, PayPage.getOrderData(pp), str);
        } else {
            this.payPage.showError(PayPage.getSecondCheck(this.payPage).getErrorMessage());
        }
    }
}
