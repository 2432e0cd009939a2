/*
 * Runs one download task on its own thread and drives it through several steps: resolving the
 * final URL and size, choosing the save file, checking for a finished file, requesting the server
 * MD5, and handing the transfer to MultiThreadDownloader. Each outcome is reported through
 * DownloadListener2. A shared paused flag is checked between steps so that pause() can stop the
 * sequence. Failures can restart the whole sequence through ErrorHandler.retry, which calls start2
 * with a higher retry count. setListener must be called before startTask, because the worker
 * thread calls the listener straight away.
 */
package app.download2;

import android.content.Context;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listener.DownloadListener2;
import model.DownloadProgress;
import model.DownloadTask;
import app.util.Logger;

/**
 * 下载器，自身包含id号.包含 一个下载任务的信息
 * 
 * @see ErrorHandler
 * @see DownloadListener2
 * @see DownloadStore
 * @see Md5Checker
 * @see MirrorDownloader
 * @see MultiThreadDownloader
 * 
 */
public class Downloader {
	// connectAndCheck() 的结果
	private static final int FILE_DOWNLOADED = 1;
	private static final int CANCELED = 2;
	private static final int FAILURE = 3;

	public DownloadProgress task = null;
	/**
	 * A single pool is shared by the asynchronous MD5 request and the multi-threaded transfer.
	 */
	public ExecutorService executor = Executors.newCachedThreadPool();
	public WorkThread workThread = null;
	public DownloadListener2 listener = null;
	public Context context = null;
	public DownloadStore store = null;
	public int id = -1;
	/**
	 * This is written by pause() from the caller's thread and read by the worker thread between
	 * steps.
	 */
	public boolean paused = false;
	public boolean initialized = false;

	private void initialize() {
		log(this.getId3() + " 号下载器，初始化");
		paused = false;
		initialized = true;
	}

	public void pause() {
		log(this.getId3() + " 号下载器,开始暂停");
		// The flag is set before the worker is told, so checks inside connectAndCheck see it even
		// while no worker exists yet.
		paused = true;
		if (workThread != null) {
			workThread.pause();
		}
	}

	private void log(String s) {
		Logger.log(s);
	}

	private void logError(Throwable t) {
		Logger.logError(t);
	}

	public void startTask(DownloadProgress task) {
		this.task = task;
		start2(0);
	}

	/**
	 * restNumber is the retry count: 0 on the first start and 1 to 5 on retries. Each call builds
	 * a fresh WorkThread with a fresh Md5Checker.
	 */
	public void start2(int restNumber) {
		initialize();
		task.getTask().setRestNumber(restNumber);
		workThread = new WorkThread(task.getTask());
		Thread listener = new Thread(workThread);
		listener.start();
		log(this.getId3() + " 号下载器,开始下载");
	}

	public class WorkThread implements Runnable {

		public DownloadTask task = null;
		public MultiThreadDownloader allocation = null;
		public Md5Checker md5Checker = null;

		public WorkThread(DownloadTask task) {
			this.task = task;
			md5Checker = new Md5Checker(task);
		}

		@Override
		public void run() {
			// onNewTask fires only when the store has no record for this task's id and data type.
			if (!store.hasRecord(task.getId(), task.getDataType())) {
				listener.onNewTask(Downloader.this);
			}

			download();
		}

		/**
		 * The result is exactly one of FILE_DOWNLOADED, CANCELED or FAILURE. Any exception ends up
		 * as FAILURE.
		 */
		private int connectAndCheck() {
			try {
				// 1、获取长地址、大小、路径
				MirrorDownloader mirrorDownloader = new MirrorDownloader(
						Downloader.this, task);
				mirrorDownloader.setCallback(listener);

				HttpURLConnection connect = mirrorDownloader.connect();
				// A pause during the connection stops here, before any task fields change.
				if (isPaused()) {
					return CANCELED;
				}
				URL longURL = connect.getURL();
				long fileSize = getFileSize(connect);
				String longUrl = longURL.toString();
				String path = longURL.getPath();
				task.setSize(fileSize);
				task.setAfterJumpLink(longUrl);
				task.setLink(longUrl);
				log(task.getId() + "  " + "得到的长地址路径：" + path);
				log(task.getId() + "  " + "得到的长地址: " + longUrl);
				log(task.getId() + "  " + "得到的数据大小：" + fileSize);

				File file = null;
				file = store.getSaveFile(task);
				task.setSaveFile(file);

				// If the file is already complete, the hijack check, MD5 request and transfer are
				// all skipped.
				int flag = store.checkTaskState(Downloader.this.task);

				if (flag == FILE_DOWNLOADED) {
					return FILE_DOWNLOADED;
				}

				// 3、劫持判断
				mirrorDownloader.checkHijack(task);
				// 4、请求md5
				md5Checker.requestServerMd5(executor);
				SpeedMonitor speedMonitor = new SpeedMonitor();
				allocation = new MultiThreadDownloader(context,
						mirrorDownloader, store, speedMonitor, Downloader.this,
						task);
				allocation.setListener(listener);
				allocation.start(executor);
				if (isPaused()) {
					return CANCELED;
				}

				// The state is checked again after the transfer. A transfer that ended neither
				// paused nor complete falls through to FAILURE.
				flag = store.checkTaskState(Downloader.this.task);
				if (flag == FILE_DOWNLOADED) {
					return FILE_DOWNLOADED;
				}
			} catch (Exception e) {
				e.printStackTrace();
				logError(e);
			}
			return FAILURE;
		}

