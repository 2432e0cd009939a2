/*
 * Loads a sprite sheet from a stream in one of two layouts and draws its frames either as
 * individual bitmaps or through a shared quad batch when Config.useBatch is set. In the indexed
 * layout, readHeader fills palettes and frame data, and the constructor decodes every
 * palette-and-frame pair up front. In the compressed layout, frames stay inside page bitmaps until
 * bindTextures cuts them out. bindTextures must run once before batch drawing, because it builds
 * layer and then releases frames. A colour op set through setShade, setLighten, setTint or
 * setGrayscale is held in pendingOp and consumed by the next decodeFrame call.
 */
package app.tilemap;

import com.tordetix.sanguo.GameMainCanvas;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import game.util.GameUtil;

import app.atlas.AtlasItem;
import app.atlas.BatchCanvas;
import app.atlas.GlyphCache;
import app.atlas.QuadBatch2;

import app.ui.Bitmap2;
import app.ui.Canvas2;
import app.ui.Config;

public class SpriteSheet2 {
	/**
	 * Only one byte of each signature is compared against the stream header, so these arrays act
	 * as single-byte tags.
	 */
	private static final byte SIG_COMPRESSED[];

	private static final byte SIG_A[];
	private static final byte SIG_ALT[];
	private boolean transparent;
	/**
	 * Compressed layout uses two ints per frame: the first is x<<16|y and the second is w<<16|h.
	 * Indexed layout uses one int per frame, packed by readFrame with width in bits 10-19 and
	 * height in bits 0-9.
	 */
	private int frameSizes[];
	private boolean compressed;
	private Bitmap2 pages[];
	/**
	 * Page bytes with the shared block already spliced in, kept only when batching.
	 */
	private byte rawPages[][];
	private Hashtable scaledCache;
	private byte pendingOp;
	private int opArg;
	private int opValue;
	private QuadBatch2 layer;
	private int bytesPerPixel;
	public String label;
	private int frameExtras[];
	/**
	 * Holds Bitmap2 objects when not batching and AtlasItem objects when batching; bindTextures
	 * sets it to null after building layer.
	 */
	private Object frames[];
	private byte frameData[][];
	private int palettes[][];

	public SpriteSheet2(InputStream stream) throws IOException {
		bytesPerPixel = 1;
		label = "";
		readHeader(new DataInputStream(new BufferedInputStream(stream)));
		if (compressed) {
			return;
		}
		// Frames are stored palette-major: with 2 palettes and 3 frames the array has 6 slots, and
		// slot 4 is palette 1, frame 1.
		frames = new Object[palettes.length * frameData.length];
		int i = 0;
		do {
			if (i >= palettes.length) {
				// Once every combination is decoded, the raw data is dropped. palettes is replaced
				// by an array of the same length so that getFrameCount still multiplies by the
				// palette count.
				frameData = null;
				palettes = new int[palettes.length][];
				return;
			}
			for (int j = 0; j < frameData.length; j++) {
				frames[j + i * frameData.length] = decodeFrame(i, j);
			}

			i++;
		} while (true);
	}

	/**
	 * Subtracts amount*3 from each colour channel and leaves alpha alone; packArgb clamps the
	 * result. For example, 0xFF808080 with amount 10 gives 128-30=98 per channel, which is
	 * 0xFF626262.
	 */
	public static final int shadeColor(int argb, int amount) {
		int ca[] = unpackArgb(argb);
		ca[1] -= amount * 3;
		ca[2] -= amount * 3;
		ca[3] -= amount * 3;
		return packArgb(ca[0], ca[1], ca[2], ca[3]);
	}

	private Object getFrame(int i) {
		return frames[i];
	}

	private static final int toGrayscale(int argb) {
		int ca[] = unpackArgb(argb);
		// Luma weights are given in thousandths and each term is truncated on its own, so pure red
		// 255 becomes 255*299/1000 = 76.
		int grey = (ca[1] * 299) / 1000 + (ca[2] * 587) / 1000 + (ca[3] * 114) / 1000;
		ca[1] = grey;
		ca[2] = grey;
		ca[3] = grey;
		return packArgb(ca[0], ca[1], ca[2], ca[3]);
	}

	/**
	 * Mirror of shadeColor. For example, 0xFFF0F0F0 with amount 10 gives 240+30=270, which
	 * packArgb clamps to 255.
	 */
	public static final int lighten(int argb, int amount) {
		int ca[] = unpackArgb(argb);
		ca[1] += amount * 3;
		ca[2] += amount * 3;
		ca[3] += amount * 3;
		return packArgb(ca[0], ca[1], ca[2], ca[3]);
	}

