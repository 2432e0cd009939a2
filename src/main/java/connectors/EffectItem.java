/*
 * Combines the input and output interfaces, so one HTTP connection offers both streams along with
 * the request and response calls.
 */
package connectors;

import java.io.IOException;

/**
 * A GCF HTTP connection: request method and headers before it connects, status and headers after.
 */
public interface EffectItem extends DataConnection, ConfigStore {
    void setRequestMethod(String method) throws IOException;

    void setHeader(String key, String value) throws IOException;

    String getHeaderField(String name) throws IOException;

    int getResponseCode() throws IOException;
}
