/*
 * Runs a payment SDK's user-center features on Android: a floating panel, a phone-binding prompt,
 * a notice dialog, a forum-URL lookup, and the checks an order must pass before it goes to
 * PayLauncher. getInstance must run first, because it sets the static appContext, mainHandler and
 * paymentCenter that the instance methods read. Replies from the account loader and account
 * service come back through ResponseCallback. The bind-phone listeners and callbacks post every
 * toast and dismissal to mainHandler. The dialogs live in the bindPhoneDialog and refundDialog
 * fields so that later callbacks can close them.
 */
package payment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import account.AccountLoaderFactory;
import account.AccountServiceFactory;
import account.ResponseCallback;

import solnefen.DisplayUtils;
import solnefen.PayConfig;
import solnefen.PayLogger;
import solnefen.PrefsStore;
import solnefen.ToastUtils;
import solnefen.UrlConfig;
import solnefen.UserManager;

import widget.ClearableEditText;
import widget.PayCenterDialog;

import payment2.PayLauncher;

import app.payment.DialogFactory;
import app.payment.FloatPanel;
import app.payment.LoadingDialog2;
import app.payment.NetUtil;
import app.payment.ResourceUtil;

import org.json.JSONObject;

public class PaymentUserCenter {
	/**
	 * Set by getInstance; startPay uses it to open the login screen when the user is not logged
	 * in.
	 */
	public static PaymentCenter paymentCenter;
	/**
	 * Created lazily by initTask and dropped by releaseTask, so the initTask after a release
	 * builds a new panel.
	 */
	public FloatPanel floatPanel;
	/**
	 * Bound to the main looper of appContext and null until getInstance runs, so the bind-phone
	 * listeners need getInstance to have been called.
	 */
	public static Handler mainHandler;
	public static PaymentUserCenter instance;
	public static Context appContext;
	public PrefsStore preferences;
	/**
	 * Set by showBindPhoneDialog and reset to null when the cancel button or a successful bind
	 * dismisses it.
	 */
	public Dialog bindPhoneDialog = null;
	/**
	 * The notice dialog currently held; showRefundDialog dismisses it if it is still showing
	 * before building the next one.
	 */
	public Dialog refundDialog = null;

	/**
	 * Filled from the notice reply, with a default text when the server sends an empty value or
	 * the text "null".
	 */
	public String noticeContent = null;

	/**
	 * Only the preferences store is set here; the static fields come from getInstance.
	 */
	public PaymentUserCenter(Context context) {
		preferences = PrefsStore.getInstance(context);
	}


	/**
	 * Only the first call builds the instance, so preferences stays bound to the first context passed
	 * in. appContext, mainHandler and paymentCenter are replaced on every call, even when the
	 * instance already exists.
	 */
	public static PaymentUserCenter getInstance(Context context) {
		appContext = context;
		mainHandler = new Handler(appContext.getMainLooper());
		paymentCenter = PaymentCenter.getInstance(appContext);
		if (instance == null) {
			instance = new PaymentUserCenter(context);
		}
		return instance;
	}


	/**
	 * Has no body; initTask is the method that creates and shows the float panel.
	 */
	@Deprecated
	public void init() {
	}

	/**
	 * Reuses the panel if one exists, so repeated calls show the same panel instead of creating
	 * more.
	 */
	public void initTask() {
		if (floatPanel == null) {
			floatPanel = new FloatPanel(appContext);
		}
		floatPanel.showFloat();
	}

	/**
	 * Hides and discards the panel; with no panel it does nothing.
	 */
	public void releaseTask() {
		if (floatPanel != null) {
			floatPanel.hideFloat();
			floatPanel = null;
		}
	}

