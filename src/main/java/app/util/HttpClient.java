/*
 * Sends HTTP GET and form-encoded POST requests through Apache HttpClient and returns the response
 * body as text. Both methods build a fresh client per call, log the status code and body via
 * Logger, and let IOException reach the caller. The shared instance holds no state the methods
 * use.
 */
package app.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 获取一个HttpClient实例和get post 方法工具
 */

public class HttpClient {
    /**
     * Created lazily by getInstance; the class keeps no other state.
     */
    public static HttpClient instance = null;


    /**
     * type is ignored; the text goes straight to Logger.log.
     */
    public static void log(String type, String text) {
        final String TAG = HttpClient.class.toString();
        Logger.log(text);
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * 发起net请求
     */
    public String get(String url) throws IOException {
        // Each call builds its own client instance.
        org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpPost = new HttpGet(url);
        HttpResponse response = null;
        response = httpClient.execute(httpPost);
        String result = null;
        if (response != null) {
            log("i", "服务器返回状\ufffd?  -> " + response.getStatusLine().getStatusCode());
            // Reads the full body into memory as one string, which is also logged in full.
            result = EntityUtils.toString(response.getEntity());
            log("i", "服务器返回的内容  -> " + result);
        }
        return result;
    }

    /**
     * 发起请求
     *
     * @param url    请求地址
     * @param names  参数名称
     * @param values 参数值
     * @return 请求结果
     */
    public String post(String url, String[] names, String[] values) throws IOException {
        org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        BasicHttpParams params = new BasicHttpParams();
        List list = new ArrayList();
        log("i", "url  -> " + url);
        // Names and values pair by index, so values needs at least names.length entries; null
        // names sends an empty form.
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                list.add(new BasicNameValuePair(names[i], values[i]));
                log("i", names[i] + "  -> " + values[i]);
            }
        }
        // Pairs are URL-encoded as UTF-8, e.g. name a, value x y becomes a=x+y.
        httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
        httpPost.setParams(params);
        HttpResponse response = null;
        response = httpClient.execute(httpPost);
        String result = null;
        if (response != null) {
            log("i", "服务器返回状\ufffd?  -> " + response.getStatusLine().getStatusCode());
            result = EntityUtils.toString(response.getEntity());
            log("i", "服务器返回的内容  -> " + result);
        }
        return result;
    }
}
