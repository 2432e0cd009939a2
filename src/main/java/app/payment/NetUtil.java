/*
 * Reports connectivity state from ConnectivityManager and logs each decision step through
 * PayLogger. One method answers whether any active network is available; the other answers whether
 * a Wi-Fi network is currently connected.
 */
package app.payment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import solnefen.PayLogger;

public class NetUtil {

	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager manager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		PayLogger.getInstance().debug("checkNetIsCanUse");
		if (manager == null) {
			PayLogger.getInstance().debug("manager == null");
			return false;
		} else {
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			// No active network and an active network marked unavailable both count as offline;
			// only an available active network returns true.
			if (networkinfo == null || !networkinfo.isAvailable()) {
				PayLogger.getInstance().debug(
						"networkinfo == null || !networkinfo.isAvailable()");
				return false;
			} else {
				PayLogger.getInstance().debug("checkNetIsCanUse true");
				return true;
			}
		}
	}

	public static boolean isWifiConnected(Context context) {
		// Check for connectivity

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		PayLogger.getInstance().debug("connectivity");
		if (connectivity != null) {
			PayLogger.getInstance().debug("connectivity !=null");
			// Scans every known network rather than just the active one, so a connected Wi-Fi is
			// found even while another network is active.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			PayLogger.getInstance().debug("info");
			if (info != null) {
				PayLogger.getInstance().debug(
						"info!=null,nfo.length:" + info.length);

				// Loop through the networks looking for a connected wifi
				for (int i = 0; i < info.length; i++) {
					PayLogger
							.getInstance()
							.debug("info[i].getTypeName().equals(\"WIFI\"):"
									+ (info[i].getTypeName().equals("WIFI"))
									+ "info[i].isConnected()):"
									+ (info[i].isConnected()));

					// Matches the exact type name WIFI. The first connected match returns at once,
					// and a null or empty list falls through to false.
					if (info[i].getTypeName().equals("WIFI")
							&& info[i].isConnected()) {
						return true; // Active wifi connection is found
					}
				}
			}
		}
		PayLogger.getInstance().debug(" isWifiActive false");
		return false; // No active wifi connection is found
	}
}
