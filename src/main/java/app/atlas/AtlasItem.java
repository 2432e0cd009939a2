package app.atlas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One image to be placed on a texture page: either ARGB pixels or an Android Bitmap. Pixel items
 * are padded by prepare() with a one-pixel border copied from their edges, so callers map them at
 * +1 with size -2; Bitmap items are used as they are.
 */
public class AtlasItem
{
    protected int[] pixels;
    protected int width;
    protected int height;
    /**
     * Set once the border is added and carried through write() and read(), so prepare() never pads
     * twice.
     */
    protected boolean padded;
    /**
     * The packed RGBA bytes; null until finish() or the first pixel upload().
     */
    protected ByteBuffer data;
    protected Bitmap bitmap;
    /**
     * The file bytes the Bitmap was decoded from; written back as they are unless encode is set.
     */
    protected byte[] raw;
    /** write() stores the Bitmap encoded as PNG instead of the raw bytes it was decoded from. */
    protected boolean encode;

    public AtlasItem(int[] argb, int width, int height)
    {
        this.pixels = argb;
        this.width = width;
        this.height = height;
    }

    public AtlasItem(Bitmap bitmap, byte[] raw)
    {
        this(bitmap, raw, false);
    }

    public AtlasItem(Bitmap bitmap, byte[] raw, boolean encode)
    {
        this.bitmap = bitmap;
        this.raw = raw;
        this.encode = encode;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    public void prepare()
    {
        // Bitmap items have no pixels, and a second call would add another border.
        if (pixels == null || padded)
        {
            return;
        }
        int w = width + 2;
        int h = height + 2;
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++)
        {
            // Clamping repeats the edge pixels into the border: a 2x2 image becomes 4x4, and out
            // (3,0) reads source (1,0).
            int sy = Math.min(Math.max(y - 1, 0), height - 1);
            for (int x = 0; x < w; x++)
            {
                int sx = Math.min(Math.max(x - 1, 0), width - 1);
                out[y * w + x] = pixels[sy * width + sx];
            }
        }
        pixels = out;
        width = w;
        height = h;
        padded = true;
    }

    /**
     * Pads the pixels if that is not done yet and packs them as RGBA bytes for upload.
     */
    public void finish()
    {
        prepare();
        if (pixels != null)
        {
            pack();
        }
    }

    protected void pack()
    {
        data = ByteBuffer.allocateDirect(pixels.length * 4);
        // The pixels hold R in the low byte once convertColors() has run: GL_RGBA byte order.
        for (int c : pixels)
        {
            // Low byte first: after convertColors(), the ARGB pixel 0xFF112233 is 0xFF332211 and
            // packs as bytes 11, 22, 33, FF, that is R, G, B, A.
            data.put((byte) c).put((byte) (c >> 8)).put((byte) (c >> 16)).put((byte) (c >> 24));
        }
        // Rewound so GL reads from the first byte.
        data.position(0);
    }

    /**
     * Swaps red and blue in every pixel, turning ARGB ints into the order finish() packs for GL.
     */
    public void convertColors()
    {
        for (int i = 0; i < pixels.length; i++)
        {
            int c = pixels[i];
            // Alpha and green stay in place; the mask after the shift drops the sign bits that a
            // pixel with alpha above 0x7F would bring down.
            pixels[i] = c & 0xFF00FF00 | (c & 0xFF) << 16 | (c >> 16) & 0xFF;
        }
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public void upload(GL10 gl, int x, int y)
    {
        if (bitmap != null)
        {
            GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, x, y, bitmap);
            return;
        }
        if (data == null)
        {
            // This path packs without prepare(), so an item is uploaded padded only if finish() or
            // prepare() ran first.
            pack();
        }
        // When padded, width and height already include the border, matching the packed buffer.
        gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, x, y, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, data);
    }

    /**
     * Record: a boolean that tells pixels from an image, then width, height and the pixels, or
     * the image file's length and bytes.
     */
    public void write(DataOutputStream out) throws IOException
    {
        // true marks a pixel record, which read() checks first.
        out.writeBoolean(bitmap == null);
        if (bitmap == null)
        {
            out.writeInt(width);
            out.writeInt(height);
            out.writeBoolean(padded);
            // Pixels are written as they stand, after any padding or colour swap.
            for (int c : pixels)
            {
                out.writeInt(c);
            }
            return;
        }
        byte[] file = raw;
        if (encode)
        {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            file = png.toByteArray();
        }
        out.writeInt(file.length);
        out.write(file);
    }

    public static AtlasItem read(DataInputStream in) throws IOException
    {
        if (in.readBoolean())
        {
            int width = in.readInt();
            int height = in.readInt();
            boolean padded = in.readBoolean();
            int[] pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++)
            {
                pixels[i] = in.readInt();
            }
            AtlasItem item = new AtlasItem(pixels, width, height);
            item.padded = padded;
            return item;
        }
        byte[] file = new byte[in.readInt()];
        in.readFully(file);
        // encode defaults to false, so writing a read Bitmap item again stores the same file
        // bytes.
        return new AtlasItem(BitmapFactory.decodeByteArray(file, 0, file.length), file);
    }
}
