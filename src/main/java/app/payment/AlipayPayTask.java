/*
 * Runs the blocking payV2 call away from the calling thread and delivers the result map through
 * the caller's handler.
 */
package app.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Hands an order string to the Alipay SDK on a worker thread; its result map reaches the handler
 * as message what.
 */
public class AlipayPayTask {
    public boolean pay(final String orderInfo, final Handler handler, final int what, final Activity activity) {
        // pay returns true at once, before the payment finishes. The result map arrives later as
        // Message.obj under the given what, on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                handler.sendMessage(Message.obtain(handler, what, result));
            }
        }).start();
        return true;
    }
}
