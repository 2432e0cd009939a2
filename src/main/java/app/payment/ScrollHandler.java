/*
 * Polls an ObservableScrollView until it stops scrolling. Each message reads the current scrollY
 * and compares it with the stored position. If it moved, the handler stores the new value and
 * posts itself again after 5 ms. The listener is told the position on every message.
 */
package app.payment;

import android.os.Handler;
import android.os.Message;

import widget2.ObservableScrollView;

public final class ScrollHandler extends Handler {
    public final ObservableScrollView scrollView;

    public ScrollHandler(ObservableScrollView observableScrollView) {
        this.scrollView = observableScrollView;
    }

    @Override
    public final void handleMessage(Message msg) {
        int newY = this.scrollView.getScrollY();
        // For example, stored 100 and current 140 stores 140 and reposts. If it is still 140 five
        // ms later, nothing is reposted and polling stops.
        if (ObservableScrollView.getScrollPosition(this.scrollView) != newY) {
            ObservableScrollView.setScrollPosition(this.scrollView, newY);
            ObservableScrollView.getHandler(this.scrollView).sendMessageDelayed(ObservableScrollView.getHandler(this.scrollView).obtainMessage(), 5L);
        }
        // The listener is fetched through a reference whose get() can return null, so both levels
        // are checked before the call.
        if (ObservableScrollView.getListenerReference(this.scrollView) != null && ObservableScrollView.getListenerReference(this.scrollView).get() != null) {
            ((ObservableScrollView.OnScrollListener) ObservableScrollView.getListenerReference(this.scrollView).get()).onScrollChanged(newY);
        }
    }
}
