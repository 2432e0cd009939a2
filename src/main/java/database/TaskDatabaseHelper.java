/*
 * Decides whether a download can be skipped by checking the saved file against the resume records,
 * and names the file in the app's download folder. One shared instance is created lazily.
 */
package database;

import java.io.File;

import app.download2.DownloadException;
import app.util.StoragePaths;
import model.DownloadProgress;
import model.DownloadTask;

/**
 * Where a task's file is saved, and whether it is already there whole.
 */
public class TaskDatabaseHelper {

	/** checkTaskState: the file is whole on disk. */
	public static final int FILE_DOWNLOADED = 1;
	/** checkTaskState: the file is still to be fetched, or resumed from its record. */
	public static final int TO_DOWNLOAD = 0;

	public static TaskDatabaseHelper instance;

	/**
	 * synchronized keeps two first callers from creating two instances.
	 */
	public static synchronized TaskDatabaseHelper getInstance() {
		if (instance == null) {
			instance = new TaskDatabaseHelper();
		}
		return instance;
	}

	/**
	 * A file is whole when no resume record is left and it has the task's size. A file without a
	 * record that is not whole cannot be resumed, so it is removed and fetched anew.
	 */
	public int checkTaskState(DownloadProgress progress, TaskDatabase database)
			throws DownloadException {
		DownloadTask task = progress.getTask();
		File file = task.getSaveFile();
		// A record means an unfinished download whose file must stay so it can be resumed.
		if (file == null || !file.exists()
				|| database.hasRecord(task.getId(), task.getDataType())) {
			return TO_DOWNLOAD;
		}
		// Example: size 1000 and a 1000-byte file count as done; a 600-byte file, or a size of 0
		// or less, falls through to deletion.
		if (task.getSize() > 0 && file.length() == task.getSize()) {
			return FILE_DOWNLOADED;
		}
		if (!file.delete()) {
			throw new DownloadException(DownloadException.FILE_CREATE_FAILURE,
					"cannot remove " + file.getAbsolutePath());
		}
		return TO_DOWNLOAD;
	}

	/** The file of the task in the download folder: id plus postfix. */
	public File getSaveFile(DownloadTask task) throws DownloadException {
		File dir = new File(StoragePaths.BASE_DIR, "download");
		// A folder that already exists is used as is; mkdirs also makes any missing parent
		// folders.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new DownloadException(DownloadException.FILE_CREATE_FAILURE,
					"cannot create " + dir.getAbsolutePath());
		}
		// Example: id "42" with postfix ".apk" gives download/42.apk.
		return new File(dir, task.getId() + task.getPostfix());
	}
}
