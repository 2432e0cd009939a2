package com.pelvodex.paymentpay;

import android.app.Activity;

/**
 * Stand-in for the SDK's cashier screen, which is not in the tree (the SDK screens are a later
 * issue): PayLauncher starts it with the product, the pay channels and the coin balance as extras.
 */
public class MMYPayMain extends Activity {
    /** Set by the WeChat pay panel once it hands an order to WeChat. */
    public static boolean wechatPayStarted;
}
