/*
 * Every overload goes through dip2px, which adds 0.5 before truncating: 10dp at density 2.75 is
 * 27.5, plus 0.5 gives 28 px.
 */
package app.payment;

import android.content.Context;

/**
 * Converts dp values to pixels with the screen density of the given context.
 */
public final class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dip2px(context, dp);
    }
}
