/*
 * Lazily created singleton over the "mmypay" private preferences file. getInstance must run before
 * any getter or putter, because those use the static prefs and editor that it sets up. Every put
 * commits synchronously through the one shared editor.
 */
package app.payment;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    public static PreferenceStore instance;
    public static SharedPreferences.Editor editor;
    public static SharedPreferences prefs;

    public PreferenceStore() {
    }

    public static void init(Context context, String preferenceName) {
        prefs = context.getSharedPreferences(preferenceName, 0);
        editor = prefs.edit();
    }

    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                instance = new PreferenceStore();
                init(context, "mmypay");
            }
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        // commit writes to disk before returning; its boolean result is ignored.
        editor.putString(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).commit();
    }
}
