package com.pelvodex.paymentuserinfo;

import android.app.Activity;

/**
 * Stand-in for the SDK's login screen, which is not in the tree (the SDK screens are a later
 * issue): PaymentCenter.startLoginActivity and the float menu start it, with the extra
 * "isFloatLogin" from the menu.
 */
public class PaymentCenterCodeLogin extends Activity {
}
