/*
 * Holds the frames of a sprite sheet and draws them with anchoring and one of eight transforms. A
 * constructor reads the bytes: plain PNG data becomes one image cut into a single frame or a grid,
 * and other data goes to a SpriteSheet2 that either keeps handling every call or is unpacked into
 * pages and packed frame rectangles. With Config.useGl the frames are uploaded once by
 * registerTexture into a QuadBatch2 and drawn through BatchCanvas, registering lazily on first
 * draw if needed. Otherwise drawPiece clips and blits from the page bitmaps, caching transformed
 * pieces.
 */
package app.tilemap;

import android.util.Log;

import com.tordetix.sanguo.GameMainCanvas;

import app.atlas.AtlasItem;
import app.atlas.BatchCanvas;
import app.atlas.GlyphCache;
import app.atlas.QuadBatch2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

import app.ui.Bitmap2;
import app.ui.Canvas2;
import app.ui.Config;

public class SpriteSheet {
    Bitmap2[] frames;
    int frameCount;
    // Each entry packs x (page index in its top two bits), y, width and height as 16-bit fields.
    long[] frameRects;
    /**
     * Created on the first transformed draw in drawPiece; maps frame-and-transform keys to bitmaps
     * already rotated or mirrored.
     */
    Hashtable transformCache;
    public String path = "";
    /**
     * Receives the texture key when releaseTexture drops it.
     */
    private String pendingKey;
    /**
     * Original PNG bytes, kept only under Config.useGl and handed to every AtlasItem in
     * registerTexture.
     */
    private byte[] rawBytes;
    /**
     * When non-null, draws and size queries go to it and the local frame data is not consulted.
     */
    public SpriteSheet2 decoder;
    private QuadBatch2 texture;
    private String texturePath;
    private String textureKey;

    /**
     * Takes the reader's page bitmaps and converts its size table, two ints per frame, into the
     * packed long rectangles used by every local draw and size query.
     */
    private void loadFromReader(SpriteSheet2 reader) {
        this.frames = reader.getPages();
        int[] frameSizes = reader.getFrameSizes();
        this.frameCount = frameSizes.length >> 1;
        this.frameRects = new long[this.frameCount];
        for (int i = 0; i < this.frameCount; i++) {
            // The first int holds x in its high half and y in its low half, the second holds width
            // and height; for example the pair 0x00100020, 0x00080004 gives x 16, y 32, width 8,
            // height 4.
            this.frameRects[i] = ((long) ((frameSizes[i << 1] >> 16) & 65535)) << 48 | ((long) (frameSizes[i << 1] & 65535)) << 32 | ((long) ((frameSizes[(i << 1) + 1] >> 16) & 65535)) << 16 | (frameSizes[(i << 1) + 1] & 65535);
        }
    }

    private void splitImage(Bitmap2 image, int cellWidth, int cellHeight, int rows, int columns) {
        Bitmap2[] pages = new Bitmap2[1];
        pages[0] = image;
        this.frames = pages;
        this.frameCount = rows * columns;
        this.frameRects = new long[this.frameCount];
        for (int index = 0; index < this.frameCount; index++) {
            // Cells are numbered row by row; with 4 columns and 32x16 cells, index 5 sits in
            // column 1, row 1, giving x 32, y 16.
            this.frameRects[index] = (((long) (index % columns) * cellWidth) << 48) | (((long) (index / columns) * cellHeight) << 32) | ((long) cellWidth << 16) | cellHeight;
        }
    }

    /**
     * Builds the GPU batch for this sheet once; later calls only recompute the names, and a sheet
     * with a decoder hands the names on to it instead.
     */
    public void registerTexture(String assetName, String texturePath) {
        Log.d("", texturePath);
        this.texturePath = assetName;
        // Appending this object's toString() ties the cache key to this instance as well as to the
        // given name.
        this.textureKey = texturePath + "_" + toString();
        if (this.decoder != null) {
            this.decoder.bindTextures(this.texturePath, this.textureKey);
            return;
        }
        if (this.texture == null) {
            // The rows are left null here and read back below as each page's x and y position, so
            // addGlyphs is expected to fill them.
            int[][] pageOffsets = new int[this.frames.length][];
            AtlasItem[] items = new AtlasItem[this.frames.length];
            for (int i = 0; i < this.frames.length; i++) {
                items[i] = new AtlasItem(this.frames[i].getBitmap(), this.rawBytes);
            }
            this.texture = new QuadBatch2(GlyphCache.addGlyphs(this.texturePath, this.textureKey, items, pageOffsets), this.frameRects.length);
            for (int i = 0; i < this.frameRects.length; i++) {
                long rect = this.frameRects[i];
                short packedX = (short) (rect >> 48);
                int page = (packedX >> 14) & 3;
                // Masking with 16383 strips the two page bits from x; the page's offset then moves
                // the rectangle into atlas coordinates.
                this.texture.addQuad((packedX & 16383) + pageOffsets[page][0], pageOffsets[page][1] + ((short) (rect >> 32)), (short) (rect >> 16), (short) rect);
            }
            // The page bitmaps are dropped, so from here on only the texture path can draw this
            // sheet.
            this.frames = null;
        }
    }