		/**
		 * getContentLength returns -1 when the length is unknown or exceeds Integer.MAX_VALUE, so
		 * the header is then parsed as a long. For example, "3221225472" gives a 3 GB size. A
		 * missing or bad header leaves the size at 0.
		 */
		private long getFileSize(HttpURLConnection conn) {
			String lengthStr = conn.getHeaderField("Content-Length");
			long length = conn.getContentLength();// Content-Length
			if (length < 0) {
				length = 0;
				try {
					length = Long.parseLong(lengthStr);
				} catch (Exception e) {
				}
			}
			return length;
		}

		private void download() {
			try {
				listener.onStart(Downloader.this);
				int result = connectAndCheck();
				switch (result) {
				case FILE_DOWNLOADED:
					listener.onDownloadFinished(Downloader.this);
					// Verification runs only after onDownloadFinished, and its result decides
					// between onSuccess and onVerifyFailed.
					boolean isExist = md5Checker.verifyFile(context, task,
							task.getSaveFile());
					if (isExist) {
						listener.onSuccess(Downloader.this);
					} else {
						listener.onVerifyFailed(Downloader.this);
					}
					break;
				case CANCELED:
					listener.onCancel(Downloader.this, Downloader.this.task);
					log(Downloader.this.getId3() + " 下载器已经取消 ： "
							+ Downloader.this.task.getTask().getId()
							+ " 任务 ，该认为结束时为：正常");
					break;
				case FAILURE:
					log("下载错误类型： " + task.getErrorType());
					listener.onError(Downloader.this, task.getRestNumber(),
							task.getErrorType());
					// A failure that happened because of a pause is reported as a cancel after the
					// error.
					if (isPaused()) {
						listener.onCancel(Downloader.this, Downloader.this.task);
						log(Downloader.this.getId3() + " 下载器已经取消" + " ： "
								+ Downloader.this.task.getTask().getId() + " 任务，" + " 该任务结束时为："
								+ " 异常恢复时");
					} else {
						if (ErrorHandler.retry(Downloader.this)) {
							// The retry has already started a new worker, so initialized is
							// deliberately left true.
							return;
						}
					}
					break;
				default:
					return;
				}
				// Reached only on a terminal outcome. isInitialized then reports false.
				initialized = false;
			} catch (Exception e) {
				initialized = false;
				log("down() 下载异常！ ");
				logError(e);
				// An unexpected exception resets the error type to 0 before it is reported.
				task.setErrorType(0);
				listener.onError(Downloader.this, task.getRestNumber(),
						task.getErrorType());
			}
		}

		public void pause() {
			log(getId3() + " 号下载器,WorkThread 开始暂停");
			// This sets the outer Downloader's paused flag.
			paused = true;
			if (allocation != null) {
				allocation.pause();
				log(getId3() + " 号下载器,ThreadAllocation 开始暂停");
			}
		}
	}

	/**
	 * 此方法是为了外部动态获取
	 */
	public DownloadTask getCurrentTaskBean() {
		// Returns null before startTask has been called.
		if (task == null) {
			return null;
		}
		return task.getTask();
	}

	public int getId3() {
		return id;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public boolean isPaused() {
		return paused;
	}

	public Downloader(int id, Context context) {
		this.id = id;
		this.context = context;
		store = new DownloadStore(context);
	}

	public void setListener(DownloadListener2 listener) {
		this.listener = listener;
	}

}
