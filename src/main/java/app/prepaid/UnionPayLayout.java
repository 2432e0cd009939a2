/*
 * Shows a payment screen that lets the user choose a credit card option or a bank from a grid,
 * then requests an order from the server and starts a payment plugin activity with it. The
 * constructor builds the views and the grid; pressing the pay button calls requestOrder, which
 * disables the button, shows a progress dialog and sends the order request. The response callback
 * parses the reply into orderInfo and posts code 200 or 201 to ResultHandler. ResultHandler
 * restores the button and closes the dialog, and on 200 it calls launchPlugin, which turns
 * orderInfo into the plugin request.
 */
package app.prepaid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.paymentuserinfo.VerificationActivity;
import com.payeco.android.plugin.loading.PayecoPluginLoadingActivity;

import account.AccountLoaderFactory;
import account.ResponseCallback;

import app.payment.BankGridAdapter;
import app.payment.JsonUtil;
import app.payment.OrderNumberGenerator;
import app.payment.PreferenceStore;
import app.payment.ResourceUtil;
import app.unionpay.OrderInfo;
import app.unionpay.UpPayRequest;

import solnefen.DeviceInfo;
import solnefen.DisplayUtils;
import solnefen.PayConfig;
import solnefen.PayLogger;
import solnefen.ToastUtils;
import solnefen.UrlConfig;

