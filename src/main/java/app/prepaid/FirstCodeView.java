/*
 * Shows a screen where the user picks one prepaid top-up code from their list and redeems it. The
 * constructor inflates the layout, builds the picker dialog and requests the user's codes. The
 * parsed response reaches PayHandler as message 7, which fills the grid and count or switches to
 * the no-code state. Tapping a grid item records selectedCode and selectedPrice, and the pay
 * button passes selectedCode to payFirstCode, which sends the encrypted request. The pay button's
 * listener is cleared while a request is running and restored on every outcome, so repeated taps
 * cannot submit twice.
 */
package app.prepaid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvodex.paymentuserinfo.VerificationActivity;

import account.AccountLoaderFactory;
import account.ResponseCallback;

import app.coupon.CouponList;
import app.coupon.CouponList.CouponItem;

import app.payment.ApiUrls;
import app.payment.ContinueCodeAdapter;
import app.payment.PreferenceStore;
import app.payment.ResourceUtil;
import app.payment.CoinCipher;

import solnefen.DeviceInfo;
import solnefen.PayConfig;
import solnefen.PayLogger;
import solnefen.PrefsStore;
import solnefen.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstCodeView extends FrameLayout {
	/**
	 * Created only when message 7 brings at least one code, so it stays null until then.
	 */
	public ContinueCodeAdapter codeAdapter;
	public GridView codeGrid;
	public View.OnClickListener clickListener;
	public Context context = null;
	public RelativeLayout rootLayout = null;
	public Button payButton = null;
	public ProgressDialog progressDialog = null;
	public RelativeLayout countLayout = null;
	public TextView countText, priceText, noUseText;
	public RelativeLayout codeLayout;
	public AlertDialog dialog;
	// NaN until a code has been picked in the dialog
	public double selectedPrice = Double.NaN;
	/**
	 * Stays null until a grid item is tapped; the pay button checks it with TextUtils.isEmpty
	 * before redeeming.
	 */
	public String selectedCode;
	/**
	 * Built in the constructor with the no-argument Handler constructor, so it uses the
	 * constructing thread's Looper. Network callbacks post through it so view updates run on that
	 * thread.
	 */
	public PayHandler messageHandler = null;

	/**
	 * One instance is shared by the pay button, the code layout and the dialog's OK and Cancel
	 * buttons, and it dispatches by the clicked view's resource id.
	 */
	public class ClickListener implements OnClickListener {

		@Override
		public void onClick(View paramView) {
			int id = paramView.getId();
			// 首充码
			if (id == ResourceUtil.getId("btn_goto_pay_frist_mayicoin")) {
				// When needsVerification returns true, the tap ends here without checking or
				// redeeming a code.
				if (VerificationActivity.needsVerification(getContext())) {
					return;
				}
				if (!TextUtils.isEmpty(selectedCode)) {
					payFirstCode(selectedCode);
				} else {
					Toast.makeText(context, "您还未选择续充码", Toast.LENGTH_SHORT)
							.show();
				}
				return;
			}
			if (id == (ResourceUtil.getId("rl_first_code"))) {
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
				return;
			}
			if (id == (ResourceUtil.getId("bt_continue_code_ok_dialog"))) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The price replaces the count only after an item has been picked. Closing the
				// dialog with no pick leaves the current state shown.
				if (!Double.isNaN(selectedPrice)) {
					updateViewState(3);// 显示充值的钱
					// Double concatenation keeps the decimal, so an amount of 50 shows as "50.0元".
					priceText.setText(selectedPrice + "元");
				}
				return;
			}

			if (id == (ResourceUtil.getId("bt_continue_code_cancel_dialog"))) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				return;
			}
		}
	}

	/**
	 * Order matters here: the listener and handler must exist before initView and initDialog bind
	 * them to buttons. getData runs last because its message 7 fills codeGrid, which initDialog
	 * creates.
	 */
	public FirstCodeView(Context context) {
		super(context);
		this.context = context;
		this.clickListener = new ClickListener();
		this.messageHandler = new PayHandler();
		initView(context);
		initDialog();
		getData();
	}

	/**
	 * Requests the user's cards with card_type "1". On status 1 the whole body is parsed by Gson
	 * into a CouponList and posted as message 7, so the views are touched only on the handler's
	 * thread.
	 */
	private void getData() {
		String[] names = new String[] { "uid", "appkey",
				"card_type" };
		String[] values = new String[] {
				PayConfig.currentUser.getUid(), PayConfig.appId, "1" };
		AccountLoaderFactory.getAccountLoader().request(this.context,
				ApiUrls.MYCARD_CARD_INFO_URL, names,
				values, new ResponseCallback() {
					@Override
					public void onResponse(Object response) {
						String str = (String) response;
						if (!TextUtils.isEmpty(str)) {
							try {
								JSONObject localJSONObject = new JSONObject(str);
								// getInt throws JSONException when "status" is missing, and the
								// catch below only prints it.
								if (localJSONObject.getInt("status") == 1) {
									Gson gson = new Gson();
									CouponList coupons = gson
											.fromJson(str, CouponList.class);
									FirstCodeView.this.postMessage(7, coupons);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onResponseError(Object response) {
					}
				});
	}

	/**
	 * Nulling the field makes later calls do nothing, so every result path can call this safely.
	 * Errors from dismiss are logged, not thrown.
	 */
	public final void dismissProgress() {
		try {
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
				this.progressDialog = null;
			}
		} catch (Exception localException) {
			PayLogger.getInstance().error("AlipayLayout", localException);
		}
	}

	/**
	 * 1 shows the code count, 2 shows the no-code text, and 3 shows the price. Any other value
	 * takes the default branch, which matches 3.
	 */
	public final void updateViewState(int paramInt) {

		switch (paramInt) {
		default:
			countLayout.setVisibility(View.GONE);
			noUseText.setVisibility(View.GONE);
			priceText.setVisibility(View.VISIBLE);
			break;
		case 1:// 显示可用首充码数量
			countLayout.setVisibility(View.VISIBLE);
			priceText.setVisibility(View.GONE);
			noUseText.setVisibility(View.GONE);
			break;
		case 2:// 没有可用的码
			countLayout.setVisibility(View.GONE);
			noUseText.setVisibility(View.VISIBLE);
			priceText.setVisibility(View.GONE);
			break;
		case 3:// 充值的钱
			countLayout.setVisibility(View.GONE);
			noUseText.setVisibility(View.GONE);
			priceText.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * obj carries the payload for the handler, for example the CouponList for what 7.
	 */
	public final void postMessage(int what, Object obj) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		messageHandler.sendMessage(message);
	}

	public final void initView(Context context) {
		this.rootLayout = (RelativeLayout) LayoutInflater.from(context)
				.inflate(ResourceUtil.getLayoutId("paycenter_layout__frist_mayicoin"), null);
		// -1 is MATCH_PARENT for both width and height, so the inflated layout fills this frame.
		addView(this.rootLayout, -1, -1);

		this.payButton = (Button) this.rootLayout
				.findViewById(ResourceUtil.getId("btn_goto_pay_frist_mayicoin"));
		countText = (TextView) rootLayout
				.findViewById(ResourceUtil.getId("tv_count_first_code"));
		priceText = (TextView) rootLayout
				.findViewById(ResourceUtil.getId("tv_price_first_code"));
		countLayout = (RelativeLayout) rootLayout
				.findViewById(ResourceUtil.getId("relative_first_code"));
		codeLayout = (RelativeLayout) rootLayout
				.findViewById(ResourceUtil.getId("rl_first_code"));
		noUseText = (TextView) rootLayout
				.findViewById(ResourceUtil.getId("tv_no_use_first_code"));
		TextView channelVersionText = (TextView) rootLayout
				.findViewById(ResourceUtil.getId("tv_channel_version_frist_mayicoin"));
		// String concatenation turns a missing "paycid" preference (null default) into the text
		// "null".
		channelVersionText.setText("v" + "4.1.5" + "  "
				+ DeviceInfo.getChannelId(context) + " - "
				+ PreferenceStore.getInstance(context).getString("paycid", null));
		bindClickListeners();
	}

	public final void payFirstCode(String code) {
		// The listener is cleared first, so taps during the request do nothing until a result path
		// puts it back.
		payButton.setOnClickListener(null);
		progressDialog = ProgressDialog.show(context, "请稍候", "正在使用首充码...");
		// 使用首充码充值
		String[] values = null;
		String[] names = null;
		String coinPriKey = PrefsStore.getInstance(context).getString(
				"coin_pri_key", "");
		CoinCipher crypto = new CoinCipher(coinPriKey);
		// If encryption throws, no request is sent and the pay button is restored.
		try {
			// Names and values are encrypted with the same cipher and must stay in matching order:
			// a, uid, card_pass, paytype.
			names = new String[] { crypto.encryptParam("a"), crypto.encryptParam("uid"),
					crypto.encryptParam("card_pass"), crypto.encryptParam("paytype") };
			System.out.println(UrlConfig.myCardAction + ","
					+ PayConfig.currentUser.getUid());
			// The paytype sent here is "15", and the response check below requires the same value.
			values = new String[] { crypto.encryptParam(UrlConfig.myCardAction),
					crypto.encryptParam(PayConfig.currentUser.getUid()), crypto.encryptParam(code),
					crypto.encryptParam("15") };
		} catch (Exception e) {
			// On an encryption failure no request is made, and the progress dialog and button
			// listener are reset right away.
			PayLogger.getInstance().error("AccountBiz", e);
			Toast.makeText(context, "首充码充值失败", Toast.LENGTH_SHORT).show();
			dismissProgress();
			payButton.setOnClickListener(clickListener);
			return;
		}
		AccountLoaderFactory.getAccountLoader().request(context,
				UrlConfig.coinProcessUrl, names, values,
				new ResponseCallback() {

					@Override
					public void onResponse(final Object response) {
						// View.post moves result handling onto the UI thread, because the toasts
						// and the dialog dismissal need it.
						payButton.post(new Runnable() {
							@Override
							public void run() {
								try {
									if (response != null) {
										String coinStr = response.toString();

										JSONObject localJSONObject = new JSONObject(
												coinStr);
										String status = localJSONObject
												.getString("status");
										String payType = null;
										if (localJSONObject.has("paytype")) {
											payType = localJSONObject
													.getString("paytype");
										}
										// Success needs status "1" and paytype "15". Any other
										// reply shows its "message" field. If that field is
										// missing, getString throws, and the catch logs it.
										if ((status != null)
												&& (status.equals("1"))
												&& ("15".equals(payType))) {
											Toast.makeText(context,
													"首充码充值成功",
													Toast.LENGTH_SHORT).show();
											Intent localIntent = new Intent();
											localIntent
													.setAction("com.pelvodex.payment.pay.mayicoin");
											// setPackage limits the success broadcast to receivers
											// in this app's own package.
											localIntent.setPackage(context
													.getPackageName());
											localIntent.putExtra("orderId",
													PayConfig.orderId);
											localIntent
													.putExtra(
															"productPrice",
															PayConfig.productPrice);
											localIntent
													.putExtra(
															"productDesc",
															PayConfig.productDesc);
											localIntent.putExtra("productName",
													PayConfig.productName);
											localIntent.putExtra("payState",
													"success");
											context.sendBroadcast(localIntent);
										} else {
											Toast.makeText(
													context,
													localJSONObject
															.getString("message"),
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(context, "首充码充值失败",
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception localException) {
									System.out.println("首充码充值失败：" + localException);
									PayLogger.getInstance().error("AccountBiz",
											localException);
								} finally {
									// Running in finally means the progress dialog closes and the
									// button is re-armed after success, after failure and after a
									// parse exception.
									dismissProgress();
									payButton.setOnClickListener(clickListener);
								}
							}
						});
					}

					@Override
					public void onResponseError(Object response) {
						// The error callback resets the progress dialog and the button listener
						// directly, without posting to the view.
						Toast.makeText(context, "首充码充值失败，请检查网络后重试！",
								Toast.LENGTH_SHORT).show();
						dismissProgress();
						payButton.setOnClickListener(clickListener);
					}
				});
	}

	/**
	 * The dialog is built once and stays hidden until the code layout is tapped. Its OK and Cancel
	 * buttons share the view's click listener.
	 */
	public final void initDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context,
				ResourceUtil.getStyleId("Theme_Transparent"));
		View view = View.inflate(context, ResourceUtil.getLayoutId("continue_code_dialog_layout"),
				null);
		builder.setView(view);
		// Kept in a field so message 7 can attach the adapter later.
		codeGrid = ((GridView) view.findViewById(ResourceUtil.getId("gv_continue_code_dialog")));
		Button codeOK = (Button) view.findViewById(ResourceUtil.getId("bt_continue_code_ok_dialog"));
		Button codeCancel = (Button) view
				.findViewById(ResourceUtil.getId("bt_continue_code_cancel_dialog"));
		((TextView) view.findViewById(ResourceUtil.getId("tv_code"))).setText("首充码");
		codeOK.setOnClickListener(clickListener);
		codeCancel.setOnClickListener(clickListener);
		dialog = builder.create();
	}

	/**
	 * Binds only the pay button and the code layout; the dialog's buttons are bound in initDialog.
	 */
	public final void bindClickListeners() {
		this.payButton.setOnClickListener(this.clickListener);
		this.codeLayout.setOnClickListener(this.clickListener);
	}

	/**
	 * Maps message codes to UI outcomes. Every case builds an intent with the order fields from
	 * PayConfig, but only cases 2 and 3 broadcast it, with payState success or failed.
	 */
	public class PayHandler extends Handler {
		public PayHandler() {

		}

		@Override
		public void handleMessage(Message message) {
			try {
				Intent localIntent = null;
				localIntent = new Intent();
				localIntent.setAction("com.pelvodex.payment.pay.mayicoin");
				localIntent.setPackage(context.getPackageName());
				localIntent.putExtra("orderId", PayConfig.orderId);
				localIntent.putExtra("productPrice", PayConfig.productPrice);
				localIntent.putExtra("productDesc", PayConfig.productDesc);
				localIntent.putExtra("productName", PayConfig.productName);

				switch (message.what) {
				case 0:// 获取订单失败
					dismissProgress();
					Toast.makeText(context, "获取订单失败，请稍后再试", Toast.LENGTH_SHORT)
							.show();
					PayLogger.getInstance().debug(
							String.valueOf(message.what) + "获取订单失败");
					break;
				case 6:
					if (message.obj != null) {
						String errMsg = message.obj.toString();
						Toast.makeText(context, errMsg, Toast.LENGTH_SHORT)
								.show();
					}
					dismissProgress();
					break;
				// The broadcast always carries a failure message, falling back to the default text
				// when obj is null, but the toast appears only when obj is non-null.
				case 3:
					dismissProgress();
					String errMsg = "支付失败，请稍后再试";
					if (message.obj != null) {
						errMsg = message.obj.toString();
						Toast.makeText(context, errMsg, Toast.LENGTH_SHORT)
								.show();
					}
					localIntent.putExtra("payFailedMsg", errMsg);
					localIntent.putExtra("payState", "failed");
					context.sendBroadcast(localIntent);
					break;
				case 5:
					Toast.makeText(context, "蚂蚁币充值成功", Toast.LENGTH_SHORT)
							.show();
					dismissProgress();
					break;
				case 2:
					dismissProgress();
					PayLogger.getInstance().debug("蚂蚁币支付成功");
					localIntent.putExtra("payState", "success");
					context.sendBroadcast(localIntent);
					break;
				case 7:// 获取码成功
					// A wrong obj type throws ClassCastException, which the outer catch logs.
					CouponList coupons = (CouponList) message.obj;
					if (coupons.getData() != null && coupons.getData().size() > 0) {
						updateViewState(1);
						countText.setText(coupons.getData().size() + "张");
						codeAdapter = new ContinueCodeAdapter(context, coupons.getData());
						if (codeGrid != null && codeAdapter != null) {
							codeAdapter.setOnItemClickListener(new ContinueCodeAdapter.OnItemClickListener() {

								@Override
								public void onItemClick(View view, int position) {
									// Marks only the tapped index as selected and clears the rest.
									// For example, tapping position 2 of 4 selects item 2, clears
									// items 0, 1 and 3, and stores item 2's amount and title.
									for (int i = 0; i < codeAdapter.getCount(); i++) {
										CouponItem item = coupons
												.getData().get(i);
										if (position == i) {
											item.setSelected(true);
											selectedPrice = coupons.getData()
													.get(i).getAmount();
											selectedCode = coupons.getData()
													.get(i).getTitle();
										} else {
											item.setSelected(false);
										}
									}
									codeAdapter.notifyDataSetChanged();
								}
							});
							codeGrid.setAdapter(codeAdapter);
						}
					} else {
						// With no codes, the code layout stops opening the dialog, and the no-code
						// text is shown instead.
						codeLayout.setOnClickListener(null);
						updateViewState(2);// 无可用首充码
					}
					break;
				}

				super.handleMessage(message);
			} catch (Exception e) {
				PayLogger.getInstance().error("AlipayLayout", e);
			}
		}

	}

}
