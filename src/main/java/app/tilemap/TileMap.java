/*
 * Parses a packed binary tile map in which tiles are lists of sprite cells and segments are timed
 * sequences of tiles, then draws and measures them through bound sprite sheets. The constructor
 * decodes all tables through readData. Tilesets are given either up front or later by name through
 * bindTileset. The per-segment bounds cache is created only once every tileset is bound, so
 * getBounds and fillBounds need that state. The draw methods decode cell and piece words on every
 * call and hand each frame to a SpriteSheet.
 */
package app.tilemap;

import com.tordetix.sanguo.GameMainCanvas;

import game.util.GameUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import app.ui.Canvas2;

public class TileMap {
	/**
	 * Cell words for all tiles, flattened; tile t owns tileCount[t] entries starting at
	 * tileStart[t].
	 */
	private int[] cellData;
	/**
	 * Vertical offsets for format-2 cells, parallel to cellData; null in the other formats.
	 */
	private short[] cellShorts;
	private short[] tileStart;
	private byte[] tileCount;
	/**
	 * Piece words for all segments, flattened the same way: tile index in bits 24-31, signed
	 * 10-bit dx in bits 14-23, signed 10-bit dy in bits 4-13, duration in bits 0-3.
	 */
	private int[] pieceData;
	private short[] pieceStart;
	private byte[] pieceCount;
	private String[] names;
	private boolean dirty;
	/**
	 * One bounds array per segment, filled lazily by getBounds; null until resetCache runs.
	 */
	private int[][] cache = null;
	public String name = "";

	private SpriteSheet[] tilesets;
	private byte format;

