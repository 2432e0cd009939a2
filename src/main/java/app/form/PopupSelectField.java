/*
 * Selection field whose row shows the chosen option's label and whose value is the matching option
 * value. The constructor reads options as [value, label] pairs into the static values and labels
 * lists, then builds list items, a PanelAdapter and a ListPanel from them and lays out a label,
 * the current choice and an arrow. showPopup displays the list in a full-screen PopupWindow.
 * applyIndex keeps selectedIndex, the adapter's highlight and the shown label in step. Read-only
 * fields show the label for the stored value and are not clickable.
 */
package app.form;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.payment.DensityUtil;
import app.payment.Dimens;
import app.payment.DimenConfig;
import app.payment.ActionClickListener6;
import app.payment.DismissClickListener3;
import app.payment.DrawableCache;
import app.payment.JsonUtils;
import app.payment.PanelAdapter;
import app.payment.SelectionClickListener;
import app.payment.Strings;
import widget2.ListPanel;

public final class PopupSelectField extends JsonFieldView {
    /**
     * Kept in the adapter's numbering; getValue and applyIndex subtract adapter.getBaseIndex() to
     * index the option lists.
     */
    public int selectedIndex = 1;
    public PopupWindow popup;
    public RelativeLayout container;
    public TextView valueView;
    /**
     * values and labels are static and hold the options of the last field constructed with
     * options; each instance keeps its own references in fieldValues and fieldLabels.
     */
    public static List<String> values;
    public static List<String> labels;
    /**
     * These keep this field's options even after a later field replaces the static lists. If this
     * field had no options, they hold whatever the static lists held.
     */
    private List<String> fieldValues;
    private List<String> fieldLabels;
    /**
     * One map per label, with keys text1 (the label), text2 (empty) and editable (false), or null
     * when there are no labels.
     */
    public List<Map<String, Object>> items;
    public PanelAdapter adapter;
    public final View.OnClickListener onClickListener = new DismissClickListener3(this);
    public String placeholder = Strings.TrackEvents.defaultText;
    public ListPanel popupAdapter;
    public final AdapterView.OnItemClickListener onItemClickListener = new SelectionClickListener(this);

    public PopupSelectField(Context context, JSONObject value, JSONArray options) {
        super(context, value);
        // Entries are gathered first so the static lists are replaced only when at least one
        // option exists.
        ArrayList entries = new ArrayList(1);
        int index = 0;

        while(true) {
            if (index >= options.length()) {
                if (entries.size() > 0) {
                    labels = new ArrayList(entries.size());
                    values = new ArrayList(entries.size());

                    for(index = 0; index < entries.size(); ++index) {
                        // Element 0 of each pair is the submitted value and element 1 the shown
                        // label.
                        values.add(JsonUtils.getStringAt((JSONArray) entries.get(index), 0));
                        labels.add(JsonUtils.getStringAt((JSONArray) entries.get(index), 1));
                    }
                }

                this.fieldValues = values;
                this.fieldLabels = labels;
                this.items = buildItemList();
                this.adapter = new PanelAdapter(context, this.items, this.placeholder, "", "", this.selectedIndex, 0);
                this.popupAdapter = new ListPanel(this.ctx, this.adapter);
                this.popupAdapter.addItemClickListener(this.onItemClickListener);
                this.popupAdapter.addClickListener(this.onClickListener);
                RelativeLayout parentLayout = this.rootLayout;
                Drawable inputBackground = DrawableCache.getInstance(this.ctx).getDrawable(2014);
                this.container = new RelativeLayout(this.ctx);
                this.container.setBackgroundDrawable(inputBackground);
                this.container.setOnClickListener(new ActionClickListener6(this));
                // index is reused here as the container height.
                index = DimenConfig.bigPadding;
                RelativeLayout.LayoutParams rllayoutParams = new RelativeLayout.LayoutParams(-1, index);
                rllayoutParams.addRule(15, -1);
                parentLayout.addView(this.container, rllayoutParams);
                ImageView arrowImage = new ImageView(this.ctx);
                // Ids taken from hashCode let the value view's RIGHT_OF and LEFT_OF rules refer to
                // the label and the arrow.
                arrowImage.setId(arrowImage.hashCode());
                arrowImage.setBackgroundDrawable(DrawableCache.getInstance(this.ctx).getDrawable(1002));
                index = DensityUtil.dp(this.ctx, 15.0F);
                rllayoutParams = new RelativeLayout.LayoutParams(index, index);
                // A 15dp arrow aligned to the parent's right (rule 11), centred vertically and
                // 10dp from the edge.
                rllayoutParams.addRule(11, -1);
                rllayoutParams.addRule(15, -1);
                rllayoutParams.rightMargin = DensityUtil.dp(this.ctx, 10.0F);
                this.container.addView(arrowImage, rllayoutParams);
                TextView labelView = new TextView(this.ctx);
                labelView.setId(labelView.hashCode());
                labelView.setTextSize(Dimens.textSize);
                labelView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                labelView.setSingleLine(true);
                labelView.setEms(4);
                labelView.setText(Strings.TrackEvents.labelText);
                rllayoutParams = new RelativeLayout.LayoutParams(-2, -2);
                rllayoutParams.addRule(15, -1);
                rllayoutParams.addRule(9, -1);
                rllayoutParams.leftMargin = DensityUtil.dp(this.ctx, 10.0F);
                this.container.addView(labelView, rllayoutParams);
                this.valueView = new TextView(this.ctx);
                this.valueView.setTextSize(Dimens.textSize);
                this.valueView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                this.valueView.setSingleLine(true);
                this.valueView.setTextColor(-10066330);
                rllayoutParams = new RelativeLayout.LayoutParams(-1, -2);
                rllayoutParams.addRule(15, -1);
                // The value fills the space between the label and the arrow, and long text is
                // ellipsized in the middle.
                rllayoutParams.addRule(1, labelView.getId());
                rllayoutParams.addRule(0, arrowImage.getId());
                this.container.addView(this.valueView, rllayoutParams);
                // Visibility 8 is GONE. Editable rows start on adapter index 1.
                if (this.readOnly) {
                    this.valueView.setText(labelFor(this.getStoredValue()));
                    arrowImage.setVisibility(8);
                    this.container.setClickable(false);
                } else {
                    this.applyIndex(1);
                }

                return;
            }

            JSONArray entry = (JSONArray) JsonUtils.getObjectAt(options, index);
            entries.add(entry);
            ++index;
        }
    }

