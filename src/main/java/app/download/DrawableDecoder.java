/*
 * Decodes a Base64 string into image bytes and wraps the bitmap in a Drawable scaled for the
 * screen's density, returning null if any step throws.
 */
package app.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.Closeable;

import crypto.Base64Util;

public class DrawableDecoder {
    public static Drawable decode(String input, Context context) {
        // Without a density argument, the image is treated as drawn for 480 dpi.
        return decode(input, context, 480);
    }

    public static Drawable decode(String input, Context context, int density) {
        Drawable drawable = null;
        // 输入流
        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(Base64Util.decode(input));
            // 创建解码选项
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 通过赋值该值，实现图片加载时经过缩放过程
            options.inDensity = density <= 0 ? 240 : density;
            options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        } catch (Throwable e) {
        } finally {
            // The stream is closed whether decoding worked or not.
            closeQuietly(is);
        }
        // This is still null when decoding or wrapping threw.
        return drawable;
    }

    private static void closeQuietly(Closeable r) {
        if (r != null) {
            try {
                r.close();
            } catch (Throwable e) {
            }
        }
    }
}
