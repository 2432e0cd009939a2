/*
 * Runs on the main thread when handling the logout reply threw an exception. It reports "failed"
 * to any registered logout callback and shows the same check-network-and-retry toast used by the
 * other failure paths.
 */
package app.payment;

import android.widget.Toast;

import payment.PaymentCenter;

public class LogoutExceptionRunnable implements Runnable
{
	public final LogoutCallback callback;

	public LogoutExceptionRunnable(LogoutCallback callback) {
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
