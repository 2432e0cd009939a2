/*
 * One Gson instance serves every call. fromJson returns Object, so callers cast the result to the
 * type they passed.
 */
package app.payment;

import com.google.gson.Gson;

/**
 * JSON text of an object and back, through gson.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /** The version argument is the caller's format number; gson reads every version alike. */
    public static Object fromJson(String json, Class<?> type, int version) {
        return GSON.fromJson(json, type);
    }
}
