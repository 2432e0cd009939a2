/*
 * Checks that DrawableDecoder turns a base64 PNG into a drawable whose size is scaled from a
 * source density to the device density, and that the gateway URL is the one in the pay config.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawableDecoderTest {
    @Test
    public void embeddedPngBecomesADrawableScaledFromItsDensity() {
        Context context = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String embedded = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);

        Drawable drawable = DrawableDecoder.decode(embedded, context);
        int target = context.getResources().getDisplayMetrics().densityDpi;
        // With no density argument the 30-pixel image is scaled from 480 dpi: on a 240 dpi screen,
        // 30 * 240 / 480 = 15.
        assertEquals(30 * target / 480, drawable.getIntrinsicWidth());
        // Passing 0 scales from 240 instead, doubling the width of the default case.
        assertEquals(30 * target / 240, DrawableDecoder.decode(embedded, context, 0).getIntrinsicWidth());
        // Text that is not valid base64 gives null rather than an exception.
        assertNull(DrawableDecoder.decode("not base64 !", context));
    }

    @Test
    public void gatewayIsTheConfiguredProductionUrl() {
        assertEquals(payconfig.PayConfig.gatewayUrl, GatewayUrl.getGatewayUrl(RuntimeEnvironment.getApplication()));
    }
}
