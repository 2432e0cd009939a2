/*
 * One-shot pre-draw listener. Once the page's content view has been laid out, it stores that
 * view's measured height and top offset in the PayPageView.
 */
package app.payment;

import android.view.ViewTreeObserver;

import page.PayPageView;

public final class MeasureOnPreDrawListener
        implements ViewTreeObserver.OnPreDrawListener
{
    public final PayPageView owner;

    public MeasureOnPreDrawListener(PayPageView parentPage)
    {
        owner = parentPage;
    }

    public final boolean onPreDraw()
    {
        // Removing itself first means the values are recorded only once; returning true lets the
        // current frame draw.
        PayPageView.getContentView(owner).getViewTreeObserver().removeOnPreDrawListener(this);
        PayPageView.setContentHeight(owner, PayPageView.getContentView(owner).getMeasuredHeight());
        PayPageView.setContentTop(owner, PayPageView.getContentView(owner).getTop());
        return true;
    }
}
