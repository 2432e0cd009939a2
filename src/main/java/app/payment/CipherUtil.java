/*
 * Static helper that encrypts a string with a DesCipher built from the given key; any key or
 * cipher exception goes straight to the caller.
 */
package app.payment;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CipherUtil {

	public static String encrypt(String content, String key) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return new DesCipher(key).encrypt(content);
	}

}
