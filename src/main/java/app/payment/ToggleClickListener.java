/*
 * Click handler that switches between two panels. It stops the controller's task if that task is
 * still running, then hides the first panel and shows the second. Both views are cast to
 * DialogPanel, so they must be of that type.
 */
package app.payment;

import android.view.View;

import app.control.Result;
import app.form.DialogPanel;
import app.form.JsonFieldView;

public final class ToggleClickListener implements View.OnClickListener {
    public final   Result  controller;
    public final JsonFieldView first;
    public final JsonFieldView second;

    public ToggleClickListener(Result navigateCtrl, JsonFieldView toCreditCard, JsonFieldView vPayPage) {
        this.controller = navigateCtrl;
        this.first = toCreditCard;
        this.second = vPayPage;
    }

    @Override
    public final void onClick(View v) {
        // The task is cancelled only while running; a missing or finished task leaves just the
        // panel swap.
        if(Result.getTask(controller)!=null && Result.getTask(controller).isRunning()){
            Result.getTask(controller).cancel();
        }
        ((DialogPanel) this.first).setShown(false);
        ((DialogPanel) this.second).setShown(true);
    }
}
