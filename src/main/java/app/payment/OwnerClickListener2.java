/*
 * Click handler for a PaymentPage. It resets the page's helper, hides the soft keyboard for the
 * page's window, then submits the page's current account and password.
 */
package app.payment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.login.PaymentPage;

public final class OwnerClickListener2 implements View.OnClickListener {
    public final PaymentPage owner;

    public OwnerClickListener2(PaymentPage actionHandler) {
        this.owner = actionHandler;
    }

    @Override
    public final void onClick(View view) {
        // Reset comes first, so the submit starts from a reset helper.
        PaymentPage.getHelper(this.owner).reset();
        ((InputMethodManager) PaymentPage.getContext(this.owner).getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(this.owner.getWindowToken(), 0);
        // Credentials are read at click time, so the values entered up to the click are sent,
        // through the static submit with the owner passed in.
        PaymentPage.submit(this.owner, PaymentPage.getCredentials(this.owner).getAccount(), PaymentPage.getCredentials(this.owner).getPassword());
    }
}
