/*
 * Returns the current wall-clock time as a decimal string of milliseconds since the Unix epoch.
 */
package app.payment;

public class TimeUtil {

	public static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}
}
