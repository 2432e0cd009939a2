/*
 * Holds layout sizes as static fields that start as plain numbers and are rewritten in place by
 * scaleDimens. scaleDimens passes the listed sizes through DensityUtil.dip2px, reads the screen
 * size from the display metrics and then sets dimensionsReady so later calls skip that work. The
 * fields are overwritten rather than copied, so code that reads them before scaleDimens has run
 * gets the starting numbers and a zero screen size.
 */
package app.payment;

import android.content.Context;

// Referenced classes of package app.payment:
//            DensityUtil

/**
 * @Description : 尺寸大小
 */
public final class DimenConfig
{
    /**
     * Guards the one-time conversion; once it is true the fields hold converted values, and a
     * second pass would feed those converted values to dip2px again.
     */
    static public boolean dimensionsReady;
    /**
     * Set to the shorter screen side in pixels by scaleDimens, and 0 before it runs.
     */
    public static int screenWidthPx;
    /**
     * Set to the longer screen side in pixels by scaleDimens.
     */
    static public int screenHeightPx;
    static public int baseSpacing = 48;
    static public int marginSmall = 8;
    static public int marginTiny = 4;
    static public int marginMedium = 12;
    static public int inset = 8;
    static public int insetLarge = 8;
    static public int insetSmall = 4;
    static public int padding = 32;
    static public int gapSmall = 8;
    static public int dividerHeight = 2;
    static public int minHeight = 16;
    static public int maxHeight = 52;
    /**
     * Not passed to dip2px in scaleDimens, so it keeps the value 320 after scaling.
     */
    static public int widthLimit = 320;
    static public int bigPadding = 54;
    static public int mediumPadding = 45;
    static public int smallPadding = 35;
    static public int smallSpacing = 5;
    static public int itemPadding = 40;
    static public int headerHeight = 54;
    static public int tinyGap = 10;
    static public int titleTextSize = 28;
    static public int dialogMarginTop = 30;
    static public int labelTextSize = 22;
    static public int footerHeight = 46;
    static public int buttonHeight = 40;
    static public int cornerRadius = 45;
    static public int strokeWidth = 32;
    static public int lineSpacing = 6;
    static public int rowHeight = 54;
    static public int imageSize = 25;
    static public int thumbnailSize = 95;
    static public int iconSize = 25;
    static public int iconMargin = 25;
    static public int borderWidth = 1;
    /**
     * Neither reserved field is assigned in this class, so both stay 0 unless other code writes
     * them.
     */
    static public int reservedDimen;
    static public int reservedSize;

    /**
     * 设置缩放相关尺寸
     */
    public static void scaleDimens(Context context)
    {
        // Dimens.init runs on every call, outside the dimensionsReady check.
        Dimens.init(context);
        if(!dimensionsReady)
        {
            // Each line feeds the field's current value to dip2px and stores the result over it,
            // so the starting number is lost after this pass.
            baseSpacing = DensityUtil.dip2px(context, baseSpacing);
            marginSmall = DensityUtil.dip2px(context, marginSmall);
            marginTiny = DensityUtil.dip2px(context, marginTiny);
            marginMedium = DensityUtil.dip2px(context, marginMedium);
            inset = DensityUtil.dip2px(context, inset);
            insetLarge = DensityUtil.dip2px(context, insetLarge);
            insetSmall = DensityUtil.dip2px(context, insetSmall);
            gapSmall = DensityUtil.dip2px(context, gapSmall);
            dividerHeight = DensityUtil.dip2px(context, dividerHeight);
            minHeight = DensityUtil.dip2px(context, minHeight);
            maxHeight = DensityUtil.dip2px(context, maxHeight);
            padding = DensityUtil.dip2px(context, padding);
            bigPadding = DensityUtil.dip2px(context, bigPadding);
            mediumPadding = DensityUtil.dip2px(context, mediumPadding);
            smallPadding = DensityUtil.dip2px(context, smallPadding);
            itemPadding = DensityUtil.dip2px(context, itemPadding);
            headerHeight = DensityUtil.dip2px(context, headerHeight);
            tinyGap = DensityUtil.dip2px(context, tinyGap);
            titleTextSize = DensityUtil.dip2px(context, titleTextSize);
            dialogMarginTop = DensityUtil.dip2px(context, dialogMarginTop);
            labelTextSize = DensityUtil.dip2px(context, labelTextSize);
            footerHeight = DensityUtil.dip2px(context, footerHeight);
            buttonHeight = DensityUtil.dip2px(context, buttonHeight);
            cornerRadius = DensityUtil.dip2px(context, cornerRadius);
            strokeWidth = DensityUtil.dip2px(context, strokeWidth);
            lineSpacing = DensityUtil.dip2px(context, lineSpacing);
            rowHeight = DensityUtil.dip2px(context, rowHeight);
            imageSize = DensityUtil.dip2px(context, imageSize);
            thumbnailSize = DensityUtil.dip2px(context, thumbnailSize);
            iconSize = DensityUtil.dip2px(context, iconSize);
            iconMargin = DensityUtil.dip2px(context, iconMargin);
            borderWidth = DensityUtil.dip2px(context, borderWidth);
            float density = context.getResources().getDisplayMetrics().density;
            screenWidthPx = context.getResources().getDisplayMetrics().widthPixels;
            screenHeightPx = context.getResources().getDisplayMetrics().heightPixels;
            // 横屏时交换宽高，保证宽度为较短边
            if (screenWidthPx > screenHeightPx) {
                screenWidthPx = screenWidthPx + screenHeightPx;
                screenWidthPx = screenWidthPx - (screenHeightPx = screenWidthPx - screenHeightPx);
            }
            smallSpacing = DensityUtil.dip2px(context, smallSpacing);
            // Set only after every listed field has been converted.
            dimensionsReady = true;
        }
    }
}
