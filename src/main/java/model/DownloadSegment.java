/*
 * Keeps the bookkeeping for one range of a split download, which its DownloadThread updates while
 * fetching. The fields are public and also reachable through plain accessors, and getDownSize
 * derives progress from the two positions.
 */
package model;

import app.download2.DownloadThread;

/**
 * One byte range of a split download and the thread that fetches it. The slot outlives the
 * thread: when the thread is replaced, its error count, timing and sizes stay here.
 */
public class DownloadSegment {

	/**
	 * Set at construction; no setter changes it.
	 */
	public int index;
	public int state;
	public DownloadThread thread;
	public long startPosition;
	/**
	 * getDownSize subtracts startPosition from this. A range that starts at 1000 and now stands at
	 * 4096 has fetched 3096 bytes.
	 */
	public long curPosition;
	/**
	 * These counters start at 0 and change only through setters or direct writes, so nothing here
	 * resets them when setThread swaps the thread.
	 */
	public int errorCount;
	public int downTimes;
	public long lastDownSize;
	public int retryTimes;

	public DownloadSegment(int index, int state, DownloadThread thread) {
		this.index = index;
		this.state = state;
		this.thread = thread;
	}

	public DownloadThread getThread() {
		return thread;
	}

	public void setThread(DownloadThread thread) {
		this.thread = thread;
	}

	/** The thread now fetching this range. */
	public DownloadThread getInfo() {
		return thread;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setStartPosition(long startPosition) {
		this.startPosition = startPosition;
	}

	public void setCurPosition(long curPosition) {
		this.curPosition = curPosition;
	}

	/** Bytes fetched since the range (re)started. */
	public long getDownSize() {
		return curPosition - startPosition;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public int getDownTimes() {
		return downTimes;
	}

	public void setDownTimes(int downTimes) {
		this.downTimes = downTimes;
	}

	public long getLastDownSize() {
		return lastDownSize;
	}

	public void setLastDownSize(long lastDownSize) {
		this.lastDownSize = lastDownSize;
	}

	public int getRetryTimes() {
		return retryTimes;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}
}