	/**
	 * Shows the bind-phone dialog only for a user whose type is "normal" and who has no stored
	 * phone (null or blank). A null context returns at once.
	 */
	public void checkBindPhone(Context context) {
		if (context == null) {
			return;
		}
		boolean temp = UserManager.getInstance(context).isPasswordModified();
		// 判断是否已经绑定了手机号码,判断登录方式，判断密码是否已经被修改
		String isBind = UserManager.getInstance(context).getPhone();
		// the login keeps the user's type (xuser_type) on the user it logs in, not in the preferences
		final String loginType = UserManager.currentUser == null ? null : UserManager.currentUser.getUserType();
		// Whenever loginType equals "normal", the first bracket is already true, so the result
		// depends only on the type and the phone. Type "normal" with phone "  " opens the dialog.
		// Type "auto", a null type, or "normal" with any non-blank phone does not.
		if ((loginType == null || !loginType.equals("auto") || temp) && loginType != null && loginType.equals("normal") && (isBind == null || isBind.trim().length() <= 0)) {
			showBindPhoneDialog(context);
		}
	}
	/**
	 * Posts a=gamenotice to the user-center URL. A reply with status "1" and a non-blank
	 * notice_url opens the notice dialog on the main thread; any other reply only updates or
	 * leaves noticeContent.
	 */
	public void fetchNotice() {
		String[] fields = { "a" };
		String[] values = { "gamenotice" };
		AccountLoaderFactory.getAccountLoader().request(appContext, UrlConfig.userCenterUrl, fields, values,
				new ResponseCallback() {
					@Override
					public void onResponseError(Object error) {
						// Errors are only logged, and noticeContent keeps its earlier value.
						if (error != null) {
							PayLogger.getInstance().debug("get notice result:" + error.toString());
						}
					}

					@Override
					public void onResponse(Object response) {
						try {
							// The reply must be a String; any other type fails this cast and goes
							// to the catch below. A missing status, notice_content or notice_url
							// key also goes there, because getString throws for absent keys.
							String info = (String) response;
							if (info == null || info.trim().length() <= 0) {
								return;
							}
							PayLogger.getInstance().debug("get notice result:" + info);
							JSONObject dataObject = new JSONObject(info);
							String status = dataObject.getString("status");
							if (status != null && status.equals("1")) {
								noticeContent = dataObject.getString("notice_content");
								// getString turns a JSON null into the text "null", so that text
								// is treated like an empty value.
								if (noticeContent == null || noticeContent.equals("null") || noticeContent.equals("")) {
									noticeContent = "游戏有礼包领取哦~";
								}

								final String noticeUrl = dataObject.getString("notice_url");
								if (noticeUrl != null && noticeUrl.trim().length() > 0) {
									// The callback can arrive off the main thread, so the dialog
									// is posted to a Handler on appContext's main looper.
									Handler handler = new Handler(getContext().getMainLooper());
									handler.post(new Runnable() {
										@Override
										public void run() {
											// Passes the outer instance so the dialog is stored in
											// this object's refundDialog field.
											showRefundDialogOn(PaymentUserCenter.this,getContext(), noticeContent, noticeUrl);
										}
									});
								}
							}
						} catch (Exception e) {
							PayLogger.getInstance().error("PaymentUserContro", e);
						}
					}
				});
	}



	/**
	 * Posts a=getApkUrl to the user-center URL. The global PayConfig values change only when
	 * status is "1" and packageInfo holds bbs_url; any other reply leaves them as they were.
	 */
	public void fetchForumUrl() {
		String[] fields = { "a" };
		String[] values = { "getApkUrl" };
		AccountLoaderFactory.getAccountLoader().request(appContext, UrlConfig.userCenterUrl, fields, values,
				new ResponseCallback() {
					@Override
					public void onResponseError(Object error) {
						PayLogger.getInstance().debug("get forum result:" + error.toString());
					}

					@Override
					public void onResponse(Object response) {
						try {
							String info = (String) response;
							if (info == null || info.trim().length() <= 0) {
								return;
							}
							PayLogger.getInstance().debug("get forum result:" + info);
							JSONObject dataObject = new JSONObject(info);
							String status = dataObject.getString("status");
							// Stays null unless status is "1", which skips the update below. With
							// status "1" but no packageInfo key, getJSONObject throws and the
							// catch logs it.
							JSONObject packageInfo = null;
							if (status != null && status.equals("1")) {
								packageInfo = dataObject
										.getJSONObject("packageInfo");
							}
							if (packageInfo != null
									&& packageInfo.has("bbs_url")
									&& packageInfo.getString("bbs_url") != null) {
								// The bbs_url value is copied into PayConfig.forumUrl and payments
								// are switched on. Both are set only when the key is present.
								PayConfig.payEnabled = true;
								PayConfig.forumUrl = packageInfo.getString("bbs_url");
							}
						} catch (Exception e) {
							PayLogger.getInstance().error("PaymentUserContro", e);
						}
					}
				});
	}


