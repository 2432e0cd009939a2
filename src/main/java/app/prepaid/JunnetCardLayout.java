/*
 * Runs a prepaid card payment for the product held in PayConfig: it reads the card number,
 * password and face value, checks them, then posts the card to the order URL and polls the return
 * URL for the result. A tap on the pay button or Done on the password field compares the entered
 * value with PayConfig.productPrice. When they differ, a confirm dialog comes first; when they are
 * equal, the order is submitted at once. Network callbacks never touch the views directly. They
 * post `what` codes to ResultHandler, which restores the pay button, closes the progress dialog,
 * shows toasts and sends result broadcasts. The card fields, price, retryCount and the static
 * pendingAction carry state between these steps.
 */
package app.prepaid;

import account.AccountLoaderFactory;
import account.AccountServiceFactory;
import account.ResponseCallback;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.payment.DialogFactory;
import app.payment.ResourceUtil;

import com.pelvodex.paymentuserinfo.VerificationActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solnefen.DeviceInfo;
import solnefen.DisplayUtils;
import solnefen.PayConfig;
import solnefen.PayLogger;
import solnefen.UrlConfig;

import org.json.JSONObject;

/**
 * Listens to its own two edit fields: focus changes swap their hints, and editor actions let Done
 * on the password field start a payment.
 */
