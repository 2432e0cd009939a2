/*
 * Read-only form row that displays a label and its stored value and contributes nothing to
 * submitted data. The four-argument constructor places both side by side in rootLayout at a 3:7
 * width split and colours the value through SpanUtils using the row's "style". The two-argument
 * constructor adds plain grey label and value views straight to this view, each only when its text
 * is non-empty.
 */
package app.form;

import android.content.Context;
import android.text.SpannableString;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import app.payment.DimenConfig;
import app.payment.Dimens;
import app.payment.JsonUtils;
import app.payment.SpanUtils;

public final class LabelValueRow extends JsonFieldView {
    public TextView labelView;
    public TextView valueView;
    public String style;

    public LabelValueRow(Context context, int display_scale, JSONObject value) {
        this(context, display_scale, value, (byte) 0);
    }

    public LabelValueRow(Context context, int display_scale, JSONObject value, byte placeholder) {
        super(context, value);
        if (value != null) {
            this.style = JsonUtils.getString(value, "style");
        }

        RelativeLayout parentLayout = this.rootLayout;
        LinearLayout rowLayout = new LinearLayout(this.ctx);
        parentLayout.addView(rowLayout, new RelativeLayout.LayoutParams(-1, -2));
        // Orientation 0 is horizontal. Both children get width 0, so their weights of 0.3 and 0.7
        // alone divide the row.
        rowLayout.setOrientation(0);
        int verticalPadding = DimenConfig.insetLarge;
        this.labelView = new TextView(this.ctx);
        this.labelView.setTextSize(Dimens.textSize);
        this.labelView.setText(this.getLabel());
        this.labelView.setGravity(3);
        this.labelView.setTextColor(-13421773);
        LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(0, -2, 0.3F);
        llLayoutParams.gravity = 3;
        rowLayout.addView(this.labelView, llLayoutParams);
        this.valueView = new TextView(this.ctx);
        this.valueView.setGravity(16);
        this.valueView.setTextSize(Dimens.textSize);
        SpannableString valueSpannable = SpanUtils.colorize(this.getStoredValue(), this.style);
        this.valueView.setText(valueSpannable);
        this.valueView.setPadding(0, 0, DimenConfig.insetSmall, 0);
        llLayoutParams = new LinearLayout.LayoutParams(0, -2, 0.7F);
        // Gravity 21 combines right with vertical centre, so the value is pushed to the row's
        // right edge.
        llLayoutParams.gravity = 21;
        rowLayout.addView(this.valueView, llLayoutParams);
    }

    public LabelValueRow(Context context, JSONObject value) {
        super(context, value);
        int verticalPadding = DimenConfig.insetLarge;
        String strLabelView = this.getLabel();
        if (strLabelView != null && strLabelView.length() > 0) {
            this.labelView = new TextView(this.ctx);
            this.labelView.setTextSize(Dimens.textSize);
            this.labelView.setText(this.getLabel());
            this.labelView.setTextColor(-7829368);
            this.addView(this.labelView);
        }

        strLabelView = this.getStoredValue();
        if (strLabelView != null && strLabelView.length() > 0) {
            this.valueView = new TextView(this.ctx);
            this.valueView.setTextSize(Dimens.textSize);
            this.valueView.setTextColor(-7829368);
            this.valueView.setText(this.getStoredValue());
            this.addView(this.valueView);
        }

    }

    /**
     * Returning null and reporting valid means this row adds no value and never fails validation.
     */
    @Override
    public final String getValue() {
        return null;
    }

    @Override
    public final boolean isValid() {
        return true;
    }

    /**
     * The two-argument constructor creates valueView only when the stored value is non-empty, so
     * this method and dimValueColor need a row that shows a value.
     */
    public final void setValueTextSize(float px) {
        this.valueView.setTextSize(px);
    }

    @Override
    public final boolean isEditable() {
        return true;
    }

    public final void dimValueColor() {
        this.valueView.setTextColor(-6710887);
    }
}
