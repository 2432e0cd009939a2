/*
 * Builds the API's request signature, which is the Base64 form of the UTF-8 bytes, then a dot,
 * then the hex MD5 digest of the same bytes. Both halves are computed from one byte array, so they
 * always describe the same text.
 */
package app.payment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.util.Md5Util;
import crypto.Base64Util;

/**
 * Signs a request body for the API: the Base64 of the text, a dot, and the hex MD5 of the text.
 */
public class Signer {
    public static String sign(String content) {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        try {
            return Base64Util.encode(bytes) + "." + Md5Util.toHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run, and it is
            // turned into an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
