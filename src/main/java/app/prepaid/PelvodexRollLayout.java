/*
 * Builds a voucher-balance payment panel. On construction it asks the server for the balance,
 * shows it, and starts a scrolling note when the server returns a specific expiry message.
 * Pressing pay, after a verification check, opens a confirmation dialog built on PayDialogFrame.
 * Confirming removes the button's listener and posts a use-voucher request. The result comes back
 * as message 12 for success or 17 for failure, and RollHandler turns it into a broadcast and
 * restores the listener. The order fields come from the static PayConfig shared with other payment
 * layouts.
 */
package app.prepaid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.paymentpay.MMYPayMain;
import com.pelvodex.paymentpay.ui.MayiRollDetatilActivity;
import com.pelvodex.paymentuserinfo.VerificationActivity;

import account.AccountLoaderFactory;
import account.ResponseCallback;

import app.payment.ApiUrls;
import app.payment.DialogFactory;
import app.payment.PreferenceStore;
import app.payment.ResourceUtil;

import solnefen.DeviceInfo;
import solnefen.DisplayUtils;
import solnefen.PayConfig;
import solnefen.PayLogger;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment panel for paying with the voucher balance. The host context must be an MMYPayMain,
 * because the constructor casts it. The panel reports the payment outcome by broadcasting the
 * "com.pelvodex.payment.roll" action to the host's own package.
 */
public class PelvodexRollLayout extends FrameLayout {
    /**
     * Kept as a strong reference for dialogs, toasts and broadcasts. activityRef is used only to
     * check that the host still exists.
     */
    public Context context;
    public TextView balanceText, moreText, markedWordText;
    public Button payButton;
    public RelativeLayout rollLayout;
    public WeakReference<MMYPayMain> activityRef = null;
    public RollHandler handler = null;
    public Dialog dialog = null;


    /**
     * The same instance is put back on the pay button after each request, since requestOrder
     * clears the listener.
     */
    public OnClickListener payClickListener = new PayClickListener();

    public PelvodexRollLayout(Context context) {
        super(context);
        this.context = context;
        activityRef = new WeakReference<MMYPayMain>((MMYPayMain) context);
        handler = new RollHandler();
        // The handler is created before initView, because initView starts the balance request,
        // whose callback can send messages.
        initView(context);
    }

