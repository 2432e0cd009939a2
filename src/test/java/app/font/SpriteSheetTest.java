package app.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.atlas.BatchCanvas;
import app.atlas.GlyphCache;
import app.atlas.RecordingGl;
import com.tordetix.sanguo.SanguoMIDlet;

/**
 * The sheets come from /AndroidLarge/ on the class path, through GameUtil.loadResource. sheet1-3.ctn are formats 1 to 3 of one
 * sheet: frame 0 has cells at (1,2) and (-3,4) of the 512x256 page piplogo_512.png; sequence 0
 * shows it at (10,20) for 2 frames, then at (-10,0) for 3. Format 3 adds a PTFM placement
 * (rotation 0, scale 100%, white) for both cells and AFTF metrics making the parts 6 and 7
 * frames long. frames4096.ctn has 4096 empty frames (format 0), then one sequence of one part.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteSheetTest {
    @Before
    public void setUp() {
        GlyphCache.init(RuntimeEnvironment.getApplication());
        // GameUtil.loadResource reads /AndroidLarge/ through the running MIDlet's class
        SanguoMIDlet.instance = new SanguoMIDlet();
    }

    private static short[] draw(SpriteSheet sheet, int frame, int x, int y) {
        BatchCanvas canvas = new BatchCanvas();
        sheet.drawAt(canvas, 0, frame, x, y);
        RecordingGl gl = new RecordingGl();
        canvas.renderBatches(gl.gl);
        return gl.vertices(0);
    }

    @Test
    public void readsEachFormatAndDrawsTheCellsOfTheFrame() throws IOException {
        int[] durations = {5, 5, 13};
        for (int format = 1; format <= 3; format++) {
            SpriteSheet sheet = new SpriteSheet("sheet" + format + ".ctn");
            int duration = sheet.getSequenceDuration(0);
            assertEquals(durations[format - 1], duration);
            // the last frame is in the second part: cells at 100-10+1, 100+2 and 100-10-3, 100+4,
            // each the top-left corner of a 512x256 quad with y pointing up
            short[] v = draw(sheet, duration - 1, 100, 100);
            assertEquals(24, v.length);
            assertArrayEquals(new short[] {91, -358, 87, -360}, new short[] {v[0], v[1], v[12], v[13]});
        }
        // the frame count takes all 14 bits below the format, so the sequences after 4096 frames are read
        assertEquals(1, new SpriteSheet("frames4096.ctn").getSequenceCount());
    }

    @Test
    public void splashLogoIsCentredOnThePointDrawnAt() throws IOException {
        SpriteSheet logo = new SpriteSheet("piplogo_512.ctn");
        assertEquals(1, logo.getSequenceDuration(0));
        assertArrayEquals(new short[] {144, -368, 656, -368, 144, -112, 656, -368, 144, -112, 656, -112}, draw(logo, 0, 400, 240));
    }
}
