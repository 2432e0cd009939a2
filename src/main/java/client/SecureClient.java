/*
 * An interface only. The two default methods are aliases: download forwards to fetchBytes, and
 * post forwards to fetchString with the same field arrays.
 */
package client;

/**
 * A synchronous HTTP requester: the body of a URL as bytes or text, with optional form fields.
 */
public interface SecureClient {
    byte[] fetchBytes(String url) throws Exception;

    String fetchString(String url, String[] names, Object[] values) throws Exception;

    byte[] fetchBytesWithParams(String url, String[] names, Object[] values) throws Exception;

    default byte[] download(String url) throws Exception {
        return fetchBytes(url);
    }

    default String post(String url, String[] names, Object[] values) throws Exception {
        return fetchString(url, names, values);
    }
}
