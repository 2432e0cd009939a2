/*
 * Splits one download into byte ranges, runs one DownloadThread per range on a caller-supplied
 * executor, and polls them once a second until every range has stopped, the task is paused, or an
 * error limit is reached. start picks the thread count and segment size, fetches mirror URLs,
 * launches the segments through startSegments, then blocks in monitorDownload. Resume offsets come
 * from DownloadStore, so a restarted task skips bytes already saved. setListener must be called
 * before start, because monitorDownload calls listener.onProgress without a null check. The paused
 * flag is shared: pause() sets it, and the polling loop reads it.
 */
package app.download2;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.ExecutorService;

import listener.DownloadListener2;
import model.DownloadSegment;
import model.DownloadTask;
import util.HttpConnector;
import app.util.Logger;
import app.util.SizeFormatter;

public class MultiThreadDownloader {

    /**
     * Set only by pause(); the monitor loop checks it before each pass and after each progress
     * report, and leaves without an exception when it is true.
     */
    public boolean paused = false;
    public MirrorDownloader urlResolver;
    public DownloadStore DS;
    public DownloadTask DT;
    public Downloader DM;
    public DownloadListener2 listener;
    public Context context;
    public SpeedMonitor SM;

    public MultiThreadDownloader(Context c, MirrorDownloader ur, DownloadStore databaseHelper, SpeedMonitor speedMonitor, Downloader downloadManager, DownloadTask task) {
        urlResolver = ur;
        this.DS = databaseHelper;
        this.DT = task;
        this.context = c;
        this.SM = speedMonitor;
        this.DM = downloadManager;
    }

    private void log(String s) {
        Logger.log(s);
    }

    private DownloadSegment[] startSegments(Downloader DM, ExecutorService exec, long total, int N, long eachSize, String[] urls) throws MalformedURLException {
        // A random offset spreads segments across mirrors. With 3 URLs and an offset of 40,
        // segments 0, 1 and 2 use urls[1], urls[2] and urls[0].
        int startUrlIndex = new Random().nextInt(100);
        // Indexed by segment number and holding stored resume offsets, so it needs at least N
        // entries or the loop below fails with an index error.
        long[] ids = DS.queryTaskIds(DT.getId(), DT.getDataType());

        log(DM.getId3() + " 号下载器," + DT.getId() + "  本次任务为：" + N + "线程下载");
        DownloadSegment[] DTS = new DownloadSegment[N];
        int i = 0;
        while (i < N) {
            long tem_startPosition;
            long startPosition;
            long endPosition;
            // Nominal ranges are [0, eachSize] for segment 0 and [i*eachSize+1, (i+1)*eachSize]
            // for the others. With total 10, N 3 and eachSize 4, this gives 0..4, 5..8 and 9..10.
            if (i == 0)
                tem_startPosition = 0;
            else
                tem_startPosition = i * eachSize + 1;
            if (i == 0)
                startPosition = 0;
            else
                startPosition = i * eachSize + 1;
            // A stored offset replaces the nominal start only when it is not below it, so a stale
            // smaller value cannot rewind a segment.
            if (ids[i] >= startPosition)
                startPosition = ids[i];
            endPosition = (i + 1) * eachSize;
            if (endPosition > total)
                endPosition = total;
            // The last segment always ends at total, whatever the rounding of eachSize.
            if (i == N - 1)
                endPosition = total;
            log(DM.getId3() + " 号下载器," + DT.getId() + "   " + i + " 号，线程" + "下载到的数据大小为 -> " + (startPosition - tem_startPosition) + "  tem_startPosition = " + tem_startPosition + "  startPosition =  " + startPosition + "    endPosition = " + endPosition);

            int bias = (i + startUrlIndex) % urls.length;
            String url = urls[bias];
            DownloadThread task = new DownloadThread(DM, urlResolver, DS, this.DT, i, new URL(url), DT.getSaveFile(), startPosition, endPosition, startPosition);
            DTS[i] = new DownloadSegment(i, 0, task);

            // A segment whose resume offset has already reached its end is marked stopped instead
            // of run, so the monitor counts it as complete.
            if (endPosition > startPosition) {
                DTS[i].setStartPosition(startPosition);
                DownloadThread thread = DTS[i].getThread();
                exec.execute(thread);
            } else
                DTS[i].getThread().setStopped(true);
            log(DM.getId3() + " 号下载器," + DT.getId() + "   " + i + "号线程，数据源  \n-> " + url + "\n");
            i++;
        }
        return DTS;
    }

