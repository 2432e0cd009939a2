/*
 * Performs HTTP GET through HttpURLConnection connections opened by HttpConnectionFactory.
 * Parameters are appended to the query string with their values URL-encoded as UTF-8, and
 * fetchBytes reads the whole body when the status is 200 or 206. Unlike the Apache requesters, any
 * other status yields null instead of an exception, and fetchString turns a null or empty body
 * into null.
 */
package http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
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
public class UrlGetRequester implements SecureClient {
    /**
     * Set lazily by getInstance, but the public constructor still allows other instances.
     */
    public static UrlGetRequester instance = null;

    public UrlGetRequester() {
    }

    private void log(String msg) {
        LogBase.log(UrlGetRequester.class.toString(), msg);
    }

    public static UrlGetRequester getInstance() {
        if (instance == null) {
            instance = new UrlGetRequester();
        }
        return instance;
    }

    /**
     * length is the response Content-Length. When it is positive it sizes the buffer; when the
     * server omits it (-1), the default buffer size is used. Both streams are closed after reading
     * to end of stream.
     */
    private byte[] readBytes(InputStream is, int length) throws IOException {
        BufferedInputStream bis = null;
        if (length > 0) {
            bis = new BufferedInputStream(is, length);
        } else {
            bis = new BufferedInputStream(is);
        }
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
    public byte[] fetchBytes(String url) throws IOException {
        byte[] bs = null;
        // 以GET方式连接
        for (int i = 0; i < 1; i++) {
            HttpURLConnection connection = HttpConnectionFactory
                    .openGet(url);
            // 获取服务器返回的状态码
            int stateCode = connection.getResponseCode();
            String msg = "请求：" + url + "  返回状态码：" + stateCode + "  数据长度: " + connection.getContentLength();
            log(msg);
            if (stateCode == HttpURLConnection.HTTP_OK
                    || stateCode == HttpURLConnection.HTTP_PARTIAL) {
                // A 206 partial response is returned as it is, with no range handling.
                bs = readBytes(connection.getInputStream(),
                        connection.getContentLength());
                break;
            }
        }

        return bs;
    }

    @Override
    public String fetchString(String url, String[] names, Object[] values) throws IOException {
        byte[] bs = fetchBytesWithParams(url, names, values);
        // An empty body and a failed status both come back as null, not as an empty string.
        if (bs != null && bs.length > 0) {
            return new String(bs, Charset.forName("UTF-8"));
        }
        return null;
    }

    @Override
    public byte[] fetchBytesWithParams(String url, String[] names,
                                       Object[] values) throws IOException {
        if (names != null && values != null) {
            StringBuffer sb = new StringBuffer();
            if (url.contains("?")) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            for (int i = 0; i < names.length; i++) {
                if (i == 0) {
                    sb.append(names[i]).append("=")
                            .append(URLEncoder.encode(String.valueOf(values[i]), "UTF-8"));
                } else {
                    sb.append("&").append(names[i]).append("=")
                            .append(URLEncoder.encode(String.valueOf(values[i]), "UTF-8"));
                }
            }
            url = new StringBuilder(url).append(sb.toString()).toString();
        }
        return fetchBytes(url);
    }

}
