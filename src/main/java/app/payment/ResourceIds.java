/*
 * Looks up resource ids by name in the app's own package for colors, ids, layouts, strings and
 * styles, using Resources.getIdentifier.
 */
package app.payment;

import android.content.Context;

public class ResourceIds {
	public static int getColorResId(final Context context, final String str_Color) {
		// getIdentifier returns 0 when no resource of that name and type exists, so callers should
		// check for 0 before use.
		return context.getResources().getIdentifier(str_Color, "color", context.getPackageName());
	}

	public static int getIdResId(final Context context, final String str_Id) {
		return context.getResources().getIdentifier(str_Id, "id", context.getPackageName());
	}

	public static int getLayoutResId(final Context context, final String str_Layout) {
		return context.getResources().getIdentifier(str_Layout, "layout", context.getPackageName());
	}

	public static int getStringResId(final Context context, final String str_String) {
		return context.getResources().getIdentifier(str_String, "string", context.getPackageName());
	}

	public static int getStyleResId(final Context context, final String str_Style) {
		return context.getResources().getIdentifier(str_Style, "style", context.getPackageName());
	}
}
