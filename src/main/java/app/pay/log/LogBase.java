/*
 * Prints "tag: msg", so log("pay", "done") writes the line "pay: done".
 */
package app.pay.log;

/**
 * Tagged log line of the HTTP requesters, on standard output (logcat on a device).
 */
public class LogBase {
    public static void log(String tag, String msg) {
        System.out.println(tag + ": " + msg);
    }
}
