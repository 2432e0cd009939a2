/*
 * Performs triple DES in CBC mode over 8-byte blocks, padding to a block boundary, with three
 * DesEngine instances run encrypt-decrypt-encrypt (reversed for decryption). Callers call init
 * with a mode and key, then doFinal, which sizes the output, has processFinal pad or unpad, and
 * feeds whole blocks through processBytes into processBlock. Chaining state lives in buffer,
 * chainVector and bufferOffset, which start at zero and persist across calls on one instance.
 */
package transaction;

public class TripleDesCipher {
	private DesEngine engine1 = new DesEngine();
	private DesEngine engine2 = new DesEngine();
	private DesEngine engine3 = new DesEngine();
	private byte[] pending = new byte[8];
	private int pendingLength = 8;
	private boolean hasPending = false;
	private final byte[] buffer = new byte[8];
	private final byte[] chainVector = new byte[8];
	protected int bufferOffset;
	protected boolean decrypting;
	
	/**
	 * The second and third engines read and write dst in place, so dst holds the block after all
	 * three passes.
	 */
	public void processBlock(byte[] src, int srcStart, byte[] dst, int dstStart) {
        this.engine1.processBlock(src, srcStart, dst, dstStart);
        this.engine2.processBlock(dst, dstStart, dst, dstStart);
        this.engine3.processBlock(dst, dstStart, dst, dstStart);
    }
	
	public void initKeys(ByteKey key, boolean decrypt) throws Exception {
		byte[] arr = key.getData();
        if (arr == null) {
            throw new Exception("Null user key");
        }
        int limit = 0;
        byte[] key1 = null;
        // A 24-byte key gives three 8-byte DES keys and a 21-byte key three 7-byte keys; any other
        // length is rejected.
        if (arr.length == 24) {
            limit = 8;
        }
        else {
            if (arr.length != 21) {
                throw new Exception("Invalid user key length");
            }
            limit = 7;
        }
        key1 = new byte[limit];
        System.arraycopy(arr, 0, key1, 0, limit);
        // key1 is reused for all three keys, which works because ByteKey copies its input.
        ByteKey k1 = new ByteKey("DES", key1);
        this.engine1.init(decrypt, k1);
        System.arraycopy(arr, limit, key1, 0, limit);
        ByteKey k2 = new ByteKey("DES", key1);
        // The middle engine runs in the opposite direction, giving the encrypt-decrypt-encrypt
        // sequence.
        this.engine2.init(!decrypt, k2);
        System.arraycopy(arr, limit + limit, key1, 0, limit);
        ByteKey k3 = new ByteKey("DES", key1);
        this.engine3.init(decrypt, k3);
        // Swapping the outer engines on decryption undoes the three keys in reverse order.
        if (decrypt) {
            DesEngine temp = this.engine1;
            this.engine1 = this.engine3;
            this.engine3 = temp;
        }
    }
	
	final byte[] addPadding(byte[] receiptBytes, int inputLength) {
        byte[] input;
        if (receiptBytes == null) {
            input = new byte[0];
        }
        else {
            input = receiptBytes;
        }
        // Padding always adds 1 to 8 bytes, each holding the pad length: 13 bytes gain three 0x03
        // bytes to make 16, and 16 bytes gain eight 0x08 bytes.
        int padLength = this.getPadLength(inputLength);
        byte[] outbytes = new byte[inputLength + padLength];
        System.arraycopy(input, 0, outbytes, 0, inputLength);
        for (int i = 0; i < padLength; ++i) {
            outbytes[inputLength + i] = (byte) padLength;
        }
        return outbytes;
    }
	
	final int unpaddedLength(byte[] in, int inLength) {
        // The last plaintext byte is read as the pad count, so 16 bytes ending in 0x03 give 13.
        return inLength - in[inLength - 1];
    }
	
