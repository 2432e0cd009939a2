/*
 * Decodes a glyph image stream whose layout is chosen by a three-character tag, turns each glyph
 * into an AtlasItem, and hands them to GlyphCache to build a QuadBatch2 holding one quad per
 * glyph. For non-PIM tags the constructor builds an image for every palette and frame pair at
 * once, while PIM glyphs are cut out of embedded bitmaps only when load runs. drawChar,
 * getCharWidth and getCharHeight read the layout, which load sets. After load the decoded data is
 * dropped, and later calls to load return at once.
 */
package app.font;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import app.atlas.AtlasItem;
import app.atlas.BatchCanvas;
import app.atlas.GlyphCache;
import app.atlas.QuadBatch2;

import app.ui.Bitmap2;
import app.ui.Canvas2;
import game.util.GameUtil;

/**
 * Reads PIM, PJP, PJE, PTP and PTJ glyph images and lays them out in a {@link QuadBatch2} for drawing.
 * 
 */
public class FontReader {
	/**
	 * Packed frame geometry: for PIM two ints per frame (x<<16|y, then w<<16|h), otherwise one int
	 * with attribute bits from bit 28, color format in bits 20-27, width in bits 10-19 and height
	 * in bits 0-9.
	 */
	private int[] frameSizes;
	private boolean isPim;
	private boolean direct;
	private Bitmap2[] maps;

	private QuadBatch2 layout;
	/**
	 * Bytes per pixel in the frame data: 1 for single-byte palette indices, 2 for big-endian
	 * two-byte indices (PJP/PJE), 4 for direct ARGB (PTP/PTJ).
	 */
	private int pixelMode = 1;
	private Object[] images;
	private byte[][] rawData;
	private int[][] pixelData;
	private int[][] palettes;

	public FontReader(InputStream is) throws IOException {
		DataInputStream in = new DataInputStream(is);
		this.readHeader(in);

		if (this.isPim) {
			return;
		}

		// Images are laid out palette-major, e.g. with 2 palettes and 3 frames, palette 1 frame 2
		// lands at 1*3+2 = 5; direct formats have exactly one palette entry.
		this.images = new Object[this.palettes.length * this.frameSizes.length];
		for (int i = 0; i < this.palettes.length; i++) {
			for (int j = 0; j < this.frameSizes.length; j++) {
				this.images[i * this.frameSizes.length + j] = this.buildImage(i, j);
			}
		}

		// Frame data is no longer needed once images exist; the palettes array keeps its length
		// but its entries become null.
		this.rawData = null;
		this.pixelData = null;
		this.palettes = new int[this.palettes.length][];
	}

