package com.pelvodex.paymentuserinfo;

import android.app.Activity;

/**
 * Stand-in for the SDK's about-us screen, which the account centre's about item starts; it is not in the tree (the SDK screens are a later issue).
 */
public class PaymentCenterAboutUs extends Activity {
}
