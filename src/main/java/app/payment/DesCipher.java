/*
 * Encrypts strings with DES and returns the result as lowercase hex. The constructor derives an
 * 8-byte key from the password and prepares one encrypting Cipher. encrypt then reuses that Cipher
 * through cipherBytes and formats the output with toHex.
 */
package app.payment;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;


/**
 * DES 加密器
 * 
 * <p>
 * 用法：
 * </p>
 * 
 * <pre>
 * DesCipher des =new DesCipher(key);
 * String encrypted = des.encrypt(value);
 * </pre>
 */
public class DesCipher {

	/**
	 * 加密所用的算法器
	 */
	public Cipher cipher = null;

	/**
	 * 构建时以指定的密码初始化算法器
	 * 
	 * @param password
	 *            密码，只取前 8 个字节作为密钥
	 */
	public DesCipher(String password) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {

		// Password bytes use the platform default charset, so the same text can yield a different
		// key under another charset.
		Key key = makeKey(password.getBytes());
		cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, key);

		Cipher.getInstance("DES").init(Cipher.DECRYPT_MODE, key);

	}

	/**
	 * 对源明文进行加密，返回加密结果的十六进制字符串
	 * 
	 * @param src
	 *            待加密的字符串,不能为{@code null}
	 * @return 加密后的十六进制字符串
	 */
	public String encrypt(String src) throws BadPaddingException,
			IllegalBlockSizeException {

		// The whole input goes through one doFinal call, which leaves the Cipher reset and ready
		// for the next encrypt.
		return toHex(cipherBytes(src.getBytes()));
	}

	/**
	 * 把字节数组转成十六进制字符串
	 */
	public String toHex(byte[] buf) {
		int i;

		int buf_len = buf.length;
		StringBuffer strbuf = new StringBuffer(buf_len * 2);
		for (i = 0; i < buf_len; i++) {
			int _i = buf[i];
			// Maps a signed byte to 0..255, e.g. -1 becomes 255 and is written as ff.
			while (_i < 0) {
				_i += 256;
			}
			// Pads values below 16 to two digits, e.g. 10 becomes 0a, so every byte yields exactly
			// two characters and an empty array yields an empty string.
			if (_i < 16)
				strbuf.append("0");
			strbuf.append(Integer.toString(_i, 16));
		}
		return strbuf.toString();
	}

	/**
	 * 用算法器对给定的字节数据加密，并以字节数组方式返回。
	 * 
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public byte[] cipherBytes(final byte[] bytes) throws BadPaddingException,
			IllegalBlockSizeException {
		return cipher.doFinal(bytes);
	}

	/**
	 * 把字节数组转换成加密算法器所用的密钥（最多取前 8 个字节，不足补 0）
	 */
	public final Key makeKey(final byte[] key) {
		byte[] des_key = new byte[8];

		// Copies at most 8 bytes. A 3-byte password fills the first three key bytes and the other
		// five stay 0.
		for (int i = 0; i < key.length; i++) {
			if (i >= 8) {
				break;
			}
			des_key[i] = key[i];
		}

		return new SecretKeySpec(des_key, "DES");
	}
}
