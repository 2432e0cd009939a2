/*
 * Converts user fields to and from their stored text, which is Base64 over UTF-8, and turns a null
 * input into "" in both directions. As a result, stored values and decoded results are never null.
 */
package app.payment;

import java.nio.charset.StandardCharsets;

import crypto.Base64Util;

/**
 * Reversible text form of a stored user field (preferences, user files, user database): Base64 of
 * its UTF-8 bytes. A null field is stored as "".
 */
public class ValueEncoder {
	public static String encode(String value) {
		if (value == null) {
			return "";
		}
		return Base64Util.encode(value.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String stored) {
		if (stored == null) {
			return "";
		}
		return new String(Base64Util.decode(stored), StandardCharsets.UTF_8);
	}
}
