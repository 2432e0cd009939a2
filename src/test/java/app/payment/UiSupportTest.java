/*
 * Checks the UI support helpers at xhdpi density: the density-based dimension scaling, the
 * drawable cache and the copying of page fields into PayInfo. DimenConfig and Dimens hold static
 * values, so scaling must be idempotent across calls. The drawable cache returns shape, state-list
 * or bitmap drawables depending on the id. The parser turns string flags into fields on PayInfo.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class UiSupportTest {
    /**
     * The application context carries the xhdpi qualifier from the class annotation, so density is
     * 2.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dimensionsScaleOnceByDensity() {
        DimenConfig.scaleDimens(context);
        // The second call must leave the values as they were after the first, so a value scaled
        // once (twice its base at density 2) is not doubled again.
        DimenConfig.scaleDimens(context);
        assertEquals(108, DimenConfig.bigPadding);
        assertEquals(320, DimenConfig.widthLimit);
        assertEquals(96, Dimens.rowHeight);
    }

    @Test
    public void drawablesAreGeneratedOrReadFromDataBin() {
        DrawableCache cache = DrawableCache.getInstance(context);
        // Different ids yield different drawable kinds: a shape, a state list and a bitmap.
        assertTrue(cache.getDrawable(4000) instanceof ShapeDrawable);
        assertTrue(cache.getDrawable(2014) instanceof StateListDrawable);
        BitmapDrawable arrow = (BitmapDrawable) cache.getDrawable(1002);
        assertEquals(8, arrow.getBitmap().getWidth());
        // The bitmap for 1002 must be 8 pixels wide with an opaque grey first pixel.
        assertEquals(0xff999999, arrow.getBitmap().getPixel(0, 0));
        // The 16 passed to loadDrawable sets the bitmap height to 16.
        assertEquals(16, ((BitmapDrawable) cache.loadDrawable(1036, 16, -1)).getBitmap().getHeight());
    }

    @Test
    public void parserCopiesThePageDescription() throws Exception {
        PayInfo info = new PayInfo();
        PayInfoParser.parseRedPacketUrl(new JSONObject("{\"red_packet_url\":\"http://127.0.0.1/rp\"}"), info);
        PayInfoParser.parsePayInfo(new JSONObject("{\"pay_msg\":\"支付\",\"temporary_pay_flag\":\"0\","
                + "\"temporary_pay_info\":\"先付\",\"luck_draw_flag\":\"0\"}"), info);
        assertEquals("http://127.0.0.1/rp", info.redPacketUrl);
        assertEquals("支付", info.payMsg);
        assertEquals("先付", info.temporaryPayInfo);
        assertTrue(info.luckDrawEnabled);
        PayInfo other = new PayInfo();
        PayInfoParser.parsePayInfo(new JSONObject("{\"temporary_pay_flag\":\"1\",\"temporary_pay_info\":\"x\"}"), other);
        // A flag of "1" leaves the temporary pay text null, and with no luck_draw_flag the luck
        // draw stays off.
        assertNull(other.temporaryPayInfo);
        assertFalse(other.luckDrawEnabled);
    }
}
