/*
 * Sends HTTP POST requests through Apache HttpClient and returns the body of a 200 response as
 * bytes or as a UTF-8 string. Name/value arrays become a UTF-8 URL-encoded form entity in the
 * request body, and the url is left unchanged. A client created by HttpConnectionFactory with this
 * object's retry handler executes the request. Any other status or any failure reaches the caller
 * as the original exception, thrown unchecked through sneakyThrow.
 */
package http;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import client.SecureClient;
import util.HttpConnectionFactory;
import app.pay.log.LogBase;

/**
 * 以Post方式连接apache的请求器<br>
 * 使用了单例模式
 */
public class ApachePostRequester implements SecureClient {
    /**
     * Filled lazily by getInstance, but the public constructor still allows other instances.
     */
    public static ApachePostRequester instance = null;

    public ApachePostRequester() {
    }

    private void log(String msg) {
        LogBase.log(ApachePostRequester.class.toString(), msg);
    }

    public static ApachePostRequester getInstance() {
        if (instance == null) {
            instance = new ApachePostRequester();
        }
        return instance;
    }

    // 重试处理器对象
    public RetryHandler retryHandler = null;

    {
        // Runs for every instance, so each requester keeps one RetryHandler for all the clients it
        // creates.
        retryHandler = new RetryHandler();
    }

    @Override
    public byte[] fetchBytes(String url) {
        // With null arrays no entity is set, so the POST goes out with an empty body.
        return fetchBytesWithParams(url, null, null);
    }

    @Override
    public String fetchString(String url, String[] names, Object[] values) {
        // A null byte result, which a 200 response with no entity produces, makes the String
        // constructor throw NullPointerException.
        return new String(fetchBytesWithParams(url, names, values), Charset.forName(HTTP.UTF_8));
    }

    @Override
    public byte[] fetchBytesWithParams(String url, String[] names, Object[] values) {
        byte[] bs = null;
        HttpClient client = HttpConnectionFactory.createClient(retryHandler);
        HttpPost post = new HttpPost(url);
        // Example: names {"a","b"}, values {1,"x y"} yield the body a=1&b=x+y. names sets the
        // count, so values must be at least as long.
        if (names != null && values != null) {
            // 将数组参数封装到List对象中
            List<NameValuePair> postData = new ArrayList<NameValuePair>();
            for (int i = 0; i < names.length; i++) {
                BasicNameValuePair basicNameValuePair = new BasicNameValuePair(
                        names[i], String.valueOf(values[i]));
                postData.add(basicNameValuePair);
            }
            // 设置POST方法编码方式
            UrlEncodedFormEntity uef;
            try {
                uef = new UrlEncodedFormEntity(postData, HTTP.UTF_8);
                // 设置POST参数
                post.setEntity(uef);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform supports, so this exception is not
                // expected here; if it occurs it is rethrown unchanged.
                throw sneakyThrow(e);
            }
        }
        HttpResponse response = null;
        try {
            response = client.execute(post);
            if (response != null) {
                int stateCode = response.getStatusLine().getStatusCode();
                String msg = "请求 " + url + "  返回状态吗： " + stateCode;
                log(msg);
                // Only 200 counts as success; any other code becomes an exception whose text is
                // the logged message.
                if (stateCode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        BufferedHttpEntity bhe = new BufferedHttpEntity(entity);
                        bs = EntityUtils.toByteArray(bhe);
                    }
                } else {
                    throw new Exception(msg);
                }
            } else {
                // Null is returned only when execute yields no response object.
                return null;
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        return bs;
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked, erased cast lets the original exception propagate without wrapping or a
        // throws clause.
        throw (T) thrown;
    }

}
