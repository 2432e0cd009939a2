/*
 * Reads and writes single values in the app's private "doudou" SharedPreferences file, picking the
 * typed getter or setter from the runtime type of the value. Writes are saved through
 * EditorCompat. It calls Editor.apply by reflection when that method exists. If there is no such
 * method, or the call throws, it falls back to commit.
 */
package app.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Preferences {

	public static Object getPreference(Context context, String key, Object defaultValue) {
		SharedPreferences pref = context.getSharedPreferences("doudou", Context.MODE_PRIVATE);
		Object returnValue = null;
		// The default value picks the type: String, Integer, Boolean, Float or Long; any other
		// default, including null, returns null without reading.
		if (defaultValue instanceof String) {
			returnValue = pref.getString(key, (String) defaultValue);
		} else if (defaultValue instanceof Integer) {
			returnValue = pref.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			returnValue = pref.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Float) {
			returnValue = pref.getFloat(key, (Float) defaultValue);
		} else if (defaultValue instanceof Long) {
			returnValue = pref.getLong(key, (Long) defaultValue);
		}
		return returnValue;
	}

	public static void putPreference(Context context, String key, Object value) {
		SharedPreferences pref = context.getSharedPreferences("doudou", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		if (value instanceof String) {
			String str = (String) value;
			editor.putString(key, str);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Any other type is stored as its toString text, so reading it back needs a String
			// default.
			editor.putString(key, value.toString());
		}
		EditorCompat.apply(editor);
	}

	// Uses Editor.apply() when available, otherwise falls back to commit()
	public static class EditorCompat {
		/**
		 * Looked up once when the class loads; null when Editor has no apply method.
		 */
		public static final Method applyMethod = findApplyMethod();

		public static Method findApplyMethod() {
			try {
				Class<Editor> cls = Editor.class;
				return cls.getMethod("apply");
			} catch (NoSuchMethodException e) {
				return null;
			}
		}

		public static void apply(Editor editor) {
			try {
				if (applyMethod != null) {
					applyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
			editor.commit();
		}
	}

}
