/*
 * Runs on the UI thread after a "success" reply. It dismisses the dialog and shows a toast, clears
 * the shared current user, and passes the reply's JSON text to the logout listener. When coin pay
 * is on, it then opens the login screen again, and it always finishes the hosting activity.
 */
package ui.usercenter;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import solnefen.PayConfig;
import payment.PaymentCenter;

public class LogoutSuccessTask implements Runnable {
    public final LogoutCallback callback;

    public LogoutSuccessTask(LogoutCallback logoutCallback) {

        this.callback = logoutCallback;
    }

    @Override
    public void run() {
        UsercenterLayout.getLoadingDialog(callback.layout).dismiss();
        Toast.makeText(UsercenterLayout.contextOf(callback.layout), "注销成功",
                Toast.LENGTH_SHORT).show();
        // From here on, any code reading PayConfig.currentUser sees no user.
        PayConfig.currentUser = null;
        /*** 用户注销后调用SDK的注销回调 **/
        if (PaymentCenter.getInstance(callback.layout.getContext()).getLogoutCallback() != null) {
            // toString of the stored reply is sent, so the listener gets the server's whole JSON
            // object as text.
            PaymentCenter.getInstance(callback.layout.getContext()).getLogoutCallback()
                    .onLogoutSuccess(LogoutCallback.getResponse(callback).toString());
        }
        Log.d("这是用户中心", "注销成功111~~~~~~~~");

        // 如果余额模式，则注销成功后，继续显示登陆框
        if (PayConfig.enableCoinPay) {
            // The login screen is started before the activity is finished; the finish step casts
            // the layout's context to Activity, so that context must be one.
            PaymentCenter.getInstance(UsercenterLayout.contextOf(callback.layout))
                    .startLoginActivity(UsercenterLayout.contextOf(callback.layout));
        }
        ((Activity) UsercenterLayout.contextOf(callback.layout)).finish();
    }

}
