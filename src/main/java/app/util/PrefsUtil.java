/*
 * Names resolve to resource ids through ResourceIds, except drawables, which getIdentifier looks
 * up directly.
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.payment.ResourceIds;

/**
 * Looks up the app's own resources by name, for code that doesn't compile against R, and keeps
 * strings in named preferences.
 */
public class PrefsUtil {
	public static int getStyle(Context context, String name) {
		return ResourceIds.getStyleResId(context, name);
	}

	public static int getId(Context context, String name) {
		return ResourceIds.getIdResId(context, name);
	}

	public static int getDrawable(Context context, String name) {
		// Returns 0 when no drawable has that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static String getString(Context context, String name) {
		return context.getString(ResourceIds.getStringResId(context, name));
	}

	public static View inflateLayout(Context context, String name) {
		// Inflated with no parent, so the root's layout attributes take effect only once the
		// caller adds the view to a container.
		return LayoutInflater.from(context).inflate(ResourceIds.getLayoutResId(context, name), null);
	}

	public static String getString(Context context, String prefsName, String key, String defaultValue) {
		// MODE_PRIVATE keeps the preferences file readable only by this app. defaultValue is
		// returned when the key is absent.
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void putString(Context context, String prefsName, String key, String value) {
		// commit() writes synchronously on the calling thread, so the value is stored by the time
		// this returns.
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
