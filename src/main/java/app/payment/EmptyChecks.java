/*
 * Treats a null and an empty JSONArray alike, so callers need only one test.
 */
package app.payment;

import org.json.JSONArray;

public final class EmptyChecks {

    public static boolean isEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }
}
