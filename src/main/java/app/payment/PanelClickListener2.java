/*
 * Click listener that forwards each click to MainPanel.handlePanelClick for the panel it was built
 * for.
 */
package app.payment;

import android.view.View;

import widget2.MainPanel;

public final class PanelClickListener2 implements View.OnClickListener {
    public final MainPanel panel;

    public PanelClickListener2(MainPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        MainPanel.handlePanelClick(this.panel);
    }
}
