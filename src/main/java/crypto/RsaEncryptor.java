/*
 * Encrypts bytes with an RSA public key supplied as Base64 of an X.509-encoded key, using PKCS#1
 * v1.5 padding, and returns the ciphertext as Base64.
 */
package crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {
	public static String rsaEncrypt(byte[] data, String keyBase64) {
		try {
			byte[] keyBytes = Base64.decode(keyBase64, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			RSAPublicKey key = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS#1 v1.5 allows at most the key's byte length minus 11 bytes of input; longer
			// data throws here and the method returns an empty string.
			byte[] encrypted = cipher.doFinal(data);
			return Base64.encodeToString(encrypted, Base64.DEFAULT);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
