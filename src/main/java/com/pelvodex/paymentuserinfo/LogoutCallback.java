/*
 * Receives the account service's reply to a logout request and moves it to the main thread. It
 * stores the reply in result, then posts one of four Runnable tasks to the activity's main looper;
 * each task dismisses the loading dialog and reports the outcome.
 */
package com.pelvodex.paymentuserinfo;

import android.os.Handler;

import account.ResponseCallback;

import app.payment.LoadingDialog2;

import solnefen.PayLogger;

import org.json.JSONObject;

public class LogoutCallback implements ResponseCallback {
    public final WindowActivity activity;
    public final LoadingDialog2 dialog;
    /**
     * Stays null until onResponse or onResponseError assigns the reply.
     */
    public JSONObject result;

    public LogoutCallback(WindowActivity activity, LoadingDialog2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.result = null;
    }

    public static JSONObject getResult(LogoutCallback callback) {
        return callback.result;
    }

    @Override
    public void onResponse(Object resultObj) {
        try {
            // Assigned before parsing, so result is set even when the next line throws; a
            // non-JSONObject reply, a null reply or a missing "loginOutCode" key all end in the
            // catch below.
            this.result = (JSONObject) resultObj;
            String resultCode = result.getString("loginOutCode");
            if (resultCode.equals("success")) {
                // Posting to the main looper runs the task on the UI thread whatever thread
                // delivered the reply, which the dialog and toast calls need.
                new Handler(activity.getMainLooper()).post(new LogoutSuccessTask(this));
            } else {
                new Handler(activity.getMainLooper()).post(new LogoutFailedTask(this));
            }
        } catch (Exception e) {
            PayLogger.getInstance().error("PaymentCenter", e);
            new Handler(activity.getMainLooper()).post(new LogoutExceptionTask(this));
        }
    }

    @Override
    public void onResponseError(Object resultObj) {
        this.result = (JSONObject) resultObj;
        new Handler(activity.getMainLooper()).post(new LogoutFailureTask(this));
    }
}
