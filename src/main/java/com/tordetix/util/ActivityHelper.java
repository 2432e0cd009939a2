/*
 * Sets an activity's window to have no title, fill the screen and keep the screen on.
 */
package com.tordetix.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/** Window setup of the game's activities: no title, full screen, the screen kept on. */
public class ActivityHelper {

	/** Call before setContentView. */
	public static void init(Activity activity) {
		// Android refuses window features once content has been set, hence the rule on init.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// Passing the flags as the mask too sets these two bits and leaves all other window flags
		// as they were.
		activity.getWindow().setFlags(flags, flags);
	}
}
