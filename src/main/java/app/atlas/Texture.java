package app.atlas;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture page. Subclasses create the texture in upload() and write whatever they have
 * queued into it; bind() makes the page current and flushes that queue.
 */
public abstract class Texture
{
    protected int width;
    protected int height;
    protected int textureId;
    protected boolean created;

    public abstract void upload(GL10 gl);

    public void bind(GL10 gl)
    {
        // bind() does nothing but call upload(), so upload() runs on every bind and must cope with
        // repeated calls.
        upload(gl);
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }
}
