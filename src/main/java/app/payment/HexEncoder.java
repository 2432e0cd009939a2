/*
 * An encoder that writes two ASCII hex digits per byte and adds nothing between lines.
 */
package app.payment;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Lower-case hex digits of the bytes, on one line.
 */
public class HexEncoder extends BaseEncoder {
    @Override
    public int getBlockSize() {
        return 1024;
    }

    @Override
    public int getLineLength() {
        return 1024;
    }

    @Override
    public void encodeLine(OutputStream outputStream, byte[] buf, int offset, int length) throws IOException {
        for (int i = offset; i < offset + length; i++) {
            // Masking gives a value from 0 to 255, so each byte prints as exactly two digits: the
            // bytes 0x0a, 0xff, 0x00 give "0aff00".
            outputStream.write(String.format("%02x", buf[i] & 0xff).getBytes("US-ASCII"));
        }
    }

    @Override
    public void encodeLineSuffix(OutputStream outputStream) {
    }
}
