/*
 * Shared mutable sizes that the form rows read. init must run before rows are built, or the dp
 * numbers are used as pixels.
 */
package app.payment;

import android.content.Context;

/**
 * Text sizes, row sizes and button colours of the card-pay form rows. The sizes hold dp values
 * until init() has run once, and px values after it.
 */
public final class Dimens {
    public static boolean ready;
    public static float textSize = 16f;
    public static float buttonTextSize = 18f;
    public static int buttonHeight = 40;
    public static int rowHeight = 48;
    public static int margin = 10;
    public static int defaultMargin = 8;
    public static int buttonTextColor = 0xffffffff;
    public static int buttonTextColorPressed = 0xffd0e4ff;
    public static int buttonTextColorDisabled = 0xff999999;

    /**
     * Only the four int sizes are converted; the text sizes stay as given. The ready flag stops a
     * second call from scaling them again. At density 1.5, rowHeight 48 becomes 72, buttonHeight
     * 60, margin 15, and defaultMargin 12 (8 × 1.5 + 0.5 = 12.5, truncated).
     */
    public static void init(Context context) {
        if (ready) {
            return;
        }
        buttonHeight = DensityUtil.dip2px(context, buttonHeight);
        rowHeight = DensityUtil.dip2px(context, rowHeight);
        margin = DensityUtil.dip2px(context, margin);
        defaultMargin = DensityUtil.dip2px(context, defaultMargin);
        ready = true;
    }
}
