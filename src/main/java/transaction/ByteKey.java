/*
 * Holds a private copy of key bytes and copies again on every read, so neither the caller's array
 * nor a returned array can change the stored key.
 */
package transaction;

public class ByteKey {
	private final byte[] data;

	public ByteKey(String algorithm, byte[] keyBytes) {
		this.data = new byte[keyBytes.length];

		System.arraycopy(keyBytes, 0, this.data, 0, keyBytes.length);
	}

	public byte[] getData() {
		byte[] output = new byte[this.data.length];
		System.arraycopy(this.data, 0, output, 0, this.data.length);
		return output;
	}
}
