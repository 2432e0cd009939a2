/*
 * Runs on the UI thread when the logout reply could not be read. It dismisses the loading dialog,
 * reports failure to any logout listener held by PaymentCenter, logs and shows a short toast.
 */
package ui.usercenter;

import android.util.Log;
import android.widget.Toast;

import payment.PaymentCenter;

public class LogoutErrorTask implements Runnable {
    public final LogoutCallback callback;

    public LogoutErrorTask(LogoutCallback logoutCallback) {

        this.callback = logoutCallback;
    }

    @Override
    public void run() {
        // logout() creates loadingDialog before sending the request, so it is set by the time this
        // runs.
        UsercenterLayout.getLoadingDialog(callback.layout).dismiss();
        if (PaymentCenter.getInstance(callback.layout.getContext()).getLogoutCallback() != null) {
            PaymentCenter.getInstance(callback.layout.getContext()).getLogoutCallback().onLogoutFailed("failed");
        }
        Log.d("这是用户中心", "注销失败222~~~~~~~~");
        Toast.makeText(UsercenterLayout.contextOf(callback.layout), "注销失败，请检查网络稍后重试",
                Toast.LENGTH_SHORT).show();
    }
}
