package app.payment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.login.InputFormView;

public final class ViewInputClickListener implements View.OnClickListener {
    public final InputFormView owner;

    public ViewInputClickListener(InputFormView inputFormView) {
        this.owner = inputFormView;
    }

    @Override
    public final void onClick(View view) {
        InputFormView.getHelper(this.owner).reset();
        ((InputMethodManager) this.owner.context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(this.owner.getWindowToken(), 0);
        this.owner.submit(InputFormView.getCredentials(this.owner).getAccount(), InputFormView.getCredentials(this.owner).getPassword());
    }
}