public class JunnetCardLayout extends FrameLayout implements View.OnFocusChangeListener,
		TextView.OnEditorActionListener {

	private RelativeLayout rootLayout = null;
	private EditText cardNumberEdit = null;
	private EditText cardPassEdit = null;
	private EditText priceEdit = null;

	private Button payButton = null;
	private Dialog dialog = null;

	/**
	 * Exact digit counts that validateInput requires for the trimmed card number and password.
	 */
	private int cardNumberLength = 16;
	private int cardPassLength = 16;

	/**
	 * Filled by validateInput and read again when a confirm dialog posts message 2, so that
	 * submitOrder gets the values that were checked.
	 */
	private String cardNumber = "";
	private String cardPassword = "";

	// 默认的价格
	private String price = "0.0";

	/**
	 * Failed result queries for the current order. It is reset to 0 when an order id arrives and
	 * after the fifth failure, and it sets the delay in scheduleQuery.
	 */
	private int retryCount = 0;

	private Context context = null;

	/**
	 * Shared by the pay button and both edit fields. submitOrder detaches it from the button, and
	 * messages 1, 4, 5 and 6 reattach it, so only one submission runs at a time.
	 */
	private View.OnClickListener clickListener = new PayClickListener();

	/**
	 * Shown by submitOrder and cleared by dismissProgressDialog once a final result message
	 * arrives.
	 */
	private ProgressDialog progressDialog = null;

	// 16: card value above the product price, 17: card value below it
	public static int pendingAction = 1;

	private ResultHandler handler = null;

	/**
	 * Flipped by a long press on the pay button, which toasts the new value.
	 */
	private boolean testMode = false;

	/**
	 * initViews must run before bindListeners, because bindListeners uses the views that initViews
	 * looks up. The handler is built first so that no callback can find it null.
	 */
	public JunnetCardLayout(Context context) {
		super(context);

		this.context = context;
		handler = new ResultHandler();

		initViews();
		bindListeners();
	}

	/**
	 * Built with no Looper argument, so messages run on the thread that constructed the layout.
	 * Codes: 0 queries the result, 2 submits, 1 means no order, 4 success, 5 payment failed, 6 no
	 * server reply, 17 and 18 coin recharge result. The surrounding try logs any throw instead of
	 * letting it escape.
	 */
	private class ResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {

				// query the payment result
				case 0:
					queryPayResult();
					break;
				// submit the order
				case 2:
					submitOrder(price, cardNumber, cardPassword);
					break;
				case 6:
					payButton.setOnClickListener(clickListener);
					dismissProgressDialog();

					Toast.makeText(getContext(), "支付失败", Toast.LENGTH_SHORT)
							.show();
					PayLogger.getInstance().debug(
							msg.what + "支付失败，失败原因：服务器无法连接或无返回数据");
					break;
				// payment succeeded
				case 4:
					dismissProgressDialog();

					payButton.setOnClickListener(clickListener);

					// Only in sandbox mode. If the card was worth more than the price (16), the
					// surplus is recharged as coin. If it was worth less (17), the coin success
					// dialog is shown directly.
					if (PayConfig.sandboxEnabled
							&& pendingAction == 16) {
						requestMayiCoinRecharge();
					} else if (PayConfig.sandboxEnabled
							&& pendingAction == 17) {
						showMayiCoinSuccessDialog();
					}

					PayLogger.getInstance().debug("支付成功");
					Intent intent_success = new Intent();
					intent_success.setAction("com.pelvodex.payment.pay.prepaid");
					intent_success
							.putExtra("payState", "success");
					intent_success
							.putExtra("orderId",
									PayConfig.orderId);
					intent_success.putExtra(
							"productPrice",
							PayConfig.productPrice);
					intent_success
							.putExtra("productDesc",
									PayConfig.productDesc);
					intent_success
							.putExtra("productName",
									PayConfig.productName);
					intent_success.putExtra("useMayiCoin",
							false);
					// setPackage limits the success broadcast to receivers in this app's own
					// package.
					intent_success.setPackage(context.getPackageName());

					context.sendBroadcast(intent_success);

					break;
				// the order could not be created
				case 1:
					payButton.setOnClickListener(clickListener);
					dismissProgressDialog();

					// When msg.obj is set, for example to the server's "message" from submitOrder,
					// that reason is added to the toast.
					if (msg.obj != null && (String) msg.obj != null) {
						Toast.makeText(getContext(),
								"获取订单失败，请稍后再试," + "错误原因：" + (String) msg.obj,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getContext(), "获取订单失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}

					PayLogger.getInstance().debug(msg.what + "获取订单失败");
					break;

				// payment failed
				case 5:
					payButton.setOnClickListener(clickListener);
					dismissProgressDialog();

					Toast.makeText(getContext(), "支付失败", Toast.LENGTH_SHORT)
							.show();

					Intent intent2 = new Intent();
					// The failure broadcast uses a different action name from the success
					// broadcast in case 4, so receivers must listen for both.
					intent2.setAction("com.pelvodex.payment.pay.junnet");
					intent2.putExtra("orderId",
							PayConfig.orderId);
					intent2.putExtra("payState", "failed");
					// toString needs a non-null obj, and every code 5 sent in this file sets one.
					// A bare 5 would throw here after the toast, and the catch below would skip
					// the broadcast.
					intent2.putExtra("payFailedMsg", msg.obj
							.toString());
					intent2.setPackage(context.getPackageName());
					context.sendBroadcast(intent2);

					PayLogger.getInstance().debug(
							msg.what + "支付失败，失败原因：" + msg.obj);
					break;

				case 17:
					showMayiCoinSuccessDialog();
					break;
				case 18:
					Toast.makeText(getContext(), "蚂蚁币充值失败", Toast.LENGTH_SHORT)
							.show();
					break;

				default:
					break;
				}
			} catch (Exception e) {
				PayLogger.getInstance().error("PrepaidCardLayout", e);
			}
		}

		/**
		 * Recharges the difference between card value and product price. String.valueOf(double)
		 * formats it, so price "50" with productPrice "30" sends "20.0". The reply comes back as
		 * message 17 or 18.
		 */
		private void requestMayiCoinRecharge() {
			String mayicoin = String.valueOf(Double.valueOf(price)
					- Double.valueOf(PayConfig.productPrice));

			AccountServiceFactory.getAccountService(context).rechargeCoin(
					PayConfig.currentUser.getUid(), mayicoin,
					PayConfig.orderId, new ResponseCallback() {

						@Override
						public void onResponse(Object tag) {
							try {
								if (tag != null) {
									// The reply is expected to be the new coin balance as a
									// Double. Any other type throws, and the catch sends 18.
									Double result = (Double) tag;
									PayConfig.currentUser.setMaYiCoin(String
											.valueOf(result.doubleValue()));

									PayLogger.getInstance().debug(
											"蚂蚁币充值成功，剩余蚂蚁币:" + result);

									handler.sendEmptyMessage(17);
								} else {
									handler.sendEmptyMessage(18);
								}
							} catch (Exception e) {
								PayLogger.getInstance().error(
										"PrepaidCardLayout", e);
								handler.sendEmptyMessage(18);
							}
						}

						@Override
						public void onResponseError(Object tag) {
							PayLogger.getInstance().debug(
									"蚂蚁币充值失败:" + (String) tag);
							handler.sendEmptyMessage(18);

						}
					});
		}

		/**
		 * Nulling the field lets the next submitOrder create a fresh dialog. A dialog that is not
		 * showing is left as it is.
		 */
		private void dismissProgressDialog() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	/**
	 * Only the pay button acts. Clicks on the edit fields reach this listener and do nothing. If
	 * verification is needed, the click is dropped before any input is read.
	 */
	private class PayClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == payButton) {
				if (VerificationActivity.needsVerification(getContext())) {
					return;
				}

				if (validateInput()) {
					// Both strings are compared as doubles, so "30" and "30.0" count as equal.
					// With productPrice 30: 20 gives 17 and the convert dialog, 50 gives 16 and
					// the overpay dialog, 30 submits at once.
					if (Double.valueOf(price) < Double
							.valueOf(PayConfig.productPrice)) {
						pendingAction = 17;
						showConvertDialog();
					} else if (Double.valueOf(price) > Double
							.valueOf(PayConfig.productPrice)) {
						pendingAction = 16;
						showOverpayDialog();
					} else {
						pendingAction = 1;
						submitOrder(price, cardNumber, cardPassword);
					}
				}
			}
		}
	}

	/**
	 * Used by the dialog confirm buttons to post 2, so the submit runs through ResultHandler with
	 * the stored card fields.
	 */
	public void sendMessageWhat(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	private void initViews() {
		// Inflated without a parent, then added here at full size, so the layout file's root size
		// settings are not applied.
		rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId("paycenter_layout_junnet_card"), null);

		addView(rootLayout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		cardNumberEdit = (EditText) rootLayout
				.findViewById(ResourceUtil
						.getViewId("et_junnet_card_number"));
		cardPassEdit = (EditText) rootLayout
				.findViewById(ResourceUtil
						.getViewId("et_junnet_card_pass"));
		priceEdit = (EditText) rootLayout
				.findViewById(ResourceUtil
						.getViewId("et_junnet_card_price"));

		payButton = (Button) rootLayout.findViewById(ResourceUtil
				.getViewId("btn_goto_pay_junnet_card"));

	}

	private void bindListeners() {

		cardNumberEdit.setOnClickListener(clickListener);
		cardPassEdit.setOnClickListener(clickListener);
		cardNumberEdit.setOnFocusChangeListener(this);
		cardPassEdit.setOnFocusChangeListener(this);
		cardNumberEdit.setOnEditorActionListener(this);
		cardPassEdit.setOnEditorActionListener(this);

		payButton.setOnClickListener(clickListener);

		// Returning false leaves the long press unconsumed, so on release the normal click still
		// runs and the pay flow can follow the toggle.
		payButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				testMode = !testMode;

				Toast.makeText(getContext(), "充值是否是测试模式：" + testMode,
						Toast.LENGTH_SHORT).show();
				return false;
			}
		});
	}

	/**
	 * 确认输入的数据**
	 * 
	 */
	private boolean validateInput() {
		// The fields are overwritten even when validation fails. A later message 2 uses whatever
		// was read last.
		cardNumber = cardNumberEdit.getText().toString();
		cardPassword = cardPassEdit.getText().toString();
		price = priceEdit.getText().toString();

		boolean validateStatus = false;

		try {
			// Only the exact text "0.00" is caught here. "0" or "0.0" pass this check and go on to
			// the price comparison.
			if (price == null || price.equals("") || price.equals("0.00")) {
				Toast.makeText(getContext(), "请输入充值金额。", Toast.LENGTH_SHORT)
						.show();
				return validateStatus;
			}

			// Parsed only to reject non-numeric input such as "abc". The NumberFormatException
			// lands in the catch below and shows the generic toast.
			Double.valueOf(price);

			if (cardNumber == null || cardNumber.trim().equals("")) {
				Toast.makeText(getContext(), "充值卡卡号不能为空。",
						Toast.LENGTH_SHORT).show();
				return validateStatus;
			}

			if (cardPassword == null || cardPassword.trim().equals("")) {
				Toast.makeText(getContext(), "充值卡密码不能为空。",
						Toast.LENGTH_SHORT).show();
				return validateStatus;
			}

			// The untrimmed strings are matched, so any space, sign or letter fails here. The
			// empty case was already rejected above.
			Pattern p = Pattern.compile("^[0-9]*$");
			Matcher m = p.matcher(cardNumber);
			Matcher m1 = p.matcher(cardPassword);
			boolean numberMatch = m.matches();
			boolean passwordMatch = m1.matches();

			if (!numberMatch || !passwordMatch) {
				Toast.makeText(getContext(), "充值卡卡号和密码都必须为数字。",
						Toast.LENGTH_SHORT).show();
				return validateStatus;
			}

			// Exactly 16 digits for both number and password. Fifteen or seventeen digits are
			// refused with a toast.
			if (cardNumber.trim().length() != cardNumberLength) {
				Toast.makeText(getContext(), "充值卡卡号输入错误，请检查卡号重新输入",
						Toast.LENGTH_SHORT).show();
				return validateStatus;
			}

			if (cardPassword.trim().length() != cardPassLength) {
				Toast.makeText(getContext(), "充值卡密码输入错误，请检查密码重新输入",
						Toast.LENGTH_SHORT).show();
				return validateStatus;
			}

			validateStatus = true;
		} catch (Exception e) {
			Toast.makeText(getContext(), "请重新输入充值卡相关信息",
					Toast.LENGTH_SHORT).show();
		}
		return validateStatus;
	}

	/**
	 * 显示蚂蚁币充值成功Dialog
	 */
	private void showMayiCoinSuccessDialog() {
		// A single OK button that only closes the dialog. Any dialog still showing is dismissed
		// first, because the dialog field is replaced.
		PayDialogFrame dialogFrame = new PayDialogFrame(context);
		dialogFrame.setTitle(ResourceUtil.getStringId("pay_title"));

		LinearLayout contentView = (LinearLayout) LayoutInflater.from(context)
				.inflate(
						ResourceUtil
								.getLayoutId("paycenter_layout_dialog_content"),
						null);
		TextView tv = (TextView) contentView
				.findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_content"));
		tv.setText("充值蚂蚁币成功，请到用户中心查看蚂蚁币余额");
		tv.setVisibility(VISIBLE);

		dialogFrame.addView(contentView);

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		dialog = DialogFactory.create(context, dialogFrame);

		dialogFrame.setButton2(ResourceUtil.getStringId("Ensure"),
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		// set the dialog position
		int screenWidth = DisplayUtils.getScreenWidth(context);
		int screenHeight = DisplayUtils.getScreenHeight(context);

		// Width is 80% of the screen, or 50% when the screen is wider than tall. A 1080-wide
		// portrait screen gives 864; a 1920-wide landscape screen gives 960.
		double ratio = 0.8d;
		int width = (int) (screenWidth * ratio);

		if (screenHeight < screenWidth) {
			ratio = 0.5d;
			width = (int) (screenWidth * ratio);
		}

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.y = 0;

		lp.width = width;
		window.setAttributes(lp);

		// Touches outside are ignored, so the dialog closes only through its button.
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
	}

	/**
	 * 显示充值面值小于支付金额时候在蚂蚁币跟前置币之间转换的提醒
	 */
	private void showConvertDialog() {
		// Shown when the card is worth less than the price. Cancel only closes the dialog. Confirm
		// closes it and posts 2, which submits with the stored card fields.
		PayDialogFrame dialogFrame = new PayDialogFrame(context);
		dialogFrame.setTitle(ResourceUtil.getStringId("pay_title"));

		LinearLayout contentView = (LinearLayout) LayoutInflater.from(context)
				.inflate(
						ResourceUtil
								.getLayoutId("paycenter_layout_dialog_content"),
						null);
		TextView tv = (TextView) contentView
				.findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_content"));
		tv.setText("充值卡面值不足以购买道具，将直接转换为蚂蚁币，供下次购买行为(转换为蚂蚁币需要扣除20%手续费)");
		tv.setVisibility(VISIBLE);

		dialogFrame.addView(contentView);

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = DialogFactory.create(context, dialogFrame);

		dialogFrame.setButton1(ResourceUtil.getStringId("Cancel"),
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialogFrame.setButton2(ResourceUtil.getStringId("Ensure"),
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						sendMessageWhat(2);
					}
				});

		// set the dialog position
		int screenWidth = DisplayUtils.getScreenWidth(context);
		int screenHeight = DisplayUtils.getScreenHeight(context);

		double ratio = 0.8d;
		int width = (int) (screenWidth * ratio);

		if (screenHeight < screenWidth) {
			ratio = 0.5d;
			width = (int) (screenWidth * ratio);
		}

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.y = 0;

		lp.width = width;
		window.setAttributes(lp);

		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
	}

	/**
	 * 显示充值卡面值大于支付金额时在蚂蚁币与前置币之间转换的提醒
	 */
	private void showOverpayDialog() {
		// Shown when the card is worth more than the price. It has only a confirm button, which
		// posts 2.
		PayDialogFrame dialogFrame = new PayDialogFrame(context);
		dialogFrame.setTitle(ResourceUtil.getStringId("pay_title"));

		LinearLayout contentView = (LinearLayout) LayoutInflater.from(context)
				.inflate(
						ResourceUtil
								.getLayoutId("paycenter_layout_dialog_content"),
						null);
		TextView tv = (TextView) contentView
				.findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_content"));
		tv.setText("您选择的充值卡金额高于商品金额，充值完成后剩余金额会转换为蚂蚁币，方便下次直接充值");
		tv.setVisibility(VISIBLE);

		dialogFrame.addView(contentView);

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		dialog = DialogFactory.create(context, dialogFrame);

		dialogFrame.setButton2(ResourceUtil.getStringId("Ensure"),
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						sendMessageWhat(2);
					}
				});

		// set the dialog position
		int screenWidth = DisplayUtils.getScreenWidth(context);

		// Unlike the other two dialogs, the width here stays at 80% even on a landscape screen.
		double ratio = 0.8d;
		int width = (int) (screenWidth * ratio);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		lp.y = 0;

		lp.width = width;
		window.setAttributes(lp);

		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
	}

	/**
	 * 提交订单到服务器**
	 * 
	 * @param cardPrice
	 *            程序金额 cardNumber 卡号 cardPassword 卡密码
	 */
	public void submitOrder(final String cardPrice, String cardNumber,
			String cardPassword) {
		PayLogger.getInstance().debug("showJunnet");
		// This must be set before getMobileInfo, because both the order request and every
		// later result query pass payType.
		PayConfig.payType = "12";

		// 提交时禁用回调按钮
		payButton.setOnClickListener(null);
		// The progress dialog stays up until a result message (1, 4, 5 or 6) dismisses it.
		progressDialog = ProgressDialog.show(context, "请稍候", "正在提交支付...");

		String mobileinfo = DeviceInfo.getMobileInfo(context,
				PayConfig.orderId, PayConfig.payType,
				PayConfig.productName, PayConfig.productPrice,
				PayConfig.productDesc, null);

		// Names and values pair up by index, so both arrays must keep the same order and length.
		String[] keyValueNames = new String[] { "mobileinfo", "cardMoney",
				"cardNumber", "cardPassword" };
		String[] keyValueContents = new String[] { mobileinfo, cardPrice,
				cardNumber, cardPassword };

		AccountLoaderFactory.getAccountLoader().request(context,
				UrlConfig.jnetOrderUrl, keyValueNames, keyValueContents,
				new ResponseCallback() {
					@Override
					public void onResponse(Object tag) {
						if (tag != null) {
							String jsonString = (String) tag;
							JSONObject jon = null;

							String orderId = "";

							try {
								jon = new JSONObject(jsonString);
								String status = jon.getString("status");
								// Status "1" carries the new order id. Any other status sends the
								// server's "message" as the reason for code 1.
								if (status.equals("1")) {
									orderId = jon.getString("order_id");
									// The server's order id is kept in PayConfig.orderId. Later
									// result queries read it, and the success and failure
									// broadcasts send it as "orderId".
									PayConfig.orderId = orderId;
									PayLogger.getInstance().debug(
											"orderId=" + orderId);
									// Even with status "1", a missing or empty order id ends the
									// attempt as code 1.
									if (orderId == null || orderId.equals("")) {
										Message msg = Message.obtain();
										msg.obj = "获取订单失败，请稍候再试。";
										msg.what = 1;

										handler.sendMessage(msg);
									} else {
										// Starting from 0 gives the first query the shortest wait.
										retryCount = 0;

										scheduleQuery();// 查询支付结果
									}
								} else {
									String message = jon.getString("message");

									Message msg = Message.obtain();
									msg.obj = message;
									msg.what = 1;

									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								PayLogger.getInstance().error(
										"JunnetCardLayout", e);
								Message msg = Message.obtain();
								msg.obj = "获取订单失败，请稍候再试。";
								msg.what = 1;

								handler.sendMessage(msg);
							}
						} else {
							Message msg = Message.obtain();
							msg.obj = "获取订单失败，请稍候再试。";
							msg.what = 1;

							handler.sendMessage(msg);
						}
					}

					@Override
					public void onResponseError(Object tag) {
						// A transport error on the order request also ends as code 1.
						Message msg = Message.obtain();
						msg.obj = "获取订单失败，请稍候再试。";
						msg.what = 1;

						handler.sendMessage(msg);
					}
				});

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Clears the hint while a field has focus and restores it when focus leaves.
		if (v == cardNumberEdit) {
			if (hasFocus) {
				cardNumberEdit.setHint("");
			} else {
				cardNumberEdit.setHint("请输入充值卡序列号");
			}
		} else {
			if (v == cardPassEdit) {
				if (hasFocus) {
					cardPassEdit.setHint("");
				} else {
					cardPassEdit.setHint("请输入充值卡密码");
				}
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning true marks every editor action as handled, so the keyboard runs no default of
		// its own for it.
		if (v == cardNumberEdit) {
			PayLogger.getInstance().debug("卡号");
			cardNumberEdit.setFocusable(true);
			cardNumberEdit.setFocusableInTouchMode(true);
			cardNumberEdit.requestFocus();
		} else if (v == cardPassEdit) {
			// Only Done on the password field pays. From here it follows the same verification
			// check and price branch as the pay button.
			if (actionId == EditorInfo.IME_ACTION_DONE && !VerificationActivity.needsVerification(getContext())) {
				if (validateInput()) {
					if (Double.valueOf(price) < Double
							.valueOf(PayConfig.productPrice)) {
						pendingAction = 17;
						showConvertDialog();
					} else if (Double.valueOf(price) > Double
							.valueOf(PayConfig.productPrice)) {
						pendingAction = 16;
						showOverpayDialog();
					} else {
						pendingAction = 1;
						submitOrder(price, cardNumber, cardPassword);
					}
				}
			}
		}
		return true;
	}

	private void queryPayResult() {
		// Each call is one attempt. "test" is always "0", and cardPrice is the value entered in
		// the form.
		if (retryCount < 5) {
			PayLogger.getInstance().debug("请求JunnetCardLayout index:" + retryCount);
			String mobileinfo = DeviceInfo.getMobileInfo(
					context, PayConfig.orderId,
					PayConfig.payType, PayConfig.productName,
					PayConfig.productPrice, PayConfig.productDesc, "");

			String[] keyValueNames = new String[] { "mobileinfo", "test",
					"cardPrice" };
			String[] keyValueContents = new String[] { mobileinfo, "0", price };

			AccountLoaderFactory.getAccountLoader().request(context,
					UrlConfig.jnetReturnUrl, keyValueNames, keyValueContents,
					new ResponseCallback() {
						@Override
						public void onResponse(Object tag) {
							// A retry happens only on an empty body, bad JSON or a missing status.
							// A definite status ends polling at once, whether it means success or
							// failure.
							boolean needRetry = false;

							try {
								String payResult = (String) tag;
								PayLogger
										.getInstance()
										.debug("服务器返回这笔订单的最终支付情况 ------" + payResult);
								if (payResult == null || payResult.equals("")
										|| payResult.trim().length() <= 0) {
									throw new Exception("服务器返回数据 payResult:"
											+ payResult);
								} else {
									JSONObject jon = new JSONObject(payResult);
									String status = jon.getString("status");
									Message msg;
									if (status.equals("1")) {
										PayLogger
												.getInstance()
												.debug("支付方式"
														+ PayConfig.payType
														+ ",订单号："
														+ PayConfig.orderId
														+ "支付成功 status:" + status);

										msg = Message.obtain();
										msg.what = 4;
									} else if (status.equals("0")) {

										msg = Message.obtain();
										msg.what = 5;
										msg.obj = jon.getString("message");

									} else {
										msg = Message.obtain();
										msg.what = 5;
										msg.obj = "支付失败~";
									}

									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								PayLogger
										.getInstance()
										.error("JunnetCardLayout", e);
								needRetry = true;
							}

							if (needRetry) {
								retryCount++;
								scheduleQuery();
							}
						}

						@Override
						public void onResponseError(Object tag) {
							// A transport error counts as an attempt, the same as an unreadable
							// reply.
							retryCount++;
							scheduleQuery();
						}
					});
		} else {
			// Reached on the call after the fifth failed attempt, which scheduleQuery posts with
			// no delay. It resets the counter and reports code 5.
			retryCount = 0;

			PayLogger.getInstance().debug("骏网卡实际支付失败");
			Message msg = Message.obtain();
			msg.what = 5;
			msg.obj = "骏网卡支付失败，请稍后再试";

			handler.sendMessage(msg);
		}
	}

	/**
	 * Schedules the next result query through the handler after a wait that grows with each
	 * attempt: 2 s, 4 s, 6 s, 8 s, then 10 s, about 30 s over the five queries. Past them it runs at
	 * once, to report the failure.
	 */
	private void scheduleQuery() {
		// Message 0 comes back to ResultHandler, which calls queryPayResult on the handler's
		// thread.
		handler.sendEmptyMessageDelayed(0, retryCount < 5 ? (retryCount + 1) * 2000 : 0);
	}
}
