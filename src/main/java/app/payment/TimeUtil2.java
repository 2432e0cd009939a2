/*
 * Returns the current time as milliseconds since the Unix epoch, written as a decimal string.
 */
package app.payment;

/**
 * 时间工具类。
 */
public class TimeUtil2 {
    /**
     * @return 当前时间的毫秒时间戳字符串
     */
    public   static String currentTimestamp(){
        long timestamp = System.currentTimeMillis();
        String  date = String.valueOf(timestamp);
        return date;
    }
}
