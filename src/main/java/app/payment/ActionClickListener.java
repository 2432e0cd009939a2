/*
 * Relays a click to the page view's handleClick and, when built with the flag set, then hides that
 * view.
 */
package app.payment;

import android.view.View;

import page.PayPageView;

public final class ActionClickListener
    implements android.view.View.OnClickListener
{

    public final boolean hideOnClick;
    public final PayPageView presenter;

    public ActionClickListener(PayPageView presenter, boolean flag)
    {
        this.presenter = presenter;
        hideOnClick = flag;
    }

    public final void onClick(View view)
    {
        presenter.handleClick();
        // Hiding always comes after handleClick; with the flag false the view is left as it is.
        if(hideOnClick)
        {
            presenter.hide();
            return;
        } else
        {
            return;
        }
    }
}
