package com.pelvodex.paymentuserinfo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the SDK's account-and-password login screen, which is not in the tree (the SDK
 * screens are a later issue): the saved-accounts list (LoginUserAdapter) sends it message 12 with
 * the chosen user and message 11 after a delete, through T.
 */
public class PaymentCenterLogin extends Activity {
    public static Handler T = new Handler(Looper.getMainLooper());
}