    public void drawFrame(Canvas2 canvas, int frame, int x, int y) {
        drawFrameAnchored(canvas, frame, x, y, 0, 20);
    }

    public void drawFrameTransformed(Canvas2 canvas, int frame, int x, int y, int transform) {
        drawFrameAnchored(canvas, frame, x, y, transform, 20);
    }

    /**
     * Bit 1 of anchor centres horizontally and bit 8 right-aligns, bit 2 centres vertically and
     * bit 32 bottom-aligns; with none of them x and y are the top-left corner.
     */
    public void drawFrameAnchored(Canvas2 canvas, int frame, int x, int y, int transform, int anchor) {
        int drawX;
        int drawY;
        if (this.decoder != null) {
            GameMainCanvas.spareCounter26++;
            this.decoder.draw(canvas, frame, x, y, transform, anchor);
            return;
        }
        long rect = this.frameRects[frame];
        short packedX = (short) (rect >> 48);
        int page = (packedX >> 14) & 3;
        int srcX = packedX & 16383;
        short srcY = (short) (rect >> 32);
        short width = (short) (rect >> 16);
        short height = (short) rect;
        // Transforms 4 and above swap width and height.
        if (transform < 4) {
            drawX = (anchor & 1) > 0 ? x - (width / 2) : (anchor & 8) > 0 ? x - width : x;
            if ((anchor & 2) > 0) {
                drawY = y - (height / 2);
            } else {
                drawY = (anchor & 32) > 0 ? y - height : y;
            }
        } else {
            drawX = (anchor & 1) > 0 ? x - (height / 2) : (anchor & 8) > 0 ? x - height : x;
            if ((anchor & 2) > 0) {
                drawY = y - (width / 2);
            } else {
                drawY = (anchor & 32) > 0 ? y - width : y;
            }
        }
        if (Config.useGl) {
            if (this.texture != null) {
                ((BatchCanvas) canvas).drawImage(this.texture, frame, transform, drawX, drawY);
            } else {
                Log.d("", "texture has not been registered!");
                // Registers lazily so a sheet drawn before registerTexture still gets a texture.
                registerTexture("misc", this.path);
                ((BatchCanvas) canvas).drawImage(this.texture, frame, transform, drawX, drawY);
            }
        } else {
            // Software path: the frame is cut from its page bitmap at draw time.
            drawPiece(canvas, this.frames[page], frame, srcX, srcY, width, height, transform, drawX, drawY);
        }
    }

    /**
     * Like drawFrameAnchored but stretches the frame to width by height and anchors by that
     * requested size, not the frame's own. It has no software branch; the canvas is always cast to
     * BatchCanvas.
     */
    public void drawFrameScaled(Canvas2 canvas, int frame, int x, int y, int transform, int anchor, int width, int height) {
        if (this.decoder != null) {
            GameMainCanvas.spareCounter26++;
            this.decoder.drawScaled(canvas, frame, x, y, transform, anchor, width, height);
            return;
        }
        long rect = this.frameRects[frame];
        if (transform < 4) {
            if ((anchor & 1) > 0) {
                x -= width / 2;
            } else if ((anchor & 8) > 0) {
                x -= width;
            }
            if ((anchor & 2) > 0) {
                y -= height / 2;
            } else if ((anchor & 32) > 0) {
                y -= height;
            }
        } else {
            if ((anchor & 1) > 0) {
                x -= height / 2;
            } else if ((anchor & 8) > 0) {
                x -= height;
            }
            if ((anchor & 2) > 0) {
                y -= width / 2;
            } else if ((anchor & 32) > 0) {
                y -= width;
            }
        }
        if (this.texture != null) {
            // Transforms 4 to 7 turn the frame sideways, so the destination extent is passed as
            // height by width.
            if (transform == 4 || transform == 7 || transform == 6 || transform == 5) {
                ((BatchCanvas) canvas).drawRegion(this.texture, frame, transform, x, y, height, width);
                return;
            } else {
                ((BatchCanvas) canvas).drawRegion(this.texture, frame, transform, x, y, width, height);
                return;
            }
        }
        Log.d("", "texture has not been registered!");
        registerTexture("misc", this.path);
        ((BatchCanvas) canvas).drawRegion(this.texture, frame, transform, x, y, transform < 4 ? width : height, transform < 4 ? height : width);
    }

