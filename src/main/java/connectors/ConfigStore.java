/*
 * Declares an output-only connection that hands out one stream to write to.
 */
package connectors;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A GCF output connection: the stream that is written to it.
 */
public interface ConfigStore extends BaseConnection {
    OutputStream openOutputStream() throws IOException;
}
