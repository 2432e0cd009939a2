/*
 * One listener per row, bound to its owner when it is built. If the row has no select listener, a
 * tap does nothing. The option is read at tap time, so the report carries what the row holds at
 * that moment.
 */
package app.payment;

import android.view.View;

import ui.card.BaseItemView;

/**
 * Reports a press on a row's action button to the row's select listener, with the row's type and
 * its current option.
 */
public final class ActionButtonClickListener implements View.OnClickListener {
    public final BaseItemView owner;

    public ActionButtonClickListener(BaseItemView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        if (owner.selectListener != null) {
            owner.selectListener.onSelect(owner.getId(), false, owner.getRowType(), owner.getOption());
        }
    }
}