	private void readHeader(DataInputStream in) throws IOException {
		char[] magic = new char[3];
		for (int i = 0; i < 3; i++) {
			magic[i] = (char) in.read();
		}

		String magicString = new String(magic);
		if ("PIM".equals(magicString)) {
			this.isPim = true;
			// PIM carries a gzip-compressed frame table whose compressed size is an unsigned
			// 16-bit value.
			int memOfdatdata = in.readUnsignedShort();

			byte[] datdata = new byte[memOfdatdata];
			in.readFully(datdata);

			DataInputStream datApath = new DataInputStream(new ByteArrayInputStream(GameUtil.gunzip(datdata)));

			int frameCount = datApath.readUnsignedByte();
			this.frameSizes = new int[frameCount * 2];

			for (int i = 0; i < frameCount; i++) {
				int x = datApath.readUnsignedShort();
				int y = datApath.readUnsignedShort();
				int w = datApath.readUnsignedByte();
				int h = datApath.readUnsignedByte();
				this.frameSizes[i << 1] = x << 16 | y;
				this.frameSizes[(i << 1) + 1] = w << 16 | h;
			}

			datApath.close();

			// Each map is rebuilt from its own chunk plus a header shared by all maps.
			int mapCount = in.readByte() & 0xFF;
			int headerSize = in.readShort() & 0xFFFF;

			byte[] header = new byte[headerSize];
			in.readFully(header);
			this.maps = new Bitmap2[mapCount];
			for (int i = 0; i < mapCount; i++) {
				int chunkSize = in.readShort() & 0xFFFF;
				// The first 33 bytes of a chunk are placed before the shared header, e.g.
				// headerSize 100 and chunkSize 200 give a 300-byte buffer: chunk bytes 0-32,
				// header at 33-132, rest of the chunk at 133-299.
				if (chunkSize < 33) {
					throw new IOException("file corrupt");
				}
				int size = headerSize + chunkSize;
				byte[] buffer = new byte[size];
				// the shared header is inserted after the first 33 bytes of each map
				in.readFully(buffer, 0, 33);
				System.arraycopy(header, 0, buffer, 33, headerSize);
				in.readFully(buffer, headerSize + 33, chunkSize - 33);
				this.maps[i] = Bitmap2.createImage(buffer, 0, size);
			}
		} else {
			this.isPim = false;
			if ("PJP".equals(magicString) || "PJE".equals(magicString)) {
				this.pixelMode = 2;
			} else {
				this.pixelMode = 1;
			}

			// This test comes after the PJP/PJE test, so PTP and PTJ always end up with pixelMode
			// 4 and direct set.
			if ("PTP".equals(magicString) || "PTJ".equals(magicString)) {
				this.direct = true;
				this.pixelMode = 4;
			}

			// read palettes;
			int paletteCount = in.readByte() & 0xFF;
			if (this.direct) { // not required for direct bitmap
				this.palettes = new int[1][0];
			} else {
				this.palettes = new int[paletteCount][];
				for (int i = 0; i < paletteCount; i++) {
					this.palettes[i] = this.readPalette(in);
				}
			}

			if ("PTJ".equals(magicString)) {
				this.readFrameTable(in);
			} else {
				// read images;
				int frameCount = in.readByte() & 0xFF;
				// 0xFF is an escape for a 16-bit signed count; a negative result is rejected
				// below.
				if (frameCount == 0xFF) {
					frameCount = in.readShort();
				}
				if (frameCount < 0) {
					throw new IOException("invalid frame count: " + frameCount);
				}

				this.frameSizes = new int[frameCount];

				if (this.direct) {
					this.pixelData = new int[frameCount][];
				} else {
					this.rawData = new byte[frameCount][];
				}

				for (int i = 0; i < frameCount; i++) {
					this.readFrame(in, i);
				}
			}
		}
	}

	/**
	 * Unpacks width and height from bits 10-19 and 0-9 of the frame entry, then either wraps
	 * direct ARGB pixels or expands palette indices.
	 */
	private Object buildImage(int palIndex, int frameIndex) {
		int iW = this.frameSizes[frameIndex] >> 10 & 0x3FF;
		int iH = this.frameSizes[frameIndex] & 0x3FF;

		if (this.direct) {
			if (this.pixelData[frameIndex].length < iW * iH) {
				throw new IllegalArgumentException("file corrupt");
			}
			AtlasItem image = new AtlasItem(this.pixelData[frameIndex], iW, iH);
			image.convertColors();
			return image;
		}

		int[] px = new int[iW * iH];
		int[] p = this.palettes[palIndex];
		byte[] in = this.rawData[frameIndex];
		// Each pixel needs pixelMode bytes, e.g. an 8x8 frame with two-byte indices needs at least
		// 128 bytes.
		if (in.length < iW * iH * this.pixelMode) {
			throw new IllegalArgumentException("file corrupt");
		}
		int index = 0;
		int[] newP = new int[p.length];
		// swap the red and blue channels of the palette
		for (int i = p.length - 1; i >= 0; i--) {
			int v = p[i];
			// For example 0xFF112233 becomes 0xFF332211.
			newP[i] = v & 0xff00ff00 | (v & 0xff) << 16 | (v & 0xff0000) >> 16;
		}

		for (int y = 0; y < iH; y++) {
			for (int x = 0; x < iW; x++) {
				if (this.pixelMode == 1) {
					int v = in[index] & 0xFF;
					if (v >= newP.length) {
						throw new IllegalArgumentException("file corrupt");
					}
					px[index] = newP[v];
				} else {
					// Two-byte indices are big-endian, read from offset index*2.
					int k = index * 2;
					int v = (in[k] & 0xFF) << 8 | in[k + 1] & 0xFF;
					if (v >= newP.length) {
						throw new IllegalArgumentException("file corrupt");
					}
					px[index] = newP[v];
				}

				index++;
			}
		}

		return new AtlasItem(px, iW, iH);
	}

