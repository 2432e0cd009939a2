/*
 * Text input that passes validation when read-only or when its value is non-empty.
 */
package app.form;

import android.content.Context;

import org.json.JSONObject;

public final class NonEmptyField extends InputHolder {
    public NonEmptyField(Context context, int display_scale, JSONObject rowInfo) {
        super(context, display_scale, rowInfo);
    }

    /**
     * Read-only fields pass without reading the value.
     */
    @Override
    public final boolean isValid() {
        boolean flag;
        if (this.readOnly) {
            flag = true;
        } else if (this.getValue().length() != 0) {
            flag = true;
        } else {
            flag = false;
        }

        return flag;
    }
}
