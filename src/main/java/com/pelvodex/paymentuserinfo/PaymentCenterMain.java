package com.pelvodex.paymentuserinfo;

import android.app.Activity;

/**
 * Stand-in for the SDK's account centre screen, which is not in the tree (the SDK screens are a
 * later issue): the float menu's account item and the user-centre window's settings icon start it.
 */
public class PaymentCenterMain extends Activity {
}
