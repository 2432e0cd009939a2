package app.font;

import java.io.IOException;

/**
 * Receives a whole byte array; implementations may throw IOException.
 */
public interface ByteConsumer {
    /** Consumes the given byte array. */
    void consume(byte[] buffer) throws IOException;
}
