/*
 * Checks DesEdeCipher with two 24-byte ASCII keys. Encrypting changes the bytes, decrypting with
 * the same key restores them, and decrypting with the other key returns null rather than throwing.
 */
package crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class DesEdeCipherTest {
    /**
     * Each key is 24 bytes, the length of a three-key DESede key.
     */
    private static final byte[] KEY = "0123456789abcdefghijklmn".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] OTHER_KEY = "nmlkjihgfedcba9876543210".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void roundTripsAndRefusesAnotherKey() {
        byte[] plain = "order=42&amount=600".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = DesEdeCipher.encrypt(KEY, plain);
        assertFalse(Arrays.equals(plain, sealed));
        assertArrayEquals(plain, DesEdeCipher.decrypt(KEY, sealed));
        assertNull(DesEdeCipher.decrypt(OTHER_KEY, sealed));
    }
}
