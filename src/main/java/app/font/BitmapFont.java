/*
 * Draws glyphs from a font given as raw bytes: an image is treated as a grid of equal cells, and
 * any other data goes to a FontReader that then answers every call. In image mode, initFromPage
 * packs each cell's position and size into one long, buildGlyphs registers the page with
 * GlyphCache and turns those longs into quads, and drawAligned shifts the point by the align flags
 * before drawing through a BatchCanvas. buildGlyphs must run before any image-mode draw, because
 * it creates the texture that drawAligned uses.
 */
package app.font;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import app.atlas.AtlasItem;
import app.atlas.BatchCanvas;
import app.atlas.GlyphCache;
import app.atlas.QuadBatch2;

import app.ui.Bitmap2;
import app.ui.Canvas2;

public class BitmapFont {
	protected int glyphCount;
	public Bitmap2[] pages;
	/**
	 * One long per glyph, holding X in bits 48-63, Y in bits 32-47, width in bits 16-31 and height
	 * in bits 0-15.
	 */
	protected long[] charData;
	/**
	 * Stays null until buildGlyphs runs in image mode.
	 */
	private QuadBatch2 texture;
	public FontReader raster;

	/**
	 * Reading the signature needs at least three bytes, or four when they start like a PNG,
	 * otherwise the array index throws.
	 */
	public BitmapFont(byte[] data) throws IOException {
		// PNG or JPEG signature
		if((data[0] == (byte)0x89 && data[1] == 80 && data[2] == 78 && data[3] == 71)
				|| (data[0] == (byte)0xFF && data[1] == (byte)0xD8 && data[2] == (byte)0xFF)) {
			Bitmap2 bm = Bitmap2.createImage(data, 0, data.length);
			// Whole image as a single glyph cell
			initFromPage(bm, bm.getWidth(), bm.getHeight(), 1, 1);
		} else {
			raster = new FontReader(new ByteArrayInputStream(data));
		}
	}
	
	public void buildGlyphs(String fonts, String preset) {
		if(raster != null) {
			raster.load(fonts, preset);
			return;
		}
		
		// Makes repeated calls do nothing once the quads exist.
		if(texture != null) return;
		
		// Build list of pages to add
		int[][] offsetsptr = new int[pages.length][];
		AtlasItem[] pagesptr = new AtlasItem[pages.length];
		for(int i = 0; i < pages.length; ++i)
			pagesptr[i] = new AtlasItem(pages[i].getBitmap(), new byte[0], true);
			// Only the AtlasItem assignment is inside the loop above, so the batch is built once,
			// with one quad per glyph.
			texture = new QuadBatch2(GlyphCache.addGlyphs(fonts, preset, pagesptr, offsetsptr), charData.length);
			for(int i = 0; i < charData.length; ++i) {
				long cp = charData[i];
				short pageId = (short)(cp >> 48);
				short cu = (short)(cp >> 32);
				short cv = (short)(cp >> 16);
				short cz = (short)(cp >> 0);
				// Top two bits select the page, the low 14 bits hold the X position
				int page = (pageId >> 14) & 3;
				// GlyphCache's offsets for the page shift X and Y, while width (cv) and height
				// (cz) pass through unchanged.
				texture.addQuad((pageId & 0x3FFF) + offsetsptr[page][0], cu + offsetsptr[page][1], cv, cz);
			}
			pages = null;
	}
	
	public void draw(Canvas2 g, int index, int x, int y, int size, int align) {
		drawAligned(g, index, x, y, -1, -1, size, align);
	}
	
	/**
	 * A w or h of -1 means the glyph's own width or height from charData is used.
	 */
	public void drawAligned(Canvas2 g, int index, int x, int y, int w, int h, int size, int align) {
		if(raster != null) {
			try {
				raster.drawChar(g, index, x, y, w, h, size, align);
			} catch(Exception e) {}
			return;
		}
		
		long very = charData[index];
		int chrWidth = (short)(very >> 16);
		if(w == -1)
			w = chrWidth;
		int chrHeight = (short)very;
		if(h == -1)
			h = chrHeight;

		// From size 4 upward the axes swap, so height shifts X and width shifts Y.
		if(size < 4) {
			if((align & 1) > 0) // Center X
				x -= w / 2;
			else if((align & 8) > 0) // Right X
				x -= w;
			
			// Center Y
			if((align & 2) > 0)
				y -= h / 2;
			else if((align & 32) > 0)
				y -= h;
		} else {
			if((align & 1) > 0) // Center X
				x -= h / 2;
			else if((align & 8) > 0) // Right X
				x -= h;
			
			// Center Y
			if((align & 2) > 0)
				y -= w / 2;
			else if((align & 32) > 0)
				y -= w;
		}

		((BatchCanvas)g).drawRegion(texture, index, size, x, y, w, h);
	}

	public void drawAnchored(Canvas2 g, int ch, int x, int y, int rot, boolean mirrored) {
		// A mirrored glyph is anchored at its right edge (24: right and top), others at the left (20).
		if(mirrored)
			draw(g, ch, x, y, rot, 24);
		else
			draw(g, ch, x, y, rot, 20);
	}

	public int getHeight(int o) {
		if(o < 0)
			return 0;
		if(raster != null)
			return raster.getCharHeight(o);
		// The height is the low 16 bits and the width the next 16 bits, read unsigned.
		return (int)(charData[o] & 0xFFFFL);
	}

	public int getWidth(int o) {
		if(o < 0)
			return 0;
		if(raster != null)
			return raster.getCharWidth(o);
		return (int)((charData[o] >> 16) & 0xFFFFL);
	}

	public QuadBatch2 getTexture() {
		if(raster != null)
			return raster.getLayout();
		return texture;
	}
	
	public void initFromPage(Bitmap2 page, int cellW, int cellH, int rows, int cols) {
		pages = new Bitmap2[] { page };
		
		// For example, a cell of 10x12 with 2 columns puts glyph 3 at x=10, y=12.
		charData = new long[glyphCount = rows * cols];
		
		long cellData;

		for(int i = 0; i < glyphCount; ++i) {
			long x = (i % cols) * (long)cellW;
			long y = (i / cols) * (long)cellH;
			
			cellData = x << 48 |
					y << 32 |
					(long)cellW << 16 |
					cellH;

			charData[i] = cellData;
		}
	}

}
