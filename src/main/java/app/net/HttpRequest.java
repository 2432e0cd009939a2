/*
 * A failure reaches the caller only as a thrown exception; otherwise execute returns the response
 * text.
 */
package app.net;

/**
 * A request that a background job runs: it returns the response text, or throws.
 */
public interface HttpRequest {
    String execute() throws Exception;
}