	private void readFrame(DataInputStream in, int i) throws IOException {
		// The payload length is the stored int minus 6.
		int size = in.readInt() - 6;
		in.readFully(new byte[4]);
		byte attrBits = in.readByte();
		byte cformat = in.readByte();
		short w = in.readShort();
		short h = in.readShort();
		// A flag byte of 1 means an extra int follows, which is skipped.
		if (in.readByte() == 1) {
			in.readInt();
		}
		byte[] myFrame = readBytes(in, size);
		byte[] frameData = GameUtil.gunzip(myFrame);

		if (this.direct) {
			// Direct frames decompress to big-endian 32-bit pixel words.
			this.pixelData[i] = new int[frameData.length / 4];
			for (int j = 0; j < frameData.length; j += 4) {
				this.pixelData[i][j / 4] = GameUtil.readIntBE(frameData, j);
			}
		} else {
			this.rawData[i] = frameData;
		}

		// Example: w=16, h=24 packs the low bits as (16<<10)|24 = 16408.
		this.frameSizes[i] = (attrBits & 0x7) << 28 | (cformat & 0xFF) << 20 | (w & 0x3FF) << 10 | h & 0x3FF;
	}

	private int[] readPalette(DataInputStream in) throws IOException {
		int pLen = in.readInt();
		// The upper bound keeps pLen*4 from overflowing an int.
		if (pLen < 0 || pLen > Integer.MAX_VALUE / 4) {
			throw new IOException("invalid palette length: " + pLen);
		}
		in.skip(4);
		byte[] data = readBytes(in, pLen * 4);
		int[] p = new int[pLen];

		for (int i = 0; i < pLen; i++) {
			int k = i * 4;
			// Each palette entry is four big-endian bytes.
			p[i] = (data[k] & 0xFF) << 24 | (data[k + 1] & 0xFF) << 16 | (data[k + 2] & 0xFF) << 8 | data[k + 3] & 0xFF;
		}

		return p;
	}

	/**
	 * Reads in chunks of at most 8192 bytes, so a large declared size grows the buffer only as
	 * data actually arrives; the stream ending early throws EOFException.
	 */
	private static byte[] readBytes(DataInputStream in, int size) throws IOException {
		if (size < 0) {
			throw new IOException("invalid length: " + size);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 8192));
		byte[] chunk = new byte[Math.min(size, 8192)];
		int remaining = size;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Returns the byte offset within an alpha row for pixel x when several pixels share a byte,
	 * e.g. 4 bits at x=5 gives 2; any other bit count is treated as one byte per pixel.
	 */
	private static int alphaOffset(int alphaBits, int x) {
		switch (alphaBits) {
		case 4:
			return x / 2;
		case 2:
			return x / 4;
		case 1:
			return x / 8;
		default:
			return x;
		}
	}

