/*
 * Turns the account service's reply to a logout request into one of four UI tasks. Each task is
 * posted to the main looper of the layout's context. onResponse reads the reply's "loginOutCode":
 * "success" picks LogoutSuccessTask, any other value picks LogoutFailedTask, and an exception
 * while casting or reading picks LogoutErrorTask. onResponseError posts LogoutNetworkFailedTask.
 * The reply is kept on the callback so the success task can forward it.
 */
package ui.usercenter;

import android.os.Handler;

import account.ResponseCallback;

import org.json.JSONObject;

import solnefen.PayLogger;

public class LogoutCallback implements ResponseCallback {
    /**
     * Assigned before the code is read, so getResponse still returns the reply when it carries a
     * failure code.
     */
    public JSONObject response = null;
    public final UsercenterLayout layout;

    public LogoutCallback(UsercenterLayout aThis) {
        layout = aThis;
    }

    public static JSONObject getResponse(LogoutCallback logoutCallback) {
        return logoutCallback.response;
    }

    @Override
    public void onResponse(Object object) {
        try {
            response = (JSONObject) object;
            // A missing key makes getString throw JSONException, and a reply that is not a
            // JSONObject fails the cast above; either way the catch posts the error task.
            String code = response.getString("loginOutCode");
            if (code.equals("success")) {
                // Posting to the main looper's Handler runs the task on the UI thread, where the
                // dialog and toasts are touched.
                new Handler(
                        UsercenterLayout.contextOf(layout).getMainLooper())
                        .post(new LogoutSuccessTask(
                                LogoutCallback.this));
            } else {
                new Handler(
                        UsercenterLayout.contextOf(layout).getMainLooper())
                        .post(new LogoutFailedTask(
                                LogoutCallback.this));
            }
        } catch (Exception e) {
            PayLogger.getInstance().error("PaymentCenter", e);
            new Handler(UsercenterLayout.contextOf(layout)
                    .getMainLooper())
                    .post(new LogoutErrorTask(LogoutCallback.this));
        }
    }

    @Override
    public void onResponseError(Object object) {
        // 请求失败
        response = (JSONObject) object;
        // There is no try here, so the cast above must succeed before the network-failure task is
        // posted.
        new Handler(UsercenterLayout.contextOf(layout)
                .getMainLooper()).post(
                new LogoutNetworkFailedTask(LogoutCallback.this));
    }

}