	/**
	 * Synchronized on the instance, so concurrent calls run one after another. With no network it
	 * shows a toast and returns. A non-wifi link only warns and continues. Then userArea and
	 * userName from PayConfig, followed by productDesc, price and productName, must each be
	 * non-blank. Otherwise IllegalArgumentException reaches the caller, and the first blank value
	 * in that order sets the message.
	 */
	public synchronized void startPay(final Context context, String productName, String price,
			String productDesc) {
		PayLogger.getInstance().debug("准备支付");
		if (NetUtil.isNetworkAvailable(context) == false) {
			Toast.makeText(context,"当前网络不可用，请设置网络。", Toast.LENGTH_SHORT).show();
			PayLogger.getInstance().debug("checkNetIsCanUse");
			return;
		}
		PayLogger.getInstance().debug("-------------");
		if (NetUtil.isWifiConnected(context) == false) {
			Toast.makeText(context, "您当前使用的不是wifi网络，建议使用wifi网络。", Toast.LENGTH_SHORT)
					.show();
			PayLogger.getInstance().debug("isWifiActive");
		}
		PayLogger.getInstance().debug("-------------");

		String userArea = PayConfig.userArea;
		if (userArea == null || userArea.trim().length() <= 0) {
			throw new IllegalArgumentException("userArea can not be null");
		} else {
			PayLogger.getInstance().debug("1");
		}
		String userName = PayConfig.userName;
		if (userName == null || userName.trim().length() <= 0) {
			throw new IllegalArgumentException("userName can not be null");
		} else {
			PayLogger.getInstance().debug("2");
		}
		if (productDesc == null || productDesc.trim().length() <= 0) {
			throw new IllegalArgumentException("productDesc can not be null");
		} else {
			PayLogger.getInstance().debug("3");
		}
		if (price == null || price.trim().length() <= 0) {
			throw new IllegalArgumentException("productPrice can not be null");
		} else {
			PayLogger.getInstance().debug("4");
		}
		if (productName == null || productName.trim().length() <= 0) {
			throw new IllegalArgumentException("productName can not be null");
		}

		PayLogger.getInstance().debug("IllegalArgumentException");

		// Only "loginin" goes on to payment. Any other value shows a toast and opens login through
		// paymentCenter, and this order is not passed on.
		String isLogin = UserManager.getInstance(appContext).getLoginType();
		if (!isLogin.equals("loginin")) {
			Toast.makeText(appContext, "请登录之后再使用支付功能！", Toast.LENGTH_SHORT).show();
			paymentCenter.startLoginActivity(appContext);
		} else {
			PayConfig.sandboxEnabled = true;
			PayLauncher.getInstance().startPay(context, productName, price, productDesc);
		}
}

