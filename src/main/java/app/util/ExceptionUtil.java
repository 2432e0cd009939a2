package app.util;

import android.os.Looper;

/**
 * Tells whether the app can still show UI.
 */
public class ExceptionUtil {
	/** True while the main (UI) thread is running. */
	public static boolean isAlive() {
		return Looper.getMainLooper().getThread().isAlive();
	}
}
