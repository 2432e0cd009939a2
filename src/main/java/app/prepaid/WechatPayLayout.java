package app.prepaid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.paymentpay.MMYPayMain;
import com.pelvodex.paymentpay.view.CircleImageView;
import com.pelvodex.paymentuserinfo.VerificationActivity;

import account.AccountLoaderFactory;
import account.ResponseCallback;

import wxmodel.WxPayRequest;

import wxpay.WxApi;
import wxpay.WxApiFactory;

import solnefen.DeviceInfo;
import solnefen.PayConfig;
import solnefen.PayLogger;
import solnefen.ToastUtils;

import payment2.PayLauncher;

import app.payment.ApiUrls;
import app.payment.FloatWindow;
import app.payment.PreferenceStore;
import app.payment.ResourceUtil;
import app.payment.ServerConfig;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Hosts the WeChat payment panel. The constructor inflates the views, binds the pay button and
 * registers the WeChat API, and server callbacks report back through numbered messages to the
 * handler below, which restores the button, closes the progress dialog and shows the results.
 */
public class WechatPayLayout extends FrameLayout {
    public Context context = null;

    public LinearLayout rootView = null;
    public TextView qqText = null;
    public TextView wechatText = null;
    public TextView phoneText = null;
    public TextView nameText = null;
    public CircleImageView avatarView;

    public RelativeLayout headLayout = null;// 头部的总Layout
    public LinearLayout hideLayout = null;// 三种status=0的时候 全消失的layout
    public LinearLayout wechatLayout = null;// 微信时的Layout
    public LinearLayout qqLayout = null;// QQ时的Layout

    public Button payButton = null;

    public ProgressDialog progressDialog = null;

    /**
     * Created in the constructor with no Looper argument, so it handles messages on the thread
     * that built this layout; the sendWhat helpers queue messages to it from whichever thread a
     * server callback runs on.
     */
    public PayHandler handler = null;

    public WxApi wxApi = null;
    /**
     * Created once in initWxApi and refilled by fillPayRequest for each order, so initWxApi must
     * run before any order response arrives.
     */
    public WxPayRequest wxPayRequest;

    /**
     * Key/value pairs parsed from the server's XML order reply; null until the first order reply
     * is parsed, and replaced on each new order.
     */
    public Map<String, String> orderParams = null;
    /**
     * Set by bindData from the "qq" entry; null until bindData runs.
     */
    public String qqNumber;

    public WechatPayLayout(Context context) {
        super(context);

        this.context = context;

        // The handler is created before initViews so that it exists before the pay button can be
        // clicked. Field initializers such as avatarIds and clickListener have already run by this
        // point, so bindClickListener inside initViews receives a non-null listener.
        handler = new PayHandler();

        initViews(context);

        initWxApi();
    }

