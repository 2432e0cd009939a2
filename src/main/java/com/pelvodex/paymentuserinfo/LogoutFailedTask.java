/*
 * Runs on the main thread when the reply's loginOutCode is anything but "success". It closes the
 * loading dialog and passes "failed" to the PaymentCenter logout listener if one is set. It then
 * logs a debug line and shows a failure toast.
 */
package com.pelvodex.paymentuserinfo;

import android.widget.Toast;

import payment.PaymentCenter;

import solnefen.PayLogger;

/**
 * Task executed when logout fails.
 */
public class LogoutFailedTask implements Runnable {
    public final LogoutCallback callback;

    public LogoutFailedTask(LogoutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialog.dismiss();
        if (PaymentCenter.getInstance(callback.activity).getLogoutCallback() != null) {
            PaymentCenter.getInstance(callback.activity).getLogoutCallback().onLogoutFailed("failed");
        }
        PayLogger.getInstance().debug("注销失败111~~~~~~~~");
        Toast.makeText(callback.activity, "注销失败，请检查网络稍后重试", Toast.LENGTH_SHORT).show();
    }
}
