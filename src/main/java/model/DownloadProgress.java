/*
 * Pairs a task with a requested state. Equality and hashing ignore the state, so a start and a
 * cancel for the same task are equal and hash alike in any collection.
 */
package model;

/**
 * A request to the scheduler about one task: state 1 starts it, 3 resumes it, 2 cancels it.
 * Two requests are equal when their tasks are.
 */
public class DownloadProgress {

	public DownloadTask task;
	public int state;

	public DownloadProgress(DownloadTask task, int state) {
		this.task = task;
		this.state = state;
	}

	public DownloadTask getTask() {
		return task;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public boolean equals(Object o) {
		// task must be non-null, here and in hashCode, or both calls throw.
		return o instanceof DownloadProgress && task.equals(((DownloadProgress) o).task);
	}

	@Override
	public int hashCode() {
		return task.hashCode();
	}
}
