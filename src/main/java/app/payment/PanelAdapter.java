/*
 * A list adapter that can put a title row before the item rows. getBaseIndex is 1 when the title
 * is non-empty, and every item lookup subtracts it from the position. The title row is disabled,
 * so it can't be tapped, and each row is a plain TextView sized from Dimens.
 */
package app.payment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Rows of a list panel: an optional title row first (then the base index is 1), and one row per
 * item map ("text1", "text2"). The selected row is drawn highlighted.
 */
public final class PanelAdapter extends BaseAdapter {
    public final Context context;
    public final List<Map<String, Object>> items;
    public final String title;
    public final String emptyText;
    public final String footer;
    public final int style;
    /**
     * An adapter position that counts the title row: with a title, the first item is highlighted
     * at 1, not 0.
     */
    public int selectedIndex;

    public PanelAdapter(Context context, List<Map<String, Object>> items, String title, String emptyText,
                        String footer, int selectedIndex, int style) {
        this.context = context;
        this.items = items;
        this.title = title;
        this.emptyText = emptyText;
        this.footer = footer;
        this.selectedIndex = selectedIndex;
        this.style = style;
    }

    public final int getBaseIndex() {
        return TextUtils.isEmpty(title) ? 0 : 1;
    }

    public final void selectIndex(int index) {
        // Same as setSelectedIndex. Both redraw through notifyDataSetChanged, so the highlight
        // moves.
        setSelectedIndex(index);
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // Three items with a title give 4; a null list gives just the title row, or nothing
        // without a title.
        return (items == null ? 0 : items.size()) + getBaseIndex();
    }

    @Override
    public final Object getItem(int position) {
        return position < getBaseIndex() ? title : items.get(position - getBaseIndex());
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final boolean isEnabled(int position) {
        return position >= getBaseIndex();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // All styling is set again on every bind, so a recycled row loses the title's colour or an
        // old highlight.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setTextSize(Dimens.textSize);
        row.setMinHeight(Dimens.rowHeight);
        row.setGravity(16);
        row.setPadding(Dimens.margin, 0, Dimens.margin, 0);
        if (position < getBaseIndex()) {
            row.setText(title);
            row.setTextColor(0xff999999);
        } else {
            Map<String, Object> item = items.get(position - getBaseIndex());
            Object text2 = item.get("text2");
            // text2 is added after a space only when it is neither null nor empty: "Card" and
            // "1234" give "Card 1234". A missing text1 prints as "null".
            row.setText(item.get("text1") + (text2 == null || "".equals(text2) ? "" : " " + text2));
            row.setTextColor(position == selectedIndex ? 0xff1e88e5 : 0xff333333);
        }
        return row;
    }
}