    /**
     * Saves the current clip, clips to the destination box (sides swapped for transforms 4 and
     * above), draws, then restores the saved clip.
     */
    public void drawPiece(Canvas2 canvas, Bitmap2 image, int frame, int srcX, int srcY, int width, int height, int transform, int x, int y) {
        GameMainCanvas.spareCounter26++;
        int clipX = canvas.getClipX();
        int clipY = canvas.getClipY();
        int clipW = canvas.getClipWidth();
        int clipH = canvas.getClipHeight();
        if (transform < 4) {
            canvas.clipRect(x, y, width, height);
        } else {
            canvas.clipRect(x, y, height, width);
        }
        if (transform != 0) {
            if (this.transformCache == null) {
                this.transformCache = new Hashtable();
            }
            // Transformed pieces are cached by frame index and transform.
            Integer key = new Integer((frame << 3) | (transform & 7));
            Bitmap2 transformed = (Bitmap2) this.transformCache.get(key);
            if (transformed == null) {
                transformed = Bitmap2.createRegion(image, srcX, srcY, width, height, transform);
                this.transformCache.put(key, transformed);
            }
            canvas.drawImage(transformed, x, y, 20);
        } else {
            // The whole page is drawn shifted by the frame's source corner; the clip leaves only
            // the frame visible.
            canvas.drawImage(image, x - srcX, y - srcY, 20);
        }
        canvas.setClip(clipX, clipY, clipW, clipH);
    }

    public int getFrameCount() {
        if (this.decoder != null) {
            return this.decoder.getFrameCount();
        }
        return this.frameCount;
    }

    public int getFrameHeight(int frame) {
        if (this.decoder != null) {
            return this.decoder.getFrameHeight(frame);
        }
        // Height is the lowest 16 bits of the packed rectangle.
        return (int) (this.frameRects[frame] & 65535);
    }

    public int getFrameWidth(int frame) {
        if (this.decoder != null) {
            return this.decoder.getFrameWidth(frame);
        }
        // Width is bits 16 to 31 of the packed rectangle.
        return (int) ((this.frameRects[frame] >> 16) & 65535);
    }

    /**
     * Removes the atlas entry and clears textureKey, so a second call does nothing; the texture
     * field itself stays set.
     */
    public void releaseTexture() {
        if (this.textureKey != null) {
            GlyphCache.removeGlyph(this.texturePath, this.textureKey);
            this.pendingKey = this.textureKey;
            this.textureKey = null;
        }
    }

    /**
     * Reads the named asset and branches on whether it is plain PNG.
     */
    public SpriteSheet(String path) throws IOException {
        this.path = path;
        byte[] readBytes = GameMainCanvas.tutorial.readBytes(path);
        // Plain PNG data starts with 0x89 'P' 'N' 'G'.
        if (readBytes[0] != -119 || readBytes[1] != 80 || readBytes[2] != 78 || readBytes[3] != 71) {
            this.decoder = new SpriteSheet2(new ByteArrayInputStream(readBytes));
            this.decoder.label = this.path;
            // Compressed data is unpacked into local pages and the decoder dropped, so the local
            // draw paths take over; otherwise the decoder keeps handling all calls.
            if (this.decoder.isCompressed()) {
                loadFromReader(this.decoder);
                this.decoder = null;
            }
        } else {
            if (Config.useGl) {
                this.rawBytes = readBytes;
            }
            Bitmap2 image = Bitmap2.createImage(readBytes, 0, readBytes.length);
            splitImage(image, image.getWidth(), image.getHeight(), 1, 1);
        }
    }

    /**
     * Cuts a PNG asset into a rows by columns grid of equal cells.
     */
    public SpriteSheet(String name, int rows, int columns) {
        byte[] readBytes = GameMainCanvas.tutorial.readBytes(name);
        if (Config.useGl) {
            this.rawBytes = readBytes;
        }
        Bitmap2 image = Bitmap2.createImage(readBytes, 0, readBytes.length);
        // Integer division drops leftover pixels: a 100-pixel-wide image in 3 columns gives
        // 33-pixel cells and the last pixel column is never used.
        splitImage(image, image.getWidth() / columns, image.getHeight() / rows, rows, columns);
    }

    /**
     * Same branching as the path constructor, but for bytes already in memory and with no label
     * given to the decoder.
     */
    public SpriteSheet(byte[] data) throws IOException {
        if (data[0] == -119 && data[1] == 80 && data[2] == 78 && data[3] == 71) {
            Bitmap2 image = Bitmap2.createImage(data, 0, data.length);
            if (Config.useGl) {
                this.rawBytes = data;
            }
            splitImage(image, image.getWidth(), image.getHeight(), 1, 1);
            return;
        }
        this.decoder = new SpriteSheet2(new ByteArrayInputStream(data));
        // Under Config.useGl compressed data stays with the decoder instead of being unpacked.
        if (this.decoder.isCompressed() && !Config.useGl) {
            loadFromReader(this.decoder);
            this.decoder = null;
        }
    }
}
