/*
 * Runs on the main thread after LogoutCallback.onResponseError. It does the same steps as the
 * other two failure tasks: it dismisses the dialog, notifies a registered PaymentCenter logout
 * listener with "failed", logs and shows a toast. Only its debug marker differs from theirs.
 */
package com.pelvodex.paymentuserinfo;

import android.widget.Toast;

import payment.PaymentCenter;

import solnefen.PayLogger;

/**
 * Task executed when the logout request reports an error.
 */
public class LogoutFailureTask implements Runnable {
    public final LogoutCallback callback;

    public LogoutFailureTask(LogoutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialog.dismiss();
        if (PaymentCenter.getInstance(callback.activity).getLogoutCallback() != null) {
            PaymentCenter.getInstance(callback.activity).getLogoutCallback().onLogoutFailed("failed");
        }
        PayLogger.getInstance().debug("注销失败444~~~~~~~~");
        Toast.makeText(callback.activity, "注销失败，请检查网络稍后重试", Toast.LENGTH_SHORT).show();
    }
}
