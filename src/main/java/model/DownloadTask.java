/*
 * Carries one download's identity and everything learned while fetching it, written into the
 * public fields or through the setters. Equality and hashing rest only on id and dataType, so one
 * app can have an apk task and an mpk task side by side without them being equal.
 */
package model;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One file to download: the app it belongs to, its data type ("1" apk, "2" mpk), the link and
 * what the downloader learns on the way (size, redirected link, save file, retries, error type,
 * responding ips, md5 values, speed and progress). Two tasks are equal when id and data type are.
 */
public class DownloadTask {

	public String id;
	public String appid;
	public String dataType;
	public String link;
	public String afterJumpLink;
	/** Path of the first link, put behind a mirror host when the downloader switches hosts. */
	public String absolutePath;
	public long size;
	public File saveFile;
	public int restNumber;
	public int errorType;
	public boolean ignoreHijacked;
	public boolean standbyDown;
	public String predictFileMd5;
	public String absoluteMd5;
	public String localMd5;
	public String serverMd5;
	public int downloadSpeed;
	public long progress;
	/**
	 * Appended only through the synchronized methods below, which lock on the task itself.
	 */
	public List<String> responseIps = new ArrayList<String>();
	public List<String> ips = new ArrayList<String>();

	public DownloadTask(String id, String appid, String dataType, String link) {
		this.id = id;
		this.appid = appid;
		this.dataType = dataType;
		this.link = link;
		try {
			absolutePath = new URL(link).getPath();
		} catch (Exception e) {
			absolutePath = null;
		}
	}

	public String getId() {
		return id;
	}

	public String getAppid() {
		return appid;
	}

	public String getDataType() {
		return dataType;
	}

	public String getPostfix() {
		// Any data type other than "2", including null, counts as an apk.
		return "2".equals(dataType) ? ".mpk" : ".apk";
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getAfterJumpLink() {
		return afterJumpLink;
	}

	public void setAfterJumpLink(String afterJumpLink) {
		this.afterJumpLink = afterJumpLink;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public File getSaveFile() {
		return saveFile;
	}

	public void setSaveFile(File saveFile) {
		this.saveFile = saveFile;
	}

	public int getRestNumber() {
		return restNumber;
	}

	public void setRestNumber(int restNumber) {
		this.restNumber = restNumber;
	}

	public int getErrorType() {
		return errorType;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	public boolean isIgnoreHijacked() {
		return ignoreHijacked;
	}

	public void setStandbyDown(boolean standbyDown) {
		this.standbyDown = standbyDown;
	}

	public String getPredictFileMd5() {
		return predictFileMd5;
	}

	public void setPredictFileMd5(String predictFileMd5) {
		this.predictFileMd5 = predictFileMd5;
	}

	public String getAbsoluteMd5() {
		return absoluteMd5;
	}

	public void setLocalMd5(String localMd5) {
		this.localMd5 = localMd5;
	}

	public void setServerMd5(String serverMd5) {
		this.serverMd5 = serverMd5;
	}

	public void setDownloadSpeed(int downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	/** Records an ip and status code of a refused response. */
	public synchronized void addResponseIp(String ip) {
		responseIps.add(ip);
	}

	/** Records the ip that served a range. */
	public synchronized void add(String ip) {
		ips.add(ip);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DownloadTask)) {
			return false;
		}
		DownloadTask other = (DownloadTask) o;
		// String.valueOf turns null into "null", so a null id equals another null id and also the
		// literal id "null".
		return String.valueOf(id).equals(String.valueOf(other.id))
				&& String.valueOf(dataType).equals(String.valueOf(other.dataType));
	}

	@Override
	public int hashCode() {
		// Uses the same strings as equals, with null as "null": 31 times the id's hash plus the
		// type's hash.
		return String.valueOf(id).hashCode() * 31 + String.valueOf(dataType).hashCode();
	}
}
