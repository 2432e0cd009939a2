/*
 * Forwards one click to every click listener the panel has collected, so several listeners can
 * share the single View.OnClickListener slot of a view. Each listener is cast to
 * View.OnClickListener when the click happens, so any other type in the list fails with
 * ClassCastException at that point.
 */
package app.payment;

import android.view.View;

import widget2.ListPanel;

/**
 * Hands a click on the blank area above a list panel to every click listener added to the panel.
 */
public final class PanelClickListener implements View.OnClickListener {
    public final ListPanel panel;

    public PanelClickListener(ListPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        for (Object listener : ListPanel.getClickListeners(panel)) {
            ((View.OnClickListener) listener).onClick(view);
        }
    }
}
