/*
 * Turns strings into hex text: one helper hex-encodes the UTF-8 bytes, and the other returns the
 * MD5 digest as 32 lowercase hex characters.
 */
package app.payment;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Hashing and encoding helpers.
 */
public class HashUtils {

    /**
     * Encodes the UTF-8 bytes of the supplied string with {@link HexEncoder}.
     */
    public static String hexEncodeUtf8(String input) {
        byte[] data = null;
        try {
            data = input.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returns null only when the UTF-8 conversion throws and leaves data unset.
        return data != null ? new HexEncoder().encode(data) : null;
    }

    /**
     * Computes the lowercase hex MD5 digest of the supplied string.
     */
    public static String md5Hex(String input) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            // An empty string tells the caller that no MD5 implementation was available.
            return "";
        }

        byte[] bytes = input.getBytes(StandardCharsets.UTF_8);

        byte[] result = digest.digest(bytes);

        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            // Masking maps a signed byte to 0..255, so -1 becomes 255 and prints "ff". Values
            // below 16 get a leading zero, so 10 prints "0a" and every byte yields exactly two
            // characters.
            int value = result[i] & 0xff;
            if (value < 16) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(value));
        }
        return hex.toString();
    }
}
