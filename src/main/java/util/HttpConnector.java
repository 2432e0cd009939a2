/*
 * Opens GET connections with short timeouts for downloads and checks the state of the active
 * network.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens download connections and tells whether the device has a network.
 */
public class HttpConnector {

	/**
	 * Sends a GET for the link and returns the connection once the response headers are in,
	 * after any redirects; getURL() then gives the link that answered.
	 */
	public static HttpURLConnection open(String link) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
		conn.setRequestMethod("GET");
		conn.setInstanceFollowRedirects(true);
		// Seven-second connect and read timeouts, shorter than HttpConnectionFactory's.
		conn.setConnectTimeout(7 * 1000);
		conn.setReadTimeout(7 * 1000);
		conn.setRequestProperty("Accept", "*/*");
		// Asks for the body uncompressed, so the content length matches the bytes read.
		conn.setRequestProperty("Accept-Encoding", "identity");
		// Forces the request to be sent now, so connection failures surface here as IOException.
		conn.getResponseCode();
		return conn;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
