/*
 * Builds the user-center panel. It inflates a layout resource found by name, picks out its rows
 * and arrows, fills in name, coin balance and avatar from PayConfig.currentUser, and routes most
 * clicks through one shared listener. The constructor's order matters: initViews must fill the
 * view fields before loadUserInfo writes to them and bindListeners attaches handlers. The logout
 * button shows a loading dialog and sends the request; the LogoutCallback tasks later dismiss that
 * dialog. Static accessors give the inner listener and those tasks access to the fields.
 */
package ui.usercenter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvodex.paymentpay.ui.MayiRollDetatilActivity;
import com.pelvodex.paymentuserinfo.BindShowActivity;
import com.pelvodex.paymentuserinfo.PaymentCenterAboutUs;
import com.pelvodex.paymentuserinfo.PaymentCenterChargeRecord;
import com.pelvodex.paymentuserinfo.PaymentMiniBrowserActivity;
import com.pelvodex.paymentuserinfo.ui.ScrollTextView;

import account.AccountServiceFactory;
import app.model2.UserInfo;
import app.payment.BitmapUtils;
import app.payment.LoadingDialog3;
import app.payment.ResourceUtil;
import app.payment.TaskExecutor;
import solnefen.PayConfig;
import solnefen.PayLogger;
import solnefen.ToastUtils;
import solnefen.UrlConfig;

/**
 * 个人中心布局
 *
 */
