/*
 * Runs one HTTP exchange per run call: it builds the final URL, posts a body when there is one,
 * reads the whole reply and publishes the result. The static stopped flag and pendingCount are
 * shared by all requests. One flag halts every later request, and the count tells how many
 * requests are mid-flight.
 */
package core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.scene.ScriptVm;
import com.tordetix.util.IndexedMap;

/**
 * A script's HTTP request (natives 8210-8227), run on its own thread. type 0 sends params as the
 * query string and body, when set, as a POST; type 1 is the same with no reply kept; type 2 is
 * "url\ntext" and posts the text. When the reply is in, status holds the HTTP code (-1 on a
 * failure) and a suspended callback VM is resumed with it. The constructor's last flag tells two
 * script calls apart that are otherwise the same; nothing shows its meaning, so it is not used.
 */
public class Request implements Runnable {
	public static volatile boolean stopped;
	/**
	 * Counts requests between count(1) and count(-1); it is read through the synchronized
	 * getPendingCount.
	 */
	private static int pendingCount;
	public IndexedMap params;
	public byte[] body;
	public byte[] response;
	public volatile int status;
	public volatile ScriptVm callback;
	private final String target;
	private final int type;

	public Request(String target, int type, ScriptVm sink, boolean flag) {
		this.target = target;
		this.type = type;
		this.callback = sink;
	}

	public static void reset() {
		stopped = false;
	}

	public static synchronized int getPendingCount() {
		return pendingCount;
	}

	private static synchronized void count(int delta) {
		pendingCount += delta;
	}

	@Override
	public void run() {
		// A stopped request never connects or counts itself, and its callback is not resumed.
		if (stopped) {
			this.status = -1;
			return;
		}
		count(1);
		int code = -1;
		try {
			String url = this.target;
			byte[] post = this.body;
			if (this.type == 2) {
				int cut = url.indexOf('\n');
				post = url.substring(cut + 1).getBytes("UTF-8");
				url = url.substring(0, cut);
			}
			if (this.params != null && this.params.size() > 0) {
				StringBuilder query = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&');
				for (int i = 0; i < this.params.size(); i++) {
					query.append(i == 0 ? "" : "&").append(URLEncoder.encode(String.valueOf(this.params.getKey(i)), "UTF-8"))
							.append('=').append(URLEncoder.encode(String.valueOf(this.params.getValue(i)), "UTF-8"));
				}
				url = query.toString();
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			if (post != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(post);
				out.close();
			}
			code = connection.getResponseCode();
			// Codes of 400 and up are read from the error stream, which can be null; the loop
			// below then stops at once.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				reply.write(buffer, 0, n);
			}
			// Type 1 reads the reply to its end but does not keep it.
			if (this.type != 1) {
				this.response = reply.toByteArray();
			}
			connection.disconnect();
		} catch (Exception e) {
			code = -1;
		}
		count(-1);
		// status is volatile and written after response, so a thread that sees the new status also
		// sees the response.
		this.status = code;
		ScriptVm vm = this.callback;
		// The callback is only resumed when its isDone reports true; otherwise it is left as it
		// is.
		if (vm != null && vm.isDone()) {
			vm.resumeWith(code);
		}
	}
}
