/*
 * Checks DataPacket's framing and read cursor. Values written after construction come back in the
 * same order after a write and a read. rewind returns the cursor to the start, and reset lets a
 * packet be rewritten from its beginning. Reading beyond the payload throws
 * IndexOutOfBoundsException rather than yielding a default.
 */
package net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.Test;

public class DataPacketTest {

	@Test
	public void framedPacketReadsBackItsValuesInOrder() throws Exception {
		DataPacket sent = new DataPacket(2382);
		sent.writeString("map1.map");
		sent.writeInt(-7);
		sent.writeShort(0xfffe);
		sent.writeByte(200);
		sent.writeLong(1L << 40);
		sent.writeBytes(new byte[] { 1, 2, 3 });
		sent.setInts(new int[] { 5, 6 });
		sent.finish();
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		sent.write(new DataOutputStream(wire));
		// The frame is 2 bytes of id, then 4 bytes of length, then length bytes of payload.
		assertEquals(2 + 4 + sent.length, wire.size());

		DataPacket got = DataPacket.read(new DataInputStream(new ByteArrayInputStream(wire.toByteArray())));
		assertEquals(2382, got.id);
		assertEquals("map1.map", got.readString());
		assertEquals(-7, got.readInt());
		// 0xfffe reads back unsigned as 65534, and the byte 200 reads back as 200 rather than -56.
		assertEquals(0xfffe, got.readUnsignedShort());
		assertEquals(200, got.readUnsignedByte());
		assertEquals(1L << 40, got.readValue());
		assertArrayEquals(new byte[] { 1, 2, 3 }, got.readBytes());
		// The ints set with setInts come back through getPosition, apart from the sequential
		// reads.
		assertArrayEquals(new int[] { 5, 6 }, got.getPosition());
		got.rewind();
		assertEquals("map1.map", got.readString());
	}

	@Test
	public void replayedPacketTakesTheNewIdAndReadingPastTheEndFails() throws Exception {
		DataPacket packet = new DataPacket(196);
		packet.writeInt(11);
		// reset moves the write position back to the start, so writeId overwrites the 11 instead
		// of appending. The payload stays 4 bytes long and reads back as 42.
		packet.reset();
		packet.writeId(42);
		packet.reset();
		packet.finish();
		assertEquals(4, packet.payload.length);
		assertEquals(42, packet.readInt());
		try {
			packet.readByte();
			fail("read past the end");
		} catch (IndexOutOfBoundsException expected) {
		}
	}
}
