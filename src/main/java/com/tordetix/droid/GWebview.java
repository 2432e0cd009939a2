/*
 * Shows a full-screen web page in a WebView built in code. onCreate reads the address from the
 * launching Intent's "KEY_URL" extra, pulls a partition value out of its "&"-separated pairs, and
 * loads the page with JavaScript enabled and a fixed user agent. Link clicks go back into the same
 * WebView through its client, which records each one in currentUrl. The activity is registered as
 * a script interface, and the title and status bars are hidden before the layout is set.
 */
package com.tordetix.droid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class GWebview extends Activity {
    /**
     * Set only inside shouldOverrideUrlLoading, so it holds the last followed link, not the first
     * address loaded.
     */
    public String currentUrl;//记录当前浏览器的URL路径

    /**
     * Stays empty unless onCreate finds a piece of the URL starting with "partition".
     */
    public String partition = "";

    @SuppressLint("JavascriptInterface")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Handler handler = new Handler();
        Thread currentThread = Thread.currentThread();
        Intent intent = getIntent();
        String url = intent.getStringExtra("KEY_URL");
        System.out.println("webview url:" + url);

        LinearLayout linearLayout = new LinearLayout(this);

        // 解析
        String[] paces = url.split("&");
        for (int x = 0; x < paces.length; x++) {
            if (paces[x].startsWith("partition")) {
                partition = paces[x].split("=")[1];
                Log.i("url", "partition:" + partition);
                break;
            }
        }

        WebView webView = new WebView(GWebview.this);
        webView.requestFocus();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this view and returning true keeps navigation inside the
                // activity instead of handing it to another app.
                currentUrl = url;
                view.loadUrl(currentUrl);
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // 设定userAgent
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.3; en-us) AppleWebKit/999+ (KHTML, like Gecko) Safari/999.9 android_pipgames");

        // 添加JS接口
        webView.addJavascriptInterface(this, "pipgames");

        // 加载url
        webView.loadUrl(url);

        // 在当前的屏幕上显示该页面
        linearLayout.addView(webView);

        // 全屏 start
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features and flags are applied here, before setContentView, because features must
        // be requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏 end
        setContentView(linearLayout);
    }
}