	private void readHeader(DataInputStream dis) throws IOException {
		byte sig[] = new byte[3];
		dis.read(sig);
		if (sig[2] == SIG_COMPRESSED[2]) {
			compressed = true;
			int skip = dis.readUnsignedShort();
			sig = new byte[skip];
			dis.readFully(sig);
			byte unzip[] = GameUtil.gunzip(sig);
			DataInputStream ndis = new DataInputStream(new BufferedInputStream(new ByteArrayInputStream(unzip)));
			// The gzipped block holds a count byte, then for each frame an unsigned short x and y
			// and an unsigned byte width and height.
			int sizeCount = ndis.readUnsignedByte();
			frameSizes = new int[sizeCount * 2];
			for (int i = 0; i < sizeCount; i++) {
				int ox = ndis.readUnsignedShort();
				int oy = ndis.readUnsignedShort();
				int w = ndis.readUnsignedByte();
				int h = ndis.readUnsignedByte();
				frameSizes[i << 1] = (ox << 16) + (oy);
				frameSizes[(i << 1) + 1] = (w << 16) + (h);
			}

			ndis.close();
			int pageCount = dis.readByte() & 0xff;
			int headerIndexOffset = dis.readShort() & 0xffff;
			sig = new byte[headerIndexOffset];
			dis.readFully(sig);
			pages = new Bitmap2[pageCount];
			if (Config.useBatch) {
				rawPages = new byte[pageCount][];
			}
			for (int i = 0; i < pageCount; i++) {
				int size = dis.readShort() & 0xffff;
				byte raw[] = new byte[size + headerIndexOffset];
				// the shared header block is spliced in after the first 33 bytes of each page
				dis.readFully(raw, 0, 33);
				System.arraycopy(sig, 0, raw, 33, headerIndexOffset);
				// Each page's stored size counts its first 33 bytes, so a size below 33 makes this
				// length negative and the read throws.
				dis.readFully(raw, 33 + headerIndexOffset, size - 33);
				pages[i] = Bitmap2.createImage(raw, 0, size + headerIndexOffset);
				if (Config.useBatch) {
					rawPages[i] = raw;
				}
			}

		} else {
			compressed = false;
			// In the indexed layout, the third signature byte chooses transparency and the second
			// chooses one- or two-byte pixel indices.
			if (sig[2] == SIG_A[2]) {
				transparent = true;
			} else {
				transparent = false;
			}
			if (sig[1] == SIG_ALT[1]) {
				bytesPerPixel = 2;
			} else {
				bytesPerPixel = 1;
			}
			int paletteCount = dis.readByte() & 0xff;
			palettes = new int[paletteCount][];
			for (int i = 0; i < paletteCount; i++) {
				palettes[i] = readPalette(dis);
			}

			int frameCount = dis.readByte() & 0xff;
			frameSizes = new int[frameCount];
			frameData = new byte[frameCount][];
			frameExtras = new int[frameCount];
			for (int i = 0; i < frameCount; i++) {
				readFrame(dis, i);
			}

		}
	}

	private Object decodeFrame(int paletteIndex, int frameIndex) {
		if (Config.useBatch) {
			// Unpacks the 10-bit fields written by readFrame. For example, a packed value of
			// (40<<10)|30 gives width 40 and height 30.
			int width = (frameSizes[frameIndex] >> 10) & 0x3ff;
			int height = frameSizes[frameIndex] & 0x3ff;
			int pixels[] = new int[width * height];
			int palette[] = palettes[paletteIndex];
			byte data[] = frameData[frameIndex];
			// In the batch path the colour op is applied only to transparent sheets; the bitmap
			// path applies it regardless.
			if (transparent && pendingOp != 0) {
				palette = applyPendingOp(palette);
			}
			// swap the red and blue channels of the palette
			int backup[] = new int[palette.length];
			for (int i = palette.length - 1; i >= 0; i--) {
				int c = palette[i];
				int a = (c & 0xff) << 16;
				a |= ((c & 0xff0000) >> 16);
				a |= ((c) & 0xff00ff00);
				backup[i] = a;
			}

			int w = 0;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (bytesPerPixel == 1) {
						pixels[w] = backup[data[w] & 0xff];
					} else {
						int ci = w * 2;
						// Two-byte indices are big-endian, so the bytes 0x01,0x02 select palette
						// entry 258.
						int cx = ((data[ci] & 0xff) << 8) | ((data[ci + 1] & 0xff));
						pixels[w] = backup[cx];
					}
					w++;
				}

			}

