/*
 * Click listener that forwards every click on its view to PayPage.handleClick, passing the page it
 * was built for.
 */
package app.payment;

import android.view.View;

import page.PayPage;

public final class ActionClickListener3 implements View.OnClickListener {
    public final PayPage owner;

    public ActionClickListener3(PayPage owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        PayPage.handleClick(this.owner);
    }
}
