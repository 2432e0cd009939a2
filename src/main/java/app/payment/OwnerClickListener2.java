package app.payment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.account.ActionHandler;

public final class OwnerClickListener2 implements View.OnClickListener {
    public final ActionHandler owner;

    public OwnerClickListener2(ActionHandler actionHandler) {
        this.owner = actionHandler;
    }

    @Override
    public final void onClick(View view) {
        ActionHandler.getHelper(this.owner).reset();
        ((InputMethodManager) ActionHandler.getContext(this.owner).getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(this.owner.getWindowToken(), 0);
        ActionHandler.submit(this.owner, ActionHandler.getCredentials(this.owner).getAccount(), ActionHandler.getCredentials(this.owner).getPassword());
    }
}
