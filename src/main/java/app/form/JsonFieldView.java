/*
 * Base for field views built from a JSON definition; it can write the field out as one JSON
 * key/value pair.
 */
package app.form;

import android.content.Context;

import org.json.JSONObject;

import app.payment.BaseFieldView;

public abstract class JsonFieldView extends BaseFieldView implements BaseFieldView.InputField {

    public JsonFieldView(Context context, JSONObject definition) {
        super(context, definition);
    }

    /**
     * format the field as a json key/value pair<br/>
     *
     */
    public String toJsonPair() {
        StringBuffer buffer = new StringBuffer();
        // Gives an empty string if the key or value is null; otherwise key amount with value 10
        // gives "amount":"10", with both sides quoted and escaped.
        if (getKey() != null && getValue() != null) {
            buffer.append(JSONObject.quote(getKey())).append(":").append(JSONObject.quote(getValue()));
        }
        return buffer.toString();
    }
}
