/*
 * A vertical LinearLayout whose own click listener is a PanelClickListener2 built with this panel;
 * handlePanelClick fans one tap out to every listener in clickListeners, in the order they were
 * added, passing the panel as the clicked view.
 */
package widget2;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.payment.PanelClickListener2;

/**
 * The panel that holds a pay page's rows; a tap on the panel goes to every click listener added
 * to it.
 */
public final class MainPanel extends LinearLayout {
    /**
     * Add order is kept and duplicates are not filtered, so a listener added twice runs twice.
     */
    public final ArrayList<View.OnClickListener> clickListeners = new ArrayList<View.OnClickListener>();

    public MainPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setOnClickListener(new PanelClickListener2(this));
    }

    public final void addClickListener(View.OnClickListener listener) {
        clickListeners.add(listener);
    }

    public static void handlePanelClick(MainPanel panel) {
        // The list must not change from inside a listener while this runs, as the ArrayList
        // iterator then throws ConcurrentModificationException.
        for (View.OnClickListener listener : panel.clickListeners) {
            listener.onClick(panel);
        }
    }
}
