/*
 * Abstract block-and-line encoder. encode wraps a byte array in in-memory streams. encodeBuffer
 * then reads the input one block at a time and passes each block to the subclass's encodeLine in
 * line-sized slices, calling the prefix, suffix and end hooks around them. The output is read back
 * as ISO-8859-1 text.
 */
package app.payment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class  BaseEncoder {
    public PrintStream pStream;
    public abstract int getBlockSize();
    public abstract int getLineLength();
    public abstract void encodeLine(OutputStream outputStream, byte buf[], int offset, int length) throws IOException;


    public void encodeLinePrefix(OutputStream outputStream, int length) { }
    /**
     * Writes through pStream, so it works only after wrapOutput has set that field; encodeBuffer
     * calls wrapOutput first.
     */
    public void encodeLineSuffix(OutputStream outputStream) {pStream.println();}
    public void encodeEnd(OutputStream outputStream) { }

    /**
     * Fills buf one byte at a time until it is full or the stream ends, and returns the count
     * read; 0 means no input was left.
     */
    public int readChunk(InputStream is, byte[] buf) throws IOException {
        int index = 0;
        while (index < buf.length) {
            int byteCurrent = is.read();
            if (byteCurrent == -1)
                return index;
            buf[index] = (byte) byteCurrent;
            index++;
        }
        return buf.length;
    }


    public void encodeBuffer(InputStream is, OutputStream os) throws IOException {
        byte buf[] = new byte[getBlockSize()];
        int inputLen;
        wrapOutput(os);
        while(true) {
            inputLen = readChunk(is, buf);
            if (inputLen == 0)
                break;

            encodeLinePrefix(os, inputLen);

            for (int i = 0; i < inputLen; i += getLineLength()) {
                //写数据区
                encodeLine(os, buf, i, (i + getLineLength() <= inputLen ? getLineLength() : inputLen- i));

            }
            // A short chunk is always the last one, so the loop ends without a suffix. For
            // example, 10 bytes in 6-byte blocks give one full block followed by a suffix, then a
            // 4-byte block with no suffix.
            if (inputLen < getBlockSize()) {
                break;
            }

            //写一行行尾
            encodeLineSuffix(os);
        }
        encodeEnd(os);
    }

    public void wrapOutput(OutputStream os) {
        pStream = new PrintStream(os);
    }

    public String encode(byte[] data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayInputStream bais = new ByteArrayInputStream(data);

        try {
            encodeBuffer(bais, baos);

            return baos.toString("8859_1");

        } catch (Exception e) {
            throw new Error(
                    "CharacterEncoder.encode internal error");
        }
    }
}
