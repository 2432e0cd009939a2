/*
 * Wraps a direct, native-order byte buffer as a short view that holds 2D vertex coordinates.
 * Callers put shorts into it and then rewind, so that later readers start at the first entry. A
 * ready flag starts true and can be changed by callers.
 */
package app.atlas;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class IndexBuffer
{
    protected ShortBuffer shortBuffer;
    protected ByteBuffer byteBuffer;

    protected int offset;

    public ShortBuffer getShortBuffer() {
        return shortBuffer;
    }

    public boolean isReady() {
        return ready;
    }

    public void put(short[] src, int offset, int count)
    {
        shortBuffer.put(src, offset, count);
    }
    public void rewind()
    {
        // put advances the position past the written data, so the position must go back to 0
        // before anyone reads.
        shortBuffer.position(0);
    }

    protected boolean ready;

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public IndexBuffer(int vertices, int offset)
    {
        this.offset = offset;
        // Each short takes 2 bytes, so vertices counts shorts, not x,y pairs.
        this.byteBuffer = ByteBuffer.allocateDirect(vertices * 2).order(ByteOrder.nativeOrder());
        this.shortBuffer = this.byteBuffer.asShortBuffer();

        ready = true;
    }
}
