/*
 * Implementations get the raw JSONObject and do any parsing of it themselves.
 */
package app.payment;

import org.json.JSONObject;

/**
 * The result of a pay-later payment, as the mo9 SDK hands it back (key STATUS).
 */
public interface Mo9Callback {
    void onResult(JSONObject result);
}
