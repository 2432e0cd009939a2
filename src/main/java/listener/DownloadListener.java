/*
 * Callbacks a user interface implements to follow a download. Start, pause, cancel, error and
 * completion each pass the Downloader, while progress comes either as speed and byte counts or as
 * a DownloadProgress request.
 */
package listener;

import app.download2.Downloader;
import model.DownloadProgress;

/**
 * Download events as a user interface takes them (see app.payment.AbstractEventListener).
 */
public interface DownloadListener {

	void onStart(Downloader downloader);

	void onProgressUpdate(DownloadProgress downloadProgress);

	void onPause(Downloader downloader);

	void onProgress(Downloader downloader, long speed, long cur, long total);

	void onComplete(Downloader downloader);

	void onCancel(Downloader downloader);

	void onError(Downloader downloader);
}
