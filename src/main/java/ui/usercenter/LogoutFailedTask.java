/*
 * Runs on the UI thread when the server answered with a code other than "success". It dismisses
 * the loading dialog, tells any registered logout listener the logout failed, logs and toasts.
 */
package ui.usercenter;

import android.util.Log;
import android.widget.Toast;

import payment.PaymentCenter;

public class LogoutFailedTask implements Runnable {
    public final LogoutCallback callback;

    public LogoutFailedTask(LogoutCallback logoutCallback) {

        this.callback = logoutCallback;
    }

    @Override
    public void run() {
        /*** 注销失败后调用SDK的注销失败回调 **/
        UsercenterLayout.getLoadingDialog(callback.layout).dismiss();
        if (PaymentCenter.getInstance(callback.layout.getContext()).getLogoutCallback() != null) {
            // The same fixed reason string goes to the listener from every failure task, so the
            // listener cannot tell these cases apart by it.
            PaymentCenter.getInstance(callback.layout.getContext()).getLogoutCallback().onLogoutFailed("failed");
        }

        Log.d("这是用户中心", "注销失败111~~~~~~~~");
        Toast.makeText(UsercenterLayout.contextOf(callback.layout), "注销失败，请检查网络稍后重试",
                Toast.LENGTH_SHORT).show();
    }
}
