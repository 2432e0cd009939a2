/*
 * On each global layout pass, queues an empty message on the scroll view's handler with a 5 ms
 * delay, so the handling runs shortly after the layout pass instead of inside it.
 */
package app.payment;

import android.view.ViewTreeObserver;

public final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener{
    public final widget2.ObservableScrollView scrollView;

    public LayoutReadyListener(widget2.ObservableScrollView observableScrollView){
        this.scrollView = observableScrollView;
    }

    @Override
    public final void onGlobalLayout(){
        widget2.ObservableScrollView.getHandler(this.scrollView).sendMessageDelayed(widget2.ObservableScrollView.getHandler(this.scrollView).obtainMessage(), 5L);
    }
}
