/*
 * Keeps one packet's body in a growable array with a single cursor shared by reading and writing.
 * Writes extend length as the cursor passes it, and reads fail beyond length. A sender writes
 * values, calls finish or flush to trim and rewind, then frames the packet with write. A receiver
 * gets a packet from read and reads its values from the start. The several reset-style methods all
 * only rewind the cursor.
 */
package net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A typed message between the game and its server: an id and a body of big-endian values.
 * <p>
 * Wire framing, both ways, over one TCP connection: {@code u16 id, i32 length, length bytes of
 * body}. The body holds the values in the order they were written: int 4 bytes, short 2, byte 1,
 * boolean 1 (0 or 1), long 8, String as {@code u16 n} and n bytes of modified UTF-8
 * (DataOutputStream.writeUTF), and arrays as {@code i32 count} then count values (byte[], int[],
 * short[], boolean[], String[]). A reader must read the values in the same order and types.
 * <p>
 * Packets the client sends: 101 ping {@code long keyState}; 2381 client info; 2382 a request for
 * a data file: {@code String name}; the world packets (105, 107, 108, 162, 174, 196, 348). Packets
 * the server sends: 102 ping reply {@code long echoed, long serverTimeMillis}; 2382 a data file:
 * {@code String name, int checksum, int size, int flags, byte[] data} (data is gzip when size is
 * larger than data.length); 189/190 tutorial; the world packets (114, 115, 134, 136, 186, 187,
 * 193-195, 297, 336).
 * <p>
 * The scripts reach the values through other names: getLength/getCapacity/getOffset/isValid/
 * getName read an int/short/byte/boolean/String, setOffset/setId/setName/setKind/setFlag write
 * them; getPosition/getSize/getBuffer/getKind/getChecksum read the int[]/short[]/String[]/
 * boolean[]/byte[] that setInts/setShorts/setStrings/setFlags/setBytes write; getTag and getMode
 * read an unsigned byte and an unsigned short.
 */
public class DataPacket {

	public short id;
	/** The body's size in bytes. */
	public int length;
	public byte[] payload;
	/**
	 * The shared read and write cursor; reset, rewind, readHeader, prepare, close and finish all
	 * set it to 0.
	 */
	private int position;

	/** Set once a scene or handler has taken the packet. */
	public boolean consumed;
	/** Set by the network thread once the packet is written. */
	public boolean sent;
	/**
	 * Set from the keepAlive argument of the constructor.
	 */
	public boolean locked;
	public boolean ready;

	public DataPacket(int id) {
		this((short) id, false);
	}

	public DataPacket(short id, boolean keepAlive) {
		this.id = id;
		this.locked = keepAlive;
		// Starts with 32 bytes of room, which room enlarges as writes need.
		this.payload = new byte[32];
	}

	/** Reads one framed packet. */
	public static DataPacket read(DataInputStream in) throws IOException {
		DataPacket packet = new DataPacket((short) in.readUnsignedShort(), false);
		// The length comes from the wire. A negative value makes the array allocation throw, and
		// readFully waits until all bytes arrive or throws at end of stream.
		packet.length = in.readInt();
		packet.payload = new byte[packet.length];
		in.readFully(packet.payload);
		return packet;
	}

	/** Writes the packet framed. */
	public void write(DataOutputStream out) throws IOException {
		out.writeShort(id);
		out.writeInt(length);
		// Only the first length bytes go out, so an untrimmed payload with spare capacity is
		// framed correctly.
		out.write(payload, 0, length);
		out.flush();
	}

	public void markHandled() {
		consumed = true;
	}

	/** Puts the cursor at the start of the body, for reading again or overwriting. */
	public void reset() {
		position = 0;
	}

	public void rewind() {
		position = 0;
	}

	/** The header is not kept in the body: the body starts right after it. */
	public void readHeader() {
		position = 0;
	}

	public void prepare() {
		position = 0;
	}

	public void close() {
		position = 0;
	}

	/** Seals the body as written so far; payload then holds exactly length bytes. */
	public void finish() {
		if (payload.length != length)
			payload = Arrays.copyOf(payload, length);
		position = 0;
	}

	public void flush() {
		finish();
	}

	private int take(int n) {
		// Reads are bounded by length, not by the array size, so spare capacity left by writing is
		// never read.
		if (position + n > length)
			throw new IndexOutOfBoundsException("packet " + id + ": " + n + " bytes at " + position + " of " + length);
		int at = position;
		position += n;
		return at;
	}

	private int room(int n) {
		if (position + n > payload.length)
			payload = Arrays.copyOf(payload, Math.max(payload.length * 2, position + n));
		int at = position;
		position += n;
		// Writing inside the body after a rewind leaves length unchanged; only writing past the
		// end extends it.
		if (position > length)
			length = position;
		return at;
	}

	public byte readByte() {
		return payload[take(1)];
	}

	public int readUnsignedByte() {
		return payload[take(1)] & 0xff;
	}

	public boolean readBoolean() {
		return payload[take(1)] != 0;
	}

	public short readShort() {
		int at = take(2);
		return (short) ((payload[at] & 0xff) << 8 | payload[at + 1] & 0xff);
	}

	public int readUnsignedShort() {
		return readShort() & 0xffff;
	}

	public int readInt() {
		int at = take(4);
		return (payload[at] & 0xff) << 24 | (payload[at + 1] & 0xff) << 16 | (payload[at + 2] & 0xff) << 8
				| payload[at + 3] & 0xff;
	}

	public long readLong() {
		// The high int is read first. The low int is masked so its sign does not spread into the
		// high half, so a high of 1 and a low of -1 give 0x1FFFFFFFF.
		return (long) readInt() << 32 | readInt() & 0xffffffffL;
	}

