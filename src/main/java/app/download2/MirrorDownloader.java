/*
 * Checks and adjusts the download address of one DownloadTask against configured host groups. The
 * constructor loads the host lists from ServerHosts and then may rewrite the task's link to a
 * mirror, based on the link's host category and the task's retry count. classifyUrl maps a URL's
 * host to a category, and that category drives the mirror strategy, resolveUrls and checkHijack.
 * connect opens the link and rejects bad responses by setting an error type on the task and
 * throwing DownloadException; if the response passes, it records whether range requests look
 * supported.
 */
package app.download2;

import android.annotation.SuppressLint;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import model.DownloadTask;
import listener.DownloadListener2;
import util.HttpConnector;
import app.util.Logger;

/**
 * 下载源头检查类
 */
public class  MirrorDownloader {
    /**
     * Stays false until connect runs, then holds the result of checkRangeSupport for the last
     * connection.
     */
    public boolean supportsRange;
    public String[] httpHosts = null;
    public String[] httpsHosts = null;
    public String[] sourceHosts = null;
    public String[] cdnHosts = null;
    public String[] shortHosts = null;
    public String[] antiHijackHosts = null;
    /**
     * These are compared against a lowercased suffix, so they must be lowercase to match.
     */
    public String[] fileExtensions = null;
    public DownloadTask task;
    public Downloader info;

    public MirrorDownloader(Downloader info, DownloadTask task) throws DownloadException {
        this.task = task;
        this.info = info;
        fileExtensions = new String[]{"apk", "mpk"};
        // The host lists must be loaded before applyMirrorStrategy, because the strategy
        // classifies the link with them and indexes httpHosts[0] and sourceHosts[0].
        loadHostLists();
        applyMirrorStrategy();
    }

    private void logMessage(String msg) {
        Logger.log(msg);
    }

    private void logError(Throwable th) {
        Logger.logError(th);
    }

    /**
     * Logs every response header and returns true on the first one whose value list, as text,
     * contains "bytes". For example, an Accept-Ranges value prints as "[bytes]" and matches.
     */
    private boolean checkRangeSupport(URLConnection conn, DownloadTask task) {
        Iterator<Map.Entry<String, List<String>>> headers = conn.getHeaderFields().entrySet().iterator();

        while (headers.hasNext()) {
            Map.Entry<String, List<String>> header = headers.next();
            String key = header.getKey();
            List<String> value = header.getValue();
            logMessage(info.getId3() + " 号下载器,"+task.getId()+": " + key + " = " + value);
            if (value != null) {
                String valueStr = value.toString();

                if (valueStr.contains("bytes")) {
                    logMessage(info.getId3() + " 号下载器,"+task.getId()+": " + task.getAfterJumpLink() + "  支持分断数据包下载");
                    return true;
                }
            }
        }

        return false;
    }

    @SneakyThrows
    private HttpURLConnection openConnection(DownloadTask task)  {
        logMessage(info.getId3() + " 号下载器,"+task.getId()+": 请求下载地址：" + task.getLink());
        HttpURLConnection  urlConnection = null;
        String afterJumpIp;
        String respCode;
        long len;
        try {
            urlConnection = HttpConnector.open(task.getLink());
        }catch (Exception e){
            int errCodeType;
            // When opening fails, the error type depends only on whether the requested link is in
            // the short-host category (0) or in any other category.
            if (classifyUrl(task.getLink()) == 0) {
                errCodeType = 204;
            } else {
                errCodeType = 2013;
            }
            task.setErrorType(errCodeType);
            logError(e);
            throw new DownloadException(3, e);
        }

        // The response code is read first. Afterwards getURL is used as the address the server
        // finally answered from, and the checks below run against it.
        int responseCode = urlConnection.getResponseCode();
        String afterJumpLink = urlConnection.getURL().toString();
        afterJumpIp = resolveHostAddress(urlConnection.getURL());
        respCode = urlConnection.getHeaderField("Content-Length");
        logMessage(info.getId3() + " 号下载器,"+task.getId()+"      响应的ip："+afterJumpIp);
        logMessage(info.getId3() + " 号下载器,"+task.getId()+"      服务器放回状态码："+responseCode);
        logMessage(info.getId3() + " 号下载器,"+task.getId()+"      跳转后的地址："+afterJumpLink);
        logMessage(info.getId3() + " 号下载器,"+task.getId()+"     Content-Length："+respCode);

        // getContentLength gives -1 when the header is missing or too large for an int. The raw
        // header is then parsed as a long, so sizes over 2 GB still count; if both fail, the
        // length stays 0 and the check below rejects the response.
        len = urlConnection.getContentLength();
        if (len < 0L) {
            len = 0L;

            try {
                len = Long.parseLong(respCode);
            } catch (Exception ignored) {
                // length stays 0 when the header is missing or malformed
            }
        }

        // Because && binds tighter than ||, this reads: code not 200, or no length, or (final
        // address lacks an allowed extension and hijacks are not ignored). For example, a 200
        // reply of 1000 bytes ending ".html" fails unless ignoreHijacked is set.
        if (responseCode != 200 || len <= 0L || !hasAllowedExtension(afterJumpLink) && !task.isIgnoreHijacked()) {
            int error;
            // A 404 code, or a final path containing "404.html", gives 201. Otherwise the result
            // is 203 if the originally requested link lacks an allowed extension, or 208 if it has
            // one. Each branch records the IP and code on the task.
            if (responseCode != 404 && !urlConnection.getURL().getPath().contains("404.html")) {
                if (!hasAllowedExtension(task.getLink())) {
                    task.addResponseIp("ip=" + afterJumpIp + ",code=" + responseCode);
                    error = 203;
                } else {
                    task.addResponseIp("ip=" + afterJumpIp + ",code=" + responseCode);
                    error = 208;
                }
            } else {
                task.addResponseIp("ip=" + afterJumpIp + ",code=404");
                error = 201;
            }

            task.setErrorType(error);
            throw new DownloadException(DownloadException.HTTP_NOT_FOUND, info.getId3() + " 号下载器,"+task.getId()+": 请求地址：" + task.getLink() + "\n 跳转后的地址：" + urlConnection.getURL() + " \n 返回状态码：" + responseCode + "数据长度：" + len);
        } else {
            return urlConnection;
        }
    }

