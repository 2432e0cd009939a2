/*
 * Shows the user's coin balance and drives two flows: paying the current order with coins and
 * topping up the balance with a card password. Paying runs getOrder, then an optional pay-password
 * dialog, then sendRequest2MyCoin, then repeated confirmation queries in rePayQueryMayicoin.
 * Network callbacks never touch views directly; they post a message code to MayiCoinHandler, which
 * updates the UI and broadcasts the result. Order data, the logged-in user and the balance live in
 * static PayConfig fields, which every step reads and rewrites. The pay button's listener is
 * removed while an order is in flight and put back by each terminal handler case or by cancelling
 * the password dialog.
 */
package app.prepaid;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.paymentpay.MMYPayMain;
import widget.ClearableEditText;
import com.pelvodex.paymentuserinfo.PaymentMiniBrowserActivity;
import com.pelvodex.paymentuserinfo.VerificationActivity;

import account.AccountLoaderFactory;
import account.AccountServiceFactory;
import account.ResponseCallback;

import app.payment.DialogFactory;
import app.payment.PreferenceStore;
import app.payment.ResourceUtil;
import app.payment.ServerConfig;
import app.payment.InputValidator;

import solnefen.PayConfig;

import solnefen.DeviceInfo;
import solnefen.DisplayUtils;
import solnefen.PayLogger;
import solnefen.UrlConfig;

import app.model2.UserInfo;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 结算中心蚂蚁币支付布局
 */
public class MayiCoinLayout extends FrameLayout {

	private Context context = null;

	private RelativeLayout rootLayout = null;

	private Button payButton = null;

	private TextView balanceView = null;

	private TextView remindView = null;

	private TextView chargeView = null;

	private EditText cardChargeInput = null;

	private Button cardChargeButton = null;

	/**
	 * Holds whichever progress dialog is currently shown, from either getOrder or a card top-up;
	 * dismissProgressDialog clears it.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Kept so a second call to showPayPwDialog can dismiss a dialog that is still showing before
	 * creating a new one.
	 */
	private Dialog payPwDialog = null;

	private MayiCoinHandler handler = null;

	/**
	 * Set by the password dialog and read later when SEND_MAYICOIN_REQUEST is handled; if no
	 * password is required it keeps its earlier value, "" at first.
	 */
	private String payPw = "";

	/**
	 * Number of confirmation queries already made; rePayQueryMayicoin stops at 5 and resets it,
	 * and successful pay and top-up responses also reset it to 0.
	 */
	private int counter = 0;

	/**
	 * Checked by the handler so messages that arrive after the activity has been collected are
	 * dropped.
	 */
	private WeakReference<MMYPayMain> activity = null;

	private View.OnClickListener clickListener = new MayiCoinClickListener();

	private TextWatcher cardChargeInputTextWatcher = new EditTextWatcher();

	private View cardLayout;

	public MayiCoinLayout(Context context) {
		super(context);
		this.context = context;
		// The context must be an MMYPayMain; any other context makes this cast throw.
		this.activity = new WeakReference<MMYPayMain>((MMYPayMain) context);
		// A Handler built with no looper binds to the looper of the thread running this
		// constructor; background callbacks reach the views through it.
		this.handler = new MayiCoinHandler();

		initView(context);

		updateView();


	}

