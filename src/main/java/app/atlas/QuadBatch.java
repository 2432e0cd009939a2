/*
 * Records 2D drawing as a list of draw calls and replays them through the GL 1.x fixed pipeline.
 * Quads accumulate in a QuadStore while the texture and color stay the same. A change of either,
 * or any method that adds calls directly, runs flush, which turns the pending data into a DrawCall
 * with pooled buffers and stores its color in the parallel colors array. render sets the view from
 * position, offset, scale and clip, then issues one glDrawArrays per call. It uses static caches
 * on BatchCanvas to skip texture, color and matrix changes that are already in effect.
 */
package app.atlas;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class QuadBatch
{
    /**
     * Copies length shorts into a buffer obtained from BufferPool for that length, then rewinds it
     * so the result reads from its first entry.
     */
    public static IndexBuffer createIndexBuffer(short[] objects, int offset, int length)
    {
        IndexBuffer buffer = BufferPool.obtainIndexBuffer(length);
        buffer.put(objects, offset, length);
        buffer.rewind();
        return buffer;
    }

    /**
     * Same as createIndexBuffer but for int data; QuadStore uses it for the texture coordinates
     * built by a flush.
     */
    public static IntMesh createIntMesh(int[] objects, int offset, int length)
    {
        IntMesh mesh = BufferPool.obtainIntMesh(length);
        mesh.put(objects, offset, length);
        mesh.rewind();
        return mesh;
    }
    /**
     * Texture of the pending quads; null means untextured, and flush resets it to null.
     */
    protected Texture texture;
    protected BatchCanvas renderState;

    //unpacks an ARGB color into the GL color
    private void applyColor(GL10 c, int color) { c.glColor4f((color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f, (color & 255) / 255f, (color >> 24 & 255) / 255f); }

    //list of drawing calls
    //color is a render state
    //so to change color, end batch and start new one with appended state
    //previous one gets filled and no more data is added
    protected static class DrawCall
    {
        /**
         * Batch that created the call; only that batch's release returns its buffers, so calls
         * merged in by appendBatch or shared through clone are not freed by another batch.
         */
        public QuadBatch owner;
        public Texture texture;
        /**
         * Number of x,y vertices to draw, each made of two shorts, e.g. 4 pending units of 6
         * shorts give 12.
         */
        public int vertexCount;
        /**
         * Null for untextured calls, and render only reads it when a texture is bound.
         */
        public IntMesh texCoords;
        public IndexBuffer vertices;

        /**
         * True draws the vertices as GL_LINE_STRIP, false as GL_TRIANGLES.
         */
        public boolean closed;
    }

    protected List<DrawCall> calls = new ArrayList<DrawCall>();
    /**
     * Grows colors by doubling once the new call no longer fits, e.g. the 11th call turns 10 slots
     * into 20, then stores the color at the new call's index so colors[i] matches calls.get(i).
     */
    protected void addCall(DrawCall call, int color)
    {
        calls.add(call);
        if (calls.size() > colors.length)
        {
            int[] n = new int[colors.length * 2];
            System.arraycopy(colors, 0, n, 0, colors.length);
            colors = n;
        }
        colors[calls.size() - 1] = color;
    }

    //colors as render states, elements parallel to calls
    protected int[] colors = new int[10];
    //current render state, not wasted when empty
    protected int currentColor = -1;

    /**
     * Scratch storage for pending quads; null on a clone, which makes flush do nothing there.
     */
    protected QuadStore quadStore;

    //transform
    protected float posX, posY;

    /**
     * Zoom applied in render; in fullscreen mode it also scales the clip viewport.
     */
    protected float scale;

    //clipping
    protected Rectangle clip;

    /**
     * Flushing first puts this call after every quad recorded so far; its owner is left as it is,
     * so release frees its buffers only if it names this batch.
     */
    public void appendCall(DrawCall call, int appendColor)
    {
        //end last appendable call
        flush();

        // The check happens before the write because the color goes in at calls.size() before the
        // call is added.
        if (calls.size() + 1 > colors.length)
        {
            int[] n = new int[colors.length * 2];
            System.arraycopy(colors, 0, n, 0, colors.length);
            colors = n;
        }

        colors[calls.size()] = appendColor;
        calls.add(call);
    }

    public void appendBatch(QuadBatch batch)
    {
        //end last appendable calls
        flush();
        // Both batches are flushed so each one's pending quads are in its list before the merge.
        batch.flush();
        if (calls.size() + batch.calls.size() > colors.length)
        {
            // New capacity is the larger of double and the exact need: 10 slots with 4 own and 25
            // incoming calls give max(20, 29) = 29.
            int[] n = new int[Math.max(colors.length * 2, calls.size() + batch.calls.size())];
            System.arraycopy(colors, 0, n, 0, colors.length);
            colors = n;
        }

        // The incoming colors start at this batch's current call count, the same indices the added
        // calls will take, so this copy must run before addAll.
        System.arraycopy(batch.colors, 0, colors, calls.size(), batch.calls.size());
        calls.addAll(batch.calls);
    }

    public void drawRegion(QuadBatch2 region, int id, int shearOffset, int x, int y, int color)
    {
        // Width and height of -1 make drawRegionAt use the region's own size for this id.
        drawRegionAt(region, id, shearOffset, x, y, -1, -1, color);
    }

    public void drawRegionAt(QuadBatch2 region, int id, int shearOffset, int x, int y, int width, int height, int color)
    {
        // Only a texture or color change ends the pending call; otherwise the quad joins it, so
        // consecutive draws from one texture in one color become a single glDrawArrays.
        if (region.texture != texture || color != currentColor)
        {
            flush();

            this.texture = region.texture;

            currentColor = color;
        }


        // The offset is read before allocate, which advances quadCount; it is where this quad's 12
        // entries begin.
        int offset = quadStore.getIntOffset();

        // Two units of 6 entries each: 12 shorts, 6 vertices, two triangles.
        quadStore.allocate(2);
        region.copyQuad(id, shearOffset, quadStore.intVertices, offset);

        // A shearOffset of 4 or more selects the layout with width and height swapped between the
        // axes.
        writeQuad(width == -1 ? region.getWidth(id) : width, height == -1 ? region.getHeight(id) : height, x, y, shearOffset >= 4, offset);
    }

    public void drawQuad(QuadBatch2 region, int id, int topLeft, int topRight, int bottomRight, int bottomLeft, int bottomLeft2, int topRight2, int topLeft2, int bottomRight2, int color)
    {
        if (region.texture != texture || color != currentColor)
        {
            flush();

            this.texture = region.texture;

            currentColor = color;
        }

        int offset = quadStore.getIntOffset();

        quadStore.allocate(2);

        // Each consecutive pair of coordinate arguments is one x,y vertex in the order written
        // below, not one corner; texture coordinates are copied with shear offset 0.
        region.copyQuad(id, 0, quadStore.intVertices, offset);

        //two triangles sharing the second and third vertex
        quadStore.indices[offset++] = (short)topLeft;
        quadStore.indices[offset++] = (short)topRight;
        quadStore.indices[offset++] = (short)bottomRight;
        quadStore.indices[offset++] = (short)bottomLeft;
        quadStore.indices[offset++] = (short)bottomLeft2;
        quadStore.indices[offset++] = (short)topRight2;

        quadStore.indices[offset++] = (short)bottomRight;
        quadStore.indices[offset++] = (short)bottomLeft;
        quadStore.indices[offset++] = (short)bottomLeft2;
        quadStore.indices[offset++] = (short)topRight2;
        quadStore.indices[offset++] = (short)topLeft2;
        quadStore.indices[offset++] = (short)bottomRight2;
    }

    public void appendVertices(short[] vertices, int offset, int length, int color)
    {
        //end last appendable calls
        if (texture != null || color != currentColor)
        {
            flush();
            texture = null;

            currentColor = color;
        }

        // Raw untextured vertex data joins the pending call; length / 6 units are counted, e.g. 12
        // shorts give 2 units, or 6 vertices.
        int i = quadStore.getIntOffset();

        // allocate must run before the copy so the indices array is large enough to hold it.
        quadStore.allocate(length / 6);

        System.arraycopy(vertices, offset, quadStore.indices, i, length);
    }

    /**
     * Writes six x,y vertices, two triangles, at offset, negating y. Example without shear, x=10,
     * y=20, width=30, height=40: (10,-60), (40,-60), (10,-20), then (40,-60), (10,-20), (40,-20).
     * Each value is cast to short, so coordinates outside -32768..32767 wrap.
     */
    protected void writeQuad(int width, int height, int x, int y, boolean shear, int offset)
    {
        final int negative_y = -y;

        final short indices[] = quadStore.indices;
        // In the sheared layout the region's width runs along y and its height along x; the two
        // triangles share the edge from (x, -y - width) to (x + height, -y).
        if (shear)
        {
            indices[offset++] = (short)x;
            indices[offset++] = (short)negative_y;

            indices[offset++] = (short)x;
            indices[offset++] =  (short)(negative_y - width);

            indices[offset++] = (short)(x + height);
            indices[offset++] = (short)negative_y;

            indices[offset++] = (short)x;
            indices[offset++] = (short)(negative_y - width);

            indices[offset++] = (short)(x + height);
            indices[offset++] = (short)negative_y;

            indices[offset++] = (short)(x + height);
            indices[offset++] = (short)(negative_y - width);
        }
        else
        {
            indices[offset++] = (short)x;
            indices[offset++] = (short)(negative_y - height);

            indices[offset++] = (short)(x + width);
            indices[offset++] = (short)(negative_y - height);

            indices[offset++] = (short)x;
            indices[offset++] = (short)negative_y;

            indices[offset++] = (short)(x + width);
            indices[offset++] = (short)(negative_y - height);

            indices[offset++] = (short)x;
            indices[offset++] = (short)negative_y;

            indices[offset++] = (short)(x + width);
            indices[offset++] = (short)negative_y;
        }
    }

    @Override
    public QuadBatch clone()
    {
        // Flushing first makes pending quads part of the list the copy receives.
        flush();
        QuadBatch b = new QuadBatch();
        // The copy shares this calls list and colors array instead of copying them, and takes
        // position, scale and clip. Offsets, texture, color and quadStore stay at their defaults,
        // so flush on the copy does nothing.
        b.calls = calls;
        b.colors = colors;
        b.posX = posX;
        b.posY = posY;
        b.scale = scale;
        b.clip = clip;
        return b;
    }

    public void release()
    {
        //free mesh
        for (int i = 0, n = calls.size(); i < n; i++)
        {
            DrawCall call = calls.get(i);
            // texCoords is null for untextured and line-strip calls, hence the check below; the
            // colors array keeps its size after the clear.
            if (call.owner == this)
            {
                if(call.texCoords!=null)
                {
                    BufferPool.freeTexCoords(call.texCoords);
                }
                BufferPool.freeVertices(call.vertices);
            }
        }

        calls.clear();
    }

    public void render(GL10 c)
    {
        //flush queue and mark it uneditable
        flush();

        //reset matrix, set ortho view
        if (BatchCanvas.fullscreen)
        {
            // Position plus offset is the combined translation, and it is also the value cached in
            // prevx and prevy.
            float x_ = posX + offsetX, y_ = posY + offsetY;

            // The prev fields on BatchCanvas hold the scale, clip and offsets last applied.
            // Comparing against them skips matrix setup when nothing has changed.
            if (scale != BatchCanvas.prevscale || clip != BatchCanvas.prevclip || x_ != BatchCanvas.prevx || y_ != BatchCanvas.prevy)
            {
                c.glLoadIdentity();
                if (clip == null)
                {
                    c.glViewport(0, 0, BatchCanvas.width, BatchCanvas.height);

                    c.glScalef(scale, scale, 1);
                    c.glTranslatef(x_, -y_, 0);
                }
                else
                {
                    // The GL viewport origin is at the bottom left, so the clip's top edge is
                    // flipped: with height 480, clip y 10, clip height 100 and scale 2, the
                    // viewport starts at 480 - 20 - 200 = 260.
                    c.glViewport((int)(clip.x * scale), (int)(BatchCanvas.height - clip.y * scale - clip.height * scale), (int)(clip.width * scale), (int)(clip.height * scale));
                    // Stretches coordinates by the ratio of screen size to clip size along each
                    // axis.
                    c.glScalef(BatchCanvas.width / (float)clip.width, BatchCanvas.height / (float)clip.height, 1);
                    c.glTranslatef(-(clip.x - x_), -y_ + clip.y, 0);
                }

                BatchCanvas.prevscale = scale;
                BatchCanvas.prevclip = clip;
                BatchCanvas.prevx = x_;
                BatchCanvas.prevy = y_;
            }
        }
        else
        {
            // In this mode the viewport is reset only when the scale or clip differs from
            // the cached values. The cache is not updated here.
            c.glLoadIdentity();
            if (scale == BatchCanvas.prevscale && clip == BatchCanvas.prevclip)
            {
                if (clip == null)
                {
                    // Maps pixels to GL's -1..1 range: with width 800, scale 1 and no position or
                    // offset, x 0 lands at -1 and x 800 at 1, and a y of 0, stored as -0, lands at
                    // the top edge.
                    c.glScalef((2f * scale) / BatchCanvas.width, (2f * scale) / BatchCanvas.height, 1);
                    c.glTranslatef(-(BatchCanvas.width / 2f - posX - offsetX) / scale, (BatchCanvas.height / 2f - posY - offsetY) / scale, 0);
                }
                else
                {
                    c.glScalef((2f * scale) / clip.width, (2f * scale) / clip.height, 1);
                    c.glTranslatef(-((clip.x + clip.width / 2f - posX - offsetX) / scale), (clip.y + clip.height / 2f  - posY - offsetY) / scale, 0);
                }
            }
            else
            {

                if (clip == null)
                {
                    c.glViewport(0, 0, BatchCanvas.width, BatchCanvas.height);
                    c.glScalef((2f * scale) / BatchCanvas.width, (2f * scale) / BatchCanvas.height, 1);
                    c.glTranslatef(-((BatchCanvas.width / 2f - posX - offsetX) / scale), (BatchCanvas.height / 2f - posY - offsetY) / scale, 0);
                }
                else
                {
                    // Here the viewport uses the clip in unscaled pixels, still flipped to a
                    // bottom-left origin.
                    c.glViewport(clip.x, BatchCanvas.height - clip.y - clip.height, clip.width, clip.height);
                    c.glScalef((2f * scale) / clip.width, (2f * scale) / clip.height, 1);
                    c.glTranslatef(-((clip.x + clip.width / 2f - posX - offsetX) / scale), (clip.y + clip.height / 2f  - posY - offsetY) / scale, 0);
                }
            }


        }


        //set texture, color and apply ortho view

        for (int i = 0, n = calls.size(); i < n; i++)
        {
            DrawCall call = calls.get(i);

            // The cache is static on BatchCanvas, so a texture already bound by an earlier batch
            // is not bound again.
            if (call.texture != BatchCanvas.prevTexture)
            {
                BatchCanvas.prevTexture = call.texture;
                // A null texture marks untextured data, so texturing is switched off instead of
                // binding a texture.
                if (call.texture == null)
                {
                    c.glDisable(GL10.GL_TEXTURE_2D);
                }
                else
                {
                    c.glEnable(GL10.GL_TEXTURE_2D);

                    BatchCanvas.prevTexture.bind(c);
                }
            }

            // prevtexid caches the last color applied, so glColor4f is called only when the
            // color changes between calls.
            if (colors[i] != BatchCanvas.prevtexid)
            {
                applyColor(c, BatchCanvas.prevtexid = colors[i]);
            }

            // Texture coordinates are set only for textured calls, matching flush, which builds
            // them only when a texture is set.
            if (BatchCanvas.prevTexture != null)
            {
                //many quads
                c.glTexCoordPointer(2, GL10.GL_FLOAT, 0, call.texCoords.getBuffer());
            }

            // Two shorts per vertex, tightly packed; vertexCount counts these pairs.
            c.glVertexPointer(2, GL10.GL_SHORT, 0, call.vertices.getShortBuffer());
            if (call.closed)
            {
                c.glDrawArrays(GL10.GL_LINE_STRIP, 0, call.vertexCount);
            }
            else
            {
                c.glDrawArrays(GL10.GL_TRIANGLES, 0, call.vertexCount);
            }
        }
    }

    //draws the given vertices as a line strip in a call of its own
    public void drawIndexed(short[] m, int offset, int length, int color)
    {
        //end last active batch
        flush();

        // Flushing first keeps pending quads ahead of this line strip in draw order.
        DrawCall call = new DrawCall();
        call.owner = this;
        call.texture = null;
        // length counts shorts, two per vertex, so 8 values draw 4 points joined by 3 segments.
        call.vertexCount = length / 2;
        call.vertices = createIndexBuffer(m, offset, length);

        call.closed = true;

        addCall(call, color);
    }

    protected float offsetX;

    protected float offsetY;

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    protected void flush()
    {
        // Does nothing when no quads are pending or the batch has no store, so repeated calls add
        // no empty calls.
        if (quadStore != null && quadStore.quadCount > 0)
        {
            DrawCall call = new DrawCall();
            call.owner = this;
            call.texture = texture;
            // Each unit of 6 shorts holds three x,y vertices, so one quad from drawRegionAt (2
            // units) gives 6.
            call.vertexCount = quadStore.quadCount * 3;

            if (call.texture != null)
            {
                //many quads
                call.texCoords = quadStore.buildIntMesh();
            }

            call.vertices = quadStore.buildIndexBuffer();
            call.closed = false;
            addCall(call, currentColor);

            //reset states

            texture = null;
            // After the reset, the next draw compares against no texture and color -1, so it sets
            // its own state; the flush that triggers finds nothing pending and returns.
            currentColor = -1;

            quadStore.clear();
        }
    }

    public Rectangle getClip() {
        return clip;
    }

    public BatchCanvas getRenderState() {
        return renderState;
    }

    public float getScale() {
        return scale;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public boolean isEmpty() {
        // Counts both finished calls and quads not yet flushed.
        return calls.size() == 0 && quadStore.quadCount == 0;
    }

    public void setClip(Rectangle clip) {
        this.clip = clip;
    }

    public void setRenderState(BatchCanvas renderState) {
        this.renderState = renderState;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public QuadBatch(float posX, float posY, float scale, Rectangle clip, QuadStore quadStore)
    {
        this.quadStore = quadStore;
        // Clears the given store so quads already in it are not flushed as part of this batch.
        quadStore.clear();
        this.posX = posX;
        this.posY = posY;
        this.scale = scale;
        this.clip = clip;
    }

    protected  QuadBatch()
    {

    }
}