	/** Ping values are longs. */
	public long readValue() {
		return readLong();
	}

	public String readString() {
		int n = readUnsignedShort();
		// Steps back two so that readUTF sees its own length prefix again. A string whose prefix
		// starts at position 10 with n of 3 decodes bytes 10 to 14 and leaves the cursor at 15.
		int at = take(n) - 2;
		try {
			return new DataInputStream(new ByteArrayInputStream(payload, at, n + 2)).readUTF();
		} catch (IOException e) {
			// Malformed modified UTF-8 becomes an unchecked exception, so readers need not declare
			// IOException.
			throw new IllegalStateException("packet " + id + ": bad string", e);
		}
	}

	public byte[] readBytes() {
		int n = readInt();
		// The arguments are evaluated left to right, so take moves position first and the copied
		// range is exactly the n bytes.
		return Arrays.copyOfRange(payload, take(n), position);
	}

	public int[] readInts() {
		// Every array reader takes an int count first, and a negative count throws when the array
		// is made.
		int[] values = new int[readInt()];
		for (int i = 0; i < values.length; i++)
			values[i] = readInt();
		return values;
	}

	public short[] readShorts() {
		short[] values = new short[readInt()];
		for (int i = 0; i < values.length; i++)
			values[i] = readShort();
		return values;
	}

	public boolean[] readBooleans() {
		boolean[] values = new boolean[readInt()];
		for (int i = 0; i < values.length; i++)
			values[i] = readBoolean();
		return values;
	}

	public String[] readStrings() {
		String[] values = new String[readInt()];
		for (int i = 0; i < values.length; i++)
			values[i] = readString();
		return values;
	}

	public void writeByte(int v) throws IOException {
		int at = room(1);
		payload[at] = (byte) v;
	}

	public void writeBoolean(boolean v) throws IOException {
		writeByte(v ? 1 : 0);
	}

	public void writeShort(int v) throws IOException {
		int at = room(2);
		payload[at] = (byte) (v >> 8);
		payload[at + 1] = (byte) v;
	}

	public void writeInt(int v) throws IOException {
		int at = room(4);
		payload[at] = (byte) (v >> 24);
		payload[at + 1] = (byte) (v >> 16);
		payload[at + 2] = (byte) (v >> 8);
		payload[at + 3] = (byte) v;
	}

	public void writeLong(long v) throws IOException {
		writeInt((int) (v >> 32));
		writeInt((int) v);
	}

	public void writeString(String v) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// DataOutputStream adds the u16 length prefix that readString expects; an encoding longer
		// than 65535 bytes throws UTFDataFormatException.
		new DataOutputStream(bytes).writeUTF(v);
		writeRaw(bytes.toByteArray());
	}

	private void writeRaw(byte[] bytes) {
		int at = room(bytes.length);
		System.arraycopy(bytes, 0, payload, at, bytes.length);
	}

	/** Overwrites the first int of the body (a unit id) and leaves the cursor after it. */
	public void writeId(int v) {
		// If the body is shorter than 4 bytes, length grows to 4; otherwise length stays and later
		// writes overwrite from offset 4.
		position = 0;
		try {
			writeInt(v);
		} catch (IOException e) {
			// writeInt only writes into the array, so its declared IOException is wrapped as
			// unchecked here.
			throw new IllegalStateException(e);
		}
	}

	public void writeBytes(byte[] v) throws IOException {
		// Uses the layout readBytes expects: an int count, then the raw bytes.
		writeInt(v.length);
		writeRaw(v);
	}

	// The scripts' names (see the class comment).

	public int getLength() {
		return readInt();
	}

	public int getCapacity() {
		// The short is sign-extended, so 0xFFFF reads as -1, while getMode reads the same bytes as
		// 65535.
		return readShort();
	}

	public int getOffset() {
		// The byte is signed, so 0xFF reads as -1, while getTag reads the same byte as 255.
		return readByte();
	}

	public boolean isValid() {
		return readBoolean();
	}

	public String getName() {
		return readString();
	}

	public int getTag() {
		return readUnsignedByte();
	}

	public int getMode() {
		return readUnsignedShort();
	}

	public int[] getPosition() {
		return readInts();
	}

	public short[] getSize() {
		return readShorts();
	}

	public String[] getBuffer() {
		return readStrings();
	}

	public boolean[] getKind() {
		return readBooleans();
	}

	public byte[] getChecksum() {
		return readBytes();
	}

	public void setOffset(int v) throws IOException {
		// Pairs with getLength, not getOffset: it writes 4 bytes, while getOffset reads 1.
		writeInt(v);
	}

	public void setId(short v) throws IOException {
		// Writes a short into the body; the packet's own id field is left alone.
		writeShort(v);
	}

	public void setName(String v) throws IOException {
		writeString(v);
	}

	public void setKind(byte v) throws IOException {
		writeByte(v);
	}

	public void setFlag(boolean v) throws IOException {
		writeBoolean(v);
	}

	public void setInts(int[] values) throws IOException {
		writeInt(values.length);
		for (int i = 0; i < values.length; i++)
			writeInt(values[i]);
	}

	public void setShorts(short[] values) throws IOException {
		writeInt(values.length);
		for (int i = 0; i < values.length; i++)
			writeShort(values[i]);
	}

	public void setStrings(String[] values) throws IOException {
		writeInt(values.length);
		for (int i = 0; i < values.length; i++)
			writeString(values[i]);
	}

	public void setFlags(boolean[] values) throws IOException {
		writeInt(values.length);
		for (int i = 0; i < values.length; i++)
			writeBoolean(values[i]);
	}

	public void setBytes(byte[] values) throws IOException {
		writeBytes(values);
	}
}
