package animate;

import app.tilemap.SpriteSheet;
import app.tilemap.TileMap;

/**
 * One map, as MapLoader reads it: its size, its cells (mode 0: one byte per tile, looked up in the
 * frame and flag tables; mode 1: one int per tile packing up to three pieces of the sprite sets),
 * its three layers of placed sprites (rows: id, x, y, frame), its exits, and the art in
 * {@link #source}.
 */
public class MapData {

	public int mapId;
	/** Shown up to the first '|'. */
	public String name;
	/** Size in pixels. */
	public int width;
	public int height;
	/**
	 * Only 0 takes the byte-cell path in MapLoader; any other value is read as mode 1.
	 */
	public int mode;
	public int layerId;
	/** The bytes the map was read from; dropped once the renderer is built. */
	public Object data;
	/**
	 * Allocated rows by cols in both modes, but only filled in mode 0.
	 */
	public byte[][] cells;
	public int[][] pieceRows;
	/**
	 * Four rows of n: row 0 holds ids, row 1 x, row 2 y and row 3 frames; entry i sits in column
	 * i.
	 */
	public short[][] groundLayer;
	public short[][] detailLayer;
	public short[][] objectLayer;
	/**
	 * The exit arrays are parallel: index i of each describes the same exit.
	 */
	public int[] exitIds;
	public String[] exitNames;
	public int[] exitX;
	public int[] exitY;
	/** The camp of each exit. */
	public int[] campCodes;
	public final Source source = new Source();

	/** Mode 1: the rows of packed piece cells. */
	public int[][] buildRows(SpriteSet[] sets) {
		// Returns the rows as MapLoader read them; null in mode 0.
		return pieceRows;
	}

	/** The map's art. */
	public static class Source {
		/**
		 * cellWidth and cellHeight are set only in mode 0, and pieceWidth and pieceHeight only in
		 * mode 1.
		 */
		public int cellWidth;
		public int cellHeight;
		public int pieceWidth;
		public int pieceHeight;
		SpriteSheet tileSheet;
		byte[][] colorBytes;
		SpriteSet[] spriteSets;
		byte[][] flagTable;
		TileMap tileMap;
		int[][] shapes;

		public SpriteSheet tileSheet() {
			return tileSheet;
		}

		/** Mode 0: row 0 gives a cell byte's frame, row 1 its flags (bit 0 blocked, bits 6-7 transform). */
		public byte[][] colorBytes() {
			return colorBytes;
		}

		public SpriteSet[] spriteSets() {
			return spriteSets;
		}

		/** Mode 1: the flags of each frame of each sprite set. */
		public byte[][] flagTable() {
			return flagTable;
		}

		/** The bundle the layer sprites are drawn from. */
		public TileMap tileMap() {
			return tileMap;
		}

		/** Per layer sprite id: collision rects as int pairs (x << 16 | y, w << 16 | h). */
		public int[][] shapes() {
			return shapes;
		}
	}
}
