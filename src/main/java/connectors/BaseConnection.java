/*
 * The common root of the connection interfaces; it declares only close.
 */
package connectors;

import java.io.IOException;

/**
 * A GCF connection: anything that can be closed.
 */
public interface BaseConnection {
    void close() throws IOException;
}
