/*
 * An embedded browser: a full-size WebView with a slide-in bottom button bar and a thin progress
 * strip on top. The constructor builds the child views, binds the page, progress, download and
 * touch callbacks, and loads the start URL or the home page. loadUrl records the last real URL and
 * puts the refresh button in its "stop" state; reaching 100% progress puts it back, and a tap on
 * it reads that tag to choose between stopping and reloading lastUrl. Links are intercepted so
 * that one whose last path segment contains "isapp=true" goes back or finishes the hosting
 * Activity instead of loading.
 */
package ui.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelvodex.paymentmain.util.DownloadUtil;

import app.payment.ResourceUtil;
import app.payment.ServerConfig;
import app.payment.WebBridge;
import solnefen.PayLogger;

/**
 * 内置浏览器view
 */
public class MiniBrowserView extends RelativeLayout implements View.OnClickListener {
	
	/** 浏览器首页地址 */
	private final String homeUrl = ServerConfig.marketHost + "/index.php?f=examplemarket";
	
	/** web页面view */
	private WebView webView = null;
	/** WevView的配置信息 */
	private WebSettings webSettings = null;
	/** webView加载的进度条 */
	private ProgressBar progressBar = null;
	/** 更新进度的handler */
	private ProgressHandler handler = null;
	/** 监听progress变化的接口 */
	private ProgressListener progressListener = null;
	
	/** 底部浏览器按钮栏 */
	private RelativeLayout menuLayout = null;
	/** 底部收缩展开布局 */
	private LinearLayout bottomLayout = null;
	
	/** 底部浏览器按钮 */
	private ImageView switchButton = null;
	/** 浏览器后退按钮 */
	private ImageView backButton;
	/** 浏览器前进按钮 */
	private ImageView forwardButton;
	/** 浏览器刷新按钮 */
	private ImageView refreshButton;
	/** 底部关闭按钮 */
	private ImageView closeButton;
	
	/** 浏览器最初启动地址 */
	private String startUrl = null;
	
	/** app context */
	private Context appContext = null;
	
	/**
	 * Last URL passed to loadUrl other than the error page and javascript:nextpage(); reload loads
	 * it again.
	 */
	private String lastUrl = null;
	