    /**
     * With a base index of 1, selectedIndex 1 maps to the first value. Read-only fields return the
     * stored value, and a negative position returns an empty string.
     */
    @Override
    public final String getValue() {
        int mIndex = this.selectedIndex - this.adapter.getBaseIndex();
        String result = "";
        if (this.readOnly) {
            result = this.getStoredValue();
        } else if (mIndex >= 0 && mIndex <= this.fieldLabels.size()) {
            result = this.fieldValues.get(mIndex);
        }

        return result;
    }

    @Override
    public final boolean isValid() {
        return true;
    }

    @Override
    public final boolean isEditable() {
        return true;
    }

    /**
     * The raw adapter index is stored and forwarded, and the base index is subtracted only to look
     * up the label. The label is skipped while the view or labels are unset.
     */
    public final void applyIndex(int index) {
        this.selectedIndex = index;
        index -= this.adapter.getBaseIndex();
        this.adapter.selectIndex(this.selectedIndex);
        if (this.valueView != null && this.fieldLabels != null) {
            this.valueView.setText(this.fieldLabels.get(index));
        }

    }

    /**
     * Searches the static lists, not this instance's own. With duplicate values the last match
     * wins, and no match or no lists give an empty string.
     */
    public static String labelFor(String value) {
        String res = "";

        for(int index = 0; values != null && index < values.size(); ++index) {
            if (values.get(index).equals(value)) {
                res = labels.get(index);
            }
        }

        return res;
    }

    public static List<Map<String, Object>> buildItemList() {
        List<Map<String, Object>> itemList = null;
        if (labels != null && labels.size() > 0) {
            itemList = new ArrayList(labels.size());

            for(int index = 0; index < labels.size(); ++index) {
                Map<String, Object> map = new HashMap();
                map.put("text1", labels.get(index));
                map.put("text2", "");
                map.put("editable", Boolean.FALSE);
                itemList.add(map);
            }
        }

        return itemList;
    }

    /**
     * The PopupWindow is built on first use, filling the screen, focusable and over a translucent
     * black background, and reused after that. Gravity 80 shows it at the bottom of the window
     * that holds view.
     */
    public static void showPopup(PopupSelectField object, View view) {
        if (object.popup == null) {
            object.popup = new PopupWindow(object.popupAdapter, -1, -1, true);
            ColorDrawable background = new ColorDrawable(-1342177280);
            object.popup.setBackgroundDrawable(background);
            object.popup.update();
        }

        object.popup.showAtLocation(view, 80, 0, 0);
    }

    public static PopupWindow getPopup(PopupSelectField object) {
        return object.popup;
    }

    /**
     * Runs the full applyIndex update, including the adapter highlight and the shown label.
     */
    public static void setSelectedIndex(PopupSelectField field, int index) {
        field.applyIndex(index);
    }
}
