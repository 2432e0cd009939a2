/*
 * Builds a script image in memory with DataOutputStream and runs its labelled functions through
 * ScriptVm. etf writes a fixed header, then a function section, a label section and an empty
 * closing section, each opened by a marker and a count. The test loads the image, calls linkSubs,
 * then calls functions by label.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import org.junit.Test;

public class ScriptVmTest {

	/** A mode-1 ETF with no strings, the given functions (frame size, code) and one label per function. */
	private static byte[] etf(String[] labels, int[] frames, byte[][] code) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0x45474C01);
		out.writeShort(0);
		out.writeShort(0);
		out.writeInt(0);
		out.writeShort(8);
		out.writeShort(64);
		out.writeByte(0);
		out.writeByte(0);
		out.writeInt(0);
		out.writeShort(0x4354);
		// The count of functions comes first, then the total byte size of all entries.
		out.writeShort(code.length);
		int total = 0;
		// Each function entry is one byte, a short frame size, an int code length and the code, so
		// a 5-byte code takes 12 bytes.
		for (byte[] c : code) total += 1 + 2 + 4 + c.length;
		out.writeInt(total);
		for (int i = 0; i < code.length; i++) {
			out.writeByte(0);
			out.writeShort(frames[i]);
			out.writeInt(code[i].length);
			out.write(code[i]);
		}
		out.writeShort(0x4342);
		out.writeShort(labels.length);
		int size = 0;
		// A label is a length byte, its chars at two bytes each, and a short index: Sum takes 3 *
		// 2 + 1 + 2 = 9 bytes.
		for (String label : labels) size += label.length() * 2 + 1 + 2;
		out.writeShort(size);
		for (int i = 0; i < labels.length; i++) {
			out.writeByte(labels[i].length());
			out.writeChars(labels[i]);
			// Label i points at function i.
			out.writeShort(i);
		}
		out.writeShort(0x4C42);
		out.writeShort(0);
		out.writeShort(0);
		return bytes.toByteArray();
	}

	@Test
	public void aLabelRunsItsFunctionWithTheArgumentsAsLocals() throws Exception {
		byte[] sum = { 27, 0, 0, 0, 0, 27, 0, 0, 0, 1, 1 };
		byte[] constant = { 53, 6, 53, 7, 3 };
		ScriptVm vm = new ScriptVm(null);
		vm.load(etf(new String[] { "Sum", "Product" }, new int[] { 0, 0 }, new byte[][] { sum, constant }));
		// Called after load and before any executeLabel.
		vm.linkSubs();
		// Arguments become the function's first locals; an unknown label returns 0 instead of
		// failing.
		assertEquals(5, vm.executeLabel("Sum", new int[] { 2, 3 }));
		assertEquals(42, vm.executeLabel("Product", new int[0]));
		assertEquals(0, vm.executeLabel("Missing", new int[0]));
	}
}
