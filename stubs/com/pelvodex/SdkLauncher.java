package com.pelvodex;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import app.payment.Mo9Callback;

/**
 * Stand-in for the mo9 pay-later SDK's entry, which can't be had: no payment is made; every call
 * comes back as a finished flow (STATUS 110008), after which the caller asks its own server whether
 * the order was paid.
 */
public class SdkLauncher {
    public static void startFunction(Activity activity, Intent intent, Mo9Callback callback) {
        try {
            callback.onResult(new JSONObject().put("STATUS", 110008));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