import java.net.URLDecoder;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class UnionPayLayout extends FrameLayout {

	// 上下文
	private Context context = null;
	/**
	 * Shown by requestOrder; ResultHandler dismisses it and sets it to null on both outcomes.
	 */
	private ProgressDialog progressDialog = null;

	private RelativeLayout rootLayout = null;
	private RelativeLayout creditCardLayout = null;
	private RelativeLayout creditCardSelectedLayout = null;
	private Button gotoPayButton = null;
	private GridView bankGrid = null;
	private BankGridAdapter bankAdapter = null;

	/**
	 * Filled by the response callback and read by ResultHandler and launchPlugin, so it only holds
	 * a usable order once message 200 has been posted.
	 */
	private OrderInfo orderInfo = null;
	private UpPayRequest upPayRequest = null;

	/**
	 * Created in the constructor, so it is bound to the looper of the thread that built the view;
	 * the response callback posts results here so the view work runs on that thread.
	 */
	private Handler handler = null;

	/**
	 * One shared instance: requestOrder detaches it from the pay button and ResultHandler
	 * reattaches the same object.
	 */
	private OnClickListener clickListener = new ClickHandler();

	public UnionPayLayout(Context context) {
		super(context);
		this.context = context;
		handler = new ResultHandler();
		// initViews must run first, because initBankGrid uses bankGrid, which initViews assigns.
		initViews();
		initBankGrid();
	}

	// 格式化金额，高位补零，两位小数
	private String formatAmount(String amount) {
		// The nine leading zeros in the pattern pad the integer part and fix two decimals, for
		// example "12.5" becomes "000000012.50". An empty or null amount returns null, and
		// non-numeric text throws NumberFormatException.
		String result = null;
		if (!TextUtils.isEmpty(amount)) {
			double a = Double.parseDouble(amount);
			DecimalFormat df = new DecimalFormat();
			df.applyPattern("000000000.00");
			result = df.format(a);
		}
		return result;
	}

	private void initBankGrid() {
		int screenWidth = DisplayUtils.getScreenWidth(context);
		// bankTitles and bankIds are parallel arrays of 16 entries each; index i pairs a title
		// with its icon, so both must change together.
		String[] bankTitles = { "工商银行", "建设银行", "农业银行", "招商银行", "交通银行", "光大银行", "华夏银行", "广发银行", "兴业银行",
				"广州银行", "中信银行", "广州农商", "广东农信", "中国银行", "民生银行", "深圳银行" };
		int[] bankIds = { ResourceUtil.getResourceId("pay_gongshang_bank"),
				ResourceUtil.getResourceId("pay_jianshe_bank"), ResourceUtil.getResourceId("pay_nongye_bank"),
				ResourceUtil.getResourceId("pay_zhaoshang_bank"), ResourceUtil.getResourceId("pay_jiaotong_bank"),
				ResourceUtil.getResourceId("pay_guangda_bank"), ResourceUtil.getResourceId("pay_huaxia_bank"),
				ResourceUtil.getResourceId("pay_guangfa_bank"), ResourceUtil.getResourceId("pay_xingye_bank"),
				ResourceUtil.getResourceId("pay_guangzhou_bank"), ResourceUtil.getResourceId("pay_zhongxin_bank"),
				ResourceUtil.getResourceId("pay_guangzhou_nongshang_bank"),
				ResourceUtil.getResourceId("pay_guangdong_nongxin_bank"), ResourceUtil.getResourceId("pay_china_bank"),
				ResourceUtil.getResourceId("pay_minsheng_bank"), ResourceUtil.getResourceId("pay_shenzhen_bank") };
		bankAdapter = new BankGridAdapter(context, bankTitles, bankIds);
		// 给GridView定义适配器
		bankGrid.setAdapter(bankAdapter);
		// Three columns by default, and four when the reported screen width is above 480.
		bankGrid.setNumColumns(3);
		if (screenWidth > 480) {
			bankGrid.setNumColumns(4);
		}
		// A transparent selector hides the grid's default press highlight.
		bankGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private void sendMessage(int msgId) {
		Message msg = new Message();
		msg.what = msgId;
		handler.sendMessage(msg);
	}

	// 初始化控件
	private void initViews() {
		// The layout is inflated without a parent and then added to fill this FrameLayout in both
		// directions.
		rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId("paycenter_layout_unionpay2"), null);
		this.addView(rootLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		creditCardLayout = (RelativeLayout) rootLayout.findViewById(ResourceUtil
				.getViewId("ra_pay_support_creadit_card"));
		creditCardSelectedLayout = (RelativeLayout) rootLayout.findViewById(ResourceUtil
				.getViewId("ra_pay_support_creadit_card_selected"));
		RelativeLayout bankLayout = (RelativeLayout) rootLayout.findViewById(ResourceUtil
				.getViewId("ra_pay_savings_card"));
		bankGrid = (GridView) bankLayout.findViewById(ResourceUtil.getViewId("gv_pay_savings_card_support_bank"));
		gotoPayButton = (Button) rootLayout.findViewById(ResourceUtil.getViewId("btn_goto_pay_union"));
		TextView tvChannelVersion = (TextView) rootLayout.findViewById(ResourceUtil
				.getViewId("tv_channel_version_unionpay"));
		// If no "paycid" preference is stored, string concatenation prints the literal text null.
		tvChannelVersion.setText("v4.1.5  " + DeviceInfo.getVersionName(context) + " - "
				+ PreferenceStore.getInstance(context).getString("paycid", null));
		bindListeners();
	}

	// 启动插件
	private void launchPlugin() {
		// Copies every field from orderInfo, so this must only run after message 200 has set it.
		upPayRequest = new UpPayRequest();
		upPayRequest.setApiName("upPay.Req");
		upPayRequest.setMerchantId(orderInfo.getMerchantId());// 商户号
		upPayRequest.setMerchantName(orderInfo.getMerchantName());// 商户名称
		upPayRequest.setTransTimeout(orderInfo.getTransTimeout());// 交易过期时间
		upPayRequest.setSign(orderInfo.getSign());// 签名
		upPayRequest.setOrderTime(orderInfo.getOrderTime());// 订单时间
		upPayRequest.setPublicCert(orderInfo.getPublicCert());// 商户公钥证书
		upPayRequest.setOrderDesc(orderInfo.getOrderDesc());// 订单描述
		upPayRequest.setBackEndUrl(orderInfo.getNotifyUrl());// 通知回调地址
		upPayRequest.setOrderAmount(orderInfo.getOrderAmount());// 订单金额
		upPayRequest.setOrderId(orderInfo.getOrderId());// 订单号
		// 启动插件加载Activity
		Intent intent = new Intent(context.getApplicationContext(), PayecoPluginLoadingActivity.class);
		if (null != upPayRequest) {
			String reqJSON = JsonUtil.toJson(upPayRequest);
			PayLogger.getInstance().debug("调用插件报文：" + reqJSON);
			intent.putExtra("Broadcast", "com.pelvodex.peyment.unionpay2"); // 设置返回的Action，用于接收插件返回结果
			intent.putExtra("Environment", "01");
			intent.putExtra("upPay.Req", reqJSON);
			getContext().startActivity(intent);
		} else {
			Toast.makeText(context, "请重新获取订单", Toast.LENGTH_LONG).show();
		}
	}


	// 绑定事件监听
	private void bindListeners() {
		gotoPayButton.setOnClickListener(clickListener);
		creditCardLayout.setOnClickListener(clickListener);
		// Choosing a bank hides the credit card marker, and clicking the credit card option clears
		// the grid selection, so only one choice is marked at a time.
		bankGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				creditCardSelectedLayout.setVisibility(View.GONE);
				bankAdapter.selectedPosition = position;
				bankAdapter.notifyDataSetChanged();
			}
		});
	}

	// 请求订单，申请支付
	private void requestOrder() {
		// Set before getMobileInfo, which reads PayConfig.payType further down.
		PayConfig.payType = "13";
		// Detaching the listener blocks repeated requests until ResultHandler restores it.
		gotoPayButton.setOnClickListener(null);
		progressDialog = ProgressDialog.show(context, "请稍候", "正在请求订单号...");
		// The same generated number fills the order id, order time and timeout fields.
		String orderNo = OrderNumberGenerator.getInstance().nextOrderNo();

		JSONObject json = new JSONObject();
		try {
			json.put("merchantName", "示例科技有限公司");
			json.put("merchantId", "");
			json.put("merchantOrderId", orderNo);
			json.put("merchantOrderTime", orderNo);
			// If productPrice is empty, formatAmount returns null, and org.json's put with a null
			// value removes the key instead of storing it.
			json.put("merchantOrderAmt", formatAmount(PayConfig.productPrice));
			json.put("merchantOrderDesc", PayConfig.productDesc);
			json.put("merchanttransTimeout", orderNo);
			json.put("merchantapplication", "SubmitOrder.Req");
			json.put("merchantversion", "1.1.0");
			json.put("merchantbackEndUrl", UrlConfig.payeco2NotifyUrl);
			json.put("merchantsign", "");
			json.put("merchantPublicCert", "");
		} catch (Exception e) {
			PayLogger.getInstance().error("UnionPayLayout", e);
		}
		String subOrderReq = json.toString();

		PayLogger.getInstance().debug("======请求订单   请求报文=====" + subOrderReq);

		// getMobileInfo combines the order JSON with device and product data, and the result is
		// sent as the single form field "mobileinfo".
		subOrderReq = DeviceInfo.getMobileInfo(context, PayConfig.orderId, PayConfig.payType,
				PayConfig.productName, PayConfig.productPrice, PayConfig.productDesc, subOrderReq);

		String[] keys = new String[] { "mobileinfo" };
		String[] values = new String[] { subOrderReq };

		AccountLoaderFactory.getAccountLoader().request(context, UrlConfig.payeco2OrderUrl, keys, values,
				new ResponseCallback() {

					@Override
					public void onResponse(Object arg0) {
						// A blank reply, status "0", any other status, or any exception from a
						// missing key, bad JSON or a failed cast all end in 201. Only status "1"
						// with a result code of "0000" ends in 200.
						try {
							String unionPayOrderInfo = (String) arg0;
							PayLogger.getInstance().debug("请求订单" + unionPayOrderInfo);
							if (null == unionPayOrderInfo || unionPayOrderInfo.trim().length() <= 0
									|| unionPayOrderInfo.equals("")) {
								PayLogger.getInstance().debug("=====请求订单  返回报文====== null");
								sendMessage(201);
								return;
							}
							JSONObject jsonObject = new JSONObject(unionPayOrderInfo);
							if (jsonObject.getString("status").equals("1")) {
								// The global order id is overwritten before the rest is parsed, so
								// it stays changed even if a later step fails.
								PayConfig.orderId = jsonObject.getString("order_id");
								JSONObject payChlInfo = new JSONObject(jsonObject.getString("pay_channel_info"));
								// The plugin request body is URL-decoded from
								// pay_channel_info.postdata. The merchant fields from
								// pay_channel_info then override the values parsed from it.
								String unionPayReq = URLDecoder.decode(payChlInfo.getString("postdata"),"UTF-8");
								PayLogger.getInstance().debug("=====请求订单  返回报文======" + unionPayReq);
								orderInfo = (OrderInfo) JsonUtil.fromJson(unionPayReq, OrderInfo.class, 1);
								orderInfo.setMerchantId(payChlInfo.getString("merchantId"));
								orderInfo.setMerchantName(payChlInfo.getString("merchantName"));
								orderInfo.setPublicCert(payChlInfo.getString("merchantPublicCert"));
								orderInfo.setSign(payChlInfo.getString("sign"));
								orderInfo.setTransTimeout(payChlInfo.getString("transTimeout"));
								orderInfo.setOrderTime(payChlInfo.getString("merchantOrderTime"));
								String resultCode = orderInfo.getResultCode();
								PayLogger.getInstance().debug("oderRequest:" + resultCode);
								if ("0000".equals(resultCode)) {
									sendMessage(200);
								} else {
									sendMessage(201);
								}
							} else if (jsonObject.getString("status").equals("0")) {
								// The server's message is shown to the user before the failure
								// code is posted.
								ToastUtils.showLongToast(context, jsonObject.getString("message"));
								sendMessage(201);
								return;
							} else {
								PayLogger.getInstance().debug("银联订单获取失败:" + jsonObject.toString());
								sendMessage(201);
							}
						} catch (Exception e) {
							PayLogger.getInstance().error("UnionPayLayout", e);
							sendMessage(201);
						}
					}

					@Override
					public void onResponseError(Object arg0) {
						PayLogger.getInstance().debug("银联订单获取失败:" + arg0.toString());
						sendMessage(201);
					}
				});
	}

	/**
	 * button点击事件监听
	 */
	class ClickHandler implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Clicks are ignored while VerificationActivity reports that verification is needed.
			if (!VerificationActivity.needsVerification(getContext())) {
				if (v == gotoPayButton) {
					requestOrder();
				} else if (v == creditCardLayout) {
					// -1 clears the highlighted bank so that only the credit card option appears
					// selected.
					bankAdapter.selectedPosition = -1;
					bankAdapter.notifyDataSetChanged();
					creditCardSelectedLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	class ResultHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Both cases first restore the pay button listener and close the dialog, so the user
			// can retry after either outcome.
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 200:// 获取订单成功
					gotoPayButton.setOnClickListener(clickListener);
					if (null != progressDialog && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					// 设置订单描述
					orderInfo.setOrderDesc(PayConfig.productDesc);
					// launchPlugin copies this URL into the request's back-end URL, replacing
					// whatever the parsed order carried.
					orderInfo.setNotifyUrl(UrlConfig.payecoNotifyUrl);
					// 调用插件，启动银联支付
					launchPlugin();
					break;

				case 201:// 获取订单失败
					gotoPayButton.setOnClickListener(clickListener);
					Toast.makeText(context, "获取订单失败，请稍后再试", Toast.LENGTH_SHORT).show();
					if (null != progressDialog && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					PayLogger.getInstance().debug(msg.what + "获取订单失败");
					break;
				}
			} catch (Exception e) {
				// If launchPlugin throws, the exception is only logged, and the button has already
				// been re-enabled.
				PayLogger.getInstance().error("UnionPayLayout", e);
			}
		}
	}
}
