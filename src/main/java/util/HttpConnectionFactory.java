/*
 * Builds HttpClient and HttpURLConnection instances with a 20-second connect timeout and a
 * 30-second read timeout.
 */
package util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Opens the connections the requesters in package http use, with the same timeouts for both kinds.
 */
public class HttpConnectionFactory {
    /**
     * Both values are in milliseconds and are shared by both connection kinds.
     */
    public static final int CONNECT_TIMEOUT = 20000;
    public static final int READ_TIMEOUT = 30000;

    public static HttpClient createClient(HttpRequestRetryHandler retryHandler) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        // These string names are the HttpClient parameter keys for the connect and socket
        // timeouts.
        params.setIntParameter("http.connection.timeout", CONNECT_TIMEOUT);
        params.setIntParameter("http.socket.timeout", READ_TIMEOUT);
        // The caller's handler decides whether failed requests are retried.
        client.setHttpRequestRetryHandler(retryHandler);
        return client;
    }

    public static HttpURLConnection openGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestMethod("GET");
        return connection;
    }

    public static HttpURLConnection openPost(String url) throws IOException {
        // Starts from openGet to reuse the timeouts, then switches the method to POST.
        HttpURLConnection connection = openGet(url);
        connection.setRequestMethod("POST");
        // Output is enabled so the caller can write the form-encoded body before reading the
        // response.
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        return connection;
    }
}
