/*
 * Gives order numbers from the clock through one shared, synchronized instance.
 */
package app.payment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Merchant order numbers from the clock, yyyyMMddHHmmss.
 */
public class OrderNumberGenerator {
    private static final OrderNumberGenerator INSTANCE = new OrderNumberGenerator();

    public static OrderNumberGenerator getInstance() {
        return INSTANCE;
    }

    private long lastSecond;

    /**
     * At most one number per second of stamp: a second call in the same second gets the next
     * second. Numbers therefore stay unique and rising in this process even if the clock steps
     * back, and bursts run ahead of the clock. The stamp uses the default time zone.
     */
    public synchronized String nextOrderNo() {
        long now = System.currentTimeMillis() / 1000L;
        if (now <= lastSecond) {
            now = lastSecond + 1;
        }
        lastSecond = now;
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(now * 1000L));
    }
}
