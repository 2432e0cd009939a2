package com.pelvodex.paymentpay.ui;

import android.app.Activity;

/**
 * Stand-in for the SDK's voucher details and usage-log screen, which the account centre's pay-record
 * item starts; it is not in the tree (the SDK screens are a later issue).
 */
public class MayiRollDetatilActivity extends Activity {
}
