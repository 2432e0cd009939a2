/*
 * Phone number input limited to 11 characters, with an optional text button inside the input.
 * Validation uses the row's validationPattern when one is set and otherwise accepts exactly 11
 * characters starting with "1". The button text and its action string come from "button_label" and
 * "button_action". Static getters expose that action and the registered ButtonListener.
 */
package app.form;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import app.payment.DimenConfig;
import app.payment.Dimens;
import app.payment.JsonUtils;
import app.payment.ActionClickListener2;

public final class PhoneField extends InputHolder {
    public PhoneField.ButtonListener listener = null;
    public String buttonLabel = null;
    public String buttonAction = null;

    public PhoneField(Context context, int display_scale, JSONObject rowInfo) {
        this(context, display_scale, rowInfo, (byte) 0);
    }

    public PhoneField(Context context, int display_scale, JSONObject rowInfo, byte nothing) {
        super(context, display_scale, rowInfo);
        this.buttonLabel = JsonUtils.getString(rowInfo, "button_label");
        this.buttonAction = JsonUtils.getString(rowInfo, "button_action");
        // This cap also bounds what a configured pattern can ever accept.
        this.input.addFilter(new InputFilter.LengthFilter(11));
        this.input.setInputType(2);
        // When button_label is present, the button is placed inside the input, and clicks go to
        // ActionClickListener2.
        if (this.buttonLabel != null && this.buttonLabel.length() > 0) {
            int margin = DimenConfig.marginSmall;
            // Rules 9 and 15 pin the input to the parent's left edge and centre it vertically.
            RelativeLayout.LayoutParams inputLayoutParams = new RelativeLayout.LayoutParams(-1, Dimens.buttonHeight);
            inputLayoutParams.addRule(9, -1);
            inputLayoutParams.addRule(15, -1);
            this.input.setLayoutParams(inputLayoutParams);
            TextView button = new TextView(this.getContext());
            button.setGravity(17);
            button.setText(this.buttonLabel);
            button.setTextColor(-7829368);
            button.setTextSize(Dimens.textSize);
            button.setOnClickListener(new ActionClickListener2(this));
            // The button wraps its text width and fills the input's height.
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(-2, -1);
            this.input.addView(button, buttonLayoutParams);
        }

    }

    public final void setListener(PhoneField.ButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public final String getValue() {
        return this.input.getText();
    }

    /**
     * A configured pattern must match the whole value. Otherwise "1" followed by ten digits
     * passes, while "123" or an 11-character value starting with "2" fails.
     */
    @Override
    public final boolean isValid() {
        boolean valid;
        if (this.readOnly) {
            valid = true;
        } else if (this.validationPattern != null && !TextUtils.isEmpty(this.validationPattern)) {
            valid = this.getValue().matches(this.validationPattern);
        } else if (11 == this.getValue().length() && this.getValue().startsWith("1")) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * listener stays null until setListener is called.
     */
    public static String getButtonAction(PhoneField field) {
        return field.buttonAction;
    }

    public static PhoneField.ButtonListener getListener(PhoneField field) {
        return field.listener;
    }

    public interface ButtonListener {
        void onAction(String text);
    }
}
