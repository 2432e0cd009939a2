package app.payment;

import android.view.View;

import page.ActionPanel;

/**
 * Sends every click to the owner's static handler and ignores the clicked view.
 */
public final class ActionClickListener3 implements View.OnClickListener {
    public final ActionPanel owner;

    public ActionClickListener3(ActionPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        ActionPanel.handleClick(this.owner);
    }
}