    /**
     * The size is in whole MiB after integer division. Under 1 MiB gives 1 thread, 1 to 8 MiB
     * gives 3, and 9 MiB or more gives 5, so 9.5 MiB becomes len 9 and gets 5 threads.
     */
    private int chooseThreadCount(String url, long fileSize) {
        int N;
        long len = fileSize / 1024 / 1024;
        if (1 > len)
            N = 1;
        else if (9 > len)
            N = 3;
        else
            N = 5;
        return N;
    }

    /**
     * This is ceiling division, so the last range absorbs the shortfall: 10 bytes over 3 gives 4,
     * while 9 over 3 gives 3.
     */
    private long calcSegmentSize(String url, int N, long fileSize) {
        long eachSize = 0;
        long mod = fileSize % N;
        long segmentSize = fileSize / N;
        if (mod != 0)
            eachSize = segmentSize + 1;
        else
            eachSize = segmentSize;
        return eachSize;
    }

    private boolean isPaused() {
        return paused;
    }

    private void monitorDownload(long total, int N, long eachSize, String[] urls, DownloadSegment[] tasks, ExecutorService exec) throws Exception {
        boolean finished = false;
        // Each pass resets cur to total % N, then adds the progress of every segment.
        long mod = total % N;
        long cur = mod;
        long before = cur;
        Random r = new Random();
        int httpError;
        int sec = 0;
        int download_speed;
        // consecutive seconds without any new data
        int err_time = 0;
        while (!finished && !isPaused()) {
            sec++;
            cur = mod;
            for (int i = 0; i < tasks.length; i++) {
                if (i == 0) {
                    DownloadThread downloadThread = tasks[i].getThread();
                    cur += downloadThread.getCurPosition() - 0;
                    tasks[i].setCurPosition(downloadThread.getCurPosition());
                } else {
                    // Segment i contributes its current position minus the previous segment's end
                    // position. Segment 0 contributes its raw position.
                    cur += tasks[i].getThread().getCurPosition() - tasks[i - 1].getThread().getEndPosition();
                    tasks[i].setCurPosition(tasks[i].getThread().getCurPosition());
                }
                if (!isPaused()) {
                    // A thread that is finished but not stopped ended before its range was done.
                    // It is restarted if the network is up; otherwise error type 205 is set and
                    // the check repeats on the next pass.
                    if (tasks[i].getThread().isFinished()) {
                        if (!tasks[i].getThread().isStopped()) {
                            if (HttpConnector.isNetworkAvailable(context)) {
                                long ids[] = DS.queryTaskIds(DT.getId(), DT.getDataType());
                                int id = tasks[i].getThread().getThreadId();
                                // Threads are built with their segment index as id, so id here
                                // equals i.
                                tasks[id].setErrorCount(tasks[id].getErrorCount() + 1);
                                // The ninth early exit of one segment pauses every thread and
                                // aborts the task.
                                if (tasks[id].getErrorCount() > 8) {
                                    for (int k = 0; k < tasks.length; k++)
                                        tasks[k].getThread().setPaused(true);
                                    throw new DownloadException(DownloadException.THREAD_ERRO_MAX, DT.getId() + "   " + id + " 号线程，错误次数太多了，算了吧，放弃！！等待整个任务重启!\n引用的下载地址：" + tasks[id].getThread().getUrl().toString());
                                }

                                // The restart range is computed as in startSegments, including the
                                // resume offset from the freshly queried ids. The end is capped at
                                // total, but the last segment is not forced to total here.
                                long t_sloc = 0;
                                if (id == 0)
                                    t_sloc = 0;
                                else
                                    t_sloc = id * eachSize + 1;
                                if (ids[id] >= t_sloc)
                                    t_sloc = ids[id];

                                long t_eloc = (id + 1) * eachSize;
                                if (t_eloc > total)
                                    t_eloc = total;
                                if (t_sloc < t_eloc) {
                                    log(DM.getId3() + " 号下载器," + DT.getId() + "   " + id + "号线程，错误次数： " + tasks[id].getErrorCount() + " 未完成分配的下载任务提前停止，现重新开启，继续下载..\n");

                                    String url = tasks[id].getThread().getUrl().toString();
                                    // A random mirror is picked first. It is replaced by
                                    // SpeedMonitor's fastest source when that is non-empty and
                                    // differs from the URL that just failed.
                                    int j = r.nextInt(11) % urls.length;
                                    String t_url = urls[j];

                                    String tString = SM.getFastestSource();
                                    if (tString != null && tString.length() > 0 && !url.equals(tString)) {
                                        t_url = tString;
                                        log(id + "号线程，使用高速地址...\n");
                                    }

                                    log(DM.getId3() + " 号下载器," + DT.getId() + "   " + id + "号线程，数据源 \n-> " + t_url + "\n");
                                    DownloadThread task = new DownloadThread(DM, urlResolver, DS, this.DT, id, new URL(t_url), DT.getSaveFile(), t_sloc, t_eloc, t_sloc);
                                    tasks[id].setStartPosition(t_sloc);
                                    tasks[id].setThread(task);
                                    tasks[id].setState(0);
                                    exec.execute(tasks[id].getThread());
                                } else
                                    tasks[i].getThread().setStopped(true);
                            } else {
                                DT.setErrorType(205);
                            }
                        }
                    }

                }
            }


            // The loop counter is reused as an index; reaching tasks.length means every segment is
            // stopped, which counts as completion, reports the whole size and deletes the stored record.
            for (httpError = 0; httpError < tasks.length; httpError++)
                if (!tasks[httpError].getThread().isStopped())
                    break;
            if (httpError == tasks.length) {
                finished = true;
                DT.setProgress(total);
                listener.onProgress(DM, 0, total, total);
                DS.deleteRecord(2, DT.getId(), DT.getDataType());
                break;
            }
            // On the first pass before equals cur, so span is 0 and the first second counts as
            // idle.
            if (sec == 1)
                before = cur;
            // Because each pass sleeps one second, the byte growth since the previous pass serves
            // as bytes per second before smoothing.
            int span = (int) (cur - before);
            download_speed = 0;
            if (span > 0) {
                err_time = 0;
                download_speed = span;
            } else
                err_time++;
            download_speed = SM.averageSpeed(sec, download_speed);
            SM.checkSpeeds(tasks);
            log(DM.getId3() + " 号下载器," + DT.getId() + "下载进度：" + cur * 100 / total + "  下载速度：  " + SizeFormatter.formatBitrate(download_speed));
            DT.setDownloadSpeed(download_speed);
            DT.setProgress(cur);
            listener.onProgress(DM, download_speed, cur, total);
            if (isPaused())
                break;
            // Fifteen consecutive passes without growth, about 15 seconds, set error type 2012,
            // pause all threads and throw.
            if (err_time >= 15) {
                DT.setErrorType(2012);
                for (httpError = 0; httpError < tasks.length; ++httpError)
                    tasks[httpError].getThread().setPaused(true);
                throw new DownloadException(DownloadException.THREAD_ERRO_TIME_OUT, DT.getId() + "连续" + "15秒 没有任何的数据");
            }

            Thread.sleep(1000);
            // before is updated only after the sleep, so the next span covers exactly one
            // interval.
            before = cur;//record to 1 second ago
        }
        // Threads are paused on every normal exit, both after completion and after a pause.
        for (httpError = 0; httpError < tasks.length; ++httpError)
            tasks[httpError].getThread().setPaused(true);
        log(DM.getId3() + " 号下载器," + DT.getId() + ": 消耗了：" + sec + "秒");
        // A generic exception is raised if the loop is left while the task is neither finished nor
        // paused.
        if (!finished && !isPaused())
            throw new Exception(DT.getId() + " 检测到下载已经结束，但是任务却没有完成!!");
    }

    public void pause() {
        paused = true;
    }

    /**
     * A server without range support gets a single thread that covers the whole file.
     */
    public int resolveThreadCount(String url, long fileSize) {
        int threadCount;
        if (urlResolver.getSupportsRange()) {
            threadCount = chooseThreadCount(url, fileSize);
        } else {
            threadCount = 1;
        }
        return threadCount;
    }

    public void setListener(DownloadListener2 l) {
        listener = l;
    }

    /**
     * Blocks the caller until monitoring ends. DownloadException or Exception propagates from the
     * monitor on failure.
     */
    public void start(ExecutorService exec) throws Exception {
        long total = DT.getSize();
        int N = resolveThreadCount(DT.getLink(), DT.getSize());
        long eachSize = calcSegmentSize(DT.getLink(), N, total);
        String[] urls = urlResolver.resolveUrls(DT.getLink());
        DownloadSegment[] tasks = startSegments(DM, exec, total, N, eachSize, urls);
        monitorDownload(total, N, eachSize, urls, tasks, exec);
    }

}
