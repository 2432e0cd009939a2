/*
 * Receives the account service's logout reply and keeps it in response. It then posts one of four
 * runnables to the main looper of the panel's context, because those runnables show toasts and
 * touch the UI.
 */
package app.payment;

import android.os.Handler;

import org.json.JSONObject;

import account.ResponseCallback;
import solnefen.PayLogger;

public class LogoutCallback implements ResponseCallback
{
	public JSONObject response;
	public final FloatPanel floatPanel;

	public LogoutCallback(FloatPanel floatPanel) {
		this.floatPanel = floatPanel;
		this.response = null;
	}

	public static JSONObject getResponse(LogoutCallback callback) {
		return callback.response;
	}

	@Override
	public void onResponse(Object response) {
		try {
			this.response = (JSONObject)response;
			// A missing loginOutCode, or a reply that is not a JSONObject, throws and is routed to
			// the exception runnable below.
			String loginOutStatus = this.response.getString("loginOutCode");
			// Only the exact string "success" counts as success; any other code posts the failure
			// runnable.
			if (loginOutStatus.equals("success")) {
				Handler handler = new Handler(FloatPanel.getContext(this.floatPanel).getMainLooper());
				handler.post(new LogoutSuccessRunnable(this));
			} else{
				Handler handler = new Handler(FloatPanel.getContext(this.floatPanel).getMainLooper());
				handler.post(new LogoutFailedRunnable(this));
			}
		} catch (Exception ee) {
			PayLogger.getInstance().error("PaymentCenter", ee);
			new Handler(FloatPanel.getContext(this.floatPanel).getMainLooper()).post(new LogoutExceptionRunnable(this));
		}
	}
	
	@Override
	public void onResponseError(Object response) {
        this.response = (JSONObject)response;
    	Handler handler = new Handler(FloatPanel.getContext(this.floatPanel).getMainLooper());
        handler.post(new LogoutErrorCallbackRunnable(this));
	}
}
