/*
 * Gives a downloader one place to reach persisted download records and task state. It does this by
 * forwarding record queries to a per-instance TaskDatabase and state or file lookups to the shared
 * TaskDatabaseHelper singleton.
 */
package app.download2;

import android.content.Context;

import java.io.File;

import database.TaskDatabase;
import database.TaskDatabaseHelper;
import model.DownloadProgress;
import model.DownloadTask;

public class DownloadStore {
	public TaskDatabase helper = null;
	public TaskDatabaseHelper manager = null;

	public DownloadStore(Context context) {
		helper = new TaskDatabase(context);
		// The database is initialised in the constructor, so every method below can use it
		// immediately.
		helper.init();

		manager = TaskDatabaseHelper.getInstance();
	}

	public int checkTaskState(DownloadProgress task) throws DownloadException {
		// The local database is handed along with the progress, so the singleton checks state
		// against this store's records.
		return manager.checkTaskState(task, helper);
	}

	public File getSaveFile(DownloadTask task) throws DownloadException {
		File file = null;
		file = manager.getSaveFile(task);
		return file;
	}

	public long[] queryTaskIds(String appID, String packageName) {
		return helper.queryTaskIds(appID, packageName);
	}

	public boolean hasRecord(String appID, String packageName) {
		return helper.hasRecord(appID, packageName);
	}

	/**
	 * Records are keyed by id, appID and package name, and the running DownloadThread is stored
	 * with them.
	 */
	public boolean saveRecord(long id, String appID, String packageName,
			int status, DownloadThread downloadThread) {
		return helper.saveRecord(id, appID, packageName, status, downloadThread);
	}

	public boolean deleteRecord(int id, String appID, String packageName) {
		return helper.deleteRecord(id, appID, packageName);
	}

}
