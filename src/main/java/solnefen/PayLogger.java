/*
 * Sends messages to the Android log under four fixed tags, but only while PayConfig.debugEnabled
 * is true; otherwise every call does nothing.
 */
package solnefen;

import android.util.Log;

public class PayLogger {
    public static PayLogger instance;

    public static PayLogger getInstance() {
        if (instance == null)
            instance = new PayLogger();
        return instance;
    }

    /**
     * ex must not be null, because its message is appended after " / " and it is also passed to
     * the log as the throwable.
     */
    public void error(String msg, Throwable ex) {
        if (PayConfig.debugEnabled) {
            Log.e("DEMOSDK_THROWABLE", msg + " / " + ex.getMessage(),ex);
        }
    }

    public void debug(String str) {
        if (PayConfig.debugEnabled) {
            Log.d("DEMOSDK_DEBUG", str);
        }
    }

    public void info(String msg) {
        if (PayConfig.debugEnabled) {
            Log.i("DEMOSDK_INFO", msg);
        }
    }

    public void warn(String msg) {
        if (PayConfig.debugEnabled) {
            Log.w("DEMOSDK_WARN", msg);
        }
    }
}
