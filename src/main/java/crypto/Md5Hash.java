/*
 * Returns the 16-byte MD5 digest of the input, or null after printing the stack trace if the
 * algorithm lookup fails.
 */
package crypto;

import java.security.MessageDigest;

public class Md5Hash {
	public static byte[] md5(byte[] source) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			return messageDigest.digest(source);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
