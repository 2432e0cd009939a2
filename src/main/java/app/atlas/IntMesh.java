package app.atlas;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * A direct int buffer for GL. Texture coordinates are stored as float bits, so GL reads the same
 * bytes as GL_FLOAT.
 */
public class IntMesh
{
    protected IntBuffer intBuffer;

    protected boolean ready;

    public IntMesh(int length)
    {
        // length ints of four bytes each. Native order is what GL expects from client buffers, and
        // the int view's capacity is length.
        this.intBuffer = ByteBuffer.allocateDirect(length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
        ready = true;
    }

    public void put(int[] src, int offset, int count)
    {
        intBuffer.put(src, offset, count);
    }

    public void rewind()
    {
        intBuffer.position(0);
    }

    public Buffer getBuffer()
    {
        return intBuffer;
    }

    public boolean isReady()
    {
        return ready;
    }

    public void setReady(boolean ready)
    {
        // false keeps BufferPool from taking the mesh back.
        this.ready = ready;
    }
}
