package com.pelvodex.paymentuserinfo;

import android.app.Activity;

/**
 * Stand-in for the SDK's feedback screen, which is not in the tree (the SDK screens are a later
 * issue): the feedback dialog opens it.
 */
public class PaymentCenterFeedBack extends Activity {
}
