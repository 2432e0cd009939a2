/*
 * Runs on the main thread after a "success" loginOutCode. It dismisses the dialog, shows a toast,
 * clears PayConfig.currentUser and closes the window, then notifies the PaymentCenter logout
 * listener with the reply as a JSON string.
 */
package com.pelvodex.paymentuserinfo;

import android.widget.Toast;

import payment.PaymentCenter;

import solnefen.PayConfig;
import solnefen.PayLogger;

/**
 * Task executed when logout succeeds.
 */
public class LogoutSuccessTask implements Runnable {
    public final LogoutCallback callback;

    public LogoutSuccessTask(LogoutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialog.dismiss();
        Toast.makeText(callback.activity, "注销成功", Toast.LENGTH_SHORT).show();
        // With the user cleared, a later WindowActivity.logout() shows its already-logged-out
        // toast and sends no request.
        PayConfig.currentUser = null;
        callback.activity.closeWindow();
        if (PaymentCenter.getInstance(callback.activity).getLogoutCallback() != null) {
            // result is non-null here, because this task is posted only after getString succeeded
            // on it.
            PaymentCenter.getInstance(callback.activity).getLogoutCallback().onLogoutSuccess(LogoutCallback.getResult(callback).toString());
        }
        if (PayConfig.enableCoinPay) {
            PaymentCenter.getInstance(callback.activity).startLoginActivity(callback.activity);
        }
        PayLogger.getInstance().debug("注销成功111~~~~~~~~");
    }
}