			return new AtlasItem(pixels, width, height);
		}
		GameMainCanvas.spareCounter27++;
		int width = (frameSizes[frameIndex] >> 10) & 0x3ff;
		int height = frameSizes[frameIndex] & 0x3ff;
		int pixels[] = new int[width * height];
		int palette[] = palettes[paletteIndex];
		byte data[] = frameData[frameIndex];
		if (pendingOp != 0) {
			palette = applyPendingOp(palette);
		}
		int w = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (bytesPerPixel == 1) {
					pixels[w] = palette[data[w] & 0xff];
				} else {
					int ci = w * 2;
					int cx = ((data[ci] & 0xff) << 8) | ((data[ci + 1] & 0xff));
					pixels[w] = palette[cx];
				}
				w++;
			}

		}

		// Pixel indices run row-major through data, one or two bytes per pixel according to
		// bytesPerPixel.
		return Bitmap2.createRgb(pixels, width, height, true);
	}

	/**
	 * Builds a new palette and leaves the caller's palette untouched. It then clears pendingOp, so
	 * each op affects only the one decodeFrame call that consumes it.
	 */
	private int[] applyPendingOp(int palette[]) {
		int backup[] = new int[palette.length];
		for (int i = 0; i < backup.length; i++) {
			switch (pendingOp) {
			case 1:
				backup[i] = lighten(palette[i], opArg);
				break;
			case 3:
				// Tint ORs the colour bits into every entry, so a tint of 0x00FF0000 forces red to
				// full while keeping green, blue and alpha.
				backup[i] = palette[i] | opArg;
				break;
			case 2:
				backup[i] = shadeColor(palette[i], opArg);
				break;
			case 5:
				backup[i] = toGrayscale(palette[i]);
				break;
			case 4:
				// Case 4 replaces only exact matches of opArg with opValue.
				if (palette[i] == opArg) {
					backup[i] = opValue;
				} else {
					backup[i] = palette[i];
				}
				break;
			}
		}

		pendingOp = 0;
		return backup;
	}

	private void readFrame(DataInputStream dis, int idx) throws IOException {
		// The stored length includes 6 bytes that are not part of the pixel data, so they are
		// taken off before reading the payload.
		int length = dis.readInt() - 6;
		if (length < 0) {
			throw new IOException("invalid frame length: " + length);
		}
		byte flags[] = new byte[4];
		dis.readFully(flags);
		byte dx = dis.readByte();
		byte dy = dis.readByte();
		short w = dis.readShort();
		short h = dis.readShort();
		int extra = 0;
		// A marker byte of 1 means an extra int follows; any other value leaves extra at 0.
		if (dis.readByte() == 1) {
			extra = dis.readInt();
		}
		byte data[] = readBytes(dis, length);
		// A particular value in the second flag byte marks the payload as gzipped.
		if (flags[1] == 65) {
			data = GameUtil.gunzip(data);
		}
		frameData[idx] = data;
		// Packs dx into bits 28-30 (low 3 bits), dy into bits 20-27, width into bits 10-19 and
		// height into bits 0-9, so width and height wrap above 1023.
		frameSizes[idx] = ((dx & 7) << 28) | ((dy & 0xff) << 20) | ((w & 0x3ff) << 10) | h & 0x3ff;
		frameExtras[idx] = extra;
	}

	private int[] readPalette(DataInputStream dis) throws IOException {
		int length = dis.readInt();
		if (length < 0) {
			throw new IOException("invalid palette length: " + length);
		}
		// Grows by doubling, capped at length, rather than trusting a large declared length up
		// front. For example, a length of 600 gives capacities 256, then 512, then 600.
		int palette[] = new int[Math.min(length, 256)];
		// Four bytes between the length and the colours are skipped unread.
		dis.skip(4L);
		for (int i = 0; i < length; i++) {
			if (i == palette.length) {
				int grown[] = new int[(int) Math.min((long) length, (long) palette.length * 2)];
				System.arraycopy(palette, 0, grown, 0, i);
				palette = grown;
			}
			palette[i] = dis.readInt();
		}

		return palette;
	}

	/**
	 * Same capped-doubling scheme as readPalette, starting at 8192 bytes. For example, 20000 bytes
	 * are read in steps to capacities 8192, 16384 and 20000, and a length of 0 returns an empty
	 * array.
	 */
	private static byte[] readBytes(DataInputStream dis, int length) throws IOException {
		byte data[] = new byte[Math.min(length, 8192)];
		int filled = 0;
		while (filled < length) {
			if (filled == data.length) {
				byte grown[] = new byte[(int) Math.min((long) length, (long) data.length * 2)];
				System.arraycopy(data, 0, grown, 0, filled);
				data = grown;
			}
			dis.readFully(data, filled, data.length - filled);
			filled = data.length;
		}
		return data;
	}

	public void bindTextures(String fontName, String binName) {
		// A non-null layer means the sheet is already bound, so repeated calls do nothing.
		if (layer != null) {
			return;
		}
		if (compressed) {
			frames = new Object[frameSizes.length / 2];
			for (int i = 0; i < frameSizes.length / 2; i++) {
				int x = (frameSizes[i << 1] >> 16) & 0xffff;
				int y = frameSizes[i << 1] & 0xffff;
				int width = (frameSizes[(i << 1) + 1] >> 16) & 0xffff;
				int height = frameSizes[(i << 1) + 1] & 0xffff;
				int pixels[] = new int[width * height];
				// The top two bits of the 16-bit x select one of up to four pages and the low 14
				// bits are the x offset within it. For example, x=0x4010 reads page 1 at x 16.
				pages[(x >> 14) & 3].getRGB(pixels, 0, width, x & 0x3fff, y, width, height);
				frames[i] = new AtlasItem(pixels, width, height);
				((AtlasItem) frames[i]).prepare();
				((AtlasItem) frames[i]).finish();
			}

			pages = null;
			rawPages = null;
		} else {
			// Indexed frames were already built as AtlasItem in the constructor, which holds only
			// if Config.useBatch was set when the sheet was loaded.
			for (int i = 0; i < frames.length; i++) {
				((AtlasItem) frames[i]).finish();
			}
		}
		int infos[][] = new int[frames.length][];
		AtlasItem frameGlyphs[] = new AtlasItem[frames.length];
		for (int i = 0; i < frames.length; i++) {
			frameGlyphs[i] = (AtlasItem) frames[i];
		}

		layer = new QuadBatch2(GlyphCache.addGlyphs(fontName, binName, frameGlyphs, infos), frames.length);
		for (int i = 0; i < frames.length; i++) {
			// Insets each atlas rectangle by one pixel on every side. For example, the info
			// {10,20,34,34} becomes a quad at 11,21 of size 32x32.
			layer.addQuad(infos[i][0] + 1, infos[i][1] + 1, infos[i][2] - 2, infos[i][3] - 2);
		}

		frames = null;
	}

	public void setShade(int amount) {
		pendingOp = 2;
		opArg = amount;
	}

	/**
	 * Anchor bit 1 centres horizontally and bit 8 right-aligns; bit 2 centres vertically and bit
	 * 0x20 bottom-aligns. A frameNum of 4 or more swaps width and height for the offset. In batch
	 * mode, layer must already be bound by bindTextures.
	 */
	public void draw(Canvas2 canvas, int frameBase, int x, int y, int frameNum, int anchor) {
		if (Config.useBatch) {
			BatchCanvas b = (BatchCanvas) canvas;
			if (frameNum < 4) {
				if ((anchor & 1) > 0) {
					x -= getFrameWidth(frameBase) / 2;
				} else if ((anchor & 8) > 0) {
					x -= getFrameWidth(frameBase);
				}
				if ((anchor & 2) > 0) {
					y -= getFrameHeight(frameBase) / 2;
				} else if ((anchor & 0x20) > 0) {
					y -= getFrameHeight(frameBase);
				}
			} else {
				if ((anchor & 1) > 0) {
					x -= getFrameHeight(frameBase) / 2;
				} else if ((anchor & 8) > 0) {
					x -= getFrameHeight(frameBase);
				}
				if ((anchor & 2) > 0) {
					y -= getFrameWidth(frameBase) / 2;
				} else if ((anchor & 0x20) > 0) {
					y -= getFrameWidth(frameBase);
				}
			}
			b.drawImage(layer, frameBase, frameNum, x, y);
			return;
		}
		Bitmap2 frame = (Bitmap2) getFrame(frameBase);
		// Size lookups wrap by the frame count, so every palette copy of a frame shares its size
		// entry.
		int sizeIndex = frameBase % frameSizes.length;
		int width = (frameSizes[sizeIndex] >> 10) & 0x3ff;
		int height = frameSizes[sizeIndex] & 0x3ff;
		if (frameNum < 4) {
			if ((anchor & 1) > 0) {
				x -= width / 2;
			} else if ((anchor & 8) > 0) {
				x -= width;
			}
			if ((anchor & 2) > 0) {
				y -= height / 2;
			} else if ((anchor & 0x20) > 0) {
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
			} else if ((anchor & 0x20) > 0) {
				y -= width;
			}
		}
		if (frameNum == 0) {
			// x and y are already adjusted for the anchor, so a fixed anchor is passed here.
			canvas.drawImage(frame, x, y, 20);
		} else {
			if (scaledCache == null) {
				scaledCache = new Hashtable();
			}
			// The cache key puts frameNum above bit 24, so frameBase values of 2^24 or more would
			// collide with other keys. Entries are never evicted.
			Integer hash = new Integer(frameBase | (frameNum << 24));
			Bitmap2 scaled = (Bitmap2) scaledCache.get(hash);
			if (scaled == null) {
				scaled = Bitmap2.createRegion(frame, 0, 0, width, height, frameNum);
				scaledCache.put(hash, scaled);
			}
			canvas.drawImage(scaled, x, y, 20);
		}
	}

	/**
	 * Anchor handling matches draw but uses the width and height passed in. It draws only in batch
	 * mode and does nothing otherwise.
	 */
	public void drawScaled(Canvas2 canvas, int frameBase, int x, int y, int frameNum, int anchor, int width,
			int height) {
		if (Config.useBatch) {
			BatchCanvas b = (BatchCanvas) canvas;
			if (frameNum < 4) {
				if ((anchor & 1) > 0) {
					x -= width / 2;
				} else if ((anchor & 8) > 0) {
					x -= width;
				}
				if ((anchor & 2) > 0) {
					y -= height / 2;
				} else if ((anchor & 0x20) > 0) {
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
				} else if ((anchor & 0x20) > 0) {
					y -= width;
				}
			}
			// Transforms 4 to 7 swap the order of the width and height passed to drawRegion.
			if (frameNum == 4 || frameNum == 7 || frameNum == 6 || frameNum == 5) {
				b.drawRegion(layer, frameBase, frameNum, x, y, height, width);
			} else {
				b.drawRegion(layer, frameBase, frameNum, x, y, width, height);
			}
		}
	}

	public int getFrameCount() {
		if (compressed) {
			return frameSizes.length >> 1;
		}
		// Counts one frame per frame-and-palette pair, matching the frames array built in the
		// constructor.
		return frameSizes.length * palettes.length;
	}

	public int getFrameHeight(int i) {
		if (Config.useBatch) {
			return layer.getHeight(i);
		} else {
			return frameSizes[i % frameSizes.length] & 0x3ff;
		}
	}

	public int[] getFrameSizes() {
		// Returns the live array, whose packing depends on isCompressed, so changes made by
		// callers affect later lookups.
		return frameSizes;
	}

	public Bitmap2[] getPages() {
		return pages;
	}

	public int getFrameWidth(int i) {
		if (Config.useBatch) {
			if (layer == null) {
				System.out.println(label + " is unbinded!!!!!!!");
			}
			return layer.getWidth(i);
		} else {
			return (frameSizes[i % frameSizes.length] >> 10) & 0x3ff;
		}
	}

	public void setGrayscale() {
		pendingOp = 5;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public void setLighten(int amount) {
		pendingOp = 1;
		opArg = amount;
	}

	public void setTint(int colour) {
		pendingOp = 3;
		opArg = colour;
	}

	private static final int[] unpackArgb(int colour) {
		int ca[] = new int[4];
		ca[0] = (colour >> 24) & 0xff;
		ca[1] = (colour >> 16) & 0xff;
		ca[2] = (colour >> 8) & 0xff;
		ca[3] = colour & 0xff;
		return ca;
	}

	/**
	 * Clamps each channel to 0..255 before packing, so results from shadeColor and lighten cannot
	 * spill into a neighbouring channel.
	 */
	private static final int packArgb(int a, int r, int g, int b) {
		if (a > 255) {
			a = 255;
		}
		if (a < 0) {
			a = 0;
		}
		if (r > 255) {
			r = 255;
		}
		if (g > 255) {
			g = 255;
		}
		if (b > 255) {
			b = 255;
		}
		if (r < 0) {
			r = 0;
		}
		if (g < 0) {
			g = 0;
		}
		if (b < 0) {
			b = 0;
		}
		return (a << 24) | (r << 16) | (g << 8) | (b);
	}

	static {
		SIG_COMPRESSED = (new byte[] { 80, 73, 77 });
		SIG_A = (new byte[] { 80, 73, 69 });
		SIG_ALT = (new byte[] { 80, 74, 80 });
	}
}
