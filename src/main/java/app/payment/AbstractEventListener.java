/*
 * No-op base for download event listeners: every DownloadListener callback has an empty body, so a
 * subclass overrides only the events it needs and silently ignores the rest.
 */
package app.payment;

import app.download2.Downloader;
import listener.DownloadListener;
import model.DownloadProgress;

public abstract class AbstractEventListener implements DownloadListener {

	@Override
	public void onStart(final Downloader downloader) {}

	@Override
	public void onProgressUpdate(DownloadProgress downloadProgress) {}

	@Override
	public void onPause(final Downloader downloader) {}

	@Override
	public void onProgress(final Downloader task, final long userData, final long total, final long badQuality) {}

	@Override
	public void onComplete(final Downloader downloader) {}

	@Override
	public void onCancel(final Downloader downloader) {}

	@Override
	public void onError(final Downloader downloader){}

}
