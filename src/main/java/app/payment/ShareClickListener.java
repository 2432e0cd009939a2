/*
 * On click, asks the page to open the URL in its pay info, passing the open-URL tracking event.
 */
package app.payment;

import android.view.View;

import page.PayPage;
import page.PayPageView;

public final class ShareClickListener implements View.OnClickListener{
    public final PayPage paymentPage;

    public ShareClickListener(PayPage paymentPage){
        this.paymentPage = paymentPage;
    }

    @Override
    public final void onClick(View view){
        // The PayPage is used through its PayPageView type, which supplies openUrl and payInfo.
        PayPageView payPageView = this.paymentPage;
        payPageView.openUrl(Strings.TrackEvents.OPEN_URL, payPageView.payInfo.url);
    }
}
