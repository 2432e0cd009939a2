/*
 * Null-tolerant lookups on org.json objects and arrays. A missing key, an out-of-range index, a
 * null container or a type mismatch gives an empty string or null instead of a thrown
 * JSONException. Object lookups log failures through LogUtils; array lookups print the stack
 * trace.
 */
package app.payment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    public static String getStringAt(JSONArray array, int index) {
        String fallback = "";
        // The bounds are checked before any lookup; for example, index 3 on a three-element array
        // returns the empty string.
        if (array == null || index < 0 || index >= array.length()) {
            return fallback;
        }
        try {
            return array.getString(index);
        } catch (JSONException e) {
            e.printStackTrace();
            return fallback;
        }
    }

    public static String getString(JSONObject object, String key) {
        String fallback = "";
        if (!hasKey(object, key)) {
            return fallback;
        }
        try {
            return object.getString(key);
        } catch (JSONException e) {
            LogUtils.d("uppay", JsonUtils.class.toString() + " get " + key + " failed!!");
            return fallback;
        }
    }

    public static Object getObjectAt(JSONArray array, int index) {
        if (array == null || index >= array.length() || index < 0) {
            return null;
        }
        try {
            return array.get(index);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject getJSONObject(JSONObject object, String key) {
        if (!hasKey(object, key)) {
            return null;
        }
        try {
            return object.getJSONObject(key);
        } catch (JSONException e) {
            LogUtils.d("uppay", JsonUtils.class.toString() + " get " + key + " failed!!");
            return null;
        }
    }

    public static JSONArray getJSONArray(JSONObject object, String key) {
        if (!hasKey(object, key)) {
            return null;
        }
        try {
            return object.getJSONArray(key);
        } catch (JSONException e) {
            LogUtils.d("uppay", JsonUtils.class.toString() + " get " + key + " failed!!");
            return null;
        }
    }

    public static List<JSONArray> getJSONArrayList(JSONObject object, String key) {
        ArrayList<JSONArray> arrayList = new ArrayList<>(1);
        JSONArray array = getJSONArray(object, key);
        // A missing key, or a value that is not an array, yields an empty list, never null.
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each element must itself be an array; any other element makes the cast throw
            // ClassCastException, which is not caught here.
            arrayList.add((JSONArray) getObjectAt(array, i));
        }
        return arrayList;
    }

    /**
     * A null object counts as having no keys, which is what lets every getter accept null.
     */
    public static boolean hasKey(JSONObject object, String key) {
        return object != null && object.has(key);
    }
}
