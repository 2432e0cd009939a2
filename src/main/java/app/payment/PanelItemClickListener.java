/*
 * Forwards one row click, with its parent, view, position and id unchanged, to every item click
 * listener the panel has collected. The panel can then carry several listeners behind the single
 * slot of an AdapterView. Each entry is cast to AdapterView.OnItemClickListener during the call,
 * so any other type fails only once a row is clicked.
 */
package app.payment;

import android.view.View;
import android.widget.AdapterView;

import widget2.ListPanel;

/**
 * Hands a click on a row of a list panel to every item click listener added to the panel.
 */
public final class PanelItemClickListener implements AdapterView.OnItemClickListener {
    public final ListPanel panel;

    public PanelItemClickListener(ListPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        for (Object listener : ListPanel.getItemClickListeners(panel)) {
            ((AdapterView.OnItemClickListener) listener).onItemClick(parent, view, position, id);
        }
    }
}
