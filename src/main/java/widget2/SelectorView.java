/*
 * Holds a vertical list of choice objects, a selected index and click listeners, with one "other"
 * TextView made in the constructor that is both the first child view and the initial anchor. The
 * static accessors take the view as argument and read or write its fields directly, with no
 * checks. items and listeners are handed out as the live lists, so callers fill them in place. A
 * click on the other row goes to a SelectionClickListener2 built with this view.
 */
package widget2;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.payment.SelectionClickListener2;

/**
 * A list of choices (each one may be a PanelAdapter with its own selection) ending in an "other"
 * entry: picking "other" clears the current choice's selection, moves the selection to the end
 * (index == item count) and tells the listeners.
 */
public final class SelectorView extends LinearLayout {
    public final ArrayList<Object> items = new ArrayList<Object>();
    public final ArrayList<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
    /**
     * Never checked against items; the class comment gives the value equal to the item count as
     * the "other" entry. It starts at 0.
     */
    public int selectedIndex;
    /**
     * Starts as the other row; setAnchor can replace it with any view.
     */
    public View anchor;

    public SelectorView(Context context, String otherLabel) {
        super(context);
        setOrientation(VERTICAL);
        TextView other = new TextView(context);
        other.setText(otherLabel);
        other.setOnClickListener(new SelectionClickListener2(this));
        addView(other);
        this.anchor = other;
    }

    public static int getSelectedIndex(SelectorView view) {
        return view.selectedIndex;
    }

    public static void setSelectedIndex(SelectorView view, int index) {
        view.selectedIndex = index;
    }

    public static int getItemCount(SelectorView view) {
        return view.items.size();
    }

    /**
     * Returns the live list, not a copy, so changes show at once in getItemCount.
     */
    public static ArrayList<Object> getItems(SelectorView view) {
        return view.items;
    }

    public static View getAnchor(SelectorView view) {
        return view.anchor;
    }

    public static void setAnchor(SelectorView view, View anchor) {
        view.anchor = anchor;
    }

    public static ArrayList<View.OnClickListener> getListeners(SelectorView view) {
        return view.listeners;
    }
}
