package animate;

import app.tilemap.SpriteSheet;
import app.tilemap.TileMap;
import com.tordetix.sanguo.GameMainCanvas;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads map {@code n} from the file {@code map<n>.map} of the file store (asked from the server
 * when missing). The file, big-endian (DataInputStream; strings are writeUTF):
 * <pre>
 * int mapId; UTF name; u16 width, height (pixels); u8 mode (0 or 1); u16 tileWidth, tileHeight;
 * u16 cols, rows
 * mode 0: UTF tile sheet file; u16 n; n bytes frame of each cell value; n bytes flags;
 *         rows*cols bytes cells
 * mode 1: u8 sets; per set: UTF sheet file, u16 frames, frames bytes flags;
 *         rows*cols ints cells (three pieces: bits 0-10, 11-21, 22-31; each a 1-based frame
 *         (5 bits), a transform (2 bits) and a set)
 * UTF bundle file of the layer sprites ("" for none)
 * u16 shapes; per shape: u8 n; n * (short x, short y, short w, short h)
 * ground, detail and object layers: u16 n; n * (short id, short x, short y, short frame)
 * u8 exits; per exit: int id, UTF name, short x, short y, int camp
 * int layerId
 * </pre>
 * The plainest map: mode 0, one tile sheet, every layer, shape list and exit list empty.
 */
public class MapLoader {

	public MapData load(int index) throws IOException {
		String file = "map" + index + ".map";
		byte[] bytes = GameMainCanvas.tutorial.loadFile(file);
		// No bytes means the file is absent; the request is sent, and the caller must call load
		// again later, since nothing is kept here.
		if (bytes == null) {
			GameMainCanvas.tutorial.requestFile(file);
			throw new IOException(file + " is not here yet");
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		MapData map = new MapData();
		map.data = bytes;
		map.mapId = in.readInt();
		map.name = in.readUTF();
		map.width = in.readUnsignedShort();
		map.height = in.readUnsignedShort();
		map.mode = in.readUnsignedByte();
		int tileWidth = in.readUnsignedShort();
		int tileHeight = in.readUnsignedShort();
		int cols = in.readUnsignedShort();
		int rows = in.readUnsignedShort();
		MapData.Source source = map.source;
		map.cells = new byte[rows][cols];
		if (map.mode == 0) {
			source.cellWidth = tileWidth;
			source.cellHeight = tileHeight;
			source.tileSheet = new SpriteSheet(in.readUTF());
			int n = in.readUnsignedShort();
			// Rows 0 and 1 each hold n bytes, so a cell byte indexes both tables; with n of 4,
			// cell values 0 to 3 have entries.
			source.colorBytes = new byte[2][n];
			in.readFully(source.colorBytes[0]);
			in.readFully(source.colorBytes[1]);
			// readFully fills exactly cols bytes per row, or throws EOFException when the file
			// ends early.
			for (int row = 0; row < rows; row++)
				in.readFully(map.cells[row]);
		} else {
			source.pieceWidth = tileWidth;
			source.pieceHeight = tileHeight;
			int sets = in.readUnsignedByte();
			source.spriteSets = new SpriteSet[sets];
			source.flagTable = new byte[sets][];
			for (int i = 0; i < sets; i++) {
				source.spriteSets[i] = new SpriteSet(new SpriteSheet(in.readUTF()));
				source.flagTable[i] = new byte[in.readUnsignedShort()];
				in.readFully(source.flagTable[i]);
			}
			map.pieceRows = new int[rows][cols];
			for (int row = 0; row < rows; row++)
				for (int col = 0; col < cols; col++)
					map.pieceRows[row][col] = in.readInt();
		}
		String bundle = in.readUTF();
		// An empty name leaves tileMap null, so a map with no layer sprites loads no bundle.
		if (bundle.length() > 0) {
			source.tileMap = new TileMap(null, GameMainCanvas.tutorial.resolve(bundle));
			String[] sheets = source.tileMap.getUnboundNames();
			// Each sheet name the bundle reports as unbound is bound to a SpriteSheet built from
			// that same name.
			for (int i = 0; i < sheets.length; i++)
				source.tileMap.bindTileset(sheets[i], new SpriteSheet(sheets[i]));
		}
		source.shapes = new int[in.readUnsignedShort()][];
		for (int i = 0; i < source.shapes.length; i++) {
			// Each of the n rectangles takes two ints, so n = 3 gives six ints.
			int[] shape = source.shapes[i] = new int[in.readUnsignedByte() * 2];
			for (int k = 0; k < shape.length; k += 2) {
				// Java evaluates left to right, so x is read before y. The 0xffff mask stops a
				// negative y from setting the high half: x 3 and y -1 give 0x3FFFF.
				shape[k] = in.readShort() << 16 | in.readShort() & 0xffff;
				shape[k + 1] = in.readShort() << 16 | in.readShort() & 0xffff;
			}
		}
		map.groundLayer = readLayer(in);
		map.detailLayer = readLayer(in);
		map.objectLayer = readLayer(in);
		// Read as an unsigned byte, so a map has at most 255 exits.
		int exits = in.readUnsignedByte();
		map.exitIds = new int[exits];
		map.exitNames = new String[exits];
		map.exitX = new int[exits];
		map.exitY = new int[exits];
		map.campCodes = new int[exits];
		for (int i = 0; i < exits; i++) {
			map.exitIds[i] = in.readInt();
			map.exitNames[i] = in.readUTF();
			// readShort is signed, so exit positions range from -32768 to 32767.
			map.exitX[i] = in.readShort();
			map.exitY[i] = in.readShort();
			map.campCodes[i] = in.readInt();
		}
		map.layerId = in.readInt();
		return map;
	}

	/**
	 * The file keeps each entry's four shorts together, but they are spread across the four rows
	 * of the result; n = 0 gives four empty rows.
	 */
	private static short[][] readLayer(DataInputStream in) throws IOException {
		int n = in.readUnsignedShort();
		short[][] layer = new short[4][n];
		for (int i = 0; i < n; i++)
			for (int row = 0; row < 4; row++)
				layer[row][i] = in.readShort();
		return layer;
	}
}
