/*
 * Click handler that resets the PaymentPage's helper, hides the soft keyboard for the page's
 * window, then submits the current account and password.
 */
package app.payment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.login.PaymentPage;

public final class ViewInputClickListener implements View.OnClickListener {
    public final PaymentPage owner;

    public ViewInputClickListener(PaymentPage inputFormView) {
        this.owner = inputFormView;
    }

    @Override
    public final void onClick(View view) {
        // The keyboard service comes from the page's context field directly.
        PaymentPage.getHelper(this.owner).reset();
        ((InputMethodManager) this.owner.context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(this.owner.getWindowToken(), 0);
        // Credentials are read at click time, so edits made up to the click are submitted.
        this.owner.submit(PaymentPage.getCredentials(this.owner).getAccount(), PaymentPage.getCredentials(this.owner).getPassword());
    }
}