    public class RollHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Once the host has been collected, messages are dropped without toast or
                // broadcast.
                if (activityRef.get() == null) {
                    return;
                } else {
                    // Built for every message from the shared order fields. Only cases 12, 13 and
                    // 17 send it.
                    Intent result = new Intent();
                    result.setAction("com.pelvodex.payment.roll");
                    result.setPackage(getPayContext().getPackageName());
                    result.putExtra("orderId", PayConfig.orderId);
                    result.putExtra("productPrice", PayConfig.productPrice);
                    result.putExtra("productDesc", PayConfig.productDesc);
                    result.putExtra("productName", PayConfig.productName);
                    switch (msg.what) {
                        // Success restores the button listener so another payment can start.
                        case 12:
                            // 改为可点击
                            payButton.setOnClickListener(payClickListener);
                            PayLogger.getInstance().debug("蚂蚁券支付成功");
                            result.putExtra("payState", "success");
                            getPayContext().sendBroadcast(result);
                            break;
                        case 13:
                            String errorMsg = "支付失败，请稍后再试";
                            // A toast appears only when a reason is given. The broadcast still
                            // carries the default text otherwise.
                            if (null != msg.obj) {
                                errorMsg = msg.obj.toString();
                                Toast.makeText(getPayContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                            result.putExtra("payFailedMsg", errorMsg);
                            result.putExtra("payState", "failed");
                            getPayContext().sendBroadcast(result);
                            break;
                        case 16:
                            // Shows a toast only, with no broadcast and no listener change.
                            if (null != msg.obj) {
                                String msgStr = msg.obj.toString();
                                Toast.makeText(getPayContext(), msgStr, Toast.LENGTH_SHORT).show();
                            } else {
                                return;
                            }
                            break;

                        case 17:
                            // 改为可点击
                            payButton.setOnClickListener(payClickListener);
                            // String concatenation turns a null obj into "null", though every
                            // sender of 17 here passes text.
                            PayLogger.getInstance().debug(msg.obj + "");
                            result.putExtra("payState", "failed");
                            result.putExtra("payFailedMsg", msg.obj + "");
                            getPayContext().sendBroadcast(result);
                            Toast.makeText(getPayContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                PayLogger.getInstance().error("AlipayLayout", e);
            }
        }
    }

    public class PayClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (!VerificationActivity.needsVerification(getContext())) {
                // A new frame and dialog are built on every click, with "是否确认支付？" as the content
                // text.
                PayDialogFrame dialogContainer = new PayDialogFrame(getPayContext());
                dialogContainer.setTitle(ResourceUtil.getStringId("pay_title"));
                LinearLayout contentRoot = (LinearLayout) LayoutInflater.from(getPayContext()).inflate(ResourceUtil.getLayoutId("paycenter_layout_dialog_content"), null);
                TextView contentTV = (TextView) contentRoot.findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_content"));
                contentTV.setText("是否确认支付？");
                contentTV.setVisibility(View.VISIBLE);
                dialogContainer.addView(contentRoot);
                // Any dialog still showing is closed before the field is replaced, so only one
                // confirmation is on screen.
                if (getDialog() != null && getDialog().isShowing()) {
                    getDialog().dismiss();
                }
                dialog = DialogFactory.create(getPayContext(), dialogContainer);
                dialogContainer.setButton1(ResourceUtil.getStringId("Cancel"), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog. The pay button keeps its listener.
                        getDialog().dismiss();
                    }
                });
                dialogContainer.setButton2Text("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // callPay removes the button listener before the request goes out, so a
                        // second tap cannot send a second order.
                        callPay();
                        getDialog().dismiss();
                    }
                });
                int screenWidth = DisplayUtils.getScreenWidth(getPayContext());
                // The compound multiply casts back to int. For example, a width of 1080 becomes
                // 864.
                screenWidth *= 0.8;
                Window dialogWindow = getDialog().getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.CENTER);
                lp.y = 0;
                lp.width = screenWidth;
                dialogWindow.setAttributes(lp);
                // A touch outside does not close the dialog, so the user must choose a button.
                getDialog().setCanceledOnTouchOutside(false);
                getDialog().show();
            }
        }

    }

    public final void initView(Context context) {
        rollLayout = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("paycenter_layout_mumayiroll"), null);
        addView(rollLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        balanceText = (TextView) rollLayout.findViewById(ResourceUtil.getViewId("tv_mayiroll_balance"));
        moreText = (TextView) rollLayout.findViewById(ResourceUtil.getViewId("tv_mayiroll_more"));
        payButton = (Button) rollLayout.findViewById(ResourceUtil.getViewId("btn_goto_pay_mayiroll"));
        markedWordText = (TextView) rollLayout.findViewById(ResourceUtil.getViewId("roll_marked_word_tv"));
        String channelVersion = "v4.1.5  ";
        TextView versionTextView = (TextView) rollLayout.findViewById(ResourceUtil.getViewId("tv_channel_version_roll"));
        // If no "paycid" is stored, concatenating null makes the label end in "null".
        versionTextView.setText(channelVersion + DeviceInfo.getChannelId(context) + " - " +
                PreferenceStore.getInstance(context).getString("paycid", null));
        bindListeners();
        // The balance request starts during construction.
        loadVoucherBalance();
    }

    /**
     * 蚂蚁卷即将过期信息的滚动
     */
    public final void animateMarkedWord() {
        // X stays at 0. Y moves from 0 to an absolute 240 pixels below its start.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, 240.0f);
        animation.setDuration(2000);
        // fillAfter keeps the text at its end position after the 2000 ms run.
        animation.setFillAfter(true);
        markedWordText.startAnimation(animation);
    }

    public final void loadVoucherBalance() {
        // The values come from PayConfig and the channel id. PayConfig.currentUser must already be
        // set.
        String[] params = {"appkey", "channelid", "uid"};
        String[] values = {PayConfig.appId, DeviceInfo.getChannelId(context),
                PayConfig.currentUser.getUid()};
        AccountLoaderFactory.getAccountLoader().request(context, ApiUrls.VOUCHER_URL, params, values, new ResponseCallback() {

            // Errors are ignored, so the balance text stays as the layout defined it.
            @Override
            public void onResponseError(Object error) {

            }

            @Override
            public void onResponse(Object response) {
                String result = (String) response;
                Log.e("蚂蚁券", " " + result);
                if (null == result || result.equals("")) {
                    return;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            Log.e("蚂蚁券", " 44" + jsonObject);
                            // 返回的数据为json对象
                            JSONObject dataJson = new JSONObject(
                                    jsonObject.getString("data"));
                            String balance = dataJson
                                    .getString("voucher_amount");
                            String note = dataJson.getString("noet");
                            if (!TextUtils.isEmpty(balance)) {
                                // The server value gets ".0" appended, so "25" is shown as "25.0".
                                // An empty value leaves the text unchanged.
                                getBalanceText().setText(balance + ".0");
                            }
                            // The animation runs only on an exact match with this text. A response
                            // missing "noet" throws JSONException, which is logged.
                            if (note.equals("您有蚂蚁券将在15天后过期，请尽快消耗！")) {
                                startMarkedWordAnimation();
                            }
                        } else {
                            sendWhat(10);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("蚂蚁券", " 33" + e);
                    }
                }

            }
        });
    }

    private TextView getBalanceText() {
        return balanceText;
    }

    private Button getPayButton() {
        return payButton;
    }

    private Context getPayContext() {
        return context;
    }

    private Dialog getDialog() {
        return dialog;
    }

    private void startMarkedWordAnimation() {
        animateMarkedWord();
    }

    /**
     * The confirm button calls this, and it leads to requestOrder.
     */
    private void callPay() {
        requestOrder();
    }

    private OnClickListener getPayClickListener() {
        return payClickListener;
    }

    /**
     * 请求订单
     */
    public final void requestOrder() {
        // The payment-type code is stored globally, and getMobileInfo below reads it. Other
        // layouts overwrite the same field with their own code.
        PayConfig.payType = "43";
        // 先改为不可点击，防止重复点击
        getPayButton().setOnClickListener(null);

        String mobileInfo = DeviceInfo.getMobileInfo(context, PayConfig.orderId,
                PayConfig.payType, PayConfig.productName,
                PayConfig.productPrice, PayConfig.productDesc, null);
        // Unlike the order request in Mo9PayLayout, this request also sends isClient "1".
        String[] params = {"mobileinfo", "isClient"};
        String[] values = {mobileInfo, "1"};

        AccountLoaderFactory.getAccountLoader().request(context, ApiUrls.USE_VOUCHER_URL, params, values,
                new ResponseCallback() {

                    @Override
                    public void onResponseError(Object error) {
                        // A network error goes to 17, which reports failure and restores the pay
                        // button.
                        sendWhatWithObj(17, "支付失败，请稍后再试");
                    }

                    @Override
                    public void onResponse(Object response) {
                        String result = (String) response;
                        try {
                            // The JSON parse happens before the empty check. A null or empty body
                            // therefore ends in the catch block, not the return, which reports a
                            // failure.
                            JSONObject jsonObject = new JSONObject(result);
                            if (result == null || result.equals("")) {
                                return;
                            } else {
                                // status = 0 失败,status = 1 成功
                                if (jsonObject.getString("status").equals("1")) {
                                    // RollHandler's success case does not use this message, so it
                                    // is neither shown nor broadcast.
                                    sendWhatWithObj(12, jsonObject.getString("message"));
                                } else {
                                    // If the "message" key is missing, getString throws. The catch
                                    // then sends 17 with the default text.
                                    sendWhatWithObj(17, jsonObject.getString("message"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendWhatWithObj(17, "支付失败，请稍后再试");
                        }

                    }
                });

    }

    public final void sendWhat(int what) {
        // A message with no obj, such as the 10 sent when the balance status is not "1".
        Message message = new Message();
        message.what = what;
        handler.sendMessage(message);
    }

    public final void sendWhatWithObj(int what, String obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    public final void bindListeners() {
        // getPayClickListener returns the same payClickListener instance that RollHandler puts
        // back after a request.
        payButton.setOnClickListener(getPayClickListener());
        /**
         * "更多"的点击处理事件
         */
        moreText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens the voucher detail screen, starting it from the view's own context.
                intent.setClass(getPayContext(), MayiRollDetatilActivity.class);
                getContext().startActivity(intent);
            }
        });
    }

}
