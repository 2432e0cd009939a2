/*
 * Renders strings through one OpenGL texture atlas that holds a bitmap of each character drawn
 * with an Android Paint. cacheGlyph packs a missing character into the atlas row by row, queues
 * its bitmap and registers its region with the packer at once. upload later creates the texture
 * and copies the queued bitmaps into it on the GL thread. lookupEntry builds a mesh for each whole
 * string and keeps it in a map and a circular most-recently-used list. drawText and drawTextSimple
 * then translate and scale the canvas so that cached mesh lands at the requested position and
 * height.
 */
package app.atlas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GlyphFont extends Texture {

    protected int textSize;
    protected Paint paint;
    protected int lineHeight;
    protected int baseline;
    protected int cursorX, cursorY;
    /**
     * Glyph bitmaps waiting for upload, with their atlas positions in pendingX and pendingY at the
     * same index. All three lists are changed only while holding the lock on pendingBitmaps.
     */
    protected List<Bitmap> pendingBitmaps = new ArrayList<Bitmap>();
    protected List<Integer> pendingX = new ArrayList<Integer>();
    protected List<Integer> pendingY = new ArrayList<Integer>();
    protected transient Canvas canvas = new Canvas();
    /**
     * Holds one slot per 16-bit char value, so any char can index it directly. Each slot is the
     * packer region id, or -1 if the char is not in the atlas.
     */
    protected short[] charIndex;
    protected QuadBatch2 packer;
    /**
     * Most recently used entry of a circular doubly linked list; lruHead.prev is the least
     * recently used.
     */
    protected CacheEntry lruHead = null;
    protected HashMap<String, CacheEntry> entries = new HashMap<String, CacheEntry>();

    protected static class CacheEntry {
        public String text;
        public int originX, originY;
        public QuadBatch.DrawCall mesh;
        public QuadBatch.DrawCall outline;
        public int lastUsed;
        public CacheEntry next, prev;
    }

    public GlyphFont(Typeface typeface, int textSize, int width, int height) {
        this.width = width;
        this.height = height;
        created = false;
        this.textSize = textSize;

        paint = new Paint();
        paint.setTypeface(typeface);
        paint.setAntiAlias(true);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(textSize);

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        lineHeight = fm.bottom - fm.top;
        baseline = -fm.top;
        cursorX = 0;
        cursorY = 0;

        charIndex = new short[65536];
        Arrays.fill(charIndex, (short) -1);

        packer = new QuadBatch2(this, 100);
    }

    @Override
    public void upload(GL10 gl) {
        // The first call allocates a texture of width by height with no pixel data. Later calls
        // only bind it, which texSubImage2D below needs.
        if (!created) {
            int[] textures = new int[1];
            gl.glGenTextures(1, textures, 0);
            textureId = textures[0];
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0,
                            GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);

            created = true;
            GlyphCache.counter++;
        } else {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        }

        synchronized (pendingBitmaps) {
            int n = pendingBitmaps.size();

            if (n > 0) {
                for (int i = 0; i < pendingBitmaps.size(); i++) {
                    Bitmap bmp = pendingBitmaps.get(i);
                    GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, pendingX.get(i), pendingY.get(i), bmp);
                }

                pendingBitmaps.clear();
                pendingX.clear();
                pendingY.clear();
            }
        }
    }

    /**
     * Returns false when the atlas is full. In that case every cached glyph, queued bitmap, region
     * and string mesh has been discarded, so the caller must rebuild from scratch.
     */
    protected boolean cacheGlyph(char c) {
        String str = "" + c;
        int wide = (int) paint.measureText(str);

        // A char with no width is drawn as "?" instead, but it is still recorded under its own
        // code.
        if (wide <= 0) {
            str = "?";
            wide = (int) paint.measureText(str);
        }

        // Wraps to the next row when the glyph would pass the right edge, e.g. width 256, cursorX
        // 240 and wide 20 gives 260, so the glyph starts at 0 on the next row.
        if (cursorX + wide > width) {
            cursorX = 0;
            cursorY += lineHeight;
        }

        // atlas full: reset everything and let the caller start over
        if (cursorY + lineHeight > height) {
            cursorX = 0;
            cursorY = 0;
            Arrays.fill(charIndex, (short) -1);

            synchronized (pendingBitmaps) {
                pendingBitmaps.clear();
                pendingX.clear();
                pendingY.clear();
            }

            packer.clear();
            clearEntries();
            return false;
        }

        Bitmap bmp = Bitmap.createBitmap(wide, lineHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bmp);
        canvas.drawText(str, 0, baseline, paint);

        synchronized (pendingBitmaps) {
            pendingBitmaps.add(bmp);
            pendingX.add(cursorX);
            pendingY.add(cursorY);
        }

        // Glyph bitmaps are drawn into the texture only on the next upload call, but the
        // region is registered now so meshes can be built at once. The region id is stored as a
        // short and read back with & 0xFFFF, so ids up to 65535 fit; -1 marks an uncached char.
        charIndex[c & 0xFFFF] = (short) packer.addQuad(cursorX, cursorY, wide, lineHeight);
        cursorX += wide;
        return true;
    }

    /**
     * Walks the circular list exactly once from lruHead and returns each mesh's pooled buffers.
     * Both the list and the map are then emptied.
     */
    protected void clearEntries() {
        if (lruHead != null) {
            CacheEntry e = lruHead;
            do {
                BufferPool.freeTexCoords(e.mesh.texCoords);
                BufferPool.freeVertices(e.mesh.vertices);
                if (e.outline != null) {
                    BufferPool.freeTexCoords(e.outline.texCoords);
                    BufferPool.freeVertices(e.outline.vertices);
                }
                e = e.next;
            } while (e != lruHead);

            lruHead = null;
            entries.clear();
        }
    }

    /**
     * Requires every char of e.text to be in the atlas already, as lookupEntry ensures. Draws each
     * glyph at the eight one-pixel offsets around its place, skipping the centre, to form
     * e.outline at the same origin as e.mesh.
     */
    protected void buildMesh(CacheEntry e) {
        int len = e.text.length();
        QuadBatch sq = new QuadBatch(0.0F, 0.0F, 1.0F, null, new QuadStore(16 * len));
        int dx = e.originX, dy = e.originY;

        for (int i = 0; i < len; i++) {
            int cId = e.text.charAt(i) & 0xFFFF;
            int id = charIndex[cId] & 0xFFFF;

            sq.drawRegion(packer, id, 0, dx - 1, dy - 1, -1);
            sq.drawRegion(packer, id, 0, dx,     dy - 1, -1);
            sq.drawRegion(packer, id, 0, dx + 1, dy - 1, -1);

            sq.drawRegion(packer, id, 0, dx - 1, dy,     -1);
            sq.drawRegion(packer, id, 0, dx + 1, dy,     -1);

            sq.drawRegion(packer, id, 0, dx - 1, dy + 1, -1);
            sq.drawRegion(packer, id, 0, dx,     dy + 1, -1);
            sq.drawRegion(packer, id, 0, dx + 1, dy + 1, -1);

            dx += packer.getWidth(id);
        }

        sq.flush();
        e.outline = sq.calls.get(0);
    }

    public void release(GL10 gl) {
        // Deletes the texture only when it exists and a GL context is given. The cached meshes are
        // freed in either case.
        if (created && gl != null) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            int[] textures = new int[1];
            textures[0] = textureId;
            gl.glDeleteTextures(1, textures, 0);
            created = false;
            GlyphCache.counter--;
        }

        clearEntries();
    }

    public void drawText(BatchCanvas canvas, String text, int x, int y, int color, int outlineColor, int height) {
        if (text == null || text.length() == 0) return;
        // Shifts by one pixel so the outline, which spreads one pixel left and up, starts at the
        // requested point.
        x += 1; y += 1; // offset for outline
        CacheEntry e = lookupEntry(text, x, y, true);

        // The mesh was built at e.originX, e.originY, so translating by the difference places it
        // at x, y and the second translate restores the canvas.
        if (height == textSize) {
            canvas.translate(x - e.originX, y - e.originY);
            canvas.drawSlot(e.outline, outlineColor);
            canvas.drawSlot(e.mesh, color);
            canvas.translate(e.originX - x, e.originY - y);
        } else {
            float osc = canvas.getScale();
            // For example, textSize 20 and height 30 give sc 1.5. The origin is multiplied by sc
            // because it is also scaled under the new canvas scale.
            float sc = height / (float) textSize;
            canvas.translate(x - e.originX * sc, y - e.originY * sc);
            canvas.setScale(osc * sc);
            canvas.drawSlot(e.outline, outlineColor);
            canvas.drawSlot(e.mesh, color);
            canvas.setScale(osc);
            canvas.translate(-x + e.originX * sc, -y + e.originY * sc);
        }
    }

    public void drawTextSimple(BatchCanvas canvas, String text, int x, int y, int color, int height) {
        if (text == null || text.length() == 0) return;
        CacheEntry e = lookupEntry(text, x, y, false);

        if (height == textSize) {
            canvas.translate(x - e.originX, y - e.originY);
            canvas.drawSlot(e.mesh, color);
            canvas.translate(e.originX - x, e.originY - y);
        } else {
            float osc = canvas.getScale();
            float sc = height / (float) textSize;
            canvas.translate(x - e.originX * sc, y - e.originY * sc);
            canvas.setScale(osc * sc);
            canvas.drawSlot(e.mesh, color);
            canvas.setScale(osc);
            canvas.translate(-x + e.originX * sc, -y + e.originY * sc);
        }
    }

    /**
     * Meshes are keyed by text alone, so a hit keeps the origin from its first build; callers
     * offset by that origin when drawing.
     */
    protected CacheEntry lookupEntry(String text, int x, int y, boolean includeOutline) {
        CacheEntry e = entries.get(text);

        if (e != null) {
            e.lastUsed = BatchCanvas.frameCount;

            // Unlinks e and reinserts it before the old head, which is also after the tail, making
            // it the newest entry.
            if (e != lruHead) {
                e.next.prev = e.prev;
                e.prev.next = e.next;
                e.prev = lruHead.prev;
                e.next = lruHead;
                e.prev.next = e;
                e.next.prev = e;
                lruHead = e;
            }

            if (includeOutline && e.outline == null) buildMesh(e);
            return e;
        } else {
            int len = text.length();
            QuadBatch sq = new QuadBatch(0.0F, 0.0F, 1.0F, null, new QuadStore(2 * text.length()));
            int dx = x;

            for (int i = 0; i < len; i++) {
                int cId = text.charAt(i) & 0xFFFF;

                if (charIndex[cId] == -1) {
                    // A full atlas was just reset, so glyphs already placed in sq point at
                    // discarded regions. Start the string over; i = -1 becomes 0 after the loop
                    // increment.
                    if (!cacheGlyph((char) cId)) {
                        sq = new QuadBatch(0.0F, 0.0F, 1.0F, null, new QuadStore(2 * text.length()));
                        dx = x;
                        i = -1;
                        continue;
                    }
                }

                int id = charIndex[cId] & 0xFFFF;
                sq.drawRegion(packer, id, 0, dx, y, -1);
                dx += packer.getWidth(id);
            }

            sq.flush();
            e = new CacheEntry();
            e.text = text;
            e.originX = x;
            e.originY = y;
            e.mesh = sq.calls.get(0);
            e.lastUsed = BatchCanvas.frameCount;
            entries.put(text, e);

            if (lruHead == null) {
                e.prev = e.next = e;
                lruHead = e;
            } else {
                // Inserts the new entry as head. The entry now at e.prev is the oldest one.
                e.prev = lruHead.prev;
                e.next = lruHead;
                e.prev.next = e;
                e.next.prev = e;
                lruHead = e;
                CacheEntry old = e.prev;

                // At most one entry is evicted per miss: only the oldest, and only if unused for
                // more than five frames, e.g. frameCount 100 evicts lastUsed 94 but not 95.
                if (old.lastUsed < BatchCanvas.frameCount - 5) {
                    entries.remove(old.text);
                    old.prev.next = lruHead;
                    lruHead.prev = old.prev;
                    BufferPool.freeTexCoords(old.mesh.texCoords);
                    BufferPool.freeVertices(old.mesh.vertices);

                    if (old.outline != null) {
                        BufferPool.freeTexCoords(old.outline.texCoords);
                        BufferPool.freeVertices(old.outline.vertices);
                    }
                }
            }

            if (includeOutline) buildMesh(e);
            return e;
        }
    }

    /**
     * Scales the line height in proportion to the requested text height, e.g. lineHeight 24,
     * newHeight 30 and textSize 20 give 36.
     */
    public int scaleHeight(int newHeight) {
        return (lineHeight * newHeight) / textSize;
    }

    public int measureWidth(String text, int height) {
        // The measured width is truncated before scaling, so 50.7 at height 30 and textSize 20
        // gives 50 * 30 / 20 = 75.
        return ((int) paint.measureText(text) * height) / textSize;
    }
}
