/*
 * Runs a single-order payment flow and reports its result to the host app by broadcast. The pay
 * button first passes a verification check, then requests an order from the server, then starts
 * the SDK payment screen with the returned URL. While that runs, the server is polled for the
 * final order status. Every step reports back as a numbered message to Mo9Handler: 1 starts the
 * SDK, 2 reports an order failure, 3 broadcasts success, 4 broadcasts failure and 5 runs another
 * status query. The steps share payUrl, retryCount, progressDialog and the static PayConfig order
 * fields, so payUrl and PayConfig.orderId must be set before message 1 is handled.
 */
package app.prepaid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvodex.SdkLauncher;
import com.pelvodex.paymentuserinfo.VerificationActivity;

import account.AccountLoaderFactory;
import account.ResponseCallback;

import app.payment.Mo9Callback;
import app.payment.ResourceUtil;

import solnefen.DeviceInfo;
import solnefen.PayConfig;
import solnefen.PayLogger;
import solnefen.UrlConfig;

import payment2.PayLauncher;

import org.json.JSONObject;

/**
 * 创建充值页Layout
 *
 */
public class Mo9PayLayout extends FrameLayout {
    /**
     * The host activity parents the progress dialog and starts the SDK. Its package name also
     * limits each result broadcast to the host app.
     */
    public Activity activity = null;
    public RelativeLayout rollLayout = null;
    public Button payButton = null;
    /**
     * Created in getMo9Order and given new text by message 1. dismissProgressDialog sets it back
     * to null after closing it.
     */
    public ProgressDialog progressDialog = null;
    public Mo9Handler handler = null;
    /**
     * Holds the "mo9_url" value from the order response. Message 1 passes it to the SDK as the
     * MO9OPENSDK_PAYORDER extra.
     */
    public String payUrl = null;
    // 失败时第几次重试支付
    public int retryCount = 0;

    public Mo9PayLayout(Activity context) {
        super(context);
        this.activity = context;
        // Created in the constructor, so it binds to the looper of the thread that builds the
        // view. Messages from every callback are therefore handled on that thread.
        handler = new Mo9Handler();
        initView(context);
    }

    /**
     * 关闭等待框
     */
    public final void dismissProgressDialog() {
        try {
            // The field is cleared only after a real dismiss, so the next getMo9Order shows a new
            // dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            // Any exception from dismiss is logged and swallowed, so the handler cases that call
            // this still go on to send their broadcast or toast.
            PayLogger.getInstance().error("AlipayLayout", e);
        }
    }

