/*
 * Declares an input-only connection, read either as a raw stream or wrapped for reading primitive
 * values.
 */
package connectors;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A GCF input connection: the stream that is read from it.
 */
public interface DataConnection extends BaseConnection {
    InputStream openInputStream() throws IOException;

    DataInputStream getDataInputStream() throws IOException;
}
