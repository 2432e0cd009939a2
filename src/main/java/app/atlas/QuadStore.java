/*
 * Holds pending quad data as two parallel growable arrays, texture coordinates in intVertices and
 * vertex coordinates in indices, counted in units of 6 entries. Callers read getIntOffset, then
 * allocate and write at that offset; clear resets the count without zeroing the arrays.
 */
package app.atlas;

public class QuadStore
{
    public int[] intVertices;
    public short[] indices;
    public int quadCount;

    public QuadStore(int initialQuads)
    {
        intVertices = new int[initialQuads * 6];
        indices = new short[initialQuads * 6];
        quadCount = 0;
    }

    public int getIntOffset()
    {
        return quadCount * 6;
    }

    public IntMesh buildIntMesh()
    {
        return QuadBatch.createIntMesh(intVertices, 0, quadCount * 6);
    }

    public IndexBuffer buildIndexBuffer()
    {
        return QuadBatch.createIndexBuffer(indices, 0, quadCount * 6);
    }

    public void clear() { quadCount = 0; }

    public final void allocate(int quads)
    {
        int totalLength = 6 * (quadCount + quads);
        if (totalLength > intVertices.length)
        {
            // Both arrays grow to the same length, the larger of double and the need: 60 slots
            // with 9 units used plus 2 more give max(120, 66) = 120.
            int newLength = Math.max(intVertices.length * 2, totalLength);
            int[] iNew = new int[newLength];
            System.arraycopy(intVertices, 0, iNew, 0, intVertices.length);
            intVertices = iNew;


            short[] iNew2 = new short[newLength];
            System.arraycopy(indices, 0, iNew2, 0, indices.length);
            indices = iNew2;
        }

        quadCount += quads;

    }
}
