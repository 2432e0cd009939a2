/*
 * A single shared requester, created on first request.
 */
package app.payment;

/**
 * The SDK's shared HTTP requester, handed out by ConfigProvider.
 */
public class HttpRequester implements UserQueryCallback {
	private static HttpRequester instance;

	/**
	 * Synchronized, so threads that call it first at the same moment still share one instance.
	 */
	public static synchronized HttpRequester getInstance() {
		if (instance == null) {
			instance = new HttpRequester();
		}
		return instance;
	}
}
