/*
 * Writes one map file in the binary layout MapLoader reads, stores it as map7.map in the game file
 * store with its CRC32, then loads map 7 and checks the parsed fields. The DataOutputStream writes
 * follow exactly the order the loader reads, so a field added to or moved in the format must be
 * added or moved at the same place here.
 */
package animate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tordetix.sanguo.GameMainCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.zip.CRC32;
import org.junit.Test;

public class MapLoaderTest {

	@Test
	public void readsAMapFromTheFileStore() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(7);
		out.writeUTF("Town|2");
		out.writeShort(64);
		out.writeShort(32);
		out.writeByte(1); // mode 1: packed pieces, no sprite set needed here
		out.writeShort(32);
		out.writeShort(32);
		out.writeShort(2); // cols
		out.writeShort(1); // rows
		out.writeByte(0); // sprite sets
		out.writeInt(0x00400000);
		out.writeInt(0);
		out.writeUTF(""); // no layer bundle
		// The rect is two pairs of shorts; the loader packs each pair as x << 16 | y, so -2,3
		// becomes -2 << 16 | 3 and 10,20 becomes 10 << 16 | 20.
		out.writeShort(1); // one shape of one rect
		out.writeByte(1);
		out.writeShort(-2);
		out.writeShort(3);
		out.writeShort(10);
		out.writeShort(20);
		// The sprite's 5 and 6 come back at groundLayer[1][0] and groundLayer[2][0].
		out.writeShort(1); // ground layer: one sprite
		out.writeShort(0);
		out.writeShort(5);
		out.writeShort(6);
		out.writeShort(0);
		out.writeShort(0); // detail layer
		out.writeShort(0); // object layer
		out.writeByte(1); // one exit
		out.writeInt(9);
		out.writeUTF("gate");
		out.writeShort(40);
		out.writeShort(16);
		out.writeInt(3);
		out.writeInt(1); // layer id
		byte[] file = bytes.toByteArray();
		CRC32 crc = new CRC32();
		// The checksum covers every file byte; the cast keeps the low 32 bits of CRC32's long as a
		// signed int.
		crc.update(file);
		GameMainCanvas.tutorial.loadPlain("map7.map", (int) crc.getValue(), file);

		MapData map = new MapLoader().load(7);
		assertEquals(7, map.mapId);
		assertEquals("Town|2", map.name);
		assertEquals(2, map.cells[0].length);
		// buildRows gives one int array per row; the single row holds the two cell words written
		// above.
		assertArrayEquals(new int[] { 0x00400000, 0 }, map.buildRows(map.source.spriteSets())[0]);
		assertArrayEquals(new int[] { -2 << 16 | 3, 10 << 16 | 20 }, map.source.shapes()[0]);
		assertEquals(5, map.groundLayer[1][0]);
		assertEquals(6, map.groundLayer[2][0]);
		assertEquals("gate", map.exitNames[0]);
		assertEquals(3, map.campCodes[0]);
		assertEquals(1, map.layerId);
	}
}