	public void load(String fontId, String fontSubId) {
		if (this.layout != null) {
			return;
		}

		if (this.isPim) {
			this.images = new Object[this.frameSizes.length / 2];
			for (int i = 0; i < this.frameSizes.length / 2; i++) {
				// top two bits select the map, the lower 14 bits are the x position
				int posShidt = this.frameSizes[i << 1] >> 16 & 0xFFFF;
				int dstY = this.frameSizes[i << 1] & 0xFFFF;
				int dstW = this.frameSizes[(i << 1) + 1] >> 16 & 0xFFFF;
				int dstH = this.frameSizes[(i << 1) + 1] & 0xFFFF;
				int[] rdata = new int[dstW * dstH];
				int mapIndex = (posShidt >> 14) & 0x03;
				if (mapIndex >= this.maps.length) {
					throw new IllegalArgumentException("file corrupt");
				}
				this.maps[mapIndex].getRGB(rdata, 0, dstW, posShidt & 0x3FFF, dstY, dstW, dstH);
				this.images[i] = new AtlasItem(rdata, dstW, dstH);
				((AtlasItem) this.images[i]).convertColors();
				((AtlasItem) this.images[i]).prepare();
			}

			// Maps are only needed to cut out the glyphs, so they are released here.
			this.maps = null;
		} else {
			for (int i = 0; i < this.images.length; i++) {
				((AtlasItem) this.images[i]).prepare();
			}
		}

		{
			// After the call each points entry is read as four ints, and each quad is inset by one
			// on every side, e.g. {10,20,18,18} becomes 11,21,16,16.
			int[][] points = new int[this.images.length][];
			AtlasItem[] atlasImages = new AtlasItem[this.images.length];
			for (int i = 0; i < this.images.length; i++) {
				atlasImages[i] = (AtlasItem) this.images[i];
			}

			this.layout = new QuadBatch2(GlyphCache.addGlyphs(fontId, fontSubId, atlasImages, points), this.images.length);

			for (int i = 0; i < this.images.length; i++) {
				int[] P = points[i];
				this.layout.addQuad(P[0] + 1, P[1] + 1, P[2] - 2, P[3] - 2);
			}
		}

		this.images = null;
	}

	/**
	 * gfx must be a BatchCanvas or the cast throws; a width or height of -1 means the glyph's own
	 * size from the layout.
	 */
	public void drawChar(Canvas2 gfx, int ch, int dx, int dy, int dstWidth, int dstHeight, int transform, int anchor) {
		BatchCanvas canvas = (BatchCanvas) gfx;

		int charWidth = dstWidth == -1 ? this.getCharWidth(ch) : dstWidth;
		int charHeight = dstHeight == -1 ? this.getCharHeight(ch) : dstHeight;
		dstWidth = charWidth;
		dstHeight = charHeight;

		// transforms from 4 on swap width and height for the anchor offsets
		if (transform < 4) {
			// Anchor bit 1 centers horizontally and bit 8 moves the point to the far edge; bits 2
			// and 0x20 do the same vertically, e.g. anchor 8 with width 10 shifts dx by -10.
			if ((anchor & 1) > 0) {
				dx -= charWidth / 2;
			} else if ((anchor & 8) > 0) {
				dx -= charWidth;
			}

			if ((anchor & 2) > 0) {
				dy -= charHeight / 2;
			} else if ((anchor & 0x20) > 0) {
				dy -= charHeight;
			}
		} else {
			// Example: transform 5 on a 10-wide, 20-high glyph with anchor 1 shifts dx by 10, half
			// the height.
			if ((anchor & 1) > 0) {
				dx -= charHeight / 2;
			} else if ((anchor & 8) > 0) {
				dx -= charHeight;
			}

			if ((anchor & 2) > 0) {
				dy -= charWidth / 2;
			} else if ((anchor & 0x20) > 0) {
				dy -= charWidth;
			}
		}

		canvas.drawRegion(this.layout, ch, transform, dx, dy, dstWidth, dstHeight);
	}

	public int getCharHeight(int ch) {
		return this.layout.getHeight(ch);
	}

	public QuadBatch2 getLayout() {
		return this.layout;
	}

	public int getCharWidth(int ch) {
		return this.layout.getWidth(ch);
	}

