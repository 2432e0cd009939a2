/*
 * Encrypts the text's UTF-8 bytes under a key built from the merchant key and returns the result
 * as Base64.
 */
package payment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import crypto.Base64Util;
import crypto.DesEdeCipher;

/**
 * The phone-card gateway's cipher of a card number or password: 3DES (ECB, PKCS5) with the
 * merchant key (its first 24 bytes, zero-filled), in Base64.
 */
public class CardEncryptor {
    public static String encrypt(String text, String merchantKey) {
        // The 24 bytes are counted after UTF-8 encoding, so a non-ASCII character in the merchant
        // key takes up more than one of them.
        byte[] key = Arrays.copyOf(merchantKey.getBytes(StandardCharsets.UTF_8), 24);
        return Base64Util.encode(DesEdeCipher.encrypt(key, text.getBytes(StandardCharsets.UTF_8)));
    }
}
