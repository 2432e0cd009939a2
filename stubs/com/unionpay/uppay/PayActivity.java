package com.unionpay.uppay;

import android.app.Activity;

/**
 * Stand-in for the UnionPay UPPay plugin's pay screen, which can't be had: an empty screen; no
 * payment is made.
 */
public class PayActivity extends Activity {
}
