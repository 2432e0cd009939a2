/*
 * Base of the form rows described in JSON. It keeps the definition object and reads each attribute
 * from it on every call, so later changes to that object show through the getters. Subclasses put
 * their widgets into rootLayout, the first child, which matches the parent's width and wraps its
 * height.
 */
package app.payment;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.json.JSONObject;

/**
 * Base of the form rows that are built from a JSON row description: "label", "name" (the key the
 * value is sent under), "value" (the stored value), "default_value" and "readonly".
 */
public abstract class BaseFieldView extends LinearLayout {
    public Context ctx;
    public JSONObject definition;
    public RelativeLayout rootLayout;
    public boolean readOnly;

    public BaseFieldView(Context context, JSONObject definition) {
        super(context);
        this.ctx = context;
        this.definition = definition;
        // Only the text "true", in any letter case, makes the row read-only; a missing or any
        // other value leaves it editable.
        this.readOnly = "true".equalsIgnoreCase(JsonUtils.getString(definition, "readonly"));
        setOrientation(VERTICAL);
        this.rootLayout = new RelativeLayout(context);
        addView(this.rootLayout, new LinearLayout.LayoutParams(-1, -2));
    }

    public final String getLabel() {
        return JsonUtils.getString(definition, "label");
    }

    public final String getKey() {
        return JsonUtils.getString(definition, "name");
    }

    public final String getStoredValue() {
        return JsonUtils.getString(definition, "value");
    }

    public final String getDefaultValue() {
        return JsonUtils.getString(definition, "default_value");
    }

    /**
     * What a form asks of each of its rows.
     */
    public interface InputField {
        String getValue();

        boolean isValid();

        boolean isEditable();
    }
}
