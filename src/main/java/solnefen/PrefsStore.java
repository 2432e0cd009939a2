/*
 * Wraps one SharedPreferences file behind a lazily created singleton. The preferences and editor
 * are static, so every caller reads and writes the same file, and each put is committed at once.
 */
package solnefen;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;

    /**
     * The first call creates the instance and opens "payment_perference" in private mode 0. Later
     * calls return the same instance and do not use the context.
     */
    public static PrefsStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                instance = new PrefsStore();
                init(context, "payment_perference");
            }
        }
        return instance;
    }

    public static PrefsStore instance;

    /**
     * Replaces the shared prefs and editor for all callers, so calling it with another name
     * switches every instance to that file.
     */
    public static void init(Context context, String prefname) {
        prefs = context.getSharedPreferences(prefname, 0);
        editor = prefs.edit();
    }

    public boolean getBoolean(String key, boolean defaultvalue) {
        return prefs.getBoolean(key, defaultvalue);
    }

    public int getInt(String key, int defaultvalue) {
        return prefs.getInt(key, defaultvalue);
    }

    public String getString(String key, String default_value) {
        return prefs.getString(key, default_value);
    }

    public void putBoolean(String key, boolean value) {
        // commit writes synchronously on the calling thread, and its success flag is dropped.
        editor.putBoolean(key, value).commit();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value).commit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value).commit();
    }
}
