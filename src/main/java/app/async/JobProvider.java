/*
 * Supplies the HTTP request that a task runner executes in background.
 */
package app.async;

import app.net.HttpRequest;

public interface JobProvider {
    HttpRequest getJob();
}