	/**
	 * 发消息
	 *
	 */
	private void sendMessage(int what) {
		// Every message goes through the handler, so callers on any thread can use these helpers.
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	/**
	 * 发消息
	 *
	 */
	private void sendMessage(int what, String msg) {
		Message message = new Message();
		message.what = what;
		message.obj = msg;
		handler.sendMessage(message);
	}

	/**
	 * 初始化View
	 * @param context
	 */
	private void initView(Context context) {
		rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
				ResourceUtil.getLayout("paycenter_layout_mayicoin"),
				null);
		// The inflated layout fills this FrameLayout; -1 is MATCH_PARENT for both width and
		// height.
		addView(rootLayout, -1, -1);

		payButton = (Button) rootLayout.findViewById(ResourceUtil
				.getId("btn_goto_pay_mayicoin"));
		remindView = (TextView) rootLayout.findViewById(ResourceUtil
				.getId("tv_mayicoin_remind"));
		balanceView = (TextView) rootLayout.findViewById(ResourceUtil
				.getId("tv_mayicoin_balance"));

		chargeView = (TextView) rootLayout.findViewById(ResourceUtil
				.getId("tv_mayicoin_charge"));

		cardChargeInput = (EditText) rootLayout.findViewById(ResourceUtil
				.getId("et_mayicoin_card_charge"));

		cardLayout = rootLayout.findViewById(ResourceUtil
				.getId("la_mayi_card"));


		cardChargeButton = (Button) rootLayout.findViewById(ResourceUtil
				.getId("btn_mayicoin_card_charge_sibmit"));


        /** 显示版本信息 */
		TextView versionText = (TextView) rootLayout
				.findViewById(ResourceUtil
						.getId("tv_channel_version_mayicoin"));
		String versionName = DeviceInfo.getVersionName(context);
		// The label joins a fixed prefix, the app's version name and the stored "paycid" value,
		// which shows as "null" when none is stored.
		versionText.setText("v4.1.5  " + versionName
				+ " - " + PreferenceStore.getInstance(context).getString("paycid", null));

		/** 绑定相关监听器 */
		bindListener();
	}


	/**
	 *
	 * 进行蚂蚁卡的充值
	 *
	 */
	private void rechargeMayicoinByCard(final String cardPassword) {
		// Only dismissed by the handler's CHARGE_MAYICOIN_RESPONSE and
		// CHARGE_MAYICOIN_RESPONSE_FAILED cases.
		progressDialog = ProgressDialog.show(context, "请稍候", "正在充值蚂蚁币...");

		AccountServiceFactory.getAccountService(context).rechargeCard(PayConfig.currentUser.getUid(), cardPassword, new ResponseCallback() {
			@Override
			public void onResponse(Object data) {
				try {
					// The service returns the new balance as a Double; a negative value counts as
					// failure, and a non-Double result throws ClassCastException, which the catch
					// below reports with its message.
					if (data != null && ((Double) data) >= 0) {
						PayLogger.getInstance().debug("充值成功，剩余蚂蚁币：" + data.toString());
						counter = 0;
						PayConfig.currentUser.setMaYiCoin(String.valueOf(((Double) data)));
						sendMessage(CHARGE_MAYICOIN_RESPONSE);
					} else {
						String str = "蚂蚁卡充值失败，请联系客服";
						sendMessage(CHARGE_MAYICOIN_RESPONSE_FAILED, str);

					}
				} catch (Exception e) {
					PayLogger.getInstance().error("MayiCoinLayout",e);
					String str = "蚂蚁卡充值失败:"+e.getMessage();
					sendMessage(CHARGE_MAYICOIN_RESPONSE_FAILED, str);

				}

			}

			@Override
			public void onResponseError(Object data) {
				// Error data is added to the text as is, so a null error shows as "null".
				String str = "蚂蚁卡失败，请稍候再试,失败原因:" + data;
				sendMessage(CHARGE_MAYICOIN_RESPONSE_FAILED, str);
			}
		});

	}

