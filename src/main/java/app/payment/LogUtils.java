/*
 * d and debug both log at debug level. log uses info level, so its lines still pass a filter set
 * above debug.
 */
package app.payment;

import android.util.Log;

/**
 * Debug logging of the card-pay pieces, by tag.
 */
public final class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
