/*
 * Encrypts and decrypts byte arrays with the platform's DESede cipher in ECB mode with PKCS5
 * padding, building a new key spec and Cipher on every call.
 */
package crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesEdeCipher {
	public static byte[] encrypt(byte[] key, byte[] data) {
		try {
            SecretKeySpec sks = new SecretKeySpec(key, "DESede");            
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sks);            
            return cipher.doFinal(data);
        }
        catch (Exception e) {
        	// Any failure, such as a key the cipher rejects or bad padding on decrypt, is printed
        	// and ends in a null return, so callers must check for null.
        	e.printStackTrace();
        }
		return null;
	}
	public static byte[] decrypt(byte[] key, byte[] data) {
		try {
            SecretKeySpec sks = new SecretKeySpec(key, "DESede");            
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, sks);            
            return cipher.doFinal(data);
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
		return null;
	}
}
