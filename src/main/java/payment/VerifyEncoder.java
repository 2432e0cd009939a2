/*
 * Hashes the text's bytes in the chosen charset with MD5 and turns the 16-byte digest into a
 * 32-character hex string.
 */
package payment;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import crypto.Md5Hash;

/**
 * The phone-card gateway's verify string: the MD5 of the text, in lower-case hex. The second
 * argument names the charset of the text; empty means UTF-8.
 */
public class VerifyEncoder {
    public static String encode(String text, String charset) {
        // A null name also falls back to UTF-8, and an unknown name makes Charset.forName throw.
        Charset cs = charset == null || charset.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(charset);
        StringBuilder hex = new StringBuilder();
        for (byte b : Md5Hash.md5(text.getBytes(cs))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
