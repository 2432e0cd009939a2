/*
 * Checks a downloaded file against expected MD5 values. The server MD5 is fetched over HTTP on an
 * executor and cached in serverMd5. When no usable checksum exists, verifyFile falls back to a
 * structural check based on the file's postfix.
 */
package app.download2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

import model.DownloadTask;
import app.util.HttpClient;
import app.util.Logger;
import app.util.Md5Util;

public class Md5Checker {

	public DownloadTask task;
	/**
	 * Stays null until a fetch succeeds. It may be written from an executor thread.
	 */
	public String serverMd5;

	public Md5Checker(DownloadTask task) {
		this.task = task;
	}

	private void log(String o) {
		Logger.log(o);
	}

	private void logError(Throwable t) {
		Logger.logError(t);
	}

	private boolean isValidApk(Context context, File file) {
		try {
			PackageManager pm = context.getPackageManager();
			// A file counts as a valid APK when PackageManager can parse package info from it.
			PackageInfo info = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
			if (info != null)
				return true;
		} catch (Exception e) {
			logError(e);
		}
		return false;
	}

	public boolean verifyFile(Context context, DownloadTask task, File file) {
		boolean pass = false;
		String fileMd5 = Md5Util.fileMd5(file.getAbsolutePath());
		// Both checksums are stored on the task, whatever the verdict.
		task.setLocalMd5(fileMd5);
		task.setServerMd5(serverMd5);
		StringBuilder log = new StringBuilder();
		log.append(task.getId()).append("predictFileMd5 = ")
				.append(task.getPredictFileMd5()).append("\nabsoluteMd5 =")
				.append(task.getAbsoluteMd5()).append("\nserverMd5 = ")
				.append(serverMd5).append("\n").append("fileMd5 = ")
				.append(fileMd5).append("\n ");
		log(log.toString());

		// A pass comes from matching the predicted MD5 or the server MD5, ignoring case, or from a
		// predicted MD5 set to "". For example, server "ABC" and file "abc" pass.
		if ((fileMd5 != null && task.getPredictFileMd5() != null && fileMd5
				.toLowerCase().equals(task.getPredictFileMd5().toLowerCase()))
				|| (serverMd5 != null && fileMd5 != null && fileMd5
						.toLowerCase().equals(serverMd5.toLowerCase()))
				|| (task.getPredictFileMd5() != null && task
						.getPredictFileMd5().equals(""))) {
			pass = true;
		} else {
			if ((task.getAbsoluteMd5() != null && fileMd5 != null && task
					.getAbsoluteMd5().toLowerCase()
					.equals(fileMd5.toLowerCase()))
					|| serverMd5 != null) {
				pass = task.getAbsoluteMd5() != null && fileMd5 != null
						&& task.getAbsoluteMd5().equalsIgnoreCase(fileMd5);
			} else {
				log("该文件：" + file.getAbsolutePath()
						+ "\n,无法获取服务端，md5值仅做简单 apk验证");
				// Only .apk and .mpk files can pass this fallback. Any other postfix fails.
				if (task.getPostfix().equals(".apk")) {
					pass = isValidApk(context, file);
				}

				if (task.getPostfix().equals(".mpk")) {
					pass = true;
				}
			}
		}
		return pass;

	}

	public String fetchServerMd5(DownloadTask task, String url) {
		// Up to five attempts, but only exceptions cause another try. A response whose status is
		// not 1 returns null at once.
		for (int i = 0; i < 5; i++) {
			try {
				String serverMd5 = null;
				String[] params = { "id", "appid", "url" };
				String[] values = { task.getId(), task.getAppid(), url };
				log("请求获取服务端md5");
				for (int ix = 0; ix < params.length; ix++) {
					log("请求md5值：" + params[ix] + " → " + values[ix]);
				}
				String result = HttpClient
						.getInstance()
						.post("http://md5service.example/md5.php", params, values);
				log(task.getId() + ": appid → " + task.getAppid()
						+ "   获取服务端md5,结果：" + result);
				JSONObject json = new JSONObject(result);
				int statu = json.getInt("status");
				if (statu == 1) {
					JSONObject data = json.getJSONObject("data");
					serverMd5 = data.getString("md5");
					// Success caches the value for verifyFile and later requestServerMd5 calls.
					return this.serverMd5 = serverMd5;
				} else {
					return null;
				}
			} catch (Exception e) {
				logError(e);
			}
		}
		return null;
	}

	public String requestServerMd5( ExecutorService executor)
			 {
		// A cached non-blank value returns straight away. Otherwise a fetch is queued and null
		// returned, so callers read the result later from serverMd5.
		if (serverMd5 != null && serverMd5.trim().length() > 0) {
			return serverMd5;
		} else {

			executor.execute(new Runnable() {

				@Override
				public void run() {
					// task.getLink() is read when the job runs. By then Downloader has set it to
					// the resolved long URL.
					fetchServerMd5(task, task.getLink());
				}
			});
		}
		return null;
	}
}
