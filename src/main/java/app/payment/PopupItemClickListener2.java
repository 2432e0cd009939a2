/*
 * Item-click handler for a PopupSelectField's list. It records the clicked position as the
 * selected index, then closes the popup if there is one.
 */
package app.payment;

import android.view.View;
import android.widget.AdapterView;

import app.form.PopupSelectField;

public final class PopupItemClickListener2 implements AdapterView.OnItemClickListener {
    public final PopupSelectField popup;

    public PopupItemClickListener2(PopupSelectField dialogController) {
        this.popup = dialogController;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The index is set before dismissing, so the selection is in place when the popup closes.
        PopupSelectField.setSelectedIndex(this.popup, position);
        // The popup may be null, and then only the index changes.
        if (PopupSelectField.getPopup(this.popup) != null) {
            PopupSelectField.getPopup(this.popup).dismiss();
        }
    }
}