	final int processFinal(byte[] in, int inOff, int inLength, byte[] out, int outOff) throws Exception {
        if (out.length < this.getOutputSize(inLength)) {
            throw new Exception("The output buffer is too short");
        }
        // On decryption any pending block is processed ahead of the new input, then padding is
        // stripped from the combined output.
        if (this.decrypting) {
            if (in == null && !this.hasPending) {
                return 0;
            }
            if (in != null && inLength < this.getPadLength(inLength)) {
                throw new Exception("Input data not bounded by the padding size");
            }
            int len = 0;
            if (this.hasPending) {
                len = this.processBytes(this.pending, 0, this.pendingLength, out, outOff);
                if (in != null) {
                    len += this.processBytes(in, inOff, inLength, out, outOff + this.pendingLength);
                }
            }
            else {
                len = this.processBytes(in, inOff, inLength, out, outOff);
            }
            this.hasPending = false;
            return this.unpaddedLength(out, len);
        }
        byte[] paddedInput = this.addPadding(in, inLength);
        return this.processBytes(paddedInput, inOff, paddedInput.length, out, outOff);
    }
	
	public final byte[] doFinal(byte[] receiptBytes, int receiptOffset, int receiptSize) throws Exception {
        // out is sized for the padded length and trimmed when processFinal reports fewer bytes, as
        // after removing padding on decryption.
        byte[] out = new byte[this.getOutputSize(receiptSize)];
        int length = this.processFinal(receiptBytes, receiptOffset, receiptSize, out, 0);
        if (length != out.length) {
            byte[] tmp = new byte[length];
            System.arraycopy(out, 0, tmp, 0, length);
            out = tmp;
        }
        return out;
    }
	
	final int getBufferOffset() {
        return this.bufferOffset;
    }
	
	protected final int getOutputSize(int length) {
        int total = length + this.getPadLength(length);
        // With bufferOffset 0, a length of 13 gives 13 + 3 = 16.
        return (this.bufferOffset + total) / 8 * 8;
    }
	
	final int getPadLength(int inLength) {
        int blockSize = this.getBlockSize();
        // The result is 1 to 8, never 0, because an already aligned length gets a whole extra
        // block.
        return blockSize - (inLength + this.getBufferOffset()) % blockSize;
    }
	
	public final void init(int mode, ByteKey key) throws Exception {
		boolean forDecryption = false;
		// Only DECRYPT_MODE selects decryption; any other mode value encrypts.
		if (mode == javax.crypto.Cipher.DECRYPT_MODE) {
			forDecryption = true;
		}
        this.decrypting = forDecryption;
        this.initKeys(key, forDecryption);
    }
	
	// CBC over 8-byte blocks; a trailing partial block stays in the buffer
	int processBytes(byte[] src, int srcOffset, int srcLength, byte[] dst, int dstOffset) {
        int offset1 = 0;
        int offset2 = dstOffset;
        int len = srcLength;
        if (this.decrypting) {
            int total = 0;
            // Each ciphertext block is decrypted, XORed with the previous ciphertext block in
            // chainVector (zeros before the first), then kept as the new chaining value.
            while (len >= 8 - this.bufferOffset) {
                int toCopy = 8 - this.bufferOffset;
                for (int i = 0; i < toCopy; ++i) {
                    this.buffer[this.bufferOffset++] = src[srcOffset++];
                }
                this.processBlock(this.buffer, 0, dst, offset2);
                for (int k = 0; k < 8; ++k) {
                    dst[offset2] ^= this.chainVector[k];
                    ++offset2;
                }
                for (int k = 0; k < 8; ++k) {
                    this.chainVector[k] = this.buffer[k];
                }
                len -= 8;
                total += 8;
                this.bufferOffset = 0;
            }
            while (offset1 < len) {
                this.buffer[this.bufferOffset++] = src[srcOffset++];
                ++offset1;
            }
            return total;
        }
        int total = 0;
        // Plaintext is XORed into buffer, which still holds the previous ciphertext block (zeros
        // at first), then encrypted in place and copied out, chaining without a separate vector.
        while (len >= 8 - this.bufferOffset) {
            int toCopy2 = 8 - this.bufferOffset;
            for (int j = 0; j < toCopy2; ++j) {
                this.buffer[this.bufferOffset++] ^= src[srcOffset++];
            }
            this.processBlock(this.buffer, 0, this.buffer, 0);
            System.arraycopy(this.buffer, 0, dst, offset2, 8);
            len -= toCopy2;
            offset2 += 8;
            total += 8;
            this.bufferOffset = 0;
        }
        while (offset1 < len) {
            this.buffer[this.bufferOffset++] ^= src[srcOffset++];
            ++offset1;
        }
        return total;
    }
	
	public int getBlockSize() {
        return 8;
    }

}
