/*
 * Adds one screen-size helper to the inherited DisplayUtils.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;

import solnefen.DisplayUtils;

/**
 * Screen measures for the payeco dialogs; dpToPx comes from DisplayUtils.
 */
public class DisplayUtil extends DisplayUtils {
	/** Width and height of the screen in pixels. */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Index 0 is the width and index 1 the height, both in the current orientation; for
		// example, {1080, 1920} on a portrait 1080×1920 display.
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
}
