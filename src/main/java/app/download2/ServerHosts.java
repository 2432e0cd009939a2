/*
 * Builds the lists of download hosts for a single task according to its data type. A JSON IP list
 * is fetched over HTTP only once per process and stored in the static ipList shared by every
 * instance. The constructor must load that list before initHosts, so type "1" tasks can use the
 * fetched addresses and fall back to two built-in ones only when the fetch did not succeed.
 */
package app.download2;

import org.json.JSONArray;
import org.json.JSONObject;

import model.DownloadTask;
import app.util.HttpClient;
import app.util.Logger;

public class ServerHosts {
	/**
	 * Static and shared by every instance. It stays null after a failed or empty fetch, so each
	 * new instance tries the fetch again until one succeeds.
	 */
	public static String[] ipList;
	public String[] httpHosts = null; // http
	public String[] httpsHosts = null; // https
	public String[] eggHosts = null; // 彩蛋独有服务器
	public String[] extraHosts=null;
	public String[] downHosts=null;
	public String[] ipHosts = null;

	/**
	 * Makes a blocking HTTP request through loadIpList when no list is cached, so it should not be
	 * constructed on a thread that must not block.
	 */
	public ServerHosts(DownloadTask task) throws DownloadException {
		super();
		loadIpList();
		initHosts(task);
	}

	private void log(String msg) {
		Logger.log(msg);
	}

	private void logError(Throwable e) {
		Logger.logError(e);
	}

	/**
	 * Type "1" fills all six lists. Type "2" fills only the http, down and ip lists and sets the
	 * rest to null, so callers must handle null. Any other value throws DownloadException.
	 */
	private void initHosts(DownloadTask task) throws DownloadException {

		if (task.getDataType().equals("1")) {
			httpHosts = new String[] { "http://apk.appmarket.example",
					"http://apka.appmarket.example", "http://apkb.appmarket.example",
					"http://apkc.appmarket.example", "http://apkd.appmarket.example" };
			httpsHosts = new String[] { "https://apk.appmarket.example",
					"https://apka.appmarket.example", "https://apkb.appmarket.example",
					"https://apkc.appmarket.example", "https://apkd.appmarket.example" };

			extraHosts = new String[] { "http://apke.appmarket.example" };
			downHosts = new String[] { "http://down.appmarket.example" };
			
			if (ipList != null && ipList.length > 0) {
				this.ipHosts = ipList ; 
			}else {
			ipHosts = new String[] { "http://203.0.113.165",
					"http://203.0.113.167" } ;
			}

			eggHosts = new String[] { "http://apkegg.appmarket.example",
					"http://apku.appmarket.example" };

		} else if (task.getDataType().equals("2")) {
			this.httpHosts = new String[] { "http://mpka.appmarket.example",
					"http://mpkb.appmarket.example" };

			this.downHosts = new String[] { "http://down.appmarket.example" };
			// The same array object is shared, so ipHosts and httpHosts point to identical entries
			// for this type.
			this.ipHosts = httpHosts;
			this.httpsHosts = null;
			this.extraHosts = null;
			this.eggHosts = null;

		} else {
			throw new DownloadException(DownloadException.DOWN_BEAN_DATA_TYPE_UNDEFINED,
					"downBean dataType 属于未定义的类型");
		}

	}

	private void loadIpList() {
		if (ipList != null && ipList.length > 0) {
			return;
		}
		try {
			String ip = HttpClient.getInstance().get("http://xml.appmarket.example/v18/iplist_for_hijacking.txt");
			log("开始更新服务器端ip下载列表:" + ip);
			JSONObject jo = new JSONObject(ip);
			JSONArray ja = jo.getJSONArray("iplist");
			if (ja.length() > 0) {
				String[] s = new String[ja.length()];
				for (int i = 0; i < s.length; i++) {
					s[i] = "http://" + ja.getString(i);
					log("更新服务器ip下载列表:" + s[i]);
				}
				ipList = s;
			}
		} catch (Exception e) {
			logError(e);
		}
	}

	public String[] getIpHosts() {
		return ipHosts;
	}

	public String[] getEggHosts() {
		return eggHosts;
	}

	public String[] getHttpHosts() {
		return httpHosts;
	}

	public String[] getHttpsHosts() {
		return httpsHosts;
	}

	public String[] getDownHosts() {
		return downHosts;
	}

	public String[] getExtraHosts() {
		return extraHosts;
	}
}
