/*
 * Each instance derives its key once in the constructor and builds a new Cipher on every
 * encryptParam call, so no Cipher object is shared between calls or threads. encrypt creates a
 * fresh instance each time, so the digest is computed again on every call.
 */
package app.payment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import crypto.Base64Util;

/**
 * The cipher of the coin calls: AES/ECB/PKCS5 with the MD5 of a shared secret as key, the result in Base64.
 * encryptParam uses the secret it is made with (prefs "coin_pri_key"); encrypt uses the empty secret,
 * and encode turns its result into hex digits for the password field of the phone calls.
 */
public class CoinCipher {
    private final SecretKeySpec key;

    public CoinCipher(String secret) {
        try {
            // MD5 gives 16 bytes, so the key is AES-128. The checked lookup exception is rethrown
            // unchecked.
            byte[] digest = MessageDigest.getInstance("MD5").digest(secret.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(digest, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String encryptParam(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS5 pads to the next 16-byte block: 5 bytes of text give 16 bytes of ciphertext, and
        // 16 bytes give 32 because a full block of padding is added.
        return Base64Util.encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String encrypt(String text) throws Exception {
        return new CoinCipher("").encryptParam(text);
    }

    public static String encode(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // Two lower-case digits per UTF-8 byte, with negative bytes shown unsigned: "ab" gives
            // "6162", and the two-byte "é" gives "c3a9".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
