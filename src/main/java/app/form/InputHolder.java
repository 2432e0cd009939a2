package app.form;

import android.content.Context;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import app.payment.Dimens;
import app.payment.JsonUtils;

/**
 * A form row with a text input: the label, the "placeholder" hint and the stored value come from
 * the row description, and "regexp", when given, is the pattern the value must match.
 */
public abstract class InputHolder extends JsonFieldView {
    public ClearableEditView input;
    public String validationPattern;

    public InputHolder(Context context, int display_scale, JSONObject rowInfo) {
        this(context, display_scale, rowInfo, (byte) 0);
    }

    public InputHolder(Context context, int display_scale, JSONObject rowInfo, byte placeholder) {
        super(context, rowInfo);
        this.validationPattern = JsonUtils.getString(rowInfo, "regexp");
        this.input = new ClearableEditView(context);
        this.input.showLabel(getLabel());
        this.input.setHint(JsonUtils.getString(rowInfo, "placeholder"));
        // Filled before the read-only check, so a locked row still shows its stored value.
        this.input.setText(getStoredValue());
        if (this.readOnly) {
            this.input.disableEditing();
        }
        this.rootLayout.addView(this.input, new RelativeLayout.LayoutParams(-1, Dimens.rowHeight));
    }

    @Override
    public String getValue() {
        // Not final, so a subclass may change how the typed text is read; isEditable stays tied to
        // the read-only flag.
        return this.input.getText();
    }

    @Override
    public final boolean isEditable() {
        return !this.readOnly;
    }
}
