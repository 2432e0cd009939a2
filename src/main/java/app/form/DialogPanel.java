package app.form;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.payment.Dimens;
import app.payment.DismissClickListener2;
import app.payment.JsonUtils;
import app.payment.OwnerClickListener;

/**
 * A select row whose "options" ([value, label] pairs) open in a popup; a tap on an option picks
 * it and closes the popup.
 */
public final class DialogPanel extends JsonFieldView {
    public final JSONArray options;
    public final TextView valueView;
    public PopupWindow popup;
    public int selectedIndex = -1;

    public DialogPanel(Context context, JSONObject definition) {
        super(context, definition);
        JSONArray given = JsonUtils.getJSONArray(definition, "options");
        // A missing "options" gives an empty list, so the popup opens with no rows and nothing can
        // be picked.
        this.options = given == null ? new JSONArray() : given;
        this.valueView = new TextView(context);
        this.valueView.setTextSize(Dimens.textSize);
        this.valueView.setHint(getLabel());
        this.valueView.setOnClickListener(new OwnerClickListener(this));
        // -1 is MATCH_PARENT: full width at the shared row height.
        this.rootLayout.addView(this.valueView, new RelativeLayout.LayoutParams(-1, Dimens.rowHeight));
    }

    public static void handleClick(DialogPanel panel, View anchor) {
        // Built on the first tap and reused, so later changes to options never reach the rows.
        if (panel.popup == null) {
            LinearLayout list = new LinearLayout(panel.ctx);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setBackgroundColor(0xffffffff);
            for (int i = 0; i < panel.options.length(); i++) {
                TextView row = new TextView(panel.ctx);
                row.setTextSize(Dimens.textSize);
                row.setText(JsonUtils.getStringAt((JSONArray) JsonUtils.getObjectAt(panel.options, i), 1));
                // The tag carries the option's index into options.
                row.setTag(Integer.valueOf(i));
                row.setOnClickListener(new DismissClickListener2(panel));
                list.addView(row, new LinearLayout.LayoutParams(-1, Dimens.rowHeight));
            }
            // MATCH_PARENT wide, WRAP_CONTENT tall and focusable.
            panel.popup = new PopupWindow(list, -1, -2, true);
            panel.popup.setBackgroundDrawable(new ColorDrawable(0x80000000));
        }
        // 80 is Gravity.BOTTOM, so the list appears along the bottom of the anchor's window.
        panel.popup.showAtLocation(anchor, 80, 0, 0);
    }

    /**
     * Picks the option at index; source tells who picked it (0 for a tap in the list).
     */
    public static void selectItem(DialogPanel panel, int index, int source) {
        panel.selectedIndex = index;
        // Shows element 1 of the picked pair, the label; getValue reads element 0.
        panel.valueView.setText(JsonUtils.getStringAt((JSONArray) JsonUtils.getObjectAt(panel.options, index), 1));
    }

    public static PopupWindow getPopup(DialogPanel panel) {
        return panel.popup;
    }

    public final void setShown(boolean shown) {
        setVisibility(shown ? VISIBLE : GONE);
    }

    @Override
    public final String getValue() {
        if (this.readOnly) {
            return getStoredValue();
        }
        // selectedIndex stays -1 until an option is picked, which is why isValid() is false in
        // that state.
        return JsonUtils.getStringAt((JSONArray) JsonUtils.getObjectAt(options, selectedIndex), 0);
    }

    @Override
    public final boolean isValid() {
        return this.readOnly || this.selectedIndex >= 0;
    }

    @Override
    public final boolean isEditable() {
        return !this.readOnly;
    }
}
