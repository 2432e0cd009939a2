/*
 * Runs on the main thread when the logout reply's code is not "success". It reports "failed" to
 * the registered logout callback, if one exists, and then shows a retry toast.
 */
package app.payment;

import android.widget.Toast;

import payment.PaymentCenter;

public class LogoutFailedRunnable implements Runnable
{
	public final LogoutCallback callback;

	public LogoutFailedRunnable(LogoutCallback callback) {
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
