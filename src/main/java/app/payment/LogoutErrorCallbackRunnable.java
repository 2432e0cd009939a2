/*
 * Runs on the main thread after a logout error reply. It notifies any registered logout callback
 * with "failed", then shows a toast asking the user to check the network and retry.
 */
package app.payment;

import android.widget.Toast;

import payment.PaymentCenter;

public class LogoutErrorCallbackRunnable implements Runnable
{
	public final LogoutCallback callback;

	public LogoutErrorCallbackRunnable(LogoutCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		if (PaymentCenter.getInstance(FloatPanel.getContext(this.callback.floatPanel)).getLogoutCallback() != null) {
			PaymentCenter.getInstance(FloatPanel.getContext(this.callback.floatPanel)).getLogoutCallback().onLogoutFailed("failed");
		}
		Toast.makeText(FloatPanel.getContext(this.callback.floatPanel), "注销失败，请检查网络稍后重试", Toast.LENGTH_SHORT).show();
	}
}