	/**
	 * Each query runs on a new thread because rePayQueryMayicoin sleeps before asking the server;
	 * every retry also starts another thread through this method.
	 */
	private void startPayQuery() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				rePayQueryMayicoin();
			}
		}).start();
	}

	/**
	 * 递归调用请求服务器支付结果
	 */
	private void rePayQueryMayicoin() {
		// 每完成一次递归，读取的次数加1
		if (counter < 5) {
			PayLogger.getInstance().debug("请求mayicoin index:" + counter);
			// 发送订单号给服务器，确认mayicoin支付成功与否
			try {
				// The wait grows with each attempt: counter 0 to 4 gives 2, 4, 6, 8 and 10
				// seconds, so all five attempts wait 30 seconds in total.
				Thread.sleep((counter + 1) * 2000);
			} catch (Exception e) {
				PayLogger.getInstance().error("MayiCoinLayout",e);
			}
			// The same device and order payload as in getOrder, but with "" as the last argument
			// instead of null, and sent with the confirm action instead of the order query action.
			String info = DeviceInfo.getMobileInfo(// 获取手机信息
					context,
					PayConfig.orderId, PayConfig.payType,
					PayConfig.productName,
					PayConfig.productPrice, PayConfig.productDesc,
					"");
			String params[] = {
					"a",
					"mobileinfo",
			};
			String values[] = {
					UrlConfig.confirmPayAction,
					info
			};
			AccountLoaderFactory.getAccountLoader().request(context,UrlConfig.coinProcessUrl,params,values,new ResponseCallback() {
				@Override
				public void onResponse(Object data) {
					// Set whenever the reply is neither status "1" nor "0", is empty or cannot be
					// parsed; only then is another query made.
					boolean unReturnSucode = false;// 返回的status是0或1都不属于此值
					try {
						String payResult = (String) data;
						PayLogger.getInstance().debug("服务器返回这笔蚂蚁币订单的最终支付情况 ------" + payResult);
						// A non-empty reply must be JSON with "status"; statuses "1" and "0" both
						// carry "coin", the updated balance, and "0" also carries "message" for
						// the failure toast.
						if (payResult != null && !payResult.equals("") && payResult.trim().length() > 0) {
							JSONObject jsonObject = new JSONObject(payResult);
							String status = jsonObject.getString("status");
							// status值为1则支付成功
							if (status != null && status.equals("1")) {
								// 蚂蚁币支付成功，服务器返回账户余额
								double coinBalance = jsonObject.getDouble("coin");
								PayConfig.currentUser.setMaYiCoin(String.valueOf(coinBalance));
								sendMessage(CONFIRM_SUCCESS_NOTIFY);
							} else if (status != null && status.equals("0")){
								// status为0则支付失败，更新余额
								double coinBalance = jsonObject.getDouble("coin");
								PayConfig.currentUser.setMaYiCoin(String.valueOf(coinBalance));

								String msg = jsonObject.getString("message");
								sendMessage(CONFIRM_FAILED_NOTIFY, msg);
							} else {
								// Any other status, for example a pending one, is treated as not
								// yet known and retried.
								unReturnSucode = true;
							}
						} else {
							// 返回数据空
							unReturnSucode = true;
							// Thrown only to reach the shared catch below, which logs it and
							// leaves the flag set.
							throw new Exception("服务器返回数据空"+ " payResult:" + payResult);
						}
					} catch (Exception e) {
						unReturnSucode = true;
						PayLogger.getInstance().error("MayiCoinLayout",e);
					}
					// Retrying increments counter before the next thread starts, so the fifth
					// retry falls into the else branch below and reports failure.
					if (unReturnSucode)
					{
						counter++;
						startPayQuery();
					}
				}

				@Override
				public void onResponseError(Object data) {
					// A transport error ends polling at once with no retry, and counter is not
					// reset here.
					PayLogger.getInstance().debug("蚂蚁币支付失败:" + data.toString());
					sendMessage(CONFIRM_FAILED_NOTIFY);
				}
			});

		} else {
			// Reset so the next payment gets five fresh attempts.
			counter = 0;
			PayLogger.getInstance().debug("蚂蚁币实际支付失败");
			sendMessage(CONFIRM_FAILED_NOTIFY, "支付失败，请稍后再试。");
		}
	}

	/**
	 * 打开充值中心
	 *
	 * @param url
	 *
	 */
	private void gotoCharge(String url) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", "充值中心");
		intent.setClass(context, PaymentMiniBrowserActivity.class);
		// Opens the top-up page in the in-app browser, passing the url and a fixed title as
		// extras.
		getContext().startActivity(intent);
	}

	/**
	 * 显示支付密码dialog
	 */
	private void showPayPwDialog() {
		// Posted to the main looper because getOrder calls this from its network callback, and the
		// dialog must be built on the UI thread.
		Handler main = new Handler(context.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				PayDialogFrame payDialogFrame = new PayDialogFrame(context);
				payDialogFrame.setTitle(ResourceUtil.getString("pay_title"));
				LayoutInflater inflater = LayoutInflater.from(context);
				LinearLayout layout = (LinearLayout) inflater.inflate(
						ResourceUtil.getLayout("paycenter_layout_dialog_content"),
						null);
				final ClearableEditText payPwEditText = (ClearableEditText) layout
						.findViewById(ResourceUtil
								.getId("et_paycenter_dialog"));
				payPwEditText.setVisibility(View.VISIBLE);
				payDialogFrame.addView(layout);
				// Only one password dialog may be open; a stale one is closed before payPwDialog
				// is replaced.
				if (payPwDialog != null && payPwDialog.isShowing()) {
					payPwDialog.dismiss();
				}
				payPwDialog = DialogFactory.create(context,
						payDialogFrame);

				payDialogFrame.setButton2Text("确定",
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								payPw = payPwEditText.getText().toString();
								// The length test uses the trimmed text, but payPw keeps any
								// spaces as typed; for example "  123456 " passes as 6 characters.
								int pwLen = payPw.trim().length();
								if (null != payPw && pwLen > 0) {
									if (pwLen >= 6 && pwLen <= 13) {
										payPwDialog.dismiss();
										sendMessage(SEND_MAYICOIN_REQUEST);
									} else {
										Toast.makeText(context, "支付密码长度为6至13位",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(context, "支付密码不能为空",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
				// Cancelling restores the pay button that getOrder disabled, so the user can start
				// again.
				payPwDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dismissProgressDialog();
						payButton.setOnClickListener(clickListener);
					}
				});
				// For example, a 1080-pixel-wide screen gives a 864-pixel dialog, centred with no
				// vertical offset.
				int mWidth = (int) (DisplayUtils.getScreenWidth(context) * 0.8);
				Window window = payPwDialog.getWindow();
				WindowManager.LayoutParams wl = window.getAttributes();
				window.setGravity(Gravity.CENTER);
				wl.y = 0;
				wl.width = mWidth;
				window.setAttributes(wl);
				// Touching outside cannot close it; only the back key cancels it and triggers the
				// listener above.
				payPwDialog.setCanceledOnTouchOutside(false);
				payPwDialog.show();
			}
		});
	}

	/**
	 * 使用蚂蚁币支付
	 */
	private void sendRequest2MyCoin(String payPw) {
		String coinAmount = null;// 蚂蚁币支付的钱数
		try {
			double price = 1.0 * Double.valueOf(PayConfig.productPrice);
			PayLogger.getInstance().debug("支付蚂蚁币：" + price);
			// The amount is the product price parsed as a double, so "12" becomes "12.0"; if
			// parsing fails coinAmount stays null and the call below still goes out.
			coinAmount = String.valueOf(price);
		} catch (Exception e) {
			PayLogger.getInstance().error("MayiCoinLayout",e);
		}


		// The raw price string is sent alongside the parsed coin amount, together with the order
		// fields from getOrder.
		AccountServiceFactory.getAccountService(context).payWithCoin(PayConfig.currentUser.getUid(), coinAmount, payPw, PayConfig.productPrice,  PayConfig.productName, PayConfig.productDesc, PayConfig.orderId, new ResponseCallback() {

			@Override
			public void onResponseError(Object error) {
				String failedMsg;
				// A null error is taken as a network problem.
				if(error != null){
					failedMsg = "支付失败,请稍候再试,失败原因:" + error;
				}else{
					failedMsg = "支付失败,请检查网络状况后重新尝试";
				}
				sendMessage(PAY_MAYICOIN_RESPONSE_FAILED,failedMsg);
			}

			@Override
			public void onResponse(Object data) {

				try {
					if (data != null) {
						PayLogger.getInstance().debug("支付成功，剩余蚂蚁币：" + data.toString());
						// A non-negative Double is the balance after payment; a negative one means
						// the server refused it.
						if (((Double) data) >= 0) {
							counter = 0;
							double balance = (Double) data;
							PayLogger.getInstance().info("修改当前蚂蚁币余额为:" + balance);
							PayConfig.currentUser.setMaYiCoin(String.valueOf(balance));
							// Success here does not finish the payment; the handler answers this
							// code by starting the confirmation queries.
							sendMessage(CONFIRM_MAYICOIN_RESPONSE);
						}else {
							sendMessage(PAY_MAYICOIN_RESPONSE_FAILED,"支付失败，请联系客服");
						}
					} else {
						sendMessage(PAY_MAYICOIN_RESPONSE_FAILED,"支付失败，请联系客服");
					}
				} catch (Exception e) {
					PayLogger.getInstance().error("MayiCoinLayout",e);
					sendMessage(PAY_MAYICOIN_RESPONSE_FAILED,"支付失败，请稍候再试");
				}

			}
		});
	}

	/**
	 * 获取订单号
	 */
	private void getOrder() {

		PayLogger.getInstance().debug("pay_mayi_coin");
		PayConfig.payType = "蚂蚁币支付";
		// Removed so repeated taps cannot request several orders; every terminal handler case and
		// the dialog's cancel listener set it back.
		payButton.setOnClickListener(null);
		progressDialog = ProgressDialog
				.show(context, "请稍候", "正在请求订单号...");
		String info = DeviceInfo.getMobileInfo(// 获取手机信息
				context,
				PayConfig.orderId, PayConfig.payType,
				PayConfig.productName,
				PayConfig.productPrice, PayConfig.productDesc,
				null);
		String params[] = {
				"a",
				"mobileinfo",
		};
		String values[] = {
				UrlConfig.orderQueryAction,
				info
		};
		// Both the order query and the confirmation go to the same coin URL and differ only in the
		// "a" action value.
		AccountLoaderFactory.getAccountLoader().request(context, UrlConfig.coinProcessUrl,params,values, new ResponseCallback() {
			@Override
			public void onResponse(Object data) {
				String jsonString=(String) data;
				if (jsonString != null && !jsonString.equals("")) {
					try {
						PayLogger.getInstance().debug("蚂蚁币获取订单:" + jsonString);
						JSONObject jsonObject = new JSONObject(jsonString);
						// Success needs status "1" and a non-empty "order_id"; a missing key
						// throws and is reported as GET_ORDERNO_FAILED_NOTIFY.
						if (jsonObject.getString("status").equals("1")) {
							PayConfig.orderId = jsonObject
									.getString("order_id");
							PayLogger.getInstance().info("PayConfig.orderId:" + PayConfig.orderId);
							if (null != PayConfig.orderId
									&& PayConfig.orderId.length() > 0) {
								// payPassIsSet is only overwritten when the reply has the key;
								// otherwise the value from an earlier order decides.
								if (jsonObject.has("pay_pass_is_set")) {
									PayConfig.payPassIsSet = jsonObject.getString
											("pay_pass_is_set");
								}
								// "0" means no pay password is set, so payment goes ahead with the
								// current payPw, which is "" unless a dialog set it earlier.
								if (PayConfig.payPassIsSet.equals("0")) {
									sendMessage(SEND_MAYICOIN_REQUEST);
								} else {
									showPayPwDialog();
								}

							} else {
								PayLogger.getInstance().debug("蚂蚁币获取订单失败:"
										+ jsonObject.toString());
								sendMessage(GET_ORDERNO_FAILED_NOTIFY);
							}
						} else {
							PayLogger.getInstance().debug("蚂蚁币获取订单失败:"
									+ jsonObject.toString());
							sendMessage(GET_ORDERNO_FAILED_NOTIFY);
						}
					} catch (Exception e) {
						PayLogger.getInstance().error("MayiCoinLayout",e);
						sendMessage(GET_ORDERNO_FAILED_NOTIFY);
					}
				} else {
					sendMessage(GET_ORDERNO_FAILED_NOTIFY);
				}

			}

			@Override
			public void onResponseError(Object data) {
				// Clears the shared PayConfig flag in addition to reporting the failure.
				PayConfig.QRDOWNLOADING = false;
				PayLogger.getInstance().debug(
						"蚂蚁币获取订单失败:" + data.toString());
				sendMessage(GET_ORDERNO_FAILED_NOTIFY);
			}
		});
	}

	private final static int SEND_MAYICOIN_REQUEST = 0x01; // 使用蚂蚁币支付
	private final static int GET_ORDERNO_FAILED_NOTIFY = 0x00; // 获取订单号失败
	/**
	 * PAY_MAYICOIN_RESPONSE_FAILED and CONFIRM_FAILED_NOTIFY share the value 0x03, so a failed
	 * coin payment goes through the CONFIRM_FAILED_NOTIFY case, with its toast and failure
	 * broadcast.
	 */
	private final static int PAY_MAYICOIN_RESPONSE_FAILED = 0x03;
	private final static int CONFIRM_MAYICOIN_RESPONSE = 0x04;
	private final static int CONFIRM_SUCCESS_NOTIFY = 0x02;
	private final static int CONFIRM_FAILED_NOTIFY = 0x03;
	private final static int CHARGE_MAYICOIN_RESPONSE = 0x05;
	private final static int CHARGE_MAYICOIN_RESPONSE_FAILED = 0x06;

	/**
	 * Runs on the looper it was created on and turns each message code into UI changes, and for
	 * final results a broadcast.
	 */
	private class MayiCoinHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (activity.get() == null)
					return;

				// The intent carries the order fields for every code, but only the success,
				// failure and top-up cases send it.
				Intent payState = new Intent();
				payState.setAction("com.pelvodex.payment.pay.mayicoin");
				payState.putExtra("orderId", PayConfig.orderId);
				payState.putExtra("productPrice",
						PayConfig.productPrice);
				payState.putExtra("productDesc",
						PayConfig.productDesc);
				payState.putExtra("productName",
						PayConfig.productName);
				switch (msg.what) {
					// The network call is started from here so it always reads the payPw stored by
					// the dialog.
					case SEND_MAYICOIN_REQUEST:
						sendRequest2MyCoin(payPw); // 发送蚂蚁币请求
						break;
					case GET_ORDERNO_FAILED_NOTIFY:
						dismissProgressDialog();
						// Order failure only restores the button and shows a toast; nothing is
						// broadcast.
						payButton.setOnClickListener(clickListener);
						Toast.makeText(context, "获取订单失败，请稍后再试", Toast.LENGTH_SHORT)
								.show();
						PayLogger.getInstance().debug(
								msg.what + "获取订单失败");
						break;
					case CONFIRM_MAYICOIN_RESPONSE:
						// Starts the first confirmation query; counter was reset to 0 by the pay
						// response.
						startPayQuery();
						break;
					case CONFIRM_SUCCESS_NOTIFY:
						dismissProgressDialog();
						payButton.setOnClickListener(clickListener);
						PayLogger.getInstance().debug(
								"蚂蚁币支付成功");
						// The balance is shown as a parsed double, so a stored "5" displays as
						// "5.0".
						balanceView.setText(""
								+ Double.parseDouble(PayConfig.currentUser
										.getMaYiCoin()));
						payState.putExtra("payState", "success");
						context.sendBroadcast(payState);
						break;
					case CONFIRM_FAILED_NOTIFY:
						dismissProgressDialog();
						payButton.setOnClickListener(clickListener);
						String errorMsg;
						// A toast appears only when a reason was sent; without one the default
						// text goes into the broadcast without a toast.
						if(msg.obj!=null){
							errorMsg = msg.obj.toString();
							Toast.makeText(context, errorMsg,
									Toast.LENGTH_SHORT).show();
						}else{
							errorMsg = "支付失败，请稍后再试";
						}
						payState.putExtra("payFailedMsg", errorMsg);
						payState.putExtra("payState", "failed");
						context.sendBroadcast(payState);
						break;
					case CHARGE_MAYICOIN_RESPONSE:

						payButton.setOnClickListener(clickListener);
						Toast.makeText(context, "蚂蚁币充值成功",
								Toast.LENGTH_SHORT).show();
						balanceView.setText(""
								+ Double.parseDouble(PayConfig.currentUser
								.getMaYiCoin()));
						dismissProgressDialog();
						// Top-up success is sent under a different action from the payment
						// results, without a "payState" extra.
						payState.setAction("com.pelvodex.paymeny.pay.chargesuccess");
						context.sendBroadcast(payState);
						break;
					case CHARGE_MAYICOIN_RESPONSE_FAILED:
						// Top-up failure only shows the reason and closes the progress dialog; the
						// pay button is not touched here.
						if(msg.obj!=null){
							String failedReason = msg.obj.toString();
							Toast.makeText(context, failedReason,
									Toast.LENGTH_SHORT).show();
						}

						dismissProgressDialog();
						break;
				}
				// Any exception in a case, such as a balance that cannot be parsed, is caught and
				// logged so the handler keeps running.
				super.handleMessage(msg);
			} catch (Exception e) {
				PayLogger.getInstance().error("AlipayLayout",e);
			}
		}
	}

	/**
	 * Only writes to standard output; it does not filter or change the card input.
	 */
	class EditTextWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			System.out.println("beforeTextChanged");
		}

		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			System.out.println("onTextChanged");
		}
	}

	/**
	 * One listener serves the pay button, the card top-up button and the "charge" text, told apart
	 * by comparing the clicked view.
	 */
	private class MayiCoinClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == payButton) {// 支付蚂蚁币--去支付
				// Payment stops here when VerificationActivity reports that the user still has to
				// verify.
				if (VerificationActivity.needsVerification(getContext()))
					return;
				if (null != PayConfig.currentUser
						&& null != PayConfig.currentUser.getMaYiCoin()) {
					double balance = Double.valueOf(PayConfig.currentUser
							.getMaYiCoin());
				}
				double price = Double.valueOf(PayConfig.productPrice);
				// Both values are parsed first, so a missing or non-numeric price throws here and
				// getOrder is never reached.
				getOrder();
			} else if (v == cardChargeButton) { // 蚂蚁卡充值
				String pwStr = cardChargeInput.getText().toString();
				if (pwStr != null && pwStr.trim().length() > 0) {
					// The card password must be non-blank and pass InputValidator.isAlphanumeric
					// before any request is made.
					if(InputValidator.isAlphanumeric(pwStr)){
						rechargeMayicoinByCard(pwStr);
					}else{
						Toast.makeText(context, "蚂蚁卡密码只能包含数字和字母", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(context, "蚂蚁卡密码不能为空", Toast.LENGTH_SHORT).show();
				}
			} else if (v == chargeView) { // 显示蚂蚁卡充值区域
				// The card area is only ever shown from here, never hidden again.
				if(cardLayout.getVisibility() == INVISIBLE){
					cardLayout.setVisibility(VISIBLE);
				}

			}
		}
	}

	/**
	 * 显示蚂蚁币余额
	 */
	private void updateView() {
		String balance = "0";
		if (null != PayConfig.currentUser
				&& PayConfig.currentUser.getMaYiCoin() != null) {
			// The balance falls back to "0" when there is no user or no stored balance; otherwise
			// it is shown as a parsed double.
			balance = "" + Double.parseDouble(PayConfig.currentUser.getMaYiCoin());
		}
		balanceView.setText(balance); // 设置蚂蚁币余额
		SpannableString sp = new SpannableString(
				"PC访问 wallet.example 进行充值再到手机端直接支付更方便");
		int payColor = context.getResources().getColor(
				ResourceUtil.getColor("paycenter_green"));
		// The colour span covers characters 4 to 19 of the fixed text above, so changing that text
		// means changing these bounds too.
		sp.setSpan(new ForegroundColorSpan(payColor), 4, 19,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		remindView.setText(sp);
		remindView.setGravity(Gravity.CENTER_VERTICAL);
		remindView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The top-up URL comes from ServerConfig.chargeUrl; the "" prefix turns a null
				// value into "null".
				gotoCharge("" + ServerConfig.chargeUrl);
			}
		});
	}

	/**
	 * 修改支付密码
	 * @param paypw
	 */
	private void updatePayPw(String paypw) {
		UserInfo userInfo = PayConfig.currentUser;

		AccountServiceFactory.getAccountService(context).updatePayPassword(userInfo.getUid(), userInfo.getName(), paypw, new ResponseCallback() {

			@Override
			public void onResponseError(Object error) {

			}

			@Override
			public void onResponse(Object data) {

			}
		});
	}

	/**
	 * 关闭等待对话框
	 */
	public void dismissProgressDialog() {
		try {
			// The field is cleared only when the dialog was showing; a dialog that is already
			// hidden keeps its reference.
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			PayLogger.getInstance().error("MayiCoinLayout",e);
		}
	}

	/**
	 * 绑定监听器
	 */
	private void bindListener() {
		// All three clickable views share clickListener, which the handler later reattaches to
		// payButton.
		payButton.setOnClickListener(clickListener);
		chargeView.setOnClickListener(clickListener);
		cardChargeButton.setOnClickListener(clickListener);
		cardChargeInput.addTextChangedListener(cardChargeInputTextWatcher);

	}


}
