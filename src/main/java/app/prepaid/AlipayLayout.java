/*
 * Shows the Alipay payment panel. It inflates the layout, fills a seller contact header from a
 * server map, and on a pay click either requests an order and starts the Alipay SDK or spends a
 * coupon. Both network paths use AccountLoaderFactory callbacks and report back only by posting
 * integer status codes to PayResultHandler, which closes the progress dialog, re-attaches the pay
 * button and broadcasts the outcome. Order details live in the static PayConfig fields shared with
 * other code. appId, notifyUrl, rsaPrivateKey and salePrice are kept on the instance between the
 * order response and the signing step.
 */
package app.prepaid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.paymentpay.view.CircleImageView;
import com.pelvodex.paymentuserinfo.VerificationActivity;

import account.AccountLoaderFactory;
import account.ResponseCallback;

import app.payment.AlipayPayTask;
import app.payment.FloatWindow;
import app.payment.ParamSigner;
import app.payment.PayResult;
import app.payment.PreferenceStore;
import app.payment.ResourceUtil;
import app.payment.ServerConfig;

import solnefen.DeviceInfo;
import solnefen.PayConfig;
import solnefen.PayLogger;
import solnefen.ToastUtils;

import payment2.PayLauncher;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayLayout extends FrameLayout {

    public Context context = null;
    public LinearLayout rootLayout = null;
    public Button payButton = null;
    public TextView qqText = null;
    public TextView weixinText = null;
    public TextView phoneText = null;
    public TextView customerNameText = null;
    public TextView versionText;
    public RelativeLayout headLayout = null;
    public LinearLayout qqLayout = null;
    public LinearLayout weixinLayout = null;
    public LinearLayout hideLayout = null;
    public CircleImageView customerImage = null;
    public ProgressDialog progressDialog = null;
    public  String qqContact;
    public  String salePrice;
    public  String appId;
    public  String notifyUrl;
    public  String rsaPrivateKey;
    public PayResultHandler payHandler = null;
    /**
     * Fourteen drawable ids, resolved by name when the instance is built. updateView indexes this
     * array with bid modulo 14, so it must hold at least fourteen entries or that index can run
     * past the end.
     */
    public int[] avatarIds = {
            ResourceUtil.getDrawableId("pay_type_alipay_alalei"),
            ResourceUtil.getDrawableId("pay_type_alipay_boxing"),
            ResourceUtil.getDrawableId("pay_type_alipay_holleykity"),
            ResourceUtil.getDrawableId("pay_type_alipay_jiqimao"),
            ResourceUtil.getDrawableId("pay_type_alipay_jlcs"),
            ResourceUtil.getDrawableId("pay_type_alipay_kenan"),
            ResourceUtil.getDrawableId("pay_type_alipay_longzhu"),
            ResourceUtil.getDrawableId("pay_type_alipay_lufei"),
            ResourceUtil.getDrawableId("pay_type_alipay_maiko"),
            ResourceUtil.getDrawableId("pay_type_alipay_qiaoba"),
            ResourceUtil.getDrawableId("pay_type_alipay_shidiqi"),
            ResourceUtil.getDrawableId("pay_type_alipay_xuanwo"),
            ResourceUtil.getDrawableId("pay_type_alipay_yingmu"),
            ResourceUtil.getDrawableId("pay_type_alipay_yinshi")
    };

    /**
     * 构造函数.
     */
    public AlipayLayout(Context context) {
        // initView runs before payHandler exists. That order works because initView only binds the
        // listener, and the handler is first used once a click posts a status.
        super(context);
        this.context = context;
        initView(context);
        payHandler = new PayResultHandler();
    }

    /**
     * Returns early while verification is still needed. Otherwise a couponStatus of "-1" or an
     * empty couponId pays through Alipay, and any other case spends the coupon.
     * PayConfig.couponStatus must be non-null, since equals is called on it.
     */
    public class PayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (VerificationActivity.needsVerification(getContext()) ) {
                return;
            }
            if (PayConfig.couponStatus.equals("-1") || TextUtils.isEmpty(PayConfig.couponId )) {
                requestAlipayOrder();
            } else {
                requestCouponUse();
        }
        }
    }

    /**
     * Held in a field so the same instance can be detached when a request starts and re-attached
     * by the handler afterwards.
     */
    public View.OnClickListener payClickListener = new PayClickListener();

    /**
     * 关闭支付Loading框
     */
    public final void closeProgress() {
        // Nulls the field after dismissing, so the repeated calls from handler cases and callbacks
        // do nothing the second time. Any exception from dismiss is logged and swallowed.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
                PayLogger.getInstance().debug("closeProgress:");
            }
        } catch (Exception e) {
            PayLogger.getInstance().error("AlipayLayout", e);
        }
    }

    /**
     * 发送自定义消息.
     */
    public final void sendStatus(int status) {
        // The handler was created on the constructing thread, so network callbacks pass their
        // results to that thread's looper instead of touching views directly.
        Message msg = new Message();
        msg.what = status;
        payHandler.sendMessage(msg);
    }

    /**
     * 发送自定义消息.
     */
    public final void sendStatusWithMessage(int status, String message) {
        // Like sendStatus, but it carries the server message in obj, which handler cases 6 and 7
        // turn into text.
        Message msg = new Message();
        msg.what = status;
        msg.obj = message;
        payHandler.sendMessage(msg);
    }

    /**
     * 获取支付列表布局.
     */
    public final void initView(Context context) {
        // 读取paycenter_layout_alipay布局文件
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's own layout params are not applied and
        // MATCH_PARENT is set in addView instead. The root of that layout must be a LinearLayout
        // for the cast.
        View view = layoutInflater.inflate(ResourceUtil.getLayoutId("paycenter_layout_alipay"), null);
        rootLayout = (LinearLayout) view;
        addView(rootLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        versionText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("tv_channel_version_ali"));
        qqText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("ll_tv_qq"));
        weixinText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("ll_tv_weixin"));
        phoneText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("ll_tv_phone"));
        customerNameText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("tv_customer_name"));
        customerImage = (CircleImageView) rootLayout.findViewById(ResourceUtil.getViewId("iv_customer"));
        customerImage.setBorderColor(Color.parseColor("#939aa4"));
        customerImage.setBorderWidth(FloatWindow.dpToPx(2.0F, getContext()));
        headLayout = (RelativeLayout) rootLayout.findViewById(ResourceUtil.getViewId("rl_head"));
        hideLayout = (LinearLayout) rootLayout.findViewById(ResourceUtil.getViewId("ll_hidelayout"));
        weixinLayout = (LinearLayout) rootLayout.findViewById(ResourceUtil.getViewId("ll_weixin"));
        qqLayout = (LinearLayout) rootLayout.findViewById(ResourceUtil.getViewId("ll_qq"));
        payButton = (Button) rootLayout.findViewById(ResourceUtil.getViewId("btn_goto_pay_alipay"));
        String versionName = DeviceInfo.getVersionName(context);
        // If paycid is unset, string concatenation shows the literal text null after the version
        // name.
        String paycid = PreferenceStore.getInstance(context).getString("paycid",null);
        if (null != versionName)
            versionText.setText("v4.1.5  "+versionName+" - "+ paycid);
        // 绑定点击事件监听
        bindClickListener();
    }

    /**
     * 更新布局
     */
    @SuppressWarnings("deprecation")
    public final void updateView(Map<String,String> map) {
        // A status of 0 hides the whole contact block and returns. The status entry must be
        // present and numeric, or parseInt throws.
        if(Integer.parseInt(map.get("status"))==0){
            headLayout.setVisibility(View.GONE);
            qqLayout.setVisibility(View.GONE);
            weixinLayout.setVisibility(View.GONE);
            hideLayout.setVisibility(View.GONE);
            this.invalidate();
            return;
        }
        String money = map.get("money");
        String productMoney = map.get("product_money");
        String bname = map.get("bname");
        qqContact = map.get("qq");
        String phone = map.get("phone");
        String wechat = map.get("wechat");
        String bid = map.get("bid");

        // Each contact row is hidden when its value is null or empty, or when money equals
        // product_money; otherwise its text is filled in. For example, money "6" and product_money
        // "6" hide all four rows even when qq is set. money must be non-null, since equals is
        // called on it.
        if(qqContact==null||qqContact.equals("")||money.equals(productMoney)){
            qqLayout.setVisibility(View.GONE);
        }else {
            qqText.setText(qqContact);
        }
        if( wechat==null||wechat.equals("")||money.equals(productMoney)){
            weixinLayout.setVisibility(View.GONE);
        }else{
            weixinText.setText(wechat);
        }
        if(phone==null||phone.equals("")||money.equals(productMoney)){
            hideLayout.setVisibility(View.GONE);
        }else {
            phoneText.setText(phone);
        }
        if(bname==null||bname.equals("")||money.equals(productMoney)){
            headLayout.setVisibility(View.GONE);
        }else {
            customerNameText.setText(bname);
        }
        Math.random();
        int length = avatarIds.length;
        // For example, bid 17 gives 17 % 14 = 3 and selects the fourth drawable. bid must parse as
        // an integer.
        if(!money.equals(productMoney)) {
            // 按bid选择头像
            customerImage.setImageDrawable(context.getResources().getDrawable(avatarIds[(Integer.valueOf(map.get("bid"))) % 14]));
        }

        // 更新
        this.invalidate();
    }

    /*获取支付宝签名方式*/
    public String getSignType() {
        // Always returns the same quoted pair, whatever the state of the layout.
        String signType = "sign_type=\"" + "RSA2" + "\"";
        return signType;
    }

    /**
     * 绑定点击事件监听
     */
    public final void bindClickListener() {
        payButton.setOnClickListener(payClickListener);
    }

    /**
     * 请求订单号
     */
    public final void requestAlipayOrder() {
        // payType is written to the shared PayConfig before mobileinfo is built, because
        // getMobileInfo is passed PayConfig.payType.
        PayConfig.payType = "0";
        // Detaching the listener blocks further clicks until a handler case re-attaches it.
        payButton.setOnClickListener(null);
        progressDialog = ProgressDialog.show(context, "请稍候", "正在请求订单号...");

        String mobileinfo = DeviceInfo
                .getMobileInfo(context, PayConfig.orderId, PayConfig.payType, PayConfig.productName, PayConfig.productPrice,
                        PayConfig.productDesc, null, PayConfig.couponId);

        Log.e("点击支付宝支付", "支付方式" + PayConfig.payType);
        // key and value are parallel arrays: entry i of one pairs with entry i of the other.
        String[] key = new String[] { "mobileinfo", "isClient" };
        String[] value = new String[] { mobileinfo, "1" };
        AccountLoaderFactory.getAccountLoader().request(context, ServerConfig.defaultUrl +"/payment/alipay_xxtt/get_order_v2.php", key, value, new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                String result = (String) object;
                // A null or empty body skips parsing and falls through to the orderId check.
                // Whatever orderId PayConfig already held then decides between status 5 and going
                // on to pay.
                if (null != result && !result.equals("")) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Only status "1" stores the order and channel fields. Every other reply,
                        // and any parse error, sends 404 and returns.
                        if (json.getString("status").equals("1")) {
                            PayConfig.orderId = json.getString("order_id");
                            salePrice=(json.getString("salemoney"));
                            System.out.println("MMYPayMain.ORDER_ID:"+ PayConfig.orderId);
                            // pay_channel_info arrives as a JSON string inside the reply, so it is
                            // parsed a second time.
                            JSONObject json2 = new JSONObject(json.getString("pay_channel_info"));
                            appId= json2.getString("appid");
                            notifyUrl = json2.getString("notifyurl");
                            rsaPrivateKey = json2.getString("RSAClientPrivate");
                        }
                        else if(!json.getString("message").equals(null)){
                            PayLogger.getInstance().debug("message:" + json.getString("message"));
                            ToastUtils.showLongToast(context,json.getString("message"));
                            sendStatus(404);
                            return;
                        } else {
                            PayLogger.getInstance().debug("获取支付宝订单失败:" + json.toString() );
                            sendStatus(404);
                            return;
                        }
                    } catch (Exception e) {
                        PayLogger.getInstance().error("AlipayLayout", e);
                        sendStatus(404);
                        return;
                    }

                }

                PayLogger.getInstance().debug("orderId=" + PayConfig.orderId);
                if (null == PayConfig.orderId || PayConfig.orderId.equals("")) {
                    sendStatus(5);
                } else {
                    // 通知业务逻辑处理
                    sendStatus(4);
                    // Status 4 is posted before signing, so the handler closes the dialog and
                    // re-attaches the button while the SDK call is made.
                    try {
                        String price=PayConfig.productPrice;
                             // A salemoney of "0" keeps productPrice. For example, productPrice
                             // 6.00 with salemoney 4.80 makes 4.80 the signed price.
                             if(!"0".equals(salePrice)){//服务端有返回折扣价格
                                price=salePrice;
                            }
                        PayLogger.getInstance().debug("支付参数拼接开始:");
                        // The signature is computed over the parameter map, not over the query
                        // string. It is then appended after an ampersand, giving the unsigned
                        // query followed by encryptResult.
                        Map<String, String> paramMap=ParamSigner.buildParams(appId, price, PayConfig.productName,
                                PayConfig.productDesc, PayConfig.orderId, notifyUrl);
                        String params=ParamSigner.toQueryString(paramMap);
                        PayLogger.getInstance().debug("支付参数拼接成功:");
                        String encryptResult = ParamSigner.encrypt(paramMap, rsaPrivateKey);
                        PayLogger.getInstance().debug("参数加密成功:");
                        params = params + "&" + encryptResult;
                        PayLogger.getInstance().debug("加密参数公共参数拼接成功:");
                        AlipayPayTask alipayPayTask = new AlipayPayTask();
                        // The 1 passed here matches handler case 1, which casts obj to a Map. The
                        // cast requires the layout to have been built with an Activity context.
                        // Status 3 has no handler case and ends in default.
                        boolean bReq = alipayPayTask.pay(params, payHandler, 1, (Activity) context);
                        if (bReq) sendStatus(3);
                    } catch (Exception e) {
                        PayLogger.getInstance().error("AlipayLayout", e);
                        PayLauncher.busy = false;
                    }
                }
            }

            @Override
            public void onResponseError(Object object) {
                // A network failure resets the shared busy flag and reports status 5, which
                // restores the button.
                PayLauncher.busy = false;
                sendStatus(5);
            }
        });
    }

    /**
     * Same setup as requestAlipayOrder, but it posts mobileinfo and couponid to the promote
     * endpoint. The dialog is closed in the callback itself, and the outcome arrives as status 6
     * or 7 with the server's message.
     */
    public final void requestCouponUse() {
        PayConfig.payType = "0";
        payButton.setOnClickListener(null);
        progressDialog = ProgressDialog.show(context, "请稍候", "正在请求订单号...");

        String mobileinfo = DeviceInfo
                .getMobileInfo(context, PayConfig.orderId, PayConfig.payType, PayConfig.productName, PayConfig.productPrice,
                        PayConfig.productDesc, null, PayConfig.couponId);

        Log.e("点击支付宝支付", "支付方式" + PayConfig.payType);
        String[] key = new String[] { "mobileinfo", "couponid" };
        String[] value = new String[] { mobileinfo, PayConfig.couponId };
        AccountLoaderFactory.getAccountLoader().request(context, ServerConfig.promoteUrl+ "/payment/promote/usecoupon", key, value, new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                String result = (String) object;
                closeProgress();
                try {
                    // The JSONObject is built before the emptiness check, so an empty body fails
                    // here with a JSONException and reports status 5.
                    JSONObject json = new JSONObject(result);
                    if (null != result && !result.equals("")) {
                        // xsta "1" means the coupon was accepted (status 6); any other value means
                        // it was refused (status 7). Both carry the server's message.
                        if (json.getString("xsta").equals("1")) {
                            sendStatusWithMessage(6, json.getString("message"));
                        } else {
                            sendStatusWithMessage(7, json.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    sendStatus(5);
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError(Object object) {
                closeProgress();
                sendStatus(5);
            }
        });
    }

    /**
     * Every status posted by this class is handled here, on the looper of the thread that built
     * the layout. Each case that finishes a request re-attaches the pay button. Any exception is
     * logged by the outer catch, so one bad message cannot stop the handler.
     */
    public class PayResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                // This intent carries the order fields for the coupon action. It is built for
                // every message, but only cases 6 and 7 broadcast it.
                Intent payIntent = new Intent();
                payIntent.setAction("com.pelvodex.payment.coupon");
                payIntent.putExtra("orderId", PayConfig.orderId);
                payIntent.putExtra("productPrice", PayConfig.productPrice);
                payIntent.putExtra("productDesc", PayConfig.productDesc);
                payIntent.putExtra("productName", PayConfig.productName);
                switch (msg.what) {
                case 1: { // 支付宝SDK返回支付结果
                    closeProgress();
                    try {
                        // 通知业务逻辑处理
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map) msg.obj);
                        PayLogger.getInstance().debug("支付宝返回参数 : " + payResult.toString());
                        String resultStatus = payResult.getResultStatus();

                        Intent intent = new Intent();
                        intent.setAction("com.pelvodex.payment.pay.alipay");
                        intent.putExtra("orderId", PayConfig.orderId);
                        // 判断resultStatus
                        if (resultStatus.equals("9000")) {
                            payButton.setOnClickListener(payClickListener);
                            intent.putExtra("payState", "success");
                        } else {
                            // The known codes each map to their own message, and any code not
                            // listed gets the generic reorder message. Every failure broadcast
                            // carries payState failed and a payFailedMsg.
                            String failMsg;
                            if (resultStatus.equals("4000")) {
                                failMsg = "支付宝系统异常，请稍后再试";
                            } else if (resultStatus.equals("4001")) {
                                failMsg = "支付宝数据格式不正常，请稍后再试";
                            } else if (resultStatus.equals("4003")) {
                                failMsg = "您的支付宝账号被冻结或者不允许支付，请确认";
                            } else if (resultStatus.equals("4005")) {
                                failMsg = "账号绑定失败，请稍后再试";
                            } else if (resultStatus.equals("4006")) {
                                failMsg = "订单支付失败，请稍后再试";
                            } else if (resultStatus.equals("6001")) {
                                failMsg = "支付未成功,请返回游戏界面重新下单";
                                intent.putExtra("payState", "failed");
                                intent.putExtra("isCancelPay", true);
                            } else if (resultStatus.equals("6002")) {
                                failMsg = "网络连接出错，请检查网络稍后再试";
                                intent.putExtra("payState", "failed");
                                intent.putExtra("isCancelPay", true);
                            } else {
                                failMsg = "支付未成功,请返回游戏界面重新下单";
                            }
                            intent.putExtra("payState", "failed");
                            intent.putExtra("isCancelPay", false);
                            intent.putExtra("payFailedMsg", failMsg);
                        }

                        // Success and failure both go out on the alipay action, keyed by the
                        // current PayConfig.orderId.
                        context.sendBroadcast(intent);
                    } catch (Exception e) {
                        PayLogger.getInstance().error("AlipayLayout", e);
                        PayLauncher.busy = false;
                    }
                    break;
                }
                // The order request was rejected, was missing fields, or could not be parsed.
                case 404: {
                    payButton.setOnClickListener(payClickListener);
                    Toast.makeText(context, "获取订单失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    closeProgress();
                    PayLogger.getInstance().debug(msg.what + "获取订单失败");
                    break;
                }
                // No order id was obtained, or the request hit a network error.
                case 5: {
                    payButton.setOnClickListener(payClickListener);
                    closeProgress();
                    Toast.makeText(context, "获取订单失败，请检查网络连接状况", Toast.LENGTH_SHORT).show();
                    PayLogger.getInstance().debug(msg.what + "获取订单失败");

                    break;
                }
                // The order was obtained. The dialog is closed here because the SDK's own screen
                // takes over next.
                case 4: {
                    payButton.setOnClickListener(payClickListener);
                    Log.e("GET_ORDERID_SUCCESS", "handleMessage: ");
                    closeProgress();
                    PayLogger.getInstance().debug("成功获取订单");

                    break;
                }
                // Coupon refused: the server message is broadcast as payFailedMsg and also shown
                // as a toast.
                case 7: {
                    payButton.setOnClickListener(payClickListener);
                    PayLogger.getInstance().debug("" + msg.obj);
                    payIntent.putExtra("payState", "failed");
                    payIntent.putExtra("payFailedMsg", "" + msg.obj);
                    context.sendBroadcast(payIntent);
                    Toast.makeText(context, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Coupon accepted: a success broadcast goes out on the coupon action, with no
                // toast.
                case 6: {
                    payButton.setOnClickListener(payClickListener);
                    PayLogger.getInstance().debug("优惠券支付成功");
                    payIntent.putExtra("payState", "success");
                    context.sendBroadcast(payIntent);
                    break;
                }
                // Codes without a case, such as 3, are ignored.
                default:
                    break;
                }
            } catch (Exception e) {
                PayLogger.getInstance().error("AlipayLayout", e);
            }
        }
    }

    /**
     * Passes the map straight to updateView, so the same rules for status, money and bid apply.
     */
    public void setData(Map<String, String> itemdata) {
        this.updateView(itemdata);
    }

}
