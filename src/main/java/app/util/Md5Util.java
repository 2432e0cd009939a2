/*
 * Computes a file's MD5 digest by streaming it in 1 KiB chunks and renders bytes as upper-case
 * hex, two characters per byte.
 */
package app.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {

    // Table of hex digits
    public static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    public static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder(buffer.length * 2);

        for (int i = 0; i < buffer.length; i++) {
            // Masking widens the signed byte without sign bits: byte 0xAB (-85) gives high nibble
            // 10, so 'A', and low nibble 11, so 'B'.
            sb.append(HEX_DIGITS[(buffer[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[buffer[i] & 0x0f]);
        }
        return sb.toString();
    }

    public static String fileMd5(String filepath) {
        String value = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            InputStream in = new FileInputStream(filepath);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            while ((len = in.read(buffer)) > 0) {
                md5.update(buffer, 0, len);
            }
            in.close();
            value = toHex(md5.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A 32-character hex string, or null if opening, reading or digesting throws.
        return value;
    }
}
