package app.atlas;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps freed vertex and texture-coordinate buffers by length for reuse. A buffer marked not
 * ready (kept by a permanent canvas) is never taken back.
 */
public class BufferPool
{
    protected static HashMap<Integer, ArrayList<IndexBuffer>> indexBuffers = new HashMap<Integer, ArrayList<IndexBuffer>>();
    protected static HashMap<Integer, ArrayList<IntMesh>> intMeshes = new HashMap<Integer, ArrayList<IntMesh>>();

    public static synchronized IndexBuffer obtainIndexBuffer(int length)
    {
        ArrayList<IndexBuffer> free = indexBuffers.get(length);
        if (free != null && !free.isEmpty())
        {
            // Taking from the end makes each list last-in, first-out and avoids shifting the rest.
            return free.remove(free.size() - 1);
        }
        return new IndexBuffer(length, 0);
    }

    public static synchronized IntMesh obtainIntMesh(int length)
    {
        ArrayList<IntMesh> free = intMeshes.get(length);
        if (free != null && !free.isEmpty())
        {
            return free.remove(free.size() - 1);
        }
        return new IntMesh(length);
    }

    public static synchronized void freeVertices(IndexBuffer buffer)
    {
        if (buffer == null || !buffer.isReady())
        {
            return;
        }
        // Rewound so the next user writes from position 0.
        buffer.rewind();
        // Filed under the short buffer's capacity; obtainIndexBuffer finds it only when asked for
        // that number.
        int length = buffer.getShortBuffer().capacity();
        ArrayList<IndexBuffer> free = indexBuffers.get(length);
        if (free == null)
        {
            indexBuffers.put(length, free = new ArrayList<IndexBuffer>());
        }
        free.add(buffer);
    }

    public static synchronized void freeTexCoords(IntMesh mesh)
    {
        if (mesh == null || !mesh.isReady())
        {
            return;
        }
        mesh.rewind();
        // The int capacity equals the length given to IntMesh, so obtainIntMesh(length) gets it
        // back.
        int length = mesh.intBuffer.capacity();
        ArrayList<IntMesh> free = intMeshes.get(length);
        if (free == null)
        {
            intMeshes.put(length, free = new ArrayList<IntMesh>());
        }
        free.add(mesh);
    }
}
