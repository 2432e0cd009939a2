package app.payment;

import android.view.View;

/**
 * Opens the page's payInfo url and tracks an OPEN_URL event.
 */
public final class ShareClickListener implements View.OnClickListener{
    public final h3.PaymentPage paymentPage;

    public ShareClickListener(h3.PaymentPage paymentPage){
        this.paymentPage = paymentPage;
    }

    @Override
    public final void onClick(View view){
        h3.PayPageView page = this.paymentPage;
        page.openUrl(l5.TrackEvents.OPEN_URL, page.payInfo.url);
    }
}
