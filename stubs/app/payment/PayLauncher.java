package app.payment;

import android.app.Activity;

/**
 * Stand-in for the UnionPay UPPay plugin's launcher (startPayByJAR), which can't be had: it opens
 * the plugin's pay screen with the trade number, for a result with request code 0; no payment is made.
 */
public class PayLauncher {
    public static void startPay(Activity activity, Class<?> payActivity, String spId, String sysProvider,
                                String tradeNumber, String mode) {
        activity.startActivityForResult(new android.content.Intent(activity, payActivity).putExtra("tn", tradeNumber)
                .putExtra("mode", mode), 0);
    }
}
