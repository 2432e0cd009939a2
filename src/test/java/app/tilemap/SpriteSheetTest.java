/*
 * Makes a solid blue 16x8 PNG and registers it in the game's file store as panel.png together with
 * its CRC32. It loads the image as a one-frame SpriteSheet, draws frame 0 stretched to 64x32,
 * renders the batch into RecordingGl and checks the two triangles' corner positions.
 */
package app.tilemap;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.atlas.BatchCanvas;
import app.atlas.GlyphCache;
import app.atlas.RecordingGl;
import com.tordetix.sanguo.GameMainCanvas;
import logic.Tutorial;

/** A sheet of one 16x8 PNG frame from the game's file store, drawn stretched as panels draw it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteSheetTest {
    @Test
    public void aScaledFrameTakesTheAskedSizeFromItsFirstDraw() throws Exception {
        GlyphCache.init(RuntimeEnvironment.getApplication());
        // The sheet reads its file through GameMainCanvas.tutorial, so a new Tutorial has to hold
        // the image first.
        GameMainCanvas.tutorial = new Tutorial();
        Bitmap frame = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The CRC32 of the PNG bytes is passed together with them, cut to an int, so it may be
        // negative.
        CRC32 crc = new CRC32();
        crc.update(png.toByteArray());
        GameMainCanvas.tutorial.loadPlain("panel.png", (int) crc.getValue(), png.toByteArray());
        SpriteSheet sheet = new SpriteSheet("panel.png");

        BatchCanvas canvas = new BatchCanvas();
        // The quad runs from x 10 to 10+64 = 74 and from y 20 to 20+32 = 52; with y flipped, 20
        // and 52 become -20 and -52.
        sheet.drawFrameScaled(canvas, 0, 10, 20, 0, 20, 64, 32);
        RecordingGl gl = new RecordingGl();
        canvas.renderBatches(gl.gl);

        // two triangles over 64x32 from 10,20, with y pointing up
        assertArrayEquals(new short[] {10, -52, 74, -52, 10, -20, 74, -52, 10, -20, 74, -20}, gl.vertices(0));
    }
}