   /**
    * Builds the dialog from layout, style and view names resolved through ResourceUtil. It wires a
    * cancel button and a submit button, then shows the dialog centred and closed only by its
    * buttons, not by outside touches. Exceptions while building are logged, and the dialog is then
    * not shown.
    */
   public void showBindPhoneDialog(final Context context) {
           if (context == null) {
                   return;
           }
           try {
                   // Created once per dialog and captured by the submit listener and the response
                   // callback, which show and dismiss it.
                   final LoadingDialog2 loadingDialog = new LoadingDialog2(context);
                   loadingDialog.setTitle("提示");
                   loadingDialog.setMessage("正在绑定手机。");
                   bindPhoneDialog = new Dialog(context,ResourceUtil.getStyleId("paycenter_dialogstyle_new"));
                   LayoutInflater inflater = (LayoutInflater) context
                                   .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                   RelativeLayout parent = (RelativeLayout) inflater.inflate(
                                   ResourceUtil.getLayoutId("paycenter_dialog_bindphone"),
                                   null);
                   RelativeLayout contentLayout = (RelativeLayout) parent
                                   .findViewById(ResourceUtil.getViewId("la_bindphone"));
                   Button accountReg = (Button) contentLayout
                                   .findViewById(ResourceUtil.getViewId("btn_bindphone_submit"));
                   Button accountRegBack = (Button) contentLayout
                                   .findViewById(ResourceUtil.getViewId("btn_bindphone_cancel"));
                   final ClearableEditText phoneNum = (ClearableEditText) contentLayout
                                   .findViewById(ResourceUtil.getViewId("et_paycenter_bindphone_phone"));
                   accountRegBack.setOnClickListener(new android.view.View.OnClickListener() {

                           @Override
                           public void onClick(View v) {
                        	   mainHandler.post(new Runnable() {
       							@Override
       							public void run() {
       								   if (bindPhoneDialog != null
   											&& bindPhoneDialog.isShowing()) {
   										bindPhoneDialog.dismiss();
   										bindPhoneDialog = null;
   									}
       							}
       						});
                           }
                   });
                   accountReg.setOnClickListener(new android.view.View.OnClickListener() {

                           @Override
                           public void onClick(View v) {
                                   final String phone = phoneNum.getText()
                                                   .toString();
                                   // Only the length is checked: 10 characters shows the toast and
                                   // stops, while any 11 characters, digits or not, go on to the
                                   // server.
                                   if (phone == null || phone.length() != 11) {
                                	   mainHandler.post(new Runnable() {
                                			@Override
                                			public void run() {
                                				ToastUtils.showShortToast(context, "手机号必须是11位。");
                                			}
                                		});
                                           return;
                                   }
                                   mainHandler.post(new Runnable() {
                            			@Override
                            			public void run() {
                            				loadingDialog.show();
                            			}
                            		});
                                   // The user name and password are read from UserManager at click
                                   // time and sent with the phone through completeProfile.
                                   String userName = UserManager.getInstance(context)
                                                   .getUserName();
                                   String password = UserManager.getInstance(context)
                                                   .getPassword();
                                   ResponseCallback callback = new ResponseCallback() {

						@Override
						public void onResponse(Object response) {
							try {
								// This reply is cast to JSONObject, unlike the String replies read
								// in fetchNotice and fetchForumUrl. A failed cast or a missing
								// completeCode or message key falls into the catch, which puts the
								// exception message in the failure toast.
								JSONObject jsonObj = (JSONObject) response;
								   String status = jsonObj
											.getString("completeCode");
								   // On success the loading dialog and the bind dialog close
								   // together. On any other code only the loading dialog closes,
								   // so the user can edit the number and submit again.
								   if (status.equals("success")) {
									   mainHandler.post(new Runnable() {
			                    			@Override
			                    			public void run() {
			                    				loadingDialog.dismiss();
			                    				ToastUtils.showShortToast(context, "绑定手机成功。");
			                    				if (bindPhoneDialog != null
			                							&& bindPhoneDialog.isShowing()) {
			                						bindPhoneDialog.dismiss();
			                						bindPhoneDialog = null;
			                					}

			                    			}
			                    		});
								   } else {
									   final String message = jsonObj
												.getString("message");
										mainHandler.post(new Runnable() {
											@Override
											public void run() {
												if (loadingDialog != null && loadingDialog.isShowing()) {
														loadingDialog.dismiss();
												}
												ToastUtils.showShortToast(context, "绑定失败，" + message);
											}
										});
								   }
								} catch (Exception e) {
									final String message = e.getMessage();
									PayLogger.getInstance().error("PaymentUserContro", e);
									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											if (loadingDialog != null && loadingDialog.isShowing()) {
												loadingDialog.dismiss();
											}
											ToastUtils.showShortToast(context, "绑定失败，" + message);
										}
									});
								}
                                		   
                                 }	
										
										@Override
										public void onResponseError(Object error) {
											mainHandler.post(new Runnable() {
												@Override
												public void run() {
													if (loadingDialog != null && loadingDialog.isShowing()) {
														loadingDialog.dismiss();
													}
													ToastUtils.showShortToast(context,  "绑定失败，请检查网络稍后重试。");
												}
											});
										}
                                   };
                                   AccountServiceFactory.getAccountService(context).completeProfile(userName, password, null,
                                                   null, phone, callback);

                           }
                   });
                   bindPhoneDialog.setContentView(parent);
                   Window dialogWindow = bindPhoneDialog.getWindow();
                   WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                   dialogWindow.setGravity(Gravity.CENTER);
                   bindPhoneDialog.setCanceledOnTouchOutside(false);
                   bindPhoneDialog.show();
           } catch (Exception e) {
           	PayLogger.getInstance().error("PaymentUsercenterContro", e);
           }

   }

   
   /**
    * The content view is inflated with appContext, while DialogFactory wraps it with the caller's
    * context. The title argument becomes the body text; the header is fixed.
    */
   private void showRefundDialog(final Context context, String title, final String url) {
	   try {
		   PayCenterDialog dialog = new PayCenterDialog(appContext);
		   dialog.setTitle("星云收银台");
		   LayoutInflater inflater = LayoutInflater.from(appContext);
		   LinearLayout contentLayout = (LinearLayout) inflater.inflate(ResourceUtil.getLayoutId("l"), null);
		   TextView contentTextView = (TextView) contentLayout.findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_content"));
		   contentTextView.setText(title);
		   contentTextView.setVisibility(View.VISIBLE);
		   dialog.addView(contentLayout);
		   // Closes any earlier notice dialog before refundDialog is replaced, so repeated notice
		   // replies leave one dialog on screen.
		   if (refundDialog != null && refundDialog.isShowing()) {
			   refundDialog.dismiss();
		   }
		   refundDialog = DialogFactory.create(context, dialog);
		   // The first button only closes the dialog. The second opens url first and then closes
		   // it.
		   dialog.setFirstButton("您放弃支付的原因是?",
				   new View.OnClickListener() {
					   @Override
					   public void onClick(View v) {
						   if (refundDialog != null && refundDialog.isShowing()) {
							   refundDialog.dismiss();
						   }
					   }
				   });
		   dialog.setSecondButton("查看", new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   openUrl(context, url);
				   if (refundDialog != null && refundDialog.isShowing()) {
					   refundDialog.dismiss();
				   }
			   }
		   });
		   int width = DisplayUtils.getScreenWidth(context);
		   double w = width;
		   // Sizing and showing have their own catch, so a failure here is logged apart from
		   // failures while building the content.
		   try {
			   Window dialogWindow = refundDialog.getWindow();
			   WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			   int y = 0;
			   dialogWindow.setGravity(Gravity.CENTER);
			   lp.y = y;
			   // The width is 80% of the screen width, with the fraction cut off: a 1080-pixel
			   // screen gives (int)(1080 * 0.8) = 864.
			   lp.width = (int) (w * 0.8);
			   dialogWindow.setAttributes(lp);
			   refundDialog.show();
		   } catch (Exception e) {
			   PayLogger.getInstance().error("PaymentUsercenterContro", e);
		   }
	   } catch (Exception e) {
		   PayLogger.getInstance().error("PaymentUsercenterContro", e);
	   }
   }

   private void openUrl(Context context, String url) {
	   try {
		   Uri uri = Uri.parse(url);
		   int index = url.indexOf("http://");
		   String scheme = uri.getScheme();
		   if (scheme == null
				   || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			   PayLogger.getInstance().debug("unsupported url:" + url);
			   return;
		   }
		   Intent it = new Intent(Intent.ACTION_VIEW, uri);
		   it.addCategory(Intent.CATEGORY_BROWSABLE);
		   context.startActivity(it);
	   } catch (Exception e) {
		   PayLogger.getInstance().error("PaymentUsercenterContro", e);
	   }
   }


	/**
	 * Null until getInstance has run.
	 */
	public static Handler getMainHandler() {
		return mainHandler;
	}

	/**
	 * Static accessors for bindPhoneDialog. The setter swaps the reference only and does not
	 * dismiss a dialog already held.
	 */
	public static Dialog getBindPhoneDialog(PaymentUserCenter userCenter) {
		return userCenter.bindPhoneDialog;
	}
	public static Dialog setBindPhoneDialog(PaymentUserCenter userCenter,Dialog dialog) {
		userCenter.bindPhoneDialog = dialog;
		return dialog;
	}


	/**
	 * Static bridge to the private showRefundDialog; the notice callback in fetchNotice uses it.
	 */
	public static void showRefundDialogOn(PaymentUserCenter PaymentUserCenter, Context context, String title, String url) {
		PaymentUserCenter.showRefundDialog(context, title, url);
	}

	/**
	 * Static bridge to the private openUrl.
	 */
	public static void openUrlOn(PaymentUserCenter PaymentUserCenter, Context context, String url) {
		PaymentUserCenter.openUrl(context, url);
	}


	public static Dialog getRefundDialog(PaymentUserCenter PaymentUserCenter) {
		return PaymentUserCenter.refundDialog;
	}

	/**
	 * Returns the context from the latest getInstance call, which may differ from the one the
	 * preferences were built with.
	 */
	public static Context getContext() {
		return appContext;
	}

	/**
	 * Returns the value it stored, so a call can sit inside an expression.
	 */
	public static String setNoticeContent(PaymentUserCenter PaymentUserCenter, String noticeContent) {
		PaymentUserCenter.noticeContent = noticeContent;
		return noticeContent;
	}

	public static String getNoticeContent(PaymentUserCenter PaymentUserCenter) {
		return PaymentUserCenter.noticeContent;
	}

}
