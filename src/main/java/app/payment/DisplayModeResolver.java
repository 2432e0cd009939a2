/*
 * Chooses the display mode for a pay page by combining a stored numeric preference with fields of
 * the pay info.
 */
package app.payment;

import android.content.Context;
import android.text.TextUtils;

import com.unionpay.mobile.android.utils.PreferenceUtils;

public final class DisplayModeResolver {
    public static int resolveDisplayMode(Context context, PayInfo payInfo) {
        String preferenceValue = PreferenceUtils.c(context);
        int mode = DimensionDefaults.DEFAULT_MODE;
        if (!TextUtils.isEmpty(preferenceValue) && TextUtils.isDigitsOnly(preferenceValue)) {
            mode = Integer.valueOf(preferenceValue);
        }
        // The override outranks every other rule; otherwise a page token or an empty item list
        // forces the default. Example: preference "3", callbackId "1", not visible, no token and
        // non-empty items give 3.
        boolean shouldOverride = "0".equalsIgnoreCase(payInfo.callbackId)
                || (payInfo.isVisible && (payInfo.pageSize & 0x11101) == 0);
        if (shouldOverride) {
            return DimensionDefaults.OVERRIDE_MODE;
        }
        if (!TextUtils.isEmpty(payInfo.pageToken)) {
            mode = DimensionDefaults.DEFAULT_MODE;
        }
        if (EmptyChecks.isEmpty(payInfo.items)) {
            return DimensionDefaults.DEFAULT_MODE;
        }
        return mode;
    }
}
