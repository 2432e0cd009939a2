/*
 * Helpers that adjust a task's error type from a DownloadException's message and decide whether a
 * failed Downloader restarts.
 */
package app.download2;

import model.DownloadTask;
import app.util.Logger;

public class ErrorHandler {

    public static void log(String log) {
        Logger.log(log);
    }

    public static void logError(Throwable t) {
        Logger.logError(t);
    }

    /**
     * 根据异常信息修正当前任务的下载错误类型，并记录异常
     */
    public static void handleError(Throwable e, Downloader downloader) {
        if (e instanceof DownloadException) {
            DownloadTask task = downloader.getCurrentTaskBean();
            if (task != null) {
                // Matching is case-insensitive and the first match wins. A message such as
                // "Database locked" becomes 2014. Exceptions of other classes only get logged.
                if (e.getMessage().toLowerCase().contains("device or resource busy")) {
                    task.setErrorType(206);
                    log("下载错误类型修正为： " + task.getErrorType());

                } else if (e.getMessage().toLowerCase().contains("database")) {
                    task.setErrorType(2014);
                    log("下载错误类型修正为： " + task.getErrorType());
                }
                else if (e.getMessage().toLowerCase().contains("sockettimeoutexception")) {
                    task.setErrorType(2015);
                    log("下载错误类型修正为： " + task.getErrorType());
                }
            }
        }
        logError(e);
    }

    /**
     * 自身（不包含请求状态检测）异常重新开始
     */
    public static boolean retry(Downloader downloader) {
        // With a start count of 0, the retries run with counts 1 through 5. The sixth consecutive
        // failure computes 6 and gives up. A paused downloader is never restarted.
        int restNumer = downloader.getCurrentTaskBean().getRestNumber() + 1;
        // 自身异常最多5次，返回失败。
        if (restNumer > 5 || downloader.isPaused()) {
            return false;
        }
        // Restarting spawns a new worker thread.
        downloader.start2(restNumer);
        return true;
    }

}
