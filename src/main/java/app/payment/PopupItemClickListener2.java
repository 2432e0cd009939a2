package app.payment;

import android.view.View;
import android.widget.AdapterView;

import app.form.DialogController;

public final class PopupItemClickListener2 implements AdapterView.OnItemClickListener {
    public final DialogController popup;

    public PopupItemClickListener2(DialogController dialogController) {
        this.popup = dialogController;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DialogController.selectItem(this.popup, position);
        if (DialogController.getPopupWindow(this.popup) != null) {
            DialogController.getPopupWindow(this.popup).dismiss();
        }
    }
}
