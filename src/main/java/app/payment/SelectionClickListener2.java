/*
 * Click listener that moves a selector's selection to the index equal to its item count, then
 * forwards the click to all of the selector's listeners.
 */
package app.payment;

import android.view.View;

import java.util.ArrayList;

import widget2.SelectorView;

public final class SelectionClickListener2 implements View.OnClickListener {
    public final SelectorView host;

    public SelectionClickListener2(SelectorView host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        // An index equal to the item count marks this trailing choice. Example: with 3 items and
        // index 1, a PanelAdapter at index 1 is cleared to -1 and the index becomes 3.
        if (SelectorView.getSelectedIndex(this.host) != SelectorView.getItemCount(this.host)) {
            Object current = SelectorView.getItems(this.host).get(SelectorView.getSelectedIndex(this.host));
            if (current instanceof PanelAdapter) {
                ((PanelAdapter) current).setSelectedIndex(-1);
            }
        }

        SelectorView.setAnchor(this.host, SelectorView.getAnchor(this.host));
        SelectorView.setSelectedIndex(this.host, SelectorView.getItemCount(this.host));

        for (View.OnClickListener listener : SelectorView.getListeners(this.host)) {
            listener.onClick(view);
        }
    }
}
