/*
 * Searches a hex-encoded TLV string for the first element whose tag equals targetTag, ignoring
 * case, and returns that element's value as hex. It walks the bytes once. A constructed tag (bit
 * 0x20 set in its first byte) is entered by skipping only its tag and length, so nested elements
 * are searched too. A primitive element is skipped whole. Null is returned for null input, for a
 * matched element whose length or value runs past the end, and when no tag matches.
 */
package app.payment;

public final class TlvParser {

	public static String findTlvValue(String srcTlv, String targetTag) {
		if(srcTlv == null) {
			return null;
		}
		byte[] tlvBytes = ApduUtils.hexToBytes(srcTlv);
		int i = 0;
		while (i < tlvBytes.length) {

			// 获取tag name
			byte[] tagName = null;
			// Example: 9F has low bits 1F, so 9F 36 is read as one two-byte tag; 5A is a one-byte
			// tag.
			if ((tlvBytes[i] & (byte) 0x1f) == (byte) 0x1f) {
				// 如果Tag字段的前5位全为1，那么为双字节tag
				if (i + 2 > tlvBytes.length) {
					return null;
				}
				tagName = new byte[2];
				System.arraycopy(tlvBytes, i, tagName, 0, 2);
			} else {
				tagName = new byte[1];
				System.arraycopy(tlvBytes, i, tagName, 0, 1);
			}
			// The hex of the tag bytes is compared without case, so a target of 9f36 matches tag
			// bytes 9F 36.
			String strTagName = ApduUtils.bytesToHexWithLength(tagName,
					tagName.length);

			int tagNameCompareResult = strTagName
					.compareToIgnoreCase(targetTag);
			if (tagNameCompareResult == 0) {
				// 获取tag value

				// 获取value 长度
				int nValueLen = 0; // Tag Value 长度
				int nLenByteLen = 1; // Value 长度字节位数
				// No byte is left for the length field.
				if ((i + tagName.length) >= tlvBytes.length) {
					return null;
				}
				if ((tlvBytes[i + tagName.length] & 0x80) != 0x80) {
					// L 的最高位为0 表示L占1字节,除去最高位，用有效位表示长度
					nValueLen = tlvBytes[i + tagName.length] & 0xff;
				} else {
					// L 的最高位为1 表示L占字节数为L字节除去最高位加一
					nLenByteLen = (tlvBytes[i + tagName.length] & 0x7f) + 1;
					if ((i + tagName.length + nLenByteLen) > tlvBytes.length) {
						return null;
					}
					// L的有效位表示值长度字段的位数
					switch (nLenByteLen) {
					// Example: length bytes 81 C8 give nLenByteLen 2 and a value length of 0xC8 =
					// 200.
					case 2:
						nValueLen = tlvBytes[i + tagName.length + 1] & 0xff;
						break;
					case 3:
						// Example: length bytes 82 01 2C give (0x01 << 8) | 0x2C = 300.
						nValueLen = ((tlvBytes[i + tagName.length + 1] & 0xff) << 8)
								| (tlvBytes[i + tagName.length + 2] & 0xff);
						break;
					case 4:
						nValueLen = ((tlvBytes[i + tagName.length + 1] & 0xff) << 16)
								| ((tlvBytes[i + tagName.length + 2] & 0xff) << 8)
								| (tlvBytes[i + tagName.length + 3] & 0xff);
						break;

					// Length fields longer than four bytes fall here, so the value is taken as
					// zero bytes long.
					default:
						// 错误处理，超过可表示数据长度
						nValueLen = 0;
						break;
					}
				}

				// 根据获取的Tag Value 长度和值长度位字节数字段的长度获取值字段的值
				if (nValueLen > tlvBytes.length - (i + tagName.length + nLenByteLen)) {
					// The value must fit in the bytes that follow the length field.
					return null;
				}
				byte[] valueBytes = new byte[nValueLen];
				System.arraycopy(tlvBytes, i + tagName.length + nLenByteLen,
						valueBytes, 0, nValueLen);

				// 返回value的值
				return ApduUtils.bytesToHexWithLength(valueBytes,
						valueBytes.length);
			} else {
				// 不是要找的tag，则继续循环获取下一个节点的Tag,
				// 模板Tag进入其值继续查找，非模板Tag整个跳过
				if ((tlvBytes[i] & 0x20) == 0x20) {
					// 模板Tag TLV中的V包含TLV，只跳过T和L，在V中继续查找
					// 获取长度字段的字节数
					int nTempLenByteLen = 1;
					int nValueLenOffset = 0;
					if ((i + tagName.length) < tlvBytes.length) {
						if ((tlvBytes[i + tagName.length] & 0x80) == 0x80) {
							nTempLenByteLen = (tlvBytes[i + tagName.length] & 0x7f) + 1;
						}
					}
					nValueLenOffset = i + tagName.length + nTempLenByteLen;

					// i now points at the first byte of the constructed value, so the next pass
					// reads the first nested tag.
					i = nValueLenOffset;
				} else {
					// 获取value 长度
					int nValueLen = 0; // Tag Value 长度
					int nLenByteLen = 1; // Value 长度字节位数
					if (((i + tagName.length) < tlvBytes.length)
							&& ((tlvBytes[i + tagName.length] & 0x80) == 0x80)) {
						// L 的最高位为1 表示L占字节数为L字节除去最高位加一
						nLenByteLen = (tlvBytes[i + tagName.length] & 0x7f) + 1;
					} else if ((i + tagName.length) < tlvBytes.length) {
						// L 的最高位为0 表示L占1字节,除去最高位，用有效位表示长度
						nValueLen = tlvBytes[i + tagName.length] & 0xff;
					}

					// Long-form lengths are read here. A short-form length set above is kept,
					// because nLenByteLen is still 1 and no case matches.
					if ((i + tagName.length + 1) < tlvBytes.length) {
						// L
						// 的有效位表示值长度字段的位数
						switch (nLenByteLen) {
						case 2:
							nValueLen = tlvBytes[i + tagName.length + 1] & 0xff;
							break;
						case 3:
							if ((i + tagName.length + 2) < tlvBytes.length) {
								nValueLen = ((tlvBytes[i + tagName.length + 1] & 0xff) << 8)
										| (tlvBytes[i + tagName.length + 2] & 0xff);
							}
							break;
						case 4:
							if ((i + tagName.length + 3) < tlvBytes.length) {
								nValueLen = ((tlvBytes[i + tagName.length + 1] & 0xff) << 16)
										| ((tlvBytes[i + tagName.length + 2] & 0xff) << 8)
										| (tlvBytes[i + tagName.length + 3] & 0xff);
							}
							break;

						}
					}
					// Skips tag, length field and value. Example: 5A 08 followed by 8 value bytes
					// at i=0 moves i to 10. If the sum passes the end, the loop stops and null is
					// returned.
					i = i + tagName.length + nLenByteLen + nValueLen;
				}
			}
		}

		// Reached when the bytes run out before a matching tag is found.
		return null;
	}
}
