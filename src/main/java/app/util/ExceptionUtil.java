/*
 * Static helpers that keep no state. error builds a single log line from the code, the message and
 * an optional trace.
 */
package app.util;

import android.os.Looper;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Tells whether the app can still show UI, and reports errors with their stack traces.
 */
public class ExceptionUtil {
	/** True while the main (UI) thread is running. */
	public static boolean isAlive() {
		// Checks the main thread object; it does not tell whether the caller is running on that
		// thread.
		return Looper.getMainLooper().getThread().isAlive();
	}

	public static String getStackTrace(Throwable e) {
		StringWriter out = new StringWriter();
		e.printStackTrace(new PrintWriter(out));
		return out.toString();
	}

	/** Logs an error under its code, with the stack trace of its cause if there is one. */
	public static void error(String code, String message, Exception e) {
		// With a null exception only "code: message" is logged, for example "E1: boom".
		Log.e("ExceptionUtil", code + ": " + message + (e == null ? "" : "\n" + getStackTrace(e)));
	}
}