	/**
	 * PTJ frames take their color from one embedded bitmap and their alpha from a separate
	 * gzip-compressed grid with alphaBits bits per pixel; frame rectangles locate each glyph in
	 * both.
	 */
	protected void readFrameTable(DataInputStream in) throws IOException {
		in.read(); // unused
		int alphaBits = in.read();
		in.read(); // unused
		short frameCount = in.readShort();
		if (frameCount < 0) {
			throw new IOException("invalid frame count: " + frameCount);
		}
		
		this.frameSizes = new int[frameCount];
		int[] srcX = new int[frameCount];
		int[] srcY = new int[frameCount];
		int[] srcW = new int[frameCount];
		int[] srcH = new int[frameCount];
		for (int i = 0; i < frameCount; i++) {
			srcX[i] = in.readShort() & 0xffff;
			srcY[i] = in.readShort() & 0xffff;
			srcW[i] = in.readShort() & 0xffff;
			srcH[i] = in.readShort() & 0xffff;
			
			// Only width and height are packed here; the attribute and format bits stay zero.
			this.frameSizes[i] = (srcW[i] & 0x3FF) << 10  | srcH[i] & 0x3FF;
		}
		
		in.readShort(); // unused
		in.readShort(); // unused
		
		int compressedSize = in.readInt(); // compressed alpha data
		int gridw = in.readShort() & 0xffff;
		int gridh = in.readShort() & 0xffff;
		byte[] compressed = readBytes(in, compressedSize);
		byte[] alpha = GameUtil.gunzip(compressed);
		// The product is taken in long so a large grid cannot overflow before the size check.
		if ((long) alpha.length != (long) gridw * gridh) {
			throw new IllegalArgumentException("file corrupt");
		}
		int mapSize = in.readInt();
		byte[] mapData = readBytes(in, mapSize);
		Bitmap2 map = Bitmap2.createImage(mapData, 0, mapSize);
		this.pixelData = new int[frameCount][];
		
		for (int i = 0; i < frameCount; i++) {
			int sx = srcX[i];
			int sy = srcY[i];
			int w = srcW[i];
			int h = srcH[i];
			int[] argb = new int[w*h];
			// When map is null the color channels stay zero and only alpha is applied.
			if (map != null) {
				map.getRGB(argb, 0, w, sx, sy, w, h);
			}
			int maxY = sy + h;
			int maxX = sx + w;
			// k walks argb row by row across the frame while sy itself advances through the source
			// rows.
			for (int k=0; sy < maxY; sy++) {
				long rowStart = (long) sy * gridw;
				// Checks the byte holding the row's last pixel with the same offset the inner loop
				// uses, so every read in the row is in range.
				if (maxX > sx && rowStart + alphaOffset(alphaBits, maxX - 1) >= alpha.length) {
					throw new IllegalArgumentException("file corrupt");
				}
				int index = (int) rowStart;
				for (int mx = sx; mx < maxX; mx++) {
					// Any alpha from the bitmap is cleared so the grid alpha replaces it.
					argb[k] &= 0xffffff;
					byte a;
					if (alphaBits==8) {
						a = alpha[index + mx]; 
					}
					else if (alphaBits==4) {
						// An even mx takes the high nibble, an odd mx the low one; copying the
						// nibble into both halves maps 0xA to 0xAA and 0xF to 0xFF.
						int val = alpha[index + mx/2] << (4*(mx%2)) & 0xf0;
						// We have to mirror it to get full grayscale of all bits are set
						a = (byte)(val | val>>4);
					}
					else if (alphaBits==2) {
						// Two-bit values repeat four times, e.g. 0b10 becomes 0x80|0x20|0x08|0x02
						// = 0xAA.
						int val = alpha[index + mx/4] << (2*(mx%4)) & 0xc0;
						// We have to mirror it to get full grayscale of all bits are set
						a = (byte)(val | val>>2 | val>>4 | val>>6);
					}
					else if (alphaBits==1) {
						int val = alpha[index + mx/8] << (mx%8) & 0x80;
						// The most significant bit holds the first pixel of each byte.
						a = val==0x80?(byte)0xff:(byte)0x00;
					}
					else {
						throw new IllegalArgumentException("invalid alpha bits: " + alphaBits);
					}
					argb[k] = a << 24 | argb[k];
					
					k++;
				}
			}
			this.pixelData[i] = argb;
		}
	}
}
