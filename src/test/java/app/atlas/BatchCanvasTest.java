/*
 * Draws a filled rectangle, text and a clipped image region on a BatchCanvas set for an 800x480
 * fullscreen, replays the recorded batches into a RecordingGl and checks the GL calls. Vertices
 * come out as shorts with y negated, so screen y 20 to 60 becomes -20 to -60. The BatchCanvas
 * settings are static and shared by every canvas, so they are set before the canvas is made.
 */
package app.atlas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ui.Font;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatchCanvasTest {
    @Test
    public void recordsQuadsAndReplaysThemToGl() {
        // as PipActivity sets them, on an 800x480 screen
        BatchCanvas.useWideQuad = false;
        BatchCanvas.fullscreen = true;
        BatchCanvas.width = 800;
        BatchCanvas.height = 480;
        BatchCanvas canvas = new BatchCanvas();
        canvas.setFont(Font.create(0, 0, 16));
        canvas.setColor(0xFF0000);
        // x 10 plus width 30 ends at 40, y 20 plus height 40 ends at 60, giving the six corners of
        // two triangles checked below.
        canvas.fillRect(10, 20, 30, 40);
        canvas.setClip(5, 5, 100, 100);
        canvas.setColor(0xFFFFFF);
        canvas.drawString("Hi", 10, 10, 20);
        QuadBatch2 region = new QuadBatch2(new TexturePacker(64, 64), 1);
        region.addQuad(0, 0, 16, 8);
        canvas.drawImage(region, 0, 0, 95, 60);

        RecordingGl gl = new RecordingGl();
        canvas.renderBatches(gl.gl);

        // Three draws, in the order made: the rectangle, the text and the image.
        assertEquals(3, gl.named("glDrawArrays").size());
        // the rectangle: two triangles in red, y pointing up
        assertArrayEquals(new short[] {10, -20, 10, -60, 40, -20, 10, -60, 40, -20, 40, -60}, gl.vertices(0));
        assertArrayEquals(new Object[] {"glColor4f", 1f, 0f, 0f, 1f}, gl.named("glColor4f").get(0));
        // only the image crosses the clip and opens a clipped batch: viewport y counts from the
        // bottom of the screen
        assertArrayEquals(new Object[] {"glViewport", 5, 375, 100, 100}, gl.named("glViewport").get(2));
        // the text: a textured quad per letter, on the glyph page created on first use
        assertEquals(12, gl.named("glDrawArrays").get(1)[3]);
        assertEquals(2, gl.named("glTexImage2D").size());
        // the image region at 95,60 in its own size
        assertArrayEquals(new short[] {95, -68, 111, -68, 95, -60, 111, -68, 95, -60, 111, -60}, gl.vertices(2));
    }
}