	/** WebView的页面监听事件 */
	private WebViewClient pageClient = new WebViewClient() {
		// Copied from view.canGoBack() each time a page finishes and read when an "isapp=true"
		// link is intercepted, so it reflects history as of the last completed load.
		boolean pageCanGoBack = false;
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Nav buttons are refreshed at both page start and finish so they track the WebView's
			// history.
			updateNavButtons();
			webSettings.setBlockNetworkImage(false);
			((Activity) activityContext).setProgressBarIndeterminateVisibility(false);
			pageCanGoBack = view.canGoBack();
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			((Activity) activityContext).setProgressBarIndeterminateVisibility(true);
			updateNavButtons();
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			handleError();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			PayLogger.getInstance().info("浏览器要打开的Url：" + url);
			// Keeps only the text after the last '/', e.g. "a/b/pay?isapp=true" gives
			// "pay?isapp=true"; earlier segments are never checked.
			final String tempUrl = url.substring(url.lastIndexOf("/") + 1, url.length());
			if (tempUrl.contains("isapp=true")) {
				PayLogger.getInstance().info("shouldOverrideUrlLoading中的view.canGoBack():" + view.canGoBack());
				if (pageCanGoBack) {
					view.goBack();
				} else {
					// With no history, the first of the app context, the outer context or the
					// WebView's own context that is an Activity is finished.
					if (appContext instanceof Activity) {
						((Activity) appContext).finish();
					} else if (activityContext instanceof Activity) {
						((Activity) activityContext).finish();
					} else if (view.getContext() instanceof Activity) {
						((Activity) view.getContext()).finish();
					}
				}
			} else {
				// Other links go through loadUrl instead of the WebView's default handling, so
				// lastUrl and the refresh button state are updated too.
				loadUrl(url);
			}
			// Returning true tells the WebView the URL has been handled here.
			return true;
		}
		
	};
	
	/** WebView的状态改变监听事件 */
	private WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Listener callbacks are sent before the bar itself is updated.
			updateProgress(newProgress);
			// At 100 the bar is filled, hidden 100 ms later through handler, and the refresh
			// button reverts to "refresh" so the next tap reloads instead of stopping.
			if (newProgress == 100) {
				progressBar.setProgress(newProgress);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
					}
				},100);
				refreshButton.setImageResource(ResourceUtil.getDrawableId("pay_mini_browser_refresh"));
				refreshButton.setTag("refresh");
			} else {
				// Any lower value, including the low values at the start of a new load, makes the
				// bar visible again.
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	};
	
	/** WebView的下载事件 */
	private DownloadListener downloadListener = new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			try{
				// If the download helper throws, the URL is handed to whatever Activity handles
				// ACTION_VIEW for it.
				DownloadUtil.download(appContext, url, "/ExampleDownload");
			}catch(Exception e){
				final Uri uri = Uri.parse(url);
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				if (!(getContext() instanceof Activity)) {
					// Starting an Activity from a non-Activity context requires
					// FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				getContext().startActivity(intent);
			}
		}
	};	
	
	private OnMyTouchListener touchListener = null;
	private OnMyClickListener clickListener = null;

	private Context activityContext;
	
	/**
	 * 构造器
	 * @param context
	 * @param startUrl 浏览器最初的Url地址
	 */
	public MiniBrowserView(final Context context, final String startUrl, Context outContext) {
		super(context);
		this.startUrl = startUrl;
		// context becomes appContext, used for downloads and as first choice when finishing;
		// outContext drives the title-bar progress indicator, the JavaScript bridge, and is the
		// second finish choice.
		this.appContext = context;
		this.activityContext = outContext;
		initView();
	}
	
	/**
	 * 绑定监听事件
	 */
	private void bindListeners() {
		// Must run after initBottomBar and initWebView, since it uses the buttons and webView they
		// look up.
		webView.setWebViewClient(pageClient);
		webView.setDownloadListener(downloadListener);
		webView.setWebChromeClient(chromeClient);
		webView.setOnTouchListener(new WebTouchListener());
		switchButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		closeButton.setOnClickListener(new ButtonClickListener());
		// This later registration replaces the one above, so switch taps go to ButtonClickListener
		// and toggle the bottom bar rather than reaching onClick.
		switchButton.setOnClickListener(new ButtonClickListener());
	}
	
	/**
	 * 初始化WebView
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface" })
	private void initWebView() {
		// Replaces the reference from addWebView with the view carrying the mini_webview id in
		// this view's tree.
		webView = (WebView)findViewById(ResourceUtil.getViewId("mini_webview"));
		webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webView.requestFocusFromTouch();
		webSettings.setSupportMultipleWindows(false);
		webSettings.setBlockNetworkImage(false);
		// LOAD_CACHE_ELSE_NETWORK serves cached resources even when expired and uses the network
		// only on a cache miss.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setNeedInitialFocus(false);
		webSettings.setJavaScriptEnabled(true);
		// Exposes a WebBridge to page scripts under the global name "lysdk"; this relies on
		// JavaScript being enabled on the line before.
		webView.addJavascriptInterface(new WebBridge(activityContext, webView), "lysdk");
	}
	
	/**
	 * 处理加载Web页面出错的情况
	 */
	private void handleError() {
	}
	
	/**
	 * 更新导航按钮的状态
	 */
	public void updateNavButtons() {
		String imageName = "";
		// Drawable and enabled state follow the WebView's history; a disabled button receives no
		// clicks, so onClick never navigates past either end.
		if (webView.canGoBack()) {
			backButton.setEnabled(true);
			imageName = "pay_mini_browser_enabled_left";
			backButton.setImageResource(ResourceUtil.getDrawableId(imageName));
		} else {
			backButton.setEnabled(false);
			imageName = "pay_mini_browser_disabled_left";
			backButton.setImageResource(ResourceUtil.getDrawableId(imageName));
		}
		if (webView.canGoForward()) {
			forwardButton.setEnabled(true);
			imageName = "pay_mini_browser_enabled_right";
			forwardButton.setImageResource(ResourceUtil.getDrawableId(imageName));
		} else {
			forwardButton.setEnabled(false);
			imageName = "pay_mini_browser_disabled_right";
			forwardButton.setImageResource(ResourceUtil.getDrawableId(imageName));
		}	
	}
	
	/**
	 * 后退
	 */
	public void goBack() {
		webView.getUrl();
		webView.goBack();
		webView.getUrl();
	}
	
	/**
	 * 更新进度
	 * @param newProgress
	 */
	private void updateProgress(final int newProgress) {
		if (progressListener != null) {
			// Maps raw progress to three callbacks, e.g. 0 gives reset, 45 gives update, 100 gives
			// complete; nothing is reported when no listener is set.
			if (newProgress <= 0) {
				progressListener.onProgressReset(newProgress);
			} else if (newProgress >= 100) {
				progressListener.onProgressComplete(newProgress);
			} else {
				progressListener.onProgressUpdate(newProgress);
			}			
		}
	}
	
	/**
	 * 加载Url
	 * @param url
	 */
	public void loadUrl(final String url){
		//加载异常页面或javascript:nextpage()时不更新最后加载地址，加载其他地址则更新最后加载地址。
		if(!url.equals("file:///android_asset/error.html")){
			if(!url.equals("javascript:nextpage()")){
				lastUrl = url;
			}
		}
		// The refresh button shows "stop" until onProgressChanged reports 100; onClick reads this
		// tag.
		webView.loadUrl(url);
		refreshButton.setImageResource(ResourceUtil.getDrawableId("pay_mini_browser_stop"));
		refreshButton.setTag("stop");
	}

	/**
	 * webView是否能返回
	 * @return
	 */
	public boolean canGoBack(){
		return webView.canGoBack();
	}
	/**
	 * 获取webview的目前长度
	 * @return
	 */
	public int getMyContentHeight(){
		// Content height is in unscaled page units; multiply by getMyScale to compare it with
		// getMyHeight.
		return webView.getContentHeight();
	}
	/**
	 * 获取webview的控件的高度
	 * @return
	 */
	public float getMyHeight(){
		return webView.getHeight();
	}
	
	/**
	 * 获取webview的目前的缩放比例
	 * @return
	 */
	public float getMyScale(){
		return webView.getScale();
	}
	/**
	 * 获取webview的目前Y轴偏移量
	 * @return
	 */
	public int getMyScrollY(){
		return webView.getScrollY();
	}
	
	/**
	 * 获取刷新按钮
	 * @return
	 */
	public ImageView getRefreshButton(){
		return refreshButton;
	}
	
	/**
	 * 获取webView 的 setting
	 * @return
	 */
	public WebSettings getWebSetting(){
		return webSettings;
	}
	/**
	 * 获取webView
	 * @return
	 */
	public WebView getWebView(){
		return webView;
	}
	
	/**
	 * 前进
	 */
	public void goForward() {
		webView.goForward();
	}
	
	/**
	 * 隐藏已经显示的底部栏
	 */
	public void hideBottomBarIfShown() {
		// Callers can close the bar without knowing its state; hideBottomBar would otherwise
		// replay its animation on an already hidden bar.
		if (bottomLayout.getVisibility() == View.VISIBLE) {
			hideBottomBar();
		}
	}
	
	/**
	 * 初始化底部面板
	 */
	private void initBottomBar() {
		// All ids are looked up in the menu layout added by addMenuBar, so this must run after it.
		// Back and forward start with their disabled images until the first page callback updates
		// them.
		bottomLayout = (LinearLayout)findViewById(ResourceUtil.getViewId("mini_bottom_layout"));
		switchButton = (ImageView)findViewById(ResourceUtil.getViewId("mini_muen_switch"));
		backButton = (ImageView)findViewById(ResourceUtil.getViewId("mini_muen_backward"));
		forwardButton = (ImageView)findViewById(ResourceUtil.getViewId("mini_muen_forward"));
		refreshButton = (ImageView)findViewById(ResourceUtil.getViewId("mini_muen_refresh"));
		closeButton = (ImageView)findViewById(ResourceUtil.getViewId("mini_muen_close"));
		backButton.setImageResource(ResourceUtil.getDrawableId("pay_mini_browser_disabled_left"));
		forwardButton.setImageResource(ResourceUtil.getDrawableId("pay_mini_browser_disabled_right"));
		// Gives the tag a value before any click listener is bound, so the String cast in onClick
		// always has a tag to read.
		refreshButton.setTag("refresh");
		closeButton.setImageResource(ResourceUtil.getDrawableId("pay_mini_browser_close_muen_sign"));
		// INVISIBLE keeps the bar's layout space while hidden; ButtonClickListener tests for
		// exactly this state before showing it.
		bottomLayout.setVisibility(View.INVISIBLE);
	}
	/**
	 * 增加底部浏览器按钮栏的view
	 */
	private void addMenuBar() {
		menuLayout = (RelativeLayout)LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId("paycenter_mini_browser_menu"), null);
		final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Pins the menu bar to the bottom edge, over the full-size WebView added first.
		params.addRule(ALIGN_PARENT_BOTTOM);
		addView(menuLayout, params);
	}

	@Override
	public void onClick(final View v) {
		if (backButton == v) {
			// Buttons are refreshed before navigating; onPageStarted and onPageFinished refresh
			// them again once the navigation takes effect.
			updateNavButtons();
			goBack();
		} else if (forwardButton == v) {
			updateNavButtons();
			goForward();
		} else if (refreshButton == v) {
			// "stop" while a load is in progress and "refresh" after it completes; either way the
			// bottom bar is hidden afterward.
			if (((String)refreshButton.getTag()).equals("stop")) {
				webView.stopLoading();
			} else {
				reload();
			}
			hideBottomBar();
		}
	}
	
	private void addProgressBar() {
		progressBar = (ProgressBar)LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId("paycenter_progressbar"), null);
		// A 10-pixel strip across the top, added after the WebView and menu so it draws above
		// both.
		final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 10);
		addView(progressBar, params);
	}
	
	/**
	 * 初始化内置浏览器
	 */
	private void initView() {
		// Order matters: views are added before any lookup by id, lookups before listeners are
		// bound, and handler exists before the first load so progress callbacks can post to it.
		addWebView();
		addMenuBar();
		addProgressBar();
		initBottomBar();
		initWebView();
		bindListeners();
		handler = new ProgressHandler();
		if (startUrl == null) {
			startUrl = homeUrl;
		}
		// Hidden at start; showBottomBar is reached only through a tap on this button.
		switchButton.setVisibility(View.GONE);
		loadUrl(startUrl);
	}
	
	public interface OnMyClickListener {
		public void onClicked(final View view);
	}
	
	/**
	 * 设置用户点击事件
	 * @param clickListener
	 */
	public void setOnMyClickListener(final OnMyClickListener clickListener) {
		this.clickListener = clickListener;
	}
	/**
	 * 用户触摸事件接口
	 */
	public interface OnMyTouchListener {
		public void onTouched(final View view);
	}
	public void setOnMyTouchListener(final OnMyTouchListener touchListener) {
		this.touchListener = touchListener;
	}
	
	/**
	 * Receives progress as routed by updateProgress: reset for 0 or less, complete for 100 or
	 * more, update for everything between.
	 */
	public interface ProgressListener {
		public void onProgressUpdate(final int progress);
		
		public void onProgressComplete(final int progress);
		
		public void onProgressReset(final int progress);
	}
	
	/**
	 * 设置进度改变的监听事件
	 * @param progressListener
	 */
	public void setonProgressChangedListener(final ProgressListener progressListener) {
		this.progressListener = progressListener;
	}
	
	/**
	 * 增加WebView
	 */
	private void addWebView() {
		// Added first at full size, so the later children draw on top of it.
		webView = (WebView)LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId("paycenter_webview"), null);
		final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(webView, params);
	}
	
	/**
	 * 显示底部面板
	 */
	private void showBottomBar() {
		final int animId = ResourceUtil.getAnimId("pay_mini_push_bottom_in");
		final Animation animation = AnimationUtils.loadAnimation(getContext(), animId);
		bottomLayout.startAnimation(animation);
		bottomLayout.setVisibility(View.VISIBLE);
		if (progressBar.getVisibility() == View.VISIBLE) {
			// Slides the progress bar down from ten of its own heights above, over 300 ms,
			// alongside the bar's push-in animation.
			TranslateAnimation appearAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, -10f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f);
			appearAnim.setDuration(300);
			progressBar.startAnimation(appearAnim);
		}
	}
	
	/**
	 * 隐藏底部面板
	 */
	private void hideBottomBar() {
		final int animId = ResourceUtil.getAnimId("pay_mini_push_bottom_out");
		final Animation animation = AnimationUtils.loadAnimation(getContext(), animId);
		bottomLayout.startAnimation(animation);
		if (progressBar.getVisibility() == View.VISIBLE) {
			// Slides the progress bar up toward nine of its own heights above over 300 ms as the
			// bar leaves.
			TranslateAnimation appearAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, -9f);
			appearAnim.setDuration(300);
			progressBar.startAnimation(appearAnim);
		}
		bottomLayout.setVisibility(View.INVISIBLE);
	}
	
	private void reload(){
		// Reloads lastUrl rather than the WebView's current URL, so the error page or
		// javascript:nextpage() is never what gets reloaded.
		webView.refreshDrawableState();
		loadUrl(lastUrl);
	}
	public class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (view == switchButton) {
				// The switch only opens the bar; closing is left to the close button or a touch on
				// the page.
				if (bottomLayout.getVisibility() == View.INVISIBLE) {
					showBottomBar();
				}
			} else if (closeButton == view) {
				hideBottomBar();
			}
			// The caller's listener hears every switch or close tap, after the bar has been
			// handled.
			if (clickListener != null) {
				clickListener.onClicked(view);
			}
		}
		
	}
	public class WebTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Touching the page dismisses an open bottom bar.
			if (webView == view) {
				if (bottomLayout.getVisibility() == View.VISIBLE) {
					hideBottomBar();
				}
			}
			if (touchListener != null) {
				touchListener.onTouched(view);
			}
			// Returning false leaves the event to the WebView, so scrolling and taps on the page
			// still work.
			return false;
		}
		
	}
	
	/**
	 * A plain Handler on the thread that built the view; used only to hide the progress bar after
	 * a delay.
	 */
	private class ProgressHandler extends Handler {
	}
}
