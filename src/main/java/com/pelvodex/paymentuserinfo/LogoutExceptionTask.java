/*
 * Runs on the main thread when LogoutCallback.onResponse threw while reading the reply. It
 * dismisses the loading dialog, passes "failed" to any registered PaymentCenter logout listener,
 * logs a debug line and shows a failure toast.
 */
package com.pelvodex.paymentuserinfo;

import android.widget.Toast;

import payment.PaymentCenter;

import solnefen.PayLogger;

/**
 * Task executed when handling the logout response throws an exception.
 */
public class LogoutExceptionTask implements Runnable {
    public final LogoutCallback callback;

    public LogoutExceptionTask(LogoutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialog.dismiss();
        // The listener is optional; with none set, only the dialog, log and toast steps happen.
        if (PaymentCenter.getInstance(callback.activity).getLogoutCallback() != null) {
            PaymentCenter.getInstance(callback.activity).getLogoutCallback().onLogoutFailed("failed");
        }
        PayLogger.getInstance().debug("注销失败222~~~~~~~~");
        Toast.makeText(callback.activity, "注销失败，请检查网络稍后重试", Toast.LENGTH_SHORT).show();
    }
}
