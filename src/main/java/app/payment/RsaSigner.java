/*
 * Verifies a Base64 SHA1WithRSA signature over the UTF-8 bytes of a text, using a Base64 X.509
 * public key, and reports the result as a single boolean.
 */
package app.payment;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import crypto.Base64Util;

/**
 * Checks an RSA (SHA1WithRSA) signature, Base64 text, against a Base64 X.509 public key.
 */
public class RsaSigner {
    public static boolean verify(String content, String sign, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64Util.decode(publicKey)));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(key);
            // The bytes must match the ones that were signed exactly, so the signing side must
            // also use UTF-8.
            signature.update(content.getBytes("UTF-8"));
            return signature.verify(Base64Util.decode(sign));
        } catch (Exception e) {
            // A bad key, bad Base64 or unknown algorithm all end here as false, so a caller cannot
            // tell an error from a signature that does not match.
            return false;
        }
    }
}
