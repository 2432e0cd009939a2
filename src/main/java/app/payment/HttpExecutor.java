/*
 * A blocking, one-shot HTTP call. execute sends the request that the PacketData describes and
 * stores the body in response only when the status is 200.
 */
package app.payment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Runs one card-pay request: code 0 is a GET and 1 a POST of the body, to the url in message, with
 * the headers. execute() gives 0 when the server answers 200, else the HTTP status, or -1 when the
 * server can't be reached.
 */
public final class HttpExecutor {
    public final PacketData request;
    public byte[] response;

    public HttpExecutor(PacketData request) {
        this.request = request;
    }

    public final int execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getMessage()).openConnection();
            // 30 s to connect and 30 s for each read. A timeout is an IOException, so it gives -1.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Any code other than 1 keeps the default method, GET. A POST with a null body sends
            // an empty body.
            if (request.getCode() == 1) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                if (request.getBody() != null) {
                    out.write(request.getBody());
                }
                out.close();
            }
            int status = connection.getResponseCode();
            // Any status but 200, including 204 or 302, is returned as is and leaves response
            // unchanged. After such a call, response still holds what an earlier call stored, or
            // null.
            if (status != HttpURLConnection.HTTP_OK) {
                return status;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            response = bytes.toByteArray();
            return 0;
        } catch (IOException e) {
            LogUtils.d("uppay", "request failed: " + e);
            return -1;
        } finally {
            // The connection is released on every path, including the early status return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public final byte[] getResponseBytes() {
        return response;
    }

    public final String getResponseString() {
        return response == null ? null : new String(response, java.nio.charset.StandardCharsets.UTF_8);
    }
}