    /**
     * Holds the order of the flow. Each callback in this class posts a numbered message here
     * rather than touching the UI or sending broadcasts itself.
     */
    public class Mo9Handler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // One try covers every case, so an exception in any branch is logged under "NewMo9Pay"
            // and that message has no further effect.
            try {
                switch (msg.what) {
                    case 1:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            // The dialog stays open while the SDK runs. Only its text changes, and
                            // message 3 or 4 closes it later.
                            progressDialog.setMessage("正在确认支付结果");
                        }
                        Intent i = new Intent();
                        i.putExtra("function_code", "mo9_pay");
                        i.putExtra("token", "");
                        i.putExtra("is_screen_horizontal", false);
                        i.putExtra("MO9OPENSDK_PAYORDER", payUrl);
                        // The SDK reports back through payCallback, which decides whether to start
                        // polling the server.
                        SdkLauncher.startFunction(activity, i, payCallback);

                        break;
                    case 2:
                        dismissProgressDialog();
                        String msgStr = (String) msg.obj;
                        // A whitespace-only reason such as "  " trims to length 0 and gets the
                        // generic toast instead.
                        if (msgStr != null && msgStr.trim().length() > 0) {
                            Toast.makeText(
                                    Mo9PayLayout.this.getContext(),
                                    "获取订单失败，请稍后再试,失败原因：" + msgStr,
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(Mo9PayLayout.this.getContext(),
                                    "获取订单失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        dismissProgressDialog();
                        Intent result = new Intent();
                        // Success and failure use different actions here and at the failure
                        // branch, so a receiver that needs both outcomes must register for both.
                        result.setAction("com.pelvodex.payment.pay.prepaid");
                        result.setPackage(activity.getPackageName());
                        result.putExtra("payState", "success");
                        result.putExtra("orderId", PayConfig.orderId);
                        result.putExtra("productPrice", PayConfig.productPrice);
                        result.putExtra("productDesc", PayConfig.productDesc);
                        result.putExtra("productName", PayConfig.productName);
                        result.putExtra("useMayiCoin", false);
                        activity.sendBroadcast(result);
                        break;
                    case 4:
                        dismissProgressDialog();
                        Intent resultIntent = new Intent();
                        resultIntent.setAction("com.pelvodex.payment.pay.junnet");
                        resultIntent.setPackage(activity.getPackageName());
                        resultIntent.putExtra("orderId", PayConfig.orderId);
                        resultIntent.putExtra("payState", "failed");
                        // toString needs a non-null obj. Each sender of 4 in this class passes a
                        // string. A null obj would throw into the catch, and no broadcast would be
                        // sent.
                        resultIntent.putExtra("payFailedMsg", msg.obj.toString());
                        activity.sendBroadcast(resultIntent);
                        PayLogger.getInstance().debug(
                                msg.what + "支付失败，失败原因：" + msg.obj);
                        break;

                    // 重新查询支付是否成功
                    case 5:
                        // Only scheduleQuery posts message 5, so each query runs after that
                        // method's delay.
                        queryPayResult();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                PayLogger.getInstance().error("NewMo9Pay", e);
            }
        }

    }

    /**
     * Handed to SdkLauncher in message 1 and called with the SDK's result object.
     */
    public Mo9Callback payCallback = new Mo9Callback() {
        @Override
        public void onResult(JSONObject resultInf) {
            try {
                if (resultInf != null) {
                    // getInt throws when STATUS is missing or not a number. The catch below only
                    // logs that, so no message is sent.
                    int taskRes = resultInf
                            .getInt("STATUS");
                    // Only this status triggers a server check. Any other status, or a null
                    // result, reports failure through 4.
                    if (taskRes == 110008) {
                        // 返回110008时向服务器查询是否支付成功
                        scheduleQuery();
                    } else {
                        sendWhatWithObj(4, "mo9支付失败，请稍后再试");
                    }
                } else {
                    sendWhatWithObj(4, "mo9支付失败，请稍后再试");
                }
            } catch (Exception e) {
                PayLogger.getInstance().error("Mo9PayLyaout", e);
            }
        }
    };

    public final void initView(Context context) {
        rollLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId("paycenter_layout_mo9"), null);
        // The layout is inflated with no parent, so its size comes from the MATCH_PARENT values
        // given here.
        addView(rollLayout, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        payButton = (Button) rollLayout.findViewById(ResourceUtil
                .getViewId("btn_goto_pay_mo9"));
        // Clicks start the order request, so the button is wired only once the layout exists.
        bindPayButton();
    }

    @SuppressWarnings("deprecation")
    private void getMo9Order() {
        // The payment-type code is stored globally before the request, because getMobileInfo
        // reads it.
        PayConfig.payType = "14";
        // Shown before the request starts and closed by message 2, 3 or 4.
        progressDialog = ProgressDialog.show(activity, "请稍候", "正在请求订单号...");
        String mobileInfo = DeviceInfo.getMobileInfo(activity, PayConfig.orderId,
                PayConfig.payType, PayConfig.productName,
                PayConfig.productPrice, PayConfig.productDesc, null);
        // The server gets a single "mobileinfo" parameter built from the order fields and the
        // payType set above.
        String[] newParams = {"mobileinfo"};
        String[] newValues = {mobileInfo};
        AccountLoaderFactory.getAccountLoader().request(activity, UrlConfig.mo9OrderUrl, newParams, newValues,
                new ResponseCallback() {

                    public void onResponseError(Object result) {
                        // This error path also clears the global PayLauncher.busy flag. It then
                        // sends 2 with no text, so the toast shows the generic message.
                        PayLauncher.busy = false;
                        sendWhat(2);
                    }

                    public void onResponse(Object response) {
                        String result = (String) response;
                        // An empty response reports failure through 2.
                        if (null == result || result.equals("")) {
                            sendWhat(2);
                            return;
                        } else {
                            PayLogger.getInstance().debug("mo9订单信息:" + result);
                            JSONObject jsonObj = null;
                            String orderNo = null;
                            String message = null;
                            try {
                                jsonObj = new JSONObject(result);
                                // 状态为1表示成功
                                String status = jsonObj.getString("status");
                                // Status is compared as the string "1". If another status comes
                                // with no "message" key, getString throws and the catch sends a
                                // plain 2.
                                if (!status.equals("1")) {
                                    message = jsonObj.getString("message");
                                    PayLogger.getInstance().debug(
                                            "获取MO9订单失败:" + jsonObj.toString());
                                    sendWhatWithObj(2, message);
                                    return;
                                }
                                // The order id is written to the shared PayConfig first, so later
                                // status queries and broadcasts use this server-issued id.
                                PayConfig.orderId = jsonObj.getString("order_id");
                                // getString throws on a missing key, so a response without
                                // "mo9_url" ends in the catch and message 2.
                                payUrl = jsonObj.getString("mo9_url");
                                orderNo = PayConfig.orderId;
                                // Message 1 is sent only when the order id is non-empty and payUrl
                                // is non-null. Otherwise no message is sent.
                                if (orderNo != null && orderNo.length() > 0) {
                                    if (payUrl != null) {
                                        sendWhat(1);
                                    }
                                }
                            } catch (Exception e) {
                                PayLogger.getInstance().error("NewMo9Pay", e);
                                // Parse errors and missing keys are sent as 2 with no reason,
                                // which shows the generic toast.
                                sendWhat(2);
                            }
                        }
                    }
                });
    }

    /**
     * Checks the final status of the current order. Each attempt is scheduled through 5 on the
     * handler after 5, 10, 15, 20 and then 25 seconds, about 75 s over 5 attempts. After 5
     * failures, 4 is sent and the counter is reset.
     */
    @SuppressWarnings("deprecation")
    public final void queryPayResult() {
        // 最多请求5次
        if (retryCount < 5) {
            PayLogger.getInstance().debug(
                    "请求mo9Layout index:" + retryCount);
            // mobileInfo is rebuilt on each attempt from the current PayConfig values, so it
            // carries payType "14" and the orderId saved from the order response.
            String mobileInfo = DeviceInfo.getMobileInfo(activity, PayConfig.orderId,
                    PayConfig.payType, PayConfig.productName,
                    PayConfig.productPrice, PayConfig.productDesc, "");

            String[] newParams = {"mobileinfo"};
            String[] newValues = {mobileInfo};

            AccountLoaderFactory.getAccountLoader().request(activity, UrlConfig.mo9ReturnUrl, newParams, newValues,
                    new ResponseCallback() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onResponse(Object response) {
                            boolean success = false;
                            try {
                                String payResult = (String) response;
                                PayLogger.getInstance().debug("服务器返回这笔订单的最终支付情况 ------" + payResult);
                                // A null, empty or whitespace-only body is thrown into the catch
                                // below, so it counts as one failed attempt.
                                if ((payResult != null) && (!payResult.equals(""))
                                        && (payResult.trim().length() > 0)) {
                                    JSONObject jo = new JSONObject(payResult);
                                    String status = jo.getString("status");
                                    if (status.equals("1")) {
                                        success = true;
                                        // The counter resets on success, so the next payment
                                        // starts again with the 5-second wait.
                                        retryCount = 0;
                                        PayLogger.getInstance().debug(
                                                "支付方式"
                                                        + PayConfig.payType
                                                        + ",订单号："
                                                        + PayConfig.orderId
                                                        + "支付成功 status:"
                                                        + status);
                                        // A success goes straight to message 3, and no further
                                        // query is scheduled.
                                        Message message = Message.obtain();
                                        message.what = 3;
                                        handler.sendMessage(message);
                                    } else {
                                        success = false;
                                        // has() is checked first, so a failure status with no
                                        // message is only left unlogged and does not throw.
                                        if (jo.has("message")) {
                                            String message = jo.getString("message");
                                            PayLogger.getInstance()
                                                    .debug(
                                                            "支付方式"
                                                                    + PayConfig.payType
                                                                    + ",订单号："
                                                                    + PayConfig.orderId
                                                                    + "支付失败 原因:"
                                                                    + message);
                                        }
                                    }
                                } else {
                                    throw new Exception("服务器返回数据 payResult:"
                                            + payResult);
                                }
                            } catch (Exception e) {
                                PayLogger.getInstance().error("mo9Layout", e);
                                success = false;
                                PayLogger.getInstance().debug("mo9实际支付失败");
                            }
                            // A status other than 1 also retries, through a delayed query
                            // scheduled from the response callback.
                            if (!success) {
                                // The counter goes up before scheduling, so the wait grows. After
                                // the first failure retryCount is 1, and the next query comes
                                // after 10 s.
                                retryCount++;
                                scheduleQuery();
                            }
                        }

                        @Override
                        public void onResponseError(Object error) {
                            // A network error counts as one attempt and waits the same way as a
                            // failure status.
                            retryCount++;
                            scheduleQuery();
                        }
                    });
        } else {
            // The counter resets before the failure is reported. For example, after the fifth
            // failure retryCount is 5, scheduleQuery posts 5 with no delay, and that message lands
            // in this branch.
            retryCount = 0;
            PayLogger.getInstance().debug("mo9实际支付失败");
            Message message = Message.obtain();
            message.what = 4;
            message.obj = "mo9支付失败，请稍后再试";
            handler.sendMessage(message);
        }
    }

    /**
     * Each wait is 5*(retryCount+1) seconds: 0 gives 5000 ms and 3 gives 20000 ms. Once retryCount
     * reaches 5 the delay is 0, so the attempts-used branch runs at once.
     */
    private void scheduleQuery() {
        // 每次请求前，先等待5*(retryCount + 1) 秒
        handler.sendEmptyMessageDelayed(5, retryCount < 5 ? 5 * (retryCount + 1) * 1000 : 0);
    }

    public final void bindPayButton() {
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When verification is needed, the click does nothing here, and no order or dialog
                // is created.
                if (!VerificationActivity.needsVerification(getContext())) {
                    getMo9Order();
                }
            }
        });
    }

    public final void sendWhat(int what) {
        // Used for message codes that need no object, such as 1 and 2 with the generic toast.
        Message message = new Message();
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * obj carries the text shown by 2 in its toast and the payFailedMsg sent by 4.
     */
    public final void sendWhatWithObj(int what, String obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }
}
