/*
 * Derives a 24-byte triple-DES key from a credential string when a session starts. At finish it
 * builds a text receipt of session id, transaction id, return code and elapsed milliseconds, and
 * encrypts it with TripleDesCipher. The constructor sets the key and start time that
 * finishTransaction reads.
 */
package transaction;

import java.io.UnsupportedEncodingException;

public class SecureTransaction {
	
	protected String sessionId;
	protected ByteKey key;
	protected long startTime;
	
	public SecureTransaction(String sessionId, String credentials) throws UnsupportedEncodingException {
		
		System.out.println("init secure transaction: " + sessionId);
		
		// store the session id
		this.sessionId = sessionId;
		
		// convert the user key into a ByteKey object
		byte[] keyData = new byte[24];
		// The UTF-8 bytes are cut to their first 24 or left zero-filled when shorter, so the key
		// is always 24 bytes, which TripleDesCipher.initKeys splits into three 8-byte keys.
		byte[] pinBytes = credentials.getBytes("UTF-8");
		int limit = pinBytes.length <= keyData.length ? pinBytes.length : keyData.length;
		System.arraycopy(pinBytes, 0, keyData, 0, limit);
		byte[] keyDataOdd = applyOddParity(keyData);
		this.key = new ByteKey("enc", keyDataOdd);
		
		// update the start time
		startTime = System.currentTimeMillis();
		
		System.out.println("init secure transaction ok");
	}
	
	protected static byte[] applyOddParity(byte[] keyData) {
		// set each byte's low bit to the parity of its upper seven bits
		for (int i = 0; i < keyData.length; i++) {
			// Only bit 0 of each shift is used, so sign extension of negative bytes has no effect;
			// for 'A' (0x41) bits 7..1 hold one set bit, so the byte stays 0x41.
			int bits =
				(keyData[i] >> 1) ^
				(keyData[i] >> 2) ^
				(keyData[i] >> 3) ^
				(keyData[i] >> 4) ^
				(keyData[i] >> 5) ^
				(keyData[i] >> 6) ^
				(keyData[i] >> 7);
			keyData[i] &= 0xfe;
			keyData[i] |= bits & 1;
		}
		return keyData;
	}

	
	public byte[] finishTransaction(String transactionId, int returnCode) throws Exception {
		
		System.out.println("finish secure transaction: " + transactionId + "/" + returnCode);
		
		// compute the elapsed time
		long elapsed = System.currentTimeMillis() - startTime;
		
		// create the receipt string
		String receipt = sessionId + "\n" + transactionId + "\n" + returnCode + "\n" + elapsed;
		System.out.println("finish secure transaction: receipt = " + receipt);
		
		// get the receipt bytes

		byte[] receiptBytes = null;
		try {
			receiptBytes = receipt.getBytes("UTF-8");
		} catch (Exception e) {
		}
		
		// encrypt the receipt
		TripleDesCipher cipher = new TripleDesCipher();
		// Mode 1 is Cipher.ENCRYPT_MODE; a new cipher starts with an empty buffer and zero
		// chaining value.
		cipher.init(1, this.key);
        byte[] encryptedBytes = cipher.doFinal(receiptBytes, 0, receiptBytes.length);
        System.out.println("finish secure transaction: return length = " + encryptedBytes);
        return encryptedBytes;
	}

}