	public TileMap(SpriteSheet[] sheets, byte[] data)
	{
		this.tilesets = sheets;
		try {
			// The format lives in the top two bits of the first byte, which is also the high byte
			// of the tile count that readData reads, hence its 0x3FFF mask.
			this.format = ((byte)(data[0] >> 6 & 0x3));
			readData(new DataInputStream(new BufferedInputStream(new ByteArrayInputStream(data))));

			// When sheets were passed in, readData sets dirty, so the cache can be built right
			// away.
			if (this.dirty) resetCache();
		} catch (Exception e) {
			// Parse errors are printed, not rethrown, so a bad stream yields a partly filled map.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the box {x, y, width, height} that covers every cell of one tile, relative to the
	 * tile origin.
	 */
	private int[] computeBounds(int tile)
	{
		short start = this.tileStart[tile];
		int count = this.tileCount[tile] & 0xFF, y = 0; int x = 0; int sheet = 0; int frame = 0;
		int[] bounds = new int[4];
		for (int idx = start; idx < start + count; idx++) {
			int cell = this.cellData[idx];
			// the cell word packs sheet index, frame index and signed offsets; layout depends on format
			if (this.format == 0) {
				sheet = cell >> 29 & 0x7;
				frame = cell >> 21 & 0xFF;
				x = cell >> 9 & 0x1FF;
				// Nine-bit two's complement: a raw 300 becomes 300 - 512 = -212.
				if (x > 255) x -= 512;
				y = cell & 0x1FF;
				if (y > 255) y -= 512;
			} else if (this.format == 1) {
				sheet = cell >> 27 & 0x1F;
				frame = cell >> 19 & 0xFF;
				x = cell >> 8 & 0xFF;
				if (x > 127) x -= 256;
				y = cell & 0xFF;
				if (y > 127) y -= 256;
			} else if ((GameMainCanvas.getUiModel().equals("NewUI_AndroidLarge")) && (this.format == 2)) {
				sheet = cell >> 27 & 0x1F;
				frame = cell >> 19 & 0xFF;
				x = cell & 0xFFFF;
				if (x > 32767) x -= 65536;
				y = cellShorts[idx];
			} else {
				continue;
			}
			int frameWidth = tilesets[sheet].getFrameWidth(frame);
			int frameHeight = tilesets[sheet].getFrameHeight(frame);

			// A zero width marks the box as still empty, so the first cell seeds it rather than
			// being merged with the origin.
			if (bounds[2] == 0) {
				bounds[0] = x;
				bounds[1] = y;
				bounds[2] = frameWidth;
				bounds[3] = frameHeight;
			}
			else {
				int oldX = bounds[0];
				int oldY = bounds[1];

				// Right and bottom edges are taken from the old box before x and y move, then the
				// width and height are measured from the new corner.
				bounds[0] = (bounds[0] < x ? bounds[0] : x);
				bounds[1] = (bounds[1] < y ? bounds[1] : y);

				int oldEdge = bounds[2] + oldX;
				int newEdge = x + frameWidth;

				bounds[2] = ((oldEdge > newEdge ? oldEdge : newEdge) - bounds[0]);

				oldEdge = bounds[3] + oldY;
				newEdge = y + frameHeight;

				bounds[3] = ((oldEdge > newEdge ? oldEdge : newEdge) - bounds[1]);
			}
		}
		return bounds;
	}

	private void readData(DataInputStream in)
			throws IOException
			{
		// The counts become the lengths of the start/count tables, which the readers then fill in.
		this.tileStart = new short[in.readShort() & 0x3FFF];
		this.tileCount = new byte[this.tileStart.length];
		if (GameMainCanvas.getUiModel().equals("NewUI_AndroidLarge"))
		{
			Object[] tileCells = readCells(in, this.tileStart, this.tileCount, this.format);
			this.cellData = ((int[])tileCells[0]);
			this.cellShorts = ((short[])tileCells[1]);
		}
		else
		{
			this.cellData = readInts(in, this.tileStart, this.tileCount);
		}
		this.pieceStart = new short[in.readByte() & 0xFF];
		this.pieceCount = new byte[this.pieceStart.length];
		if (GameMainCanvas.getUiModel().equals("NewUI_AndroidLarge"))
		{
			// Pieces use no extra short, so format 0 is passed and the short array comes back
			// null.
			Object[] pieceCells = readCells(in, this.pieceStart, this.pieceCount, (byte)0);
			this.pieceData = ((int[])pieceCells[0]);
		}
		else
		{
			this.pieceData = readInts(in, this.pieceStart, this.pieceCount);
		}
		// true makes readNames read a one-byte count.
		this.names = readNames(in, true);
		// Without given sheets, slots start empty and are filled later by bindTileset.
		if (this.tilesets == null)
			this.tilesets = new SpriteSheet[this.names.length];
		else
			this.dirty = true;
			}

	/**
	 * Reads one length byte per group, then that many ints, records each group's start and count,
	 * and joins the groups into one array; a group holds at most 255 entries.
	 */
	private int[] readInts(DataInputStream in, short[] starts, byte[] counts)
			throws IOException
			{
		if (!GameMainCanvas.getUiModel().equals("NewUI_AndroidLarge")) {
			int groupCount = starts.length;
			int[][] groups = new int[groupCount][];
			int total = 0;
			for (int k = 0; k < groupCount; k++) {
				int size = in.readByte() & 0xFF;
				// A start is stored as a short, so totals past 32767 would wrap.
				starts[k] = ((short)total);
				counts[k] = ((byte)size);
				groups[k] = new int[size];
				for (int j = 0; j < size; j++)
					groups[k][j] = in.readInt();
				total += size;
			}
			int[] result = new int[total];
			int pos = 0;
			for (int g = 0; g < groupCount; g++){
				System.arraycopy(groups[g], 0, result, pos, groups[g].length);
				pos += groups[g].length;
			}
			return result;
		}
		return null;
			}

	/**
	 * Same layout as readInts, but in format 2 each int is followed by a short; both arrays come
	 * back as {ints, shorts}.
	 */
	private Object[] readCells(DataInputStream in, short[] starts, byte[] counts, byte cellFormat)
			throws IOException
			{
		if (GameMainCanvas.getUiModel().equals("NewUI_AndroidLarge"))
		{
			int groupCount = starts.length;
			int[][] groups = new int[groupCount][];
			short[][] shortGroups = null;
			if (cellFormat == 2) shortGroups = new short[groupCount][];
			int total = 0;
			for (int k = 0; k < groupCount; k++) {
				int size = in.readByte() & 0xFF;
				starts[k] = ((short)total);
				counts[k] = ((byte)size);
				groups[k] = new int[size];
				if (cellFormat == 2) shortGroups[k] = new short[size];
				for (int j = 0; j < size; j++) {
					groups[k][j] = in.readInt();
					if (cellFormat == 2) {
						shortGroups[k][j] = in.readShort();
					}
				}
				total += size;
			}
			int pos = 0;
			int[] ints = new int[total];
			short[] shorts = null;
			if (cellFormat == 2) shorts = new short[total];
			for (int g = 0; g < groupCount; g++) {
				System.arraycopy(groups[g], 0, ints, pos, groups[g].length);
				if (cellFormat == 2) {
					System.arraycopy(shortGroups[g], 0, shorts, pos, shortGroups[g].length);
				}
				pos += groups[g].length;
			}
			return new Object[] { ints, shorts };
		}
		return null;
			}

	private String[] readNames(DataInputStream in, boolean shortCount)
			throws IOException
			{
		int count;
		if (shortCount)
			count = in.readByte() & 0xFF;
		else {
			count = in.readShort() & 0xFFFF;
		}
		String[] result = new String[count];
		for (int j = 0; j < count; j++) {
			result[j] = GameUtil.readUtfString(in);
		}
		return result;
			}

	private void resetCache()
	{
		// One empty slot per segment; getBounds fills each slot on first use.
		this.cache = new int[getSegmentCount()][];
	}

	/**
	 * Draws the one piece of the segment whose time span contains frameIndex; frames at or past
	 * the total duration draw nothing.
	 */
	public void drawSegment(Canvas2 canvas, int segment, int frameIndex, int x, int y)
	{
		short start = this.pieceStart[segment];
		int count = this.pieceCount[segment] & 0xFF; int elapsed = 0;
		for (int k = start; k < start + count; k++) {
			int piece = this.pieceData[k];
			int duration;
			if (frameIndex >= elapsed) {
				// With durations 3 and 2, frame 4 fails the first piece (4 < 3), elapsed becomes
				// 3, and 4 < 5 selects the second piece.
				if (frameIndex < elapsed + (duration = piece & 0xF)) {
					int dx = piece >> 14 & 0x3FF;
					int dy = piece >> 4 & 0x3FF;
					drawTile(canvas, piece >> 24 & 0xFF, x + (dx > 511 ? dx - 1024 : dx), y + (dy > 511 ? dy - 1024 : dy));

					break;
				}
				elapsed += duration;
			}
		}
	}

	/**
	 * Like drawSegment, but every tile is drawn through drawTileWith with the given remap and
	 * sheets.
	 */
	public void drawSegmentWith(Canvas2 canvas, int segment, int frameIndex, int x, int y, int[][] remap, SpriteSheet[] sheets)
	{
		short start = this.pieceStart[segment];
		int count = this.pieceCount[segment] & 0xFF; int elapsed = 0;
		for (int k = start; k < start + count; k++) {
			int piece = this.pieceData[k];
			int duration;
			if (frameIndex >= elapsed) {
				if (frameIndex < elapsed + (duration = piece & 0xF)) {
					int dx = piece >> 14 & 0x3FF;
					int dy = piece >> 4 & 0x3FF;
					drawTileWith(canvas, piece >> 24 & 0xFF, x + (dx > 511 ? dx - 1024 : dx), y + (dy > 511 ? dy - 1024 : dy), remap, sheets);
					break;
				}
				elapsed += duration;
			}
		}
	}

	/**
	 * Draws every cell of a tile at its signed offset from (x, y), with the cell's transform;
	 * cells in an unknown format are skipped.
	 */
	public void drawTile(Canvas2 canvas, int tile, int x, int y)
	{
		short start = this.tileStart[tile];
		int count = this.tileCount[tile] & 0xFF;
		for (int j = start; j < start + count; j++) {
			int cell = this.cellData[j];
			int sheet = 0;
			int frame = 0;
			int transform = 0;
			int dx;
			int dy;
			if (this.format == 0) {
				sheet = cell >> 29 & 0x7;
				frame = cell >> 21 & 0xFF;
				transform = cell >> 18 & 0x7;
				dx = cell >> 9 & 0x1FF;
				if (dx > 255) dx -= 512;
				dy = cell & 0x1FF;
				if (dy > 255) dy -= 512;
			} else if (this.format == 1) {
				sheet = cell >> 27 & 0x1F;
				frame = cell >> 19 & 0xFF;
				transform = cell >> 16 & 0x7;
				dx = cell >> 8 & 0xFF;
				if (dx > 127) dx -= 256;
				dy = cell & 0xFF;
				if (dy > 127) dy -= 256;
			} else if ((GameMainCanvas.getUiModel().equals("NewUI_AndroidLarge")) && (this.format == 2)) {
				sheet = cell >> 27 & 0x1F;
				frame = cell >> 19 & 0xFF;
				transform = cell >> 16 & 0x7;
				dx = cell & 0xFFFF;
				if (dx > 32767) dx -= 65536;
				// In format 2 the vertical offset comes from the parallel short array, not from
				// the cell word.
				dy = cellShorts[j];
			} else {
				continue;
			}
			tilesets[sheet].drawFrameTransformed(canvas, frame, x + dx, y + dy, transform);
		}
	}

	/**
	 * remap is indexed by sheet and then frame; a null row means that sheet is drawn unchanged.
	 */
	public void drawTileWith(Canvas2 canvas, int tile, int x, int y, int[][] remap, SpriteSheet[] sheets)
	{
		short start = this.tileStart[tile];
		int count = this.tileCount[tile] & 0xFF;
		for (int j = start; j < start + count; j++) {
			int cell = this.cellData[j];
			int sheet = 0;
			int frame = 0;
			int transform = 0;
			int dx;
			int dy;
			if (this.format == 0) {
				sheet = cell >> 29 & 0x7;
				frame = cell >> 21 & 0xFF;
				transform = cell >> 18 & 0x7;
				dx = cell >> 9 & 0x1FF;
				if (dx > 255) dx -= 512;
				dy = cell & 0x1FF;
				if (dy > 255) dy -= 512;
			} else if (this.format == 1) {
				sheet = cell >> 27 & 0x1F;
				frame = cell >> 19 & 0xFF;
				transform = cell >> 16 & 0x7;
				dx = cell >> 8 & 0xFF;
				if (dx > 127) dx -= 256;
				dy = cell & 0xFF;
				if (dy > 127) dy -= 256;
			} else if ((GameMainCanvas.getUiModel().equals("NewUI_AndroidLarge")) && (this.format == 2)) {
				sheet = cell >> 27 & 0x1F;
				frame = cell >> 19 & 0xFF;
				transform = cell >> 16 & 0x7;
				dx = cell & 0xFFFF;
				if (dx > 32767) dx -= 65536;
				dy = cellShorts[j];
			} else {
				continue;
			}
			if (remap[sheet] == null) {
				tilesets[sheet].drawFrameTransformed(canvas, frame, x + dx, y + dy, transform);
			}
			else
			{
				// high half selects a replacement sheet (negative keeps the own one), low half offsets the frame
				SpriteSheet target = tilesets[sheet];
				short sheetIndex = (short)(remap[sheet][frame] >> 16);
				// For example 0xFFFF0003 gives sheet -1, keeping the tile's own sheet, and frame +
				// 3; a negative low half such as 0xFFFF skips the cell.
				short frameOffset = (short)(remap[sheet][frame] & 0xFFFF);
				if (frameOffset < 0) continue;
				target = sheetIndex >= 0 ? sheets[sheetIndex] : target;
				target.drawFrameTransformed(canvas, frame + frameOffset, x + dx, y + dy, transform);
			}
		}
	}

	public String[] getNames()
	{
		return this.names;
	}

	/**
	 * Copies the cached bounds, so callers cannot change the cache through out; out needs at least
	 * four slots.
	 */
	public int[] fillBounds(int[] out, int index)
	{
		int[] bounds = getBounds(index);
		System.arraycopy(bounds, 0, out, 0, 4);
		return out;
	}

	/** The number of segments. */
	public int getSegmentCount()
	{
		return this.pieceStart.length;
	}

	/**
	 * The total frame duration of a segment's animation.
	 */
	public int getSegmentDuration(int index)
	{
		short start = this.pieceStart[index];
		int count = this.pieceCount[index] & 0xFF; int total = 0;
		for (int k = start; k < start + count; k++) {
			int piece = this.pieceData[k];
			// Each duration is four bits, so a piece adds 0 to 15 frames.
			total += (piece & 0xF);
		}
		return total;
	}

	/**
	 * Unions the box of every tile the segment uses, each shifted by its piece offset; requires
	 * the cache, which exists only once all tilesets are bound.
	 */
	public int[] getBounds(int index)
	{
		if (this.cache[index] != null) return this.cache[index];
		// The slot is stored before the loop, so later calls return the same array even if a
		// caller changes it.
		this.cache[index] = new int[4];
		short start = this.pieceStart[index];
		int count = this.pieceCount[index] & 0xFF;
		for (int j = start; j < start + count; j++) {
			int piece = this.pieceData[j];
			// computeBounds returns a fresh array, so shifting it here leaves nothing else
			// changed.
			int[] bounds = computeBounds(piece >> 24 & 0xFF);
			int dx = piece >> 14 & 0x3FF;
			if (dx > 511) dx -= 1024;
			int dy = piece >> 4 & 0x3FF;
			if (dy > 511) dy -= 1024;
			bounds[0] += dx;
			bounds[1] += dy;
			GameUtil.unionRect(this.cache[index], bounds);
		}
		return this.cache[index];
	}

	public int getTilesetCount()
	{
		return this.tilesets.length;
	}

	public int getTilesetTileCount(int index)
	{
		return this.tilesets[index].getFrameCount();
	}

	/**
	 * Names whose slot has no sheet yet, in table order; empty once every sheet is bound.
	 */
	public String[] getUnboundNames()
	{
		Vector unbound = new Vector();
		for (int i = 0; i < this.names.length; i++) {
			if (this.tilesets[i] == null) {
				unbound.addElement(this.names[i]);
			}
		}
		String[] result = new String[unbound.size()];
		unbound.copyInto(result);
		return result;
	}

	public SpriteSheet getTileset(int index)
	{
		return this.tilesets[index];
	}

	public boolean isDirty()
	{
		return this.dirty;
	}

	/**
	 * Fills only the first unbound slot with a matching name, so a name listed twice needs one
	 * call per slot.
	 */
	public void bindTileset(String sheetName, SpriteSheet sheet)
	{
		for (int i = 0; i < this.names.length; i++) {
			if ((this.names[i].equals(sheetName)) && (this.tilesets[i] == null)) {
				this.tilesets[i] = sheet;
				break;
			}
		}
		// only mark ready once every tileset is bound
		for (int j = 0; j < this.tilesets.length; j++) {
			if (this.tilesets[j] == null) {
				return;
			}
		}
		this.dirty = true;
		resetCache();
	}
}
