package com.pelvodex.paymentuserinfo;

import android.app.Activity;

/**
 * Stand-in for the SDK's charge-record screen, which the account centre's charge-record item starts; it is not in the tree (the SDK screens are a later issue).
 */
public class PaymentCenterChargeRecord extends Activity {
}
