/*
 * Declares a two-way stream connection: one input stream, one output stream, and close from
 * BaseConnection.
 */
package connectors;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A GCF stream connection, such as a socket: one stream each way.
 */
public interface ApiUrls extends BaseConnection {
    InputStream openInputStream() throws IOException;

    OutputStream openOutputStream() throws IOException;
}
