/*
 * Callback interface that receives a result as a JSONObject.
 */
package app.payment;

import org.json.JSONObject;

public interface JsonCallback {
    void onResult(JSONObject jo);
}