    /**
     * Resolves the final host by DNS. This is only used for logs and the task's response records;
     * on failure it logs and returns null.
     */
    private String resolveHostAddress(URL url) {
        String ipAddress = null;
        try {
            InetAddress inetAddress = InetAddress.getByName(url.getHost());
            ipAddress = inetAddress.getHostAddress();
            return ipAddress;
        } catch (Exception ex) {
            logMessage(info.getId3() + " 号下载器,获取 ip 地址时 异常");
            logError(ex);
            return ipAddress;
        }
    }

    private String[] prioritizeUrl(String[] hosts, String url) {
        int hostSize = hosts.length;
        String[] results = new String[hostSize];
        String paths=url.substring(url.indexOf("/", 10), url.length());
        int index=0;
        for (int i = 0; i < hostSize; i++) {
            results[i] = hosts[i].toString().trim() + paths;
            if(results[i].equals(url)){
                index=i;
            }
        }
        // move the url that matches the original one to the front
        if(index!=0){
            String temp=results[index];
            results[index]=results[0];
            results[0]=temp;
        }
        return results;
    }

    /**
     * Any DownloadException from ServerHosts propagates out of the constructor.
     */
    private void loadHostLists() throws DownloadException {
        ServerHosts config = new ServerHosts(task);
        httpHosts = config.getHttpHosts();
        httpsHosts = config.getHttpsHosts();
        sourceHosts = config.getExtraHosts();
        cdnHosts = config.getEggHosts();
        shortHosts = config.getDownHosts();
        antiHijackHosts = config.getIpHosts();
    }

    private boolean hostInHttpList(String[] hosts, String url) {
        return hostMatches(hosts, url, "http://");
    }

