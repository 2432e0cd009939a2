/*
 * A grid adapter built from two parallel arrays. names gives the count and the text, and
 * drawableIds gives the top icon at the same index, so drawableIds must be at least as long as
 * names.
 */
package app.payment;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The grid of banks a card payment supports: each bank's name over its icon; the bank at
 * selectedPosition (-1 for none) is marked.
 */
public class BankGridAdapter extends BaseAdapter {
    /**
     * Nothing redraws when this changes: after setting it, the caller must call
     * notifyDataSetChanged for the mark to move.
     */
    public int selectedPosition = -1;
    private final Context context;
    private final String[] names;
    private final int[] drawableIds;

    public BankGridAdapter(Context context, String[] names, int[] drawableIds) {
        this.context = context;
        this.names = names;
        this.drawableIds = drawableIds;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(names[position]);
        view.setCompoundDrawablesWithIntrinsicBounds(0, drawableIds[position], 0, 0);
        // The background is set on every bind, so a recycled cell never keeps the mark of the bank
        // it showed before.
        view.setBackgroundColor(position == selectedPosition ? Color.rgb(0xd7, 0xf0, 0xd7) : Color.TRANSPARENT);
        return view;
    }
}
