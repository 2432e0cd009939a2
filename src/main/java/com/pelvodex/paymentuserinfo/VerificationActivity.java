/*
 * Decides before a payment whether real-name verification must run first, and if so opens the
 * verification activity in a new task.
 */
package com.pelvodex.paymentuserinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.payment.PaymentPreferences;
import solnefen.PayConfig;

/**
 * The real-name check before a payment: needsVerification stops a payment and opens this screen.
 * The real screen's layout (activity_verification) is not in the tree, so the screen is empty.
 */
public class VerificationActivity extends Activity {
    /**
     * True when the server forces real-name verification and the user is not verified: the
     * verification screen opens and the payment stops.
     */
    public static boolean needsVerification(Context context) {
        // Any one of these ends the check with false: verification is not forced, nobody is logged
        // in, or the user is already verified. The null test comes before isAuthenticated, so
        // isAuthenticated never runs when there is no user.
        if (!PaymentPreferences.getInstance(context).isForceRealNameVerification()
                || PayConfig.currentUser == null || PayConfig.currentUser.isAuthenticated()) {
            return false;
        }
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the screen.
        context.startActivity(new Intent(context, VerificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
