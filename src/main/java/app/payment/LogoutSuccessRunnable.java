/*
 * Main-thread follow-up to a successful logout. It shows a success toast, clears the current user,
 * hides the float, and passes the reply JSON as text to any registered logout callback. When coin
 * pay is enabled, it also starts the login screen again.
 */
package app.payment;

import android.widget.Toast;

import solnefen.PayConfig;
import payment.PaymentCenter;

public class LogoutSuccessRunnable implements Runnable
{
	public final LogoutCallback callback;

	public LogoutSuccessRunnable(LogoutCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		Toast.makeText(FloatPanel.getContext(this.callback.floatPanel), "注销成功", Toast.LENGTH_SHORT).show();
		// The user is cleared before the callback runs, so listeners already see no logged-in
		// user.
		PayConfig.currentUser = null;
		this.callback.floatPanel.hideFloat();
		if (PaymentCenter.getInstance(FloatPanel.getContext(this.callback.floatPanel)).getLogoutCallback() != null) {
			PaymentCenter.getInstance(FloatPanel.getContext(this.callback.floatPanel)).getLogoutCallback().onLogoutSuccess(LogoutCallback.getResponse(this.callback).toString());
		}
		if (PayConfig.enableCoinPay) {
			PaymentCenter.getInstance(FloatPanel.getContext(this.callback.floatPanel)).startLoginActivity(FloatPanel.getContext(this.callback.floatPanel));
		}
	}
}
