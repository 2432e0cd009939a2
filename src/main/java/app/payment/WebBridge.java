/*
 * Exposes native_fun to JavaScript in a WebView. The page sends a JSON string, and an action of
 * "back" steps the WebView back through its history or, once there is none, finishes the hosting
 * Activity.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript 接口
 */
public class WebBridge {

    public final Context context;
    public final WebView webView;

    public WebBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @JavascriptInterface
    public void native_fun(String message) {
        JSONObject jsonObject = null;
        try {
            // Malformed JSON is only printed, so jsonObject stays null and the message is ignored.
            // A missing action reads as the empty string and matches no case.
            jsonObject = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject != null) {
            String action = jsonObject.optString("action");
            switch (action) {
                case "back": // 返回
                    goBackOrFinish();
                    break;
            }
        }
    }

    /**
        * 返回上一页
     */
    public final void goBackOrFinish() {
        if (webView != null) {
            // JavaScript interface calls arrive off the main thread, so the WebView calls are
            // posted to the WebView's own thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        // A context that is not an Activity cannot be finished, so the call then
                        // does nothing.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                }
            });
        } else {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }
}
