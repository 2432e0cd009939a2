/*
 * Checks that a receipt is plain Triple DES in CBC mode with PKCS5 padding, by decrypting it with
 * the library Cipher and splitting the text into four newline-separated fields.
 */
package transaction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class SecureTransactionTest {
    @Test
    public void receiptIsStandardTripleDesCbcOfItsFields() throws Exception {
        byte[] receipt = new SecureTransaction("session-7", "4321").finishTransaction("tx-99", 3);

        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        // The four UTF-8 bytes of "4321", which copyOf pads with zeros to 24 bytes, the length of
        // a three-key DESede key.
        byte[] key = Arrays.copyOf("4321".getBytes(StandardCharsets.UTF_8), 24);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
        String[] fields = new String(cipher.doFinal(receipt), StandardCharsets.UTF_8).split("\n");

        assertEquals(4, fields.length);
        assertArrayEquals(new String[] {"session-7", "tx-99", "3"}, Arrays.copyOf(fields, 3));
        // The fourth field's value is not checked; if it does not parse as a long, the test fails.
        Long.parseLong(fields[3]);
    }
}
