/*
 * Wraps a DES cipher without padding, so each call transforms exactly one 8-byte block.
 */
package transaction;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One single-DES stage of TripleDesCipher: encrypts or decrypts one 8-byte block at a time.
 */
public class DesEngine {
	private Cipher cipher;

	public void init(boolean decrypt, ByteKey key) throws Exception {
		cipher = Cipher.getInstance("DES/ECB/NoPadding");
		// init must run before processBlock; key data that is not a valid DES key makes init
		// throw.
		cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getData(), "DES"));
	}

	public void processBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
		try {
			cipher.doFinal(in, inOffset, 8, out, outOffset);
		} catch (GeneralSecurityException e) {
			// Cipher failures are rethrown unchecked, since processBlock declares no exceptions.
			throw new IllegalStateException(e);
		}
	}
}
