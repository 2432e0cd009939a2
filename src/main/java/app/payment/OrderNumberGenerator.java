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

    public String nextOrderNo() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
