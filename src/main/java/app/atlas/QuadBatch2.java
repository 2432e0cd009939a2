/*
 * Collects texture-coordinate quads for regions of one texture. addQuad stores each quad's pixel
 * rectangle as four shorts in indices and its six normalized corner pairs (two triangles) as raw
 * float bits, twelve ints per quad, in vertices. Both arrays grow together when full. copyQuad
 * copies one quad's twelve ints into a caller's array, swapping corners according to an
 * orientation code. clear only resets the count, so the arrays keep their size and old entries are
 * overwritten.
 */
package app.atlas;

public class QuadBatch2 {
    protected int count = 0;
    protected Texture texture;
    protected int[] vertices;
    protected short[] indices;

    /**
     * capacity is the initial number of quads: twelve ints of vertices and four shorts of indices
     * each.
     */
    public QuadBatch2(Texture texture, int capacity) {
        this.texture = texture;
        vertices = new int[capacity * 2 * 3 * 2];
        indices = new short[capacity * 4];
    }

    public void clear() {
        count = 0;
    }

    /**
     * Takes a pixel rectangle in the texture and returns the new quad's index. The four values are
     * narrowed to short when stored in indices.
     */
    public int addQuad(int u, int v, int uWidth, int vWidth) {

        int index = count;
        // Both arrays grow by the same number of quads, about half the current capacity and at
        // least one. For capacity 8, vertices grows from 96 ints by 96/24 = 4 quads and indices
        // from 32 shorts by 32/8 = 4 quads, giving 12.
        if (index >= vertices.length / (2 * 3 * 2)) {

            int[] temp1 = new int[vertices.length + Math.max(1, vertices.length / 24) * (2 * 3 * 2)];
            System.arraycopy(vertices, 0, temp1, 0, vertices.length);
            vertices = temp1;

            short[] temp2 = new short[indices.length + Math.max(1, indices.length / 8) * 4];
            System.arraycopy(indices, 0, temp2, 0, indices.length);
            indices = temp2;
        }


        indices[index * 4] = (short) u;
        indices[index * 4 + 1] = (short) v;
        indices[index * 4 + 2] = (short) uWidth;
        indices[index * 4 + 3] = (short) vWidth;

        // y1 is the edge at v + vWidth and y2 the edge at v. For a texture 1024 high with v = 100
        // and vWidth = 24, y1 = 124/1024 and y2 = 100/1024; x runs from u/width to (u +
        // uWidth)/width.
        float x1 = ((float) u) / texture.width;
        float y1 = ((float) v + vWidth) / texture.height;
        float x2 = x1 + ((float) uWidth) / texture.width;
        float y2 = y1 - ((float) vWidth) / texture.height;

        // Storing raw bits lets the int array hold the floats exactly.
        int x1i = Float.floatToRawIntBits(x1);
        int y1i = Float.floatToRawIntBits(y1);
        int x2i = Float.floatToRawIntBits(x2);
        int y2i = Float.floatToRawIntBits(y2);


        int predicatedIndex = index * 2 * 3 * 2;


        // The pairs form two triangles sharing the (x2,y1)-(x1,y2) diagonal:
        // (x1,y1),(x2,y1),(x1,y2) and then (x2,y1),(x1,y2),(x2,y2).
        vertices[predicatedIndex] = x1i;
        vertices[predicatedIndex + 1] = y1i;


        vertices[predicatedIndex + 2] = x2i;
        vertices[predicatedIndex + 3] = y1i;


        vertices[predicatedIndex + 4] = x1i;
        vertices[predicatedIndex + 5] = y2i;


        vertices[predicatedIndex + 6] = x2i;
        vertices[predicatedIndex + 7] = y1i;


        vertices[predicatedIndex + 8] = x1i;
        vertices[predicatedIndex + 9] = y2i;


        vertices[predicatedIndex + 10] = x2i;
        vertices[predicatedIndex + 11] = y2i;

        count++;
        return count - 1;
    }

    /**
     * Returns the stored vWidth, read back from its short value.
     */
    public int getHeight(int index) {
        return (int) indices[index * 4 + 3];
    }

    /**
     * Writes twelve ints at dest[offset] in the same triangle order as addQuad. Offsets 0, 1, 2
     * and 5 of a stored quad hold x1, y1, x2 and y2.
     */
    public void copyQuad(int index, int orientation, int[] dest, int offset) {

        int indexIntoVertices = index * 2 * 3 * 2;
        int x1i;
        int y1i;
        int x2i;
        int y2i;
        // the orientation decides which texture corners are swapped
        switch (orientation) {
            // Codes 0 and 5 copy the quad unchanged.
            case 0:
            case 5:

                System.arraycopy(vertices, indexIntoVertices, dest, offset, 12);
                return;
            // Codes 1 and 4 swap the y edges, a vertical flip; 2 and 7 swap the x edges; 3 and 6
            // swap both. Any other code leaves dest untouched.
            case 1:
            case 4:
                x1i = vertices[indexIntoVertices];
                y1i = vertices[indexIntoVertices + 5];

                x2i = vertices[indexIntoVertices + 2];
                y2i = vertices[indexIntoVertices + 1];
                break;
            case 2:
            case 7:
                x1i = vertices[indexIntoVertices + 2];
                y1i = vertices[indexIntoVertices + 1];

                x2i = vertices[indexIntoVertices];
                y2i = vertices[indexIntoVertices + 5];
                break;
            case 3:
            case 6:
                x1i = vertices[indexIntoVertices + 2];
                y1i = vertices[indexIntoVertices + 5];

                x2i = vertices[indexIntoVertices];
                y2i = vertices[indexIntoVertices + 1];
                break;
            default:
                return;
        }

        dest[offset] = x1i;
        dest[offset + 1] = y1i;

        dest[offset + 2] = x2i;
        dest[offset + 3] = y1i;

        dest[offset + 4] = x1i;
        dest[offset + 5] = y2i;

        //just copies them above
        dest[offset + 6] = x2i;
        dest[offset + 7] = y1i;
        dest[offset + 8] = x1i;
        dest[offset + 9] = y2i;
        dest[offset + 10] = x2i;
        dest[offset + 11] = y2i;
    }

    /**
     * Returns the stored uWidth.
     */
    public int getWidth(int currentIndex) {
        return (int) indices[currentIndex * 4 + 2];
    }
}