    /**
     * Matching is an exact, case-sensitive string comparison on scheme plus host, with the port
     * ignored. A malformed URL is logged and yields false, as does a null or empty list.
     */
    private boolean hostMatches(String[] hosts, String url, String scheme) {
        try {
            URL parsedUrl = new URL(url);
            String fullHost = scheme + parsedUrl.getHost();
            if (hosts != null && hosts.length > 0) {
                for (String host : hosts) {
                    if (host.equals(fullHost)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            logError(ex);
        }

        return false;
    }

    /**
     * Only three cases change the link. A short link that has a retry count above 0 and a known
     * absolute path moves to httpHosts[0] plus that path and is marked standby. An http or https
     * mirror link with 5 or more retries moves to sourceHosts[0] plus the path. Every other case
     * only logs.
     */
    private void applyMirrorStrategy() {
        int downCode = classifyTask(task);
        int restNumber=task.getRestNumber();
        logMessage(info.getId3() + " 号下载器,下载地址矫正开始... 重复次数 restNumber = " + restNumber);
        switch (downCode) {
            case 0:
                if(restNumber>0&&task.getAbsolutePath()!=null){
                    logMessage(info.getId3() + " 号下载器,短地址跳转异常: " + task.getLink()+"   通过备用地址修正为 ： "+httpHosts[0]+task.getAbsolutePath());
                    task.setStandbyDown(true);
                    task.setLink(httpHosts[0]+task.getAbsolutePath());
                }else{
                    logMessage(info.getId3() + " 号下载器,正常的短地址下载，无需处理 : " + task.getLink());
                }
                break;
            case 1:
                if(restNumber>=5){
                    logMessage(info.getId3() + " 号下载器,正常的http下载异常次数为： "+restNumber+"  地址："+task.getLink()+"   通过源站方案修正为 ： "+sourceHosts[0]+task.getAbsolutePath());
                    task.setLink(sourceHosts[0]+task.getAbsolutePath());
                }else{
                    logMessage(info.getId3() + " 号下载器,正常的http下载，无需处理 : " + task.getLink());
                }
                break;
            case 2:
                if(restNumber>=5){
                    logMessage(info.getId3() + " 号下载器,正常的https下载异常次数为： "+restNumber+"  地址："+task.getLink()+"   通过源站方案修正为 ： "+sourceHosts[0]+task.getAbsolutePath());
                    task.setLink(sourceHosts[0]+task.getAbsolutePath());
                }else{
                    logMessage(info.getId3() + " 号下载器,正常的https下载，无需处理 : " + task.getLink());
                }
                break;
            case 3:
                logMessage(info.getId3() + " 号下载器,cdn下载 ,无需处理: " + task.getLink());
                break;
            case 4:
                logMessage(info.getId3() + " 号下载器,源站下载，希望它能成功，无需处理： "+ task.getLink());
                break;
            case 5:
                logMessage(info.getId3() + " 号下载器,反劫持域名下载，无需处理： "+ task.getLink());
                break;
            case 6:
                logMessage(info.getId3() + " 号下载器,未知域名下载，无需处理 ： "+ task.getLink());
                break;
            default:
                logMessage(info.getId3() + " 号下载器,一切都是未知的，无需处理 ： "+ task.getLink());
        }

    }

    public void setCallback(DownloadListener2 callback) {
    }

    @SneakyThrows
    public void checkHijack(DownloadTask task) {
        if (classifyUrl(task.getAfterJumpLink()) == 6 && !task.isIgnoreHijacked()) {
            String daseMessage = info.getId3() + " 号下载器,下载被劫持，劫持后的地址为："+task.getAfterJumpLink();
            logMessage(daseMessage);

            if (task.getAbsolutePath() != null && antiHijackHosts != null && antiHijackHosts.length > 0) {
                // Rotates through the anti-hijack hosts by retry count. For example, restNumber 7
                // with 3 hosts picks index 1.
                task.setLink( antiHijackHosts[task.getRestNumber() % antiHijackHosts.length]+ task.getAbsolutePath());
                daseMessage += " 修正后的地址为："+ task.getLink()+"  ";
                task.setStandbyDown(true);
                logMessage(daseMessage);
            } else {
                logMessage(info.getId3() + " 号下载器,资源缺失，无法完成反劫持处理" + "  absolutePath = " + task.getAbsolutePath());
            }

            task.setErrorType(207);
            throw new DownloadException(DownloadException.HTTP_HIJACKED, daseMessage);
        }
    }

    /**
     * 0 short link, 1 http mirror, 2 https mirror, 3 cdn, 4 source site, 5 anti-hijack host, 6 unknown host.
     */
    public int classifyUrl(String url) {
        // The first matching list wins, in this order: http, https, source, cdn, anti-hijack,
        // short. A host listed in two groups therefore takes the earlier category.
        if (hostInHttpList(httpHosts, url)) {
            return 1;
        } else if (hostMatches(httpsHosts, url, "https://")) {
            return 2;
        } else if (hostInHttpList(sourceHosts, url)) {
            return 4;
        } else if (hostInHttpList(cdnHosts, url)) {
            return 3;
        } else if (hostInHttpList(antiHijackHosts, url)) {
            return 5;
        } else {
            return hostInHttpList(shortHosts, url) ? 0 : 6;
        }
    }

    public int classifyTask(DownloadTask task) {
        return classifyUrl(task.getLink());
    }

    @SuppressLint("DefaultLocale")
    public boolean hasAllowedExtension(String url) {
        // Takes the text after the last dot and lowercases it, so "X.APK" matches "apk". A URL
        // with no dot uses the whole string, and a query such as "x.apk?v=1" yields "apk?v=1",
        // which does not match.
        String ext = url.substring(url.lastIndexOf(".") + 1, url.length()).toLowerCase();

        for (int i = 0; i < fileExtensions.length; i++) {
            if (ext.equals(fileExtensions[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Mirror categories expand to the same path on every host in their group, with the requested
     * URL first. Every other category returns just the URL itself.
     */
    public String[] resolveUrls(String url) {
        String[] results;
        switch (classifyUrl(url)) {
            case 0:
            case 3:
            case 4:
            case 6:
                results = new String[]{url};
                break;
            case 1:
                results = prioritizeUrl(httpHosts, url);
                break;
            case 2:
                results = prioritizeUrl(httpsHosts, url);
                break;
            case 5:
                results = prioritizeUrl(antiHijackHosts, url);
                break;
            default:
                results = new String[]{url};
        }

        return results;
    }

    /**
     * This must be called before getSupportsRange gives a meaningful value. Rejected responses
     * surface here as a thrown DownloadException.
     */
    public HttpURLConnection connect() {
        HttpURLConnection conn = openConnection(task);
        supportsRange = checkRangeSupport(conn, task);
        return conn;
    }

    public boolean getSupportsRange() {
        return supportsRange;
    }
}
