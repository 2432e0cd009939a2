package com.unionpay.mobile.android.utils;

import android.content.Context;

/**
 * Stand-in for the card-pay plugin's preference reader (the plugin can't be had): c() gives the
 * stored display mode, from the preferences "uppay", key "mode".
 */
public class PreferenceUtils {
    public static String c(Context context) {
        return context.getSharedPreferences("uppay", Context.MODE_PRIVATE).getString("mode", null);
    }
}