    private void getWechatOrder() {
        // payType is "10" for a WeChat order and "0" for coupon use. It is passed as the
        // second field to getMobileInfo.
        PayConfig.payType = "10";
        // Detaching the listener blocks repeated taps while the order request is pending; messages
        // 4 and 5 reattach it.
        payButton.setOnClickListener(null);
        progressDialog = ProgressDialog.show(this.context, "请稍候", "正在请求订单号...");
        String deviceInfo = DeviceInfo.getMobileInfo(context, PayConfig.orderId,
                PayConfig.payType, PayConfig.productName,
                PayConfig.productPrice, PayConfig.productDesc, null,
                PayConfig.couponId);
        PayLogger.getInstance().info("deviceInfo:" + deviceInfo);
        // Parallel arrays: keys[i] is sent with values[i], so both arrays must stay the same
        // length and in the same order.
        String[] keys = {"mobileinfo", "isClient"};
        String[] values = {deviceInfo, "1"};

        AccountLoaderFactory.getAccountLoader().request(this.context, ApiUrls.WECHAT_ORDER_URL, keys, values,
                new ResponseCallback() {

                    @Override
                    public void onResponse(Object response) {
                        try {
                            String order = (String) response;
                            PayLogger.getInstance().info("deviceInfo:" + order);
                            // The reply type is detected by substring: a body containing "<xml>"
                            // is taken as a WeChat order, a body containing "status" as a JSON
                            // error, and anything else falls through to the generic failure
                            // message.
                            if (order.contains("<xml>")) {
                                // Message 4 reattaches the listener and closes the dialog before
                                // the order is parsed. If parseOrder returns null, the get below
                                // throws, the catch sends message 5, and the listener is set
                                // again.
                                sendWhat(4);
                                orderParams = parseOrder(order.trim());
                                // The server's order_id is kept in PayConfig.orderId. The coupon
                                // broadcast later sends it as "orderId", and getMobileInfo
                                // receives it on the next request.
                                PayConfig.orderId = orderParams.get("order_id");
                                System.out.println("ORDER_ID:" + PayConfig.orderId);
                                fillPayRequest();
                                sendWxRequest();
                                // Set only after the pay request has been handed to the WeChat
                                // API, not when the request is later confirmed.
                                MMYPayMain.wechatPayStarted = true;
                            } else if (order.contains("status")) {
                                JSONObject json = new JSONObject(order);
                                // Message 5 also shows its own generic network toast, so the user
                                // gets that toast together with the server's "message" text.
                                sendWhat(5);
                                ToastUtils.showLongToast(context, json
                                        .getString("message"));
                            } else {
                                sendWhat(5);
                            }

                        } catch (Exception e) {
                            sendWhat(5);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponseError(Object error) {
                        // The only place in this class that clears PayLauncher.busy; the success
                        // and parse-failure paths leave it as it is.
                        PayLauncher.busy = false;
                        sendWhat(5);
                    }
                });
    }


    /**
     * Turns a flat XML reply into a map from element name to text. For example,
     * "<xml><appid>a</appid><sign>s</sign></xml>" gives {appid=a, sign=s}. A repeated element
     * keeps its last value, and any parse error, including an element with child elements, makes
     * the whole result null.
     */
    public Map<String, String> parseOrder(String order) {
        try {
            Map<String, String> orderMap = new HashMap<String, String>();
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(new StringReader(order));
            int evType = xmlParser.getEventType();
            while (evType != XmlPullParser.END_DOCUMENT) {
                // Read before the switch because getName returns null for non-tag events such as
                // text; only START_TAG uses it.
                String nodeName = xmlParser.getName();
                switch (evType) {
                    case XmlPullParser.START_TAG:
                        // The root element is skipped. nextText consumes the element's text and
                        // stops on its END_TAG, so the next() below moves on to the following
                        // sibling.
                        if (!"xml".equals(nodeName))
                            orderMap.put(nodeName, xmlParser.nextText());
                        break;
                    default:
                        break;
                }
                evType = xmlParser.next();
            }
            return orderMap;
        } catch (Exception e) {
            return null;
        }

    }


    public final void dismissDialog() {
        try {
            // Nulling the field makes repeated calls no-ops. The callbacks and the handler can
            // both call this for the same request, as in the coupon path and message 5.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            // Exceptions from dismiss are logged so that a failure to close the dialog does not
            // stop the message handling that called it.
            PayLogger.getInstance().error("AlipayLayout", e);
        }
    }

    public final void sendWhat(int what) {
        // The message carries only a code; handler cases read msg.obj as a String, so codes 6 and
        // 7 must be sent through sendWhatWithObj.
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    public final void sendWhatWithObj(int what, String payText) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = payText;
        handler.sendMessage(msg);
    }

    /**
     * Every view is looked up by resource name through ResourceUtil, so renaming an id in the
     * layout breaks the matching lookup. The avatar border width is 2 dp converted to pixels for
     * this device.
     */
    public final void initViews(final Context context) {

        rootView = (LinearLayout) LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId("paycenter_layout_wechatpay"), null);

        payButton = (Button) rootView.findViewById(ResourceUtil
                .getId("btn_goto_pay_alipay"));

        qqText = (TextView) rootView.findViewById(ResourceUtil
                .getId("ll_tv_qq"));
        wechatText = (TextView) rootView.findViewById(ResourceUtil
                .getId("ll_tv_weixin"));
        phoneText = (TextView) rootView.findViewById(ResourceUtil
                .getId("ll_tv_phone"));

        nameText = (TextView) rootView.findViewById(ResourceUtil
                .getId("tv_customer_name_wechat"));
        avatarView = (CircleImageView) rootView.findViewById(ResourceUtil
                .getId("iv_customer2"));
        avatarView.setBorderColor(Color.parseColor("#939aa4"));
        avatarView.setBorderWidth(FloatWindow.dpToPx(2.0F, getContext()));

        headLayout = (RelativeLayout) rootView.findViewById(ResourceUtil
                .getId("rl_head_wechat"));
        hideLayout = (LinearLayout) rootView.findViewById(ResourceUtil
                .getId("ll_hidelayout"));
        wechatLayout = (LinearLayout) rootView.findViewById(ResourceUtil
                .getId("ll_weixin"));
        qqLayout = (LinearLayout) rootView.findViewById(ResourceUtil
                .getId("ll_qq"));
        TextView versionTextView = (TextView) rootView.findViewById((ResourceUtil
                .getId("tv_channel_version_wechat")));
        // If no "paycid" value is stored, string concatenation appends the text "null" to the
        // label.
        String v = "v4.1.5  "
                + DeviceInfo.getChannelId(context) + " - "
                + PreferenceStore.getInstance(context).getString("paycid", null);
        versionTextView.setText(v);

        // The inflated root was inflated with no parent, so it gets its size here and fills this
        // frame in both directions.
        addView(rootView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        bindClickListener();
    }

    /**
     * Returns the fixed RSA sign_type parameter, quotes included, for example sign_type="RSA".
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * Sets up the merchant contact panel from a server map. The "status" entry must hold an
     * integer, or parseInt throws. When status is 0, all four sections are hidden; otherwise each
     * section shows only if its value is non-empty and "money" differs from "product_money".
     */
    public final void bindData(Map<String, String> map) {
        if (Integer.parseInt(map.get("status")) == 0) {
            headLayout.setVisibility(View.GONE);
            qqLayout.setVisibility(View.GONE);
            wechatLayout.setVisibility(View.GONE);
            hideLayout.setVisibility(View.GONE);

            this.invalidate();
        } else {
            String money = map.get("money");
            String product_money = map.get("product_money");
            String bname = map.get("bname");
            qqNumber = map.get("qq");
            String phone = map.get("phone");
            String wechat = map.get("wechat");
            String staff = map.get("bid");
            System.out.println(">>>>>>>>>>>>>>>>>");
            if (!(qqNumber == null || qqNumber.equals(""))
                    && !(money.equals(product_money))) {
                qqText.setText(qqNumber);
                System.out.println("<<<<<<<<<<<<");
            } else {
                qqLayout.setVisibility(View.GONE);
            }

            if (!(wechat == null || wechat.equals(""))
                    && !(money.equals(product_money))) {
                wechatText.setText(wechat);
            } else {
                wechatLayout.setVisibility(View.GONE);
            }

            // The phone value controls hideLayout, not a layout of its own, so an empty phone
            // hides that whole block.
            if (!(phone == null || phone.equals(""))
                    && !(money.equals(product_money))) {
                phoneText.setText(phone);
            } else {
                hideLayout.setVisibility(View.GONE);
            }
            if (!(bname == null || bname.equals(""))
                    && !(money.equals(product_money))) {
                System.out.println("bname有值吧大哥" + bname);
                nameText.setText(bname);
            } else {
                headLayout.setVisibility(View.GONE);
            }

            Math.random();
            int length = avatarIds.length;
            if (!(money.equals(product_money))) {
                // Picks an avatar from bid modulo 14, the size of avatarIds. For example, bid 37
                // gives 37 % 14 = 9, the tenth drawable.
                avatarView.setImageDrawable( context.getResources().getDrawable(avatarIds[Integer.valueOf(map.get("bid")) % 14]));
            }
        }

        this.invalidate();
    }

    /**
     * Copies the prepay fields of the parsed order into the WeChat pay request. Keys missing from
     * the reply leave their fields null, and packageValue is always the constant "Sign=WXPay". It
     * must run after orderParams is set and after initWxApi has created wxPayRequest.
     */
    public final void fillPayRequest() {
        wxPayRequest.appId = orderParams.get("appid");
        wxPayRequest.partnerId = orderParams.get("mch_id");
        wxPayRequest.prepayId = orderParams.get("prepay_id");
        wxPayRequest.packageValue = "Sign=WXPay";
        wxPayRequest.nonceStr = orderParams.get("nonce_str");
        wxPayRequest.timeStamp = orderParams.get("timestamp");
        wxPayRequest.sign = orderParams.get("sign");
    }

    /**
     * Builds the long-lived API object used by sendWxRequest and registers the app id with it once
     * per layout.
     */
    public final void initWxApi() {
        wxApi = WxApiFactory.createApi(context, null);
        wxPayRequest = new WxPayRequest();
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public final void sendWxRequest() {
        wxApi.sendPayRequest(wxPayRequest);
    }

    public final void bindClickListener() {
        payButton.setOnClickListener(clickListener);
    }

    public OnClickListener clickListener = new PayClickListener();

    /**
     * Does nothing when VerificationActivity reports that verification is needed. Otherwise it
     * builds a new WeChat API object on each click to check whether WeChat is ready and new enough
     * before choosing between an order and a coupon redemption.
     */
    public class PayClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (!VerificationActivity.needsVerification(getContext())) {
                WxApi msgApi = WxApiFactory.createApi(context, null);
                if (msgApi != null) {
                    // Both checks must pass; a WeChat that is not ready or that reports a version
                    // below this threshold gets the "not installed or too old" toast instead of a
                    // request.
                    if (msgApi.isReady()
                            && msgApi.getVersion() >= 570425345) {
                        // A couponStatus of "-1" or an empty couponId starts a normal WeChat
                        // order. Otherwise the stored couponId is sent as a coupon id and
                        // redeemed without WeChat.
                        if (PayConfig.couponStatus.equals("-1") || TextUtils.isEmpty(PayConfig.couponId)) {
                            getWechatOrder();
                        } else {
                            requestCouponPay();
                        }

                    } else {
                        Toast.makeText(context, "微信未安装或版本过低！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e("微信支付参数", " msgApi为null ");
                    Toast.makeText(context, "微信初始化错误！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Redeems the stored coupon through the server's usecoupon endpoint instead of paying through
     * WeChat. The reply becomes message 6 on success or 7 on refusal, and either one broadcasts
     * the outcome.
     */
    public final void requestCouponPay() {
        PayConfig.payType = "0";
        // The listener is removed during the coupon request. Messages 6 and 7 restore it, and
        // message 5 restores it if the request fails or the JSON is unreadable.
        payButton.setOnClickListener(null);
        progressDialog = ProgressDialog.show(this.context, "请稍候", "正在请求订单号...");
        String deviceInfo = DeviceInfo.getMobileInfo(context, PayConfig.orderId,
                PayConfig.payType, PayConfig.productName,
                PayConfig.productPrice, PayConfig.productDesc, null,
                PayConfig.couponId);
        Log.e("点击支付宝支付", "支付方式" + PayConfig.payType);
        // Unlike the WeChat order, this request sends the coupon id as its own "couponid" field
        // alongside mobileinfo, and no isClient flag.
        String[] keys = {"mobileinfo", "couponid"};
        String[] values = {deviceInfo, PayConfig.couponId};

        AccountLoaderFactory.getAccountLoader().request(context, ServerConfig.baseUrl
                + "/payment/promote/usecoupon", keys, values,
                new ResponseCallback() {

                    @Override
                    public void onResponse(Object response) {
                        String json = (String) response;
                        // The dialog is closed before parsing, so the handler cases 6 and 7 do not
                        // need to dismiss it themselves.
                        dismissDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // This emptiness test runs after the JSON is already parsed, so an
                            // empty body fails in the constructor and is reported as message 5.
                            if (json != null && !json.equals("")) {
                                // Only "xsta" equal to "1" counts as success; any other value is a
                                // refusal. A missing "xsta" or "message" key throws a
                                // JSONException and becomes message 5.
                                if (jsonObject.getString("xsta").equals("1")) {
                                    sendWhatWithObj(6, jsonObject.getString("message"));
                                } else {

                                    sendWhatWithObj(7, jsonObject.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            sendWhat(5);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponseError(Object error) {
                        dismissDialog();
                        sendWhat(5);
                    }
                });
    }

    /**
     * Runs UI updates for every result code sent by this class: 4 is an order received, 5 a
     * request failure, 6 a coupon success and 7 a coupon refusal. Code 404 shows the "try later"
     * toast. Any exception, such as a non-String obj, is logged and the message is dropped.
     */
    public class PayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {

                String payText = (String) msg.obj;
                // The coupon intent is built for every message, reading the current PayConfig
                // values, but only cases 6 and 7 broadcast it.
                Intent intent = new Intent();
                intent.setAction("com.pelvodex.payment.coupon");
                // By this point PayConfig.orderId holds whatever the last WeChat order reply
                // stored, or its earlier value if no order was fetched.
                intent.putExtra("orderId", PayConfig.orderId);
                intent.putExtra("productPrice", PayConfig.productPrice);
                intent.putExtra("productDesc", PayConfig.productDesc);
                intent.putExtra("productName", PayConfig.productName);


                switch (msg.what) {
                    case 4:
                        payButton.setOnClickListener(clickListener);
                        dismissDialog();
                        PayLogger.getInstance().debug(
                                "成功获取订单");
                        break;
                    case 404:
                        payButton.setOnClickListener(clickListener);
                        Toast.makeText(context, "获取订单失败，请稍后再试",
                                Toast.LENGTH_SHORT).show();
                        dismissDialog();
                        PayLogger.getInstance().debug(
                                msg.what + "获取订单失败");
                        break;
                    case 5:
                        payButton.setOnClickListener(clickListener);
                        dismissDialog();
                        Toast.makeText(context,
                                "获取订单失败，请检查网络连接状况", Toast.LENGTH_SHORT)
                                .show();
                        PayLogger.getInstance().debug(
                                msg.what + "获取订单失败");
                        break;
                    case 6:
                        payButton.setOnClickListener(clickListener);
                        PayLogger.getInstance().debug(
                                "优惠券支付成功");
                        // Receivers of the coupon action tell success from failure by the
                        // "payState" extra; only the failure broadcast adds "payFailedMsg".
                        intent.putExtra("payState", "success");
                        context.sendBroadcast(intent);
                        break;
                    case 7:
                        payButton.setOnClickListener(clickListener);

                        PayLogger.getInstance().debug(
                                msg.obj + "");
                        intent.putExtra("payState", "failed");
                        // The failure text is the server's "message" string passed through
                        // sendWhatWithObj; appending "" turns a null obj into the text "null"
                        // instead of throwing.
                        intent.putExtra("payFailedMsg", msg.obj + "");
                        context.sendBroadcast(intent);
                        Toast.makeText(context, msg.obj + "", Toast.LENGTH_SHORT).show();
                        break;

                }
            } catch (Exception e) {
                PayLogger.getInstance().error("AlipayLayout", e);
            }
        }
    }

    /**
     * Public entry point for the merchant data map; it passes the map to bindData unchanged.
     */
    public void setData_wechat(Map<String, String> map) {
        bindData(map);
    }

    /**
     * Exactly 14 drawables, matching the modulus 14 in bindData; adding or removing an entry
     * changes which avatar each bid maps to. As a field initializer, it is filled before the
     * constructor body runs.
     */
    public int[] avatarIds = new int[]{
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
            ResourceUtil.getDrawableId("pay_type_alipay_yinshi"),
    };
}
