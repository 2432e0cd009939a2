/*
 * Runs entirely in onCreate with no layout: records the first launch, fires the start callback if
 * the game set one, and finishes at once.
 */
package com.pelvodex.paymentuserinfo;

import android.app.Activity;
import android.os.Bundle;

import app.payment.Preferences;
import payment.PaymentCenter;

/**
 * The first-launch permission screen, whose layout is not in the tree, as a plain screen: it marks
 * the first launch done ("isFirst" in the "doudou" preferences), lets the game start through the
 * start callback, as PaymentCenter.enterGame does on a later launch, and closes.
 */
public class JurisdictionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Written before the start callback runs, so the flag is already stored even if that
        // callback throws.
        Preferences.putPreference(this, "isFirst", true);
        if (PaymentCenter.getInstance(this).getStartCallback() != null) {
            PaymentCenter.getInstance(this).getStartCallback().onStart();
        }
        // Finishes even when no start callback is registered, so the screen never stays open.
        finish();
    }
}
