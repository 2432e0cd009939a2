/*
 * Runs on the UI thread when onResponseError fires, meaning the request itself failed. It
 * dismisses the loading dialog, logs, notifies any registered logout listener of failure and shows
 * a toast.
 */
package ui.usercenter;

import android.util.Log;
import android.widget.Toast;

import payment.PaymentCenter;

public class LogoutNetworkFailedTask implements Runnable {
    public final LogoutCallback callback;

    public LogoutNetworkFailedTask(LogoutCallback logoutCallback) {

        this.callback = logoutCallback;
    }

    @Override
    public void run() {
        UsercenterLayout.getLoadingDialog(callback.layout).dismiss();
        Log.d("这是用户中心", "注销失败444~~~~~~~~");

        /*** 注销请求失败后调用SDK的注销失败回调 **/
        if (PaymentCenter.getInstance(callback.layout.getContext()).getLogoutCallback() != null) {
            // The null check lets logout finish its UI steps when no listener was registered with
            // PaymentCenter.
            PaymentCenter.getInstance(callback.layout.getContext()).getLogoutCallback().onLogoutFailed("failed");
        }
        Toast.makeText(UsercenterLayout.contextOf(callback.layout), "注销失败，请检查网络稍后重试",
                Toast.LENGTH_SHORT).show();
    }
}
