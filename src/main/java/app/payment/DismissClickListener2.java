/*
 * Click handler that reads the clicked view's Integer tag as an item index and passes it to
 * DialogPanel.selectItem with 0. It then dismisses the panel's popup when one exists.
 */
package app.payment;

import android.view.View;

import app.form.DialogPanel;

public final class DismissClickListener2 implements View.OnClickListener {
    public final DialogPanel owner;

    public DismissClickListener2(DialogPanel panel) {
        this.owner = panel;
    }

    @Override
    public final void onClick(View view) {
        int intValue = ((Integer) view.getTag()).intValue();
        DialogPanel.selectItem(this.owner, intValue, 0);
        if (DialogPanel.getPopup(this.owner) != null) {
            DialogPanel.getPopup(this.owner).dismiss();
        }
    }
}