public class UsercenterLayout extends FrameLayout implements
		View.OnTouchListener {
	public RelativeLayout rootView = null; // 布局xml根布局

	/**
	 * The constructor's context; the logout tasks use it for their Handler and toasts and cast it
	 * to Activity to finish it.
	 */
	public Context context = null; // 上下文

	/**
	 * One instance serves most rows; its onClick tells views apart by reference.
	 */
	public UsercenterClickListener clickListener = null; // 点击监听器

	public RelativeLayout chargeRecordItem = null; // “查看充值纪录”

	public RelativeLayout payRecordItem = null; // “查看消费记录”

	public RelativeLayout savingSettingItem = null; // “账号设置”

	public RelativeLayout aboutUsItem = null; // “关于我们”

	/**
	 * 头像
	 */
	public ImageView iconView = null;
	/**
	 * “查看充值记录”的箭头
	 */
	public ImageView lookChargeRecordArrow = null;

	/**
	 * “查看消费记录”的箭头
	 */
	public ImageView lookPayRecordArrow = null;

	/**
	 * “账号设置”的箭头
	 */
	public ImageView saveSettingArrow = null;

	/**
	 * “关于我们”
	 */
	public ImageView aboutUsArrow = null;

	public Button logoutButton = null; // “注销”

	public TextView userNameView = null; // 用户名

	/**
	 * 当前游戏币的value
	 */
	public ScrollTextView coinView = null;

	/**
	 * Null until logout() runs; each logout call stores a new dialog here, and the logout tasks
	 * dismiss whichever one is stored.
	 */
	public LoadingDialog3 loadingDialog = null;

	public UsercenterLayout(Context context) {
		super(context);

		this.context = context;

		clickListener = new UsercenterClickListener();

		initViews(); // 初始化视图组件
		loadUserInfo();
		bindListeners(); // 绑定响应事件

	}

	/**
	 * 初始化视图组件
	 *
	 */
	public final void initViews() {

		// Inflating with a null parent drops the root's XML layout params, so addView below sets
		// MATCH_PARENT for both width and height instead.
		rootView = (RelativeLayout) LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId("paycenter_layout_usercenter"), null);
		this.addView(rootView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// 查看充值纪录
		chargeRecordItem = (RelativeLayout) rootView.findViewById(ResourceUtil
				.getId("ra_usercenter_charge_record"));
		// 查看消费纪录
		payRecordItem = (RelativeLayout) rootView.findViewById(ResourceUtil
				.getId("ra_usercenter_pay_record"));
		// 账号设置
		savingSettingItem = (RelativeLayout) rootView
				.findViewById(ResourceUtil
						.getId("ra_usercenter_saving_setting"));
		// 关于我们
		aboutUsItem = (RelativeLayout) rootView.findViewById(ResourceUtil
				.getId("ra_usercenter_about_us"));

		// 头像
		iconView = (ImageView) rootView.findViewById(ResourceUtil
				.getId("iv_usercenter_icon"));

		// 关于我们的箭头
		aboutUsArrow = (ImageView) rootView.findViewById(ResourceUtil
				.getId("iv_usercenter_about_us_arrow"));

		// 查看充值纪录箭头
		lookChargeRecordArrow = (ImageView) rootView
				.findViewById(ResourceUtil
						.getId("iv_usercenter_look_charge_record"));

		// 查看消费记录箭头
		lookPayRecordArrow = (ImageView) rootView.findViewById(ResourceUtil
				.getId("iv_usercenter_look_pay_record"));

		// 设置箭头
		saveSettingArrow = (ImageView) rootView.findViewById(ResourceUtil
				.getId("iv_usercenter_save_setting_arrow"));

		// 游戏币
		coinView = (ScrollTextView) rootView.findViewById(ResourceUtil
				.getId("tv_usercenter_mayi_coint"));
		// 用户名
		userNameView = (TextView) rootView.findViewById(ResourceUtil
				.getId("tv_usercenter_uname"));

		// 注销
		logoutButton = (Button) rootView.findViewById(ResourceUtil
				.getId("btn_usercenter_loginout"));

	}

	/**
	 * Returning false leaves any touch this receives unconsumed, so normal click handling still
	 * runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * 打开浏览器
	 */
	public final void openBrowser(String url, String tag) {
		System.out.println("url:" + url);
		// A null or empty url returns without starting anything.
		if (url == null || "".equals(url)) {
			return;
		}
		try {
			// The intent targets the app's own browser activity and passes the url and tag as
			// "url" and "title" extras.
			Intent intent = new Intent(context,
					PaymentMiniBrowserActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", tag);
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showLongToast(context,
					"亲,你还没安装浏览器哦~");
			PayLogger.getInstance().error("UsercenterLayout", e);

		}

	}

	/**
	 * 加载用户信息
	 * 
	 */
	public final void loadUserInfo() {
		// Any exception here, including a null current user, is only logged; the rest of the block
		// is skipped.
		try {
			userNameView.setText(PayConfig.currentUser.getName()); // 用户名
			double coinBalance = 0.0;
			// An empty coin value shows 0; a non-numeric one throws and is logged, leaving the coin
			// view unset.
			if (PayConfig.currentUser.getMaYiCoin() != null
					&& PayConfig.currentUser.getMaYiCoin().trim().length() > 0) { // 游戏币
				coinBalance = Double.valueOf(PayConfig.currentUser.getMaYiCoin());
			}
			coinView.setValue(coinBalance);
		} catch (Exception e) {
			PayLogger.getInstance().error("UsercenterLayout", e);
		}
		// Called outside the try, so the avatar load starts even if the name or coin step failed.
		loadAvatar();
	}

	/**
	 * 加载头像
	 */
	public final void loadAvatar() {
		// The download runs on TaskExecutor, and only the finished bitmap is handed to the main
		// thread.
		Runnable onTask = new Runnable() {
			@Override
			public void run() {
				try {
					String avatarUrl = PayConfig.currentUser.getAvator()
							+ "&type=sdk"; // 取头像的地址
					final Bitmap avatar = BitmapUtils.getInstance().loadAvatar(avatarUrl);
					// A null download leaves whatever image the icon already shows.
					if (avatar != null) {
						new Handler(contextOf(UsercenterLayout.this).getMainLooper()).post(new Runnable() {

							@Override
							public void run() {
								// Rounding happens on the main thread, and the rounded copy, not
								// the downloaded bitmap, is what gets shown.
								Bitmap myAvatar = BitmapUtils.roundBitmap(avatar, 90.0F);
								getIconView(UsercenterLayout.this).setImageBitmap(myAvatar);
							}
						});
					}
				} catch (Exception e) {
					// Failures on the worker thread are logged only; the icon is left unchanged.
					PayLogger.getInstance().error("UsercenterLayout", e);
				}
			}
		};
		TaskExecutor.getInstance().execute(onTask);
	}

	/**
	 * 注销
	 * 
	 */
	public final void logout() {
		// The dialog is created and shown before the request, so every logout task finds
		// loadingDialog set when it dismisses it.
		loadingDialog = new LoadingDialog3(context);
		loadingDialog.setMessage("正在注销。。");
		loadingDialog.show();
		// Only the user name is sent; the new LogoutCallback keeps this layout so its tasks can
		// reach the dialog and context.
		UserInfo info = PayConfig.currentUser;
		// Throws NullPointerException if currentUser is already null, e.g. after a prior
		// successful logout.
		AccountServiceFactory.getAccountService(context)
				.logout(info.getName(), new LogoutCallback(this));

	}

	/**
	 * 绑定响应事件
	 * 
	 */
	public final void bindListeners() {
		// 查看充值纪录箭头
		lookChargeRecordArrow.setOnClickListener(clickListener);

		lookPayRecordArrow.setOnClickListener(clickListener);

		saveSettingArrow.setOnClickListener(clickListener);

		// The about-us row and arrow get their own listeners that start PaymentCenterAboutUs
		// directly.
		aboutUsItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(contextOf(UsercenterLayout.this),
						PaymentCenterAboutUs.class);
				getContext().startActivity(intent);
			}
		});

		aboutUsArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(contextOf(UsercenterLayout.this),
						PaymentCenterAboutUs.class);
				getContext().startActivity(intent);
			}
		});

		// 账号设置
		savingSettingItem.setOnClickListener(clickListener);
		// 查看消费纪录
		payRecordItem.setOnClickListener(clickListener);

		// 查看充值纪录
		chargeRecordItem.setOnClickListener(clickListener);

		// 注销
		logoutButton.setOnClickListener(clickListener);

		// 头像
		iconView.setOnClickListener(clickListener);

		// 游戏币
		coinView.setOnClickListener(clickListener);

		// Returning true consumes the long press, so no click, and thus no logout, follows it.
		logoutButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

	}

	/**
	 * These static helpers only return a field of the given layout or call one of its methods.
	 */
	public static void openUrl(UsercenterLayout usercenterLayout, String url, String tag) {
		usercenterLayout.openBrowser(url, tag);
	}

	public static Context contextOf(UsercenterLayout usercenterLayout) {
		return usercenterLayout.context;
	}

	public static ImageView getLookChargeRecordArrow(
			UsercenterLayout usercenterLayout) {
		return usercenterLayout.lookChargeRecordArrow;
	}

	public static RelativeLayout getChargeRecordItem(UsercenterLayout usercenterLayout) {
		return usercenterLayout.chargeRecordItem;
	}

	public static ImageView getLookPayRecordArrow(UsercenterLayout usercenterLayout) {
		return usercenterLayout.lookPayRecordArrow;
	}

	public static RelativeLayout getPayRecordItem(UsercenterLayout usercenterLayout) {
		return usercenterLayout.payRecordItem;
	}


	public static ImageView getIconView(UsercenterLayout usercenterLayout) {
		return usercenterLayout.iconView;
	}
	

	public static ScrollTextView getCoinView(UsercenterLayout usercenterLayout) {
		return usercenterLayout.coinView;
	}

	/**
	 * Returns null if logout() has not run on this layout yet.
	 */
	public static LoadingDialog3 getLoadingDialog(UsercenterLayout usercenterLayout) {
		return usercenterLayout.loadingDialog;
	}

	public static RelativeLayout getAboutUsItem(UsercenterLayout usercenterLayout) {
		return usercenterLayout.aboutUsItem;
	}

	public static ImageView getAboutUsArrow(UsercenterLayout usercenterLayout) {
		return usercenterLayout.aboutUsArrow;
	}

	public static Button getLogoutButton(UsercenterLayout usercenterLayout) {
		return usercenterLayout.logoutButton;
	}

	public static void performLogout(UsercenterLayout usercenterLayout) {
		usercenterLayout.logout();
	}

	public static RelativeLayout getSavingSettingItem(
			UsercenterLayout usercenterLayout) {
		return usercenterLayout.savingSettingItem;
	}

	public static ImageView getSaveSettingArrow(UsercenterLayout usercenterLayout) {
		return usercenterLayout.saveSettingArrow;
	}

	/**
	 * 个人中心各项的点击事件响应
	 * 
	 * 
	 */
	public class UsercenterClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			// Branches that set intent fall through to the single startActivity at the end; the
			// others return early, and a view matching no field does nothing.
			Intent intent = null;
			if (view == getAboutUsItem(UsercenterLayout.this) || view == getAboutUsArrow(UsercenterLayout.this)) {

				intent = new Intent(contextOf(UsercenterLayout.this),
						PaymentCenterAboutUs.class);
			} else if (view == getLogoutButton(UsercenterLayout.this)) { // 注销
				// Logout starts no activity, so it returns before the shared startActivity call.
				performLogout(UsercenterLayout.this);
				return;
			} else if (view == getSavingSettingItem(UsercenterLayout.this) || view == getSaveSettingArrow(UsercenterLayout.this)) {

				intent = new Intent(contextOf(UsercenterLayout.this),
						BindShowActivity.class);
				intent.putExtra("usercenter", "userinfo");
			} else if (view == getChargeRecordItem(UsercenterLayout.this) || view == getLookChargeRecordArrow(UsercenterLayout.this)) {
				intent = new Intent(contextOf(UsercenterLayout.this),
						PaymentCenterChargeRecord.class);
			} else if (view == getPayRecordItem(UsercenterLayout.this) || view == getLookPayRecordArrow(UsercenterLayout.this)) {
				intent = new Intent();
				intent.setClass(contextOf(UsercenterLayout.this),
						MayiRollDetatilActivity.class);
			} else if (view == getIconView(UsercenterLayout.this)) {
				// The suffix is always added, so even a null or empty reservedUrlOne yields a
				// non-empty string that passes openBrowser's empty check; an empty reservedUrlTwo
				// below is dropped by it.
				openUrl(UsercenterLayout.this, UrlConfig.reservedUrlOne + "?isapp=true",
						"用户中心");
				return;
			} else if (view == getCoinView(UsercenterLayout.this)) {
				openUrl(UsercenterLayout.this, UrlConfig.reservedUrlTwo, "充值中心");
				return;
			} else {
				return;
			}
			getContext().startActivity(intent);
		}

	}
	
	/**
	 * Same rule as loadUserInfo but without a try: a bad coin value throws
	 * NumberFormatException to the caller.
	 */
	public void refreshCoin(){
		// Unlike loadUserInfo, this changes only the coin view, and a null current user also
		// throws to the caller.
		double coinBalance = 0.0;
		if (PayConfig.currentUser.getMaYiCoin() != null
				&& PayConfig.currentUser.getMaYiCoin().trim().length() > 0) { // 游戏币
			// Double.valueOf ignores surrounding spaces, so " 12.5 " shows 12.5, while a blank
			// value skips this line and shows 0.0.
			coinBalance = Double.valueOf(PayConfig.currentUser.getMaYiCoin());
		}
		coinView.setValue(coinBalance);
	}
}
