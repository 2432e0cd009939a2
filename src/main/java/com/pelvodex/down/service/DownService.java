/*
 * The scheduler lives exactly as long as the service: onCreate builds and starts it, and onDestroy
 * stops it. Clients bind, get the instance through LocalBinder.getService, and then call addTask
 * and setListener on it directly. Every downloader callback reaches this service first, is logged
 * with a prefix naming the downloader and its task, and is then passed to the client listener if
 * one is set. Progress is passed on without a log line.
 */
package com.pelvodex.down.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.download2.DownloadScheduler;
import app.download2.Downloader;
import app.util.Logger;
import listener.DownloadListener2;
import model.DownloadProgress;

/**
 * The download service: it runs the scheduler (three downloaders) while it lives, hears what
 * the downloaders report, logs it and hands it on to the listener that a bound client sets.
 */
public class DownService extends Service implements DownloadListener2 {

	public DownloadScheduler scheduler;
	/**
	 * Holds at most one listener, and setListener replaces it. Events that arrive before the first
	 * call are only logged.
	 */
	public DownloadListener2 listener;

	public class LocalBinder extends Binder {
		public DownService getService() {
			return DownService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		scheduler = new DownloadScheduler(this);
		scheduler.setListener(this);
		scheduler.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder, and every binder returns this same service.
		return new LocalBinder();
	}

	@Override
	public void onDestroy() {
		scheduler.running = false;
		scheduler.stopAll();
		super.onDestroy();
	}

	/** Queues a start (1), resume (3) or cancel (2) of a task. */
	public void addTask(DownloadProgress progress) {
		scheduler.addTask(progress);
	}

	public void setListener(DownloadListener2 listener) {
		this.listener = listener;
	}

	private String name(Downloader d) {
		// Builds the log prefix. If getId3() returns 2 and the task id is 17, it reads "2 号下载器 17:
		// ". The downloader must have a current task bean.
		return d.getId3() + " 号下载器 " + d.getCurrentTaskBean().getId() + ": ";
	}

	@Override
	public void onNewTask(Downloader d) {
		Logger.log(name(d) + "new task");
		if (listener != null) listener.onNewTask(d);
	}

	@Override
	public void onStart(Downloader d) {
		Logger.log(name(d) + "start");
		if (listener != null) listener.onStart(d);
	}

	@Override
	public void onProgress(Downloader d, int speed, long cur, long total) {
		if (listener != null) listener.onProgress(d, speed, cur, total);
	}

	@Override
	public void onDownloadFinished(Downloader d) {
		Logger.log(name(d) + "downloaded");
		if (listener != null) listener.onDownloadFinished(d);
	}

	@Override
	public void onSuccess(Downloader d) {
		Logger.log(name(d) + "verified");
		if (listener != null) listener.onSuccess(d);
	}

	@Override
	public void onVerifyFailed(Downloader d) {
		Logger.log(name(d) + "verify failed");
		if (listener != null) listener.onVerifyFailed(d);
	}

	@Override
	public void onCancel(Downloader d, DownloadProgress progress) {
		Logger.log(name(d) + "cancelled");
		if (listener != null) listener.onCancel(d, progress);
	}

	@Override
	public void onError(Downloader d, int restNumber, int errorType) {
		// Logs the error type and the number of retries left before passing the event on.
		Logger.log(name(d) + "error " + errorType + ", retries " + restNumber);
		if (listener != null) listener.onError(d, restNumber, errorType);
	}
}
