/*
 * Decides, on behalf of Apache HttpClient, whether a request that failed with an IOException is
 * executed again; both Apache requesters pass an instance to the clients they create. The rules
 * are checked in order, and the first one that matches gives the answer.
 */
package http;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

 public class RetryHandler implements HttpRequestRetryHandler {

    /**
     * executionCount is the number of attempts HttpClient has already made for this request.
     */
    @Override
    public boolean retryRequest(IOException exception, int executionCount,
                                HttpContext context) {

        // 执行次数达到1次就放弃重试
        if (executionCount >= 1) {
            return false;
        }
        // 如果服务器丢掉了连接，那么就重试
        if (exception instanceof NoHttpResponseException) {
            return true;
        }
        // 不要重试SSL握手异常
        if (exception instanceof SSLHandshakeException) {
            return false;
        }
        HttpRequest request = (HttpRequest) context.getAttribute(
                ExecutionContext.HTTP_REQUEST);
        boolean idempotent = (request instanceof HttpEntityEnclosingRequest);
        // 如果请求被认为是幂等的，那么就重试
        if (!idempotent) {
            return true;
        }
        return false;
    }
}
