/*
 * Builds scene scripts in code for the tests. step and label choose which function the following
 * instructions go into, and the instruction methods append fixed-size byte codes to it. build
 * writes a header, a string table, a function table holding the six steps followed by the labels,
 * each ending in opcode 37, a label table mapping each name to its function index, and an empty
 * last section. It then gzips the whole.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * A scene script as the file store holds it: gzip of the ETF that ScriptVm.parse reads. Function n
 * is step n (0 start, 1 tick, 2 packet, 3 front, 4 paint, 5 destroy); a step that is not written
 * returns at once.
 */
final class Script {
	private final List<String> strings = new ArrayList<String>();
	/**
	 * Indexed by step number, so step accepts only 0 to 5.
	 */
	private final ByteArrayOutputStream[] steps = new ByteArrayOutputStream[6];
	private final List<String> labels = new ArrayList<String>();
	private final List<ByteArrayOutputStream> labelCode = new ArrayList<ByteArrayOutputStream>();
	/**
	 * The function being written; instruction methods called before any step or label throw a
	 * NullPointerException.
	 */
	private ByteArrayOutputStream code;

	/** The code of step n follows. */
	Script step(int n) {
		// Calling step twice with the same n starts that step over and drops what was written
		// before.
		code = steps[n] = new ByteArrayOutputStream();
		return this;
	}

	/** The code of the label follows; its arguments are its locals 0, 1, ... */
	Script label(String name) {
		labels.add(name);
		labelCode.add(code = new ByteArrayOutputStream());
		return this;
	}

	Script push(int value) {
		code.write(51);
		// Opcode 51 followed by the value as four big-endian bytes, five bytes in all;
		// ByteArrayOutputStream.write keeps only the low 8 bits of each shift.
		return bytes(value >> 24, value >> 16, value >> 8, value);
	}

	/** Pushes the handle of a string constant. */
	Script push(String text) {
		if (!strings.contains(text))
			strings.add(text);
		// Each distinct text is stored once, and its index is pushed with the top bit set; for
		// example, the second string pushes 0x80000001.
		return push(0x80000000 | strings.indexOf(text));
	}

	/** Calls a native with argc arguments from the stack; with a result, it is left on the stack. */
	Script call(int id, int argc, boolean result) {
		// Five bytes: opcode 39, the id as two big-endian bytes, argc, and the result flag; an id
		// above 0xFFFF loses its high bits.
		return bytes(39, id >> 8, id, argc, result ? 1 : 0);
	}

	Script load(int global) {
		code.write(61);
		return bytes(global >> 24, global >> 16, global >> 8, global);
	}

	Script store(int global) {
		code.write(62);
		return bytes(global >> 24, global >> 16, global >> 8, global);
	}

	Script loadLocal(int local) {
		code.write(27);
		return bytes(local >> 24, local >> 16, local >> 8, local);
	}

	/** Jumps to offset when the value on the stack is not 0. */
	Script jumpIfNot0(int offset) {
		// Three bytes: opcode 34 and a two-byte offset within the current function, as returned by
		// here().
		return bytes(34, offset >> 8, offset);
	}

	/** The offset of the next instruction. */
	int here() {
		// Counted from the first byte of the current step or label.
		return code.size();
	}

	private Script bytes(int... values) {
		for (int value : values)
			code.write(value);
		return this;
	}

	byte[] build() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0x45474C01);
		out.writeLong(0);
		out.writeShort(8); // globals
		out.writeShort(256); // stack
		out.writeShort(0); // name and version: empty
		out.writeInt(0);
		if (!strings.isEmpty()) {
			out.writeShort(0x5354);
			out.writeShort(strings.size());
			int size = 0;
			// Each string takes one length byte plus two bytes per char; for example, "game_role"
			// is 1 + 9 * 2 = 19.
			for (String text : strings)
				size += text.length() * 2 + 1;
			out.writeShort(size);
			for (String text : strings) {
				// The length is a single byte, so a string must be at most 255 chars.
				out.writeByte(text.length());
				out.writeChars(text);
			}
		}
		List<byte[]> functions = new ArrayList<byte[]>();
		for (ByteArrayOutputStream step : steps)
			functions.add(step == null ? new byte[] { 37 } : with(step, 37));
		for (ByteArrayOutputStream label : labelCode)
			functions.add(with(label, 37));
		out.writeShort(0x4354);
		out.writeShort(functions.size());
		int total = 0;
		for (byte[] function : functions)
			total += 1 + 2 + 4 + function.length;
		out.writeInt(total);
		for (byte[] function : functions) {
			out.writeByte(0);
			out.writeShort(8); // locals
			out.writeInt(function.length);
			out.write(function);
		}
		out.writeShort(0x4342);
		out.writeShort(labels.size());
		int size = 0;
		for (String label : labels)
			size += label.length() * 2 + 1 + 2;
		out.writeShort(size);
		for (int i = 0; i < labels.size(); i++) {
			out.writeByte(labels.get(i).length());
			out.writeChars(labels.get(i));
			out.writeShort(6 + i);
		}
		out.writeShort(0x4C42);
		// The last section is written with zero counts.
		out.writeShort(0);
		out.writeShort(0);
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		// The gzip stream is closed before the bytes are taken, so its trailer is included.
		try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
			gzip.write(bytes.toByteArray());
		}
		return zipped.toByteArray();
	}

	private static byte[] with(ByteArrayOutputStream code, int last) {
		code.write(last);
		return code.toByteArray();
	}
}
