/*
 * Callbacks a Downloader makes about one task: its start, progress in bytes, the file being fully
 * written, and then success or a failed check. Cancel and error are the other endings. Cancel also
 * passes the DownloadProgress request, and error passes the retry count and the task's error code.
 */
package listener;

import app.download2.Downloader;
import model.DownloadProgress;

/**
 * What a Downloader reports about the task it runs.
 */
public interface DownloadListener2 {

	/** The task has no resume record yet. */
	void onNewTask(Downloader downloader);

	void onStart(Downloader downloader);

	/** speed in bytes a second; cur and total in bytes. */
	void onProgress(Downloader downloader, int speed, long cur, long total);

	/** The whole file is on disk; its check follows. */
	void onDownloadFinished(Downloader downloader);

	void onSuccess(Downloader downloader);

	void onVerifyFailed(Downloader downloader);

	void onCancel(Downloader downloader, DownloadProgress progress);

	/** restNumber: retries made so far; errorType: the task's error code. */
	void onError(Downloader downloader, int restNumber, int errorType);
}
