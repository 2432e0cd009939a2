/*
 * Signs a string with SHA256withRSA using a Base64-encoded PKCS#8 private key, and returns the
 * signature in Base64.
 */
package app.payment;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import crypto.Base64Util;

/**
 * 加签工具
 */
public class RsaSigner2 {
    /**
     * 加签
     * 
     * @param content
     *            待加签报文
     * @param privateKey
     *            签名秘钥
     * @return 签名
     */
	public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(
                    Base64Util.decode(privateKey));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyFactory.generatePrivate(encodedKeySpec);
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initSign(priKey);
            // The content is signed as UTF-8 bytes, so the verifier must hash the same encoding.
            signature.update(content.getBytes("UTF-8"));
            byte[] signed = signature.sign();
            return Base64Util.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as a malformed key, is printed and yields null, so callers must check
        // for null.
        return null;
    }
}
