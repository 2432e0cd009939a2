/*
 * Integer axis-aligned rectangle with containment, overlap and in-place intersection tests and
 * value equality; QuadBatch uses it as its clip.
 */
package app.atlas;

public class Rectangle
{

    public Rectangle(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean contains(int x, int y, int width, int height)
    {
        // Edges are inclusive, so an area that touches the boundary still counts as contained.
        return x >= this.x &&
                y >= this.y &&
                x + width <= this.x + this.width &&
                y + height <= this.y + this.height;

    }

    public boolean containsRect(Rectangle rect)
    {
        return rect.x >= x &&
                rect.y >= y &&
                rect.x + rect.width <= x + width &&
                rect.y + rect.height <= y + height;
    }

    public void intersect(Rectangle intersect)
    {
        // Shrinks this rectangle in place to the overlap. Each axis is handled separately, so with
        // no overlap on one axis only that axis gets position 0 and size 0. Example: (0,0,10,10)
        // with (5,5,10,10) becomes (5,5,5,5).
        if (this == intersect)
        {
            return;
        }

        final int x1 = x > intersect.x ? x : intersect.x;
        final int y1 = y > intersect.y ? y : intersect.y;
        final int x2 = x + width < intersect.x + intersect.width ? x + width : intersect.x + intersect.width;
        final int y2 = y + height < intersect.y + intersect.height ? y + height : intersect.y + intersect.height;
        x = x2 < x1 ? 0 : x1;
        y = y2 < y1 ? 0 : y1;
        width = x2 < x1 ? 0 : x2 - x1;
        height = y2 < y1 ? 0 : y2 - y1;
    }

    public boolean intersects(int x1, int y1, int w, int h)
    {
        // The comparisons are strict, so rectangles that only share an edge do not intersect.
        return x1 < x + width &&
                y1 < y + height &&
                x1 + w > x &&
                y1 + h > y;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (!(o instanceof Rectangle))
        {
            return false;
        }

        Rectangle o2 = (Rectangle)o;
        return o2.x == x && o2.y == y && o2.width == width && o2.height == height;
    }

    @Override
    public int hashCode()
    {
        // Equal rectangles XOR to the same value, which keeps hashCode consistent with equals.
        return x ^ y ^ width ^ height;
    }

    @Override
    public String toString()
    {
        return "Rectangle {" + x + ", " + y + ", " + width + ", " + height + "}";
    }

    public int x;
    public int y;
    public int width;
    public int height;
}
