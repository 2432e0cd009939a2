/*
 * Keeps plugin parameters in one static map shared by every caller and keyed by the stored-copy
 * names, plus a separate static data key.
 */
package plugin;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The plugin's parameters in memory: the config (under the name of its stored copy), the keys (and
 * their digest), and the key that encrypts data for the server. Removing a name drops what is
 * held under it.
 */
public final class ConfigStore {
    public static final String KEYS_NAME = "payeco_plugin_keys.js";
    public static final String KEY_MD5_NAME = "payeco_plugin_key_md5";
    public static final String CONFIG_NAME = "payeco_plugin_config.js";
    /**
     * The getters cast what is held, so storing another type under CONFIG_NAME or KEYS_NAME makes
     * getConfig or getKeys throw ClassCastException; an absent name gives null.
     */
    public static final HashMap<String, Object> values = new HashMap<String, Object>();
    /**
     * Held outside the map, so the remove methods never clear it; only setDataKey replaces it.
     */
    public static byte[] dataKey;

    public static String getKeysPrefKey() {
        return KEYS_NAME;
    }

    public static String getKeyMd5PrefKey() {
        return KEY_MD5_NAME;
    }

    /**
     * Returns the config's name, which is the same key getConfig reads.
     */
    public static String getLbsPrefKey() {
        return CONFIG_NAME;
    }

    public static JSONObject getConfig() {
        return (JSONObject) values.get(CONFIG_NAME);
    }

    public static void setConfig(JSONObject config) {
        values.put(CONFIG_NAME, config);
    }

    public static JSONObject getKeys() {
        return (JSONObject) values.get(KEYS_NAME);
    }

    public static void setKeys(JSONObject keys) {
        values.put(KEYS_NAME, keys);
    }

    public static void setDataKey(byte[] key) {
        dataKey = key;
    }

    public static byte[] getEncryptKey() {
        return dataKey;
    }

    /**
     * The three remove methods act alike: they drop only the in-memory entry.
     */
    public static void deleteKeyFile(String name) {
        values.remove(name);
    }

    public static void removeValue(String name) {
        values.remove(name);
    }

    public static void deleteConfigFile(String name) {
        values.remove(name);
    }
}
