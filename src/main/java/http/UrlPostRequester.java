/*
 * Performs HTTP POST through HttpURLConnection connections opened by HttpConnectionFactory,
 * sending the parameters as a URL-encoded form body. fetchBytesWithParams builds the body, and
 * postForBytes writes it, checks the status and reads the response. A status other than 200 or 206
 * raises an Exception carrying the status and the content length, so callers never receive null
 * bytes.
 */
package http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import client.SecureClient;
import util.HttpConnectionFactory;
import app.pay.log.LogBase;

/**
 * 以java.net包中的URL方式请求<br>
 * 使用了单例模式
 */
public class UrlPostRequester implements SecureClient {

    /**
     * Set lazily by getInstance, but the public constructor still allows other instances.
     */
    public static UrlPostRequester instance = null;

    public UrlPostRequester() {
    }

    private void log(String msg) {
        LogBase.log(UrlPostRequester.class.toString(), msg);
    }

    public static UrlPostRequester getInstance() {
        if (instance == null) {
            instance = new UrlPostRequester();
        }
        return instance;
    }

    private byte[] postForBytes(String url, String content) throws Exception {
        byte[] bs = null;
        int stateCode = 0;
        int length = 0;

        // 以POST方式连接
        for (int i = 0; i < 1; i++) {
            HttpURLConnection connection = HttpConnectionFactory
                    .openPost(url);
            DataOutputStream dos = new DataOutputStream(
                    connection.getOutputStream());
            // writeBytes keeps only the low byte of each char; the body built by
            // fetchBytesWithParams is URL-encoded and so contains only ASCII characters.
            dos.writeBytes(content);
            dos.flush();
            dos.close();

            // 获取服务器返回的状态码
            stateCode = connection.getResponseCode();
            length = connection.getContentLength();
            String msg = "请求：" + url + "  返回状态码：" + stateCode + "  数据长度: " + length + "  content " + content;
            log(msg);
            if (stateCode == HttpURLConnection.HTTP_OK
                    || stateCode == HttpURLConnection.HTTP_PARTIAL) {
                bs = readBytes(connection.getInputStream());
                break;
            }
        }
        // bs stays null only when the status was neither 200 nor 206, because a successful read
        // always yields an array.
        if (bs == null) {
            throw new Exception("请求：" + url + "  返回状态码：" + stateCode + "  数据长度: " + length);
        }

        return bs;
    }

    /**
     * Reads until end of stream in 1 KB chunks, then closes both streams.
     */
    private byte[] readBytes(InputStream is) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int count = 0;
        while ((count = bis.read(buf)) != -1) {
            bos.write(buf, 0, count);
        }
        bos.flush();
        bos.close();
        is.close();
        bis.close();
        return bos.toByteArray();
    }

    @Override
    public byte[] fetchBytes(String url) throws Exception {
        // Posts an empty body, so the request still uses the POST method but carries no
        // parameters.
        return postForBytes(url, "");
    }

    @Override
    public String fetchString(String url, String[] names, Object[] values) throws Exception {
        return new String(fetchBytesWithParams(url, names, values), Charset.forName("UTF-8"));
    }

    @Override
    public byte[] fetchBytesWithParams(String url, String[] names,
                                       Object[] values) throws Exception {

        StringBuilder content = new StringBuilder();
        if (names != null && values != null) {
            // Both names and values are encoded, and "&" goes before every pair except the first.
            // Example: names {"a","b c"}, values {1,2} gives "a=1&b+c=2". With null arrays the
            // body is empty.
            for (int i = 0; i < names.length; i++) {
                StringBuilder sb = new StringBuilder();
                sb.append(URLEncoder.encode(names[i], "UTF-8")).append("=")
                        .append(URLEncoder.encode(String.valueOf(values[i]), "UTF-8"));
                if (i != 0) {
                    sb.insert(0, "&");
                }
                content.append(sb.toString());
            }
        }
        return postForBytes(url, content.toString());
    }
}
