/*
 * Sends HTTP GET requests through Apache HttpClient and returns the response body as bytes or as a
 * UTF-8 string. Name/value arrays are URL-encoded as UTF-8 and appended to the query string. A
 * client created by HttpConnectionFactory, using this object's retry handler, then executes the
 * request. Only status 200 counts as success; any other status or any I/O failure reaches the
 * caller as the original exception, thrown unchecked through sneakyThrow.
 */
package http;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import client.SecureClient;
import util.HttpConnectionFactory;
import app.pay.log.LogBase;

/**
 * 以GET方式连接apache的请求器<br>
 * 使用了单例模式
 */
public class ApacheGetRequester implements SecureClient {
    /**
     * Filled lazily by getInstance, but the constructor stays public, so separate instances can
     * still be created.
     */
    public static ApacheGetRequester instance = null;

    public ApacheGetRequester() {
    }

    private void log(String msg) {
        LogBase.log(ApacheGetRequester.class.toString(), msg);
    }

    public static ApacheGetRequester getInstance() {
        if (instance == null) {
            instance = new ApacheGetRequester();
        }
        return instance;
    }

    // 重试处理器对象
    public HttpRequestRetryHandler retryHandler = null;

    {
        // Runs for every instance, so each requester owns one RetryHandler and hands it to every
        // client it creates.
        retryHandler = new RetryHandler();
    }

    @Override
    public byte[] fetchBytes(String url) {
        return fetchBytesWithParams(url, null, null);
    }

    @Override
    public String fetchString(String url, String[] names, Object[] values) {
        // If the body bytes come back null, as for a 200 response with no entity, the String
        // constructor throws NullPointerException.
        return new String(fetchBytesWithParams(url, names, values), Charset.forName(HTTP.UTF_8));
    }

    @Override
    public byte[] fetchBytesWithParams(String url, String[] names, Object[] values) {
        byte[] bs = null;
        if (names != null && values != null) {
            // 将数组参数封装到List对象中
            List<NameValuePair> postData = new ArrayList<NameValuePair>();
            for (int i = 0; i < names.length; i++) {
                BasicNameValuePair basicNameValuePair = new BasicNameValuePair(
                        names[i], String.valueOf(values[i]));
                postData.add(basicNameValuePair);
            }
            if (url.contains("?")) {
                url = new StringBuilder(url).append("&")
                        .append(URLEncodedUtils.format(postData, HTTP.UTF_8))
                        .toString();
            } else {
                url = new StringBuilder(url).append("?")
                        .append(URLEncodedUtils.format(postData, HTTP.UTF_8))
                        .toString();
            }
        }

        // A fresh client is requested from the factory on every call.
        HttpClient client = HttpConnectionFactory.createClient(retryHandler);
        HttpGet get = new HttpGet(url);
        HttpResponse response = null;
        try {
            response = client.execute(get);
            if (response != null) {
                int stateCode = response.getStatusLine().getStatusCode();
                String msg = "请求 " + url + "  返回状态吗： " + stateCode;
                log(msg);
                // Any other code, 206 included, fails, and the logged message becomes the
                // exception text.
                if (stateCode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        // Buffering reads the whole body into memory before it is copied out as a
                        // byte array.
                        BufferedHttpEntity bhe = new BufferedHttpEntity(entity);
                        bs = EntityUtils.toByteArray(bhe);
                    }
                } else {
                    throw new Exception(msg);
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            // The caught exception, including the one built from a non-200 status, is rethrown
            // unchanged; the throw keyword only satisfies the compiler.
            throw sneakyThrow(e);
        }
        return bs;
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original checked or unchecked exception
        // propagates without wrapping, and no value is ever returned.
        throw (T) thrown;
    }

}
