/*
 * Click listener that hides the page's input and then resets the page it was built for.
 */
package app.payment;

import android.view.View;

import page.PayPage;

public final class ResetClickListener implements View.OnClickListener {
    public final PayPage owner;

    public ResetClickListener(PayPage owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.dismissInput();
        PayPage.reset(this.owner);
    }
}
