/*
 * Tests the page packer and the GlyphCache set bookkeeping with pages shrunk to 64x64. items
 * builds blank AtlasItems from width, height pairs, and placeAll fills one int array per item with
 * its placement. The second test keeps images on disk, so that after the GL context is lost every
 * page can be rebuilt and refilled on a new one; the finally block restores the static settings
 * for other tests.
 */
package app.atlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.Config;

@RunWith(RobolectricTestRunner.class)
public class GlyphCacheTest {
    private static AtlasItem[] items(int... sizes) {
        // sizes is read as width, height pairs; an odd last value is dropped by the integer
        // division.
        AtlasItem[] items = new AtlasItem[sizes.length / 2];
        for (int i = 0; i < items.length; i++) {
            items[i] = new AtlasItem(new int[sizes[2 * i] * sizes[2 * i + 1]], sizes[2 * i], sizes[2 * i + 1]);
        }
        return items;
    }

    @Test
    public void packerPlacesWithoutOverlapAndReportsAFullPage() {
        TexturePacker page = new TexturePacker(64, 64);
        int[][] at = new int[5][];
        // Each at[i] holds x, y, width and height, checked below to lie inside the page and not to
        // overlap any earlier item.
        assertTrue(page.placeAll(items(48, 16, 16, 48, 32, 32, 16, 16, 8, 24), at));
        for (int i = 0; i < at.length; i++) {
            assertTrue(at[i][0] >= 0 && at[i][1] >= 0 && at[i][0] + at[i][2] <= 64 && at[i][1] + at[i][3] <= 64);
            for (int j = 0; j < i; j++) {
                assertFalse(new Rectangle(at[i][0], at[i][1], at[i][2], at[i][3]).intersects(at[j][0], at[j][1], at[j][2], at[j][3]));
            }
        }
        TexturePacker full = new TexturePacker(64, 64);
        // Four 32x32 items fill 64x64 exactly, so even a 1x1 item then fails to fit and placeAll
        // returns false.
        assertTrue(full.placeAll(items(32, 32, 32, 32, 32, 32, 32, 32), new int[4][]));
        assertFalse(full.placeAll(items(1, 1), new int[1][]));
    }

    @Test
    public void setsReusePagesAreFreedAndComeBackOnANewContext() {
        GlyphCache.init(RuntimeEnvironment.getApplication());
        Config.cacheToDisk = true;
        GlyphCache.pageWidth = GlyphCache.pageHeight = 64;
        try {
            Texture first = GlyphCache.addGlyphs("logo", "a", items(16, 16, 16, 16), new int[2][]);
            // Two more 16x16 items still fit beside the first two, so the same texture comes back.
            assertSame(first, GlyphCache.addGlyphs("logo", "b", items(16, 16, 16, 16), new int[2][]));
            // A 64x64 item cannot join a 64x64 page that holds anything, so a second page is
            // opened.
            Texture second = GlyphCache.addGlyphs("logo", "c", items(64, 64), new int[1][]);
            assertNotSame(first, second);
            GlyphCache.onGlContextChanged(new RecordingGl().gl);

            // a new context: both pages are made again and the five images written back from disk
            RecordingGl gl = new RecordingGl();
            GlyphCache.onGlContextCreated(gl.gl);
            assertEquals(2, gl.named("glTexImage2D").size());
            // The five images are the four 16x16 ones and the 64x64 one; call elements 5 and 6 are
            // width and height, so the area adds up to 4 * 256 + 4096 = 5120.
            assertEquals(5, gl.named("glTexSubImage2D").size());
            int area = 0;
            for (Object[] call : gl.named("glTexSubImage2D")) area += (Integer) call[5] * (Integer) call[6];
            assertEquals(4 * 16 * 16 + 64 * 64, area);

            GlyphCache.releaseSet("logo");
            // Once the logo set is released, a new set gets the first page back instead of a fresh
            // one.
            assertSame(first, GlyphCache.addGlyphs("map", "d", items(64, 64), new int[1][]));
        } finally {
            Config.cacheToDisk = false;
            GlyphCache.pageWidth = GlyphCache.pageHeight = 1024;
        }
    }
}
