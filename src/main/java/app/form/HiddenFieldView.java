/*
 * A JSON-defined field that is made GONE when built, always passes validation, counts as editable,
 * and reports getDefaultValue() as its value.
 */
package app.form;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/**
 * Field view that is never shown and always counts as valid
 */
public final class HiddenFieldView extends JsonFieldView {

    public HiddenFieldView(Context context, JSONObject fieldDef) {
        super(context, fieldDef);
        this.setVisibility(View.GONE);
    }

    @Override
    public final String getValue() {
        return getDefaultValue();
    }

    @Override
    public final boolean isValid() {
        return true;
    }

    @Override
    public final boolean isEditable() {
        return true;
    }
}
