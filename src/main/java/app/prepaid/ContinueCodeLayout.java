/*
 * Shows a payment panel that lets the current user pick one of their stored recharge codes and
 * redeem it. On construction it loads the user's code list from the server and hands the parsed
 * list to a main-thread Handler, which fills a grid inside a dialog. Tapping a grid item records
 * that code and its amount in shared fields. The dialog's OK button shows that amount, and the pay
 * button sends an encrypted redeem request with the code. On success it broadcasts a result Intent
 * carrying the current order details.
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

/**
 * One ClickHandler instance serves the pay button, the code row and both dialog buttons. It tells
 * them apart by view id.
 */
public class ContinueCodeLayout extends FrameLayout {
    private Context context = null;
    private RelativeLayout rootLayout = null;
    private RelativeLayout continueLayout;
    private RelativeLayout codeLayout = null;
    private TextView versionView;
    private Button payButton = null;
    private ProgressDialog progressDialog = null;
    private AlertDialog dialog;
    /**
     * Created in the constructor, so with the no-argument Handler constructor it is bound to the
     * constructing thread's Looper. Network callbacks reach the views through it.
     */
    private ResultHandler handler = null;
    private TextView countView;
    private GridView gridView;
    private ContinueCodeAdapter adapter;
    private TextView priceView;
    private TextView noUseView;
    /**
     * Set only when a grid item is tapped; until then it holds the double default 0.0.
     */
    private double amount;
    /**
     * Title of the tapped grid item, sent as the code to redeem; stays null until an item is
     * chosen, which the pay click checks.
     */
    private String selectedCode;
    private View.OnClickListener clickListener = new ClickHandler();

    public ContinueCodeLayout(Context context) {
        super(context);
        this.context = context;
        // The handler must exist before getData, whose callback posts to it. initDialog must run
        // before getData so that gridView is set when message 7 arrives.
        handler = new ResultHandler();
        initViews(context);
        initDialog();
        getData();
    }

    /**
     * Asks for the user's cards of type "2". Only a body with status 1 is parsed into a CouponList
     * and posted as message 7. Error callbacks, empty bodies and JSON that fails to parse leave
     * the panel unchanged.
     */
    private void getData() {
        String[] params = new String[]{"uid", "appkey", "card_type"};
        String[] values = new String[]{PayConfig.currentUser.getUid(), PayConfig.appId, "2"};
        AccountLoaderFactory.getAccountLoader().request(this.context, ApiUrls.MYCARD_CARD_INFO_URL, params, values, new ResponseCallback() {
            @Override
            public void onResponseError(Object errorObj) {
            }

            @Override
            public void onResponse(Object responseObj) {
                String result = (String) responseObj;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            // Gson parses the whole response again into CouponList; the JSONObject
                            // above is used only to read the status.
                            CouponList couponList = new Gson().fromJson(result, CouponList.class);
                            postResult(7, couponList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Switches which of three views is visible: 1 shows the code row, 2 shows the no-codes text,
     * and 3 or any other value shows the price.
     */
    private void showPanel(int which) {
        switch (which) {
            case 1:
                codeLayout.setVisibility(VISIBLE);
                priceView.setVisibility(GONE);
                noUseView.setVisibility(GONE);
                break;
            case 2:
                codeLayout.setVisibility(GONE);
                priceView.setVisibility(GONE);
                noUseView.setVisibility(VISIBLE);
                break;
            case 3:
                codeLayout.setVisibility(GONE);
                noUseView.setVisibility(GONE);
                priceView.setVisibility(VISIBLE);
                break;
            default:
                codeLayout.setVisibility(GONE);
                noUseView.setVisibility(GONE);
                priceView.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Routes a result through the Handler, so handleMessage runs on the handler's thread whatever
     * thread the caller is on.
     */
    private void postResult(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Inflates the panel layout into this frame and looks up each child by a resource name
     * resolved through ResourceUtil. Every view must be found before bindListeners uses payButton
     * and continueLayout.
     */
    private void initViews(Context context) {
        rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceUtil
                .getLayoutId("paycenter_layout__continue_mayicoin"), null);
        this.addView(rootLayout, LayoutParams.FILL_PARENT, LayoutParams
                .FILL_PARENT);
        versionView = (TextView) rootLayout.findViewById(ResourceUtil
                .getId("tv_channel_version_continue_mayicoin"));
        payButton = (Button) rootLayout.findViewById(ResourceUtil
                .getId("btn_goto_pay_frist_mayicoin"));
        countView = (TextView) rootLayout.findViewById(ResourceUtil
                .getId("tv_count_continue_code"));
        priceView = (TextView) rootLayout.findViewById(ResourceUtil
                .getId("tv_price_continue_code"));
        codeLayout = (RelativeLayout) rootLayout
                .findViewById(ResourceUtil.getId("relative_continue_code"));
        continueLayout = (RelativeLayout) rootLayout
                .findViewById(ResourceUtil.getId("rl_continue_code"));
        noUseView = (TextView) rootLayout.findViewById(ResourceUtil
                .getId("tv_no_use_continue_code"));
        bindListeners();
        String channel = DeviceInfo.getChannelId(context);
        String channelId = PreferenceStore.getInstance(context).getString("paycid",null);
        // Builds the label from a fixed version string, the device channel id and the stored
        // "paycid" value. If "paycid" is missing, string concatenation prints it as "null".
        versionView.setText("v4.1.5  " + channel + " - " + channelId);
    }

    /**
     * Removing the pay listener first blocks a second tap while a request is in flight. Each exit
     * path puts it back: the encryption failure path, the error callback, and the finally block of
     * the response runnable.
     */
    private void payWithContinueCode(String code) {
        payButton.setOnClickListener(null);
        progressDialog = ProgressDialog.show(context, "请稍候", "正在使用续充码...");
        // CoinCipher is built from a key kept in PrefsStore. It encrypts every request field,
        // names included, as the comment below states.
        String coinPriKey = PrefsStore.getInstance(context).getString("coin_pri_key","");
        CoinCipher cipher = new CoinCipher(coinPriKey);

        String[] names = null;
        String[] values = null;
        // Both parameter names and values are encrypted. If any encrypt call throws, no request
        // is sent and the pay button is restored.
        try {
            names = new String[]{cipher.encryptParam("a"),
                    cipher.encryptParam("uid"), cipher.encryptParam("card_pass"), cipher.encryptParam("paytype")};
            System.out.println(UrlConfig.myCardAction + "," + PayConfig.currentUser.getUid());
            // The request carries the configured action, the user id, the chosen code and a fixed
            // paytype of "15".
            values = new String[]{cipher.encryptParam(UrlConfig.myCardAction),
                    cipher.encryptParam(PayConfig.currentUser.getUid()), cipher.encryptParam(code), cipher.encryptParam("15")};
        } catch (Exception e1) {
            PayLogger.getInstance().error("AccountBiz", e1);
            Toast.makeText(context, "续充码充值失败", Toast.LENGTH_SHORT).show();
            dismissProgress();
            payButton.setOnClickListener(clickListener);
            return;
        }
        // The server's reply is checked separately for a paytype of "16" before the redeem counts
        // as a success.
        AccountLoaderFactory.getAccountLoader().request(context, UrlConfig.coinProcessUrl,
                names, values, new ResponseCallback() {
                    @Override
                    public void onResponseError(Object errorObj) {
                        // This callback does not post to the view, unlike onResponse.
                        Toast.makeText(context, "续充码充值失败，请检查网络后重试！", Toast.LENGTH_SHORT)
                                .show();
                        dismissProgress();
                        payButton.setOnClickListener(clickListener);
                    }

                    @Override
                    public void onResponse(Object result) {
                        // Posting to payButton moves the parsing, toasts and listener restore onto
                        // the UI thread.
                        payButton.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (result != null) {
                                        System.out.println("续充码充值：" + result.toString());
                                        String strResult = result.toString();
                                        JSONObject jo = new JSONObject(strResult);
                                        String status = jo.getString("status");
                                        String paytype = null;
                                        if (jo.has("paytype")) {
                                            paytype = jo.getString("paytype");
                                        }
                                        // Success needs a status string of exactly "1" and a
                                        // paytype of "16". For example, status "1" with no paytype
                                        // key leaves paytype null, so the else branch runs.
                                        if (status != null && status.equals("1") && "16".equals(paytype)) {
                                            Toast.makeText(getContext(), "续充码充值成功", Toast.LENGTH_SHORT)
                                                    .show();
                                            Intent intent = new Intent();
                                            intent.setAction("com.pelvodex.payment.pay.mayicoin");
                                            intent.setPackage(getContext().getPackageName());
                                            intent.putExtra("orderId", PayConfig.orderId);
                                            intent.putExtra("productPrice", PayConfig.productPrice);
                                            intent.putExtra("productDesc", PayConfig.productDesc);
                                            intent.putExtra("productName", PayConfig.productName);
                                            intent.putExtra("payState", "success");
                                            // The broadcast is limited by setPackage to this app's
                                            // own package, with payState "success" and the order
                                            // fields from PayConfig.
                                            getContext().sendBroadcast(intent);

                                        } else {
                                            // getString throws if the reply has no "message" key.
                                            // The catch below then logs it, and the finally block
                                            // still closes the progress dialog and restores the
                                            // button.
                                            String message = jo.getString("message");
                                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getContext(), "续充码充值失败", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    PayLogger.getInstance().error("AccountBiz", e);
                                } finally {
                                    dismissProgress();
                                    payButton.setOnClickListener(clickListener);
                                }

                            }
                        });
                    }
                });
    }

    private void bindListeners() {
        payButton.setOnClickListener(clickListener);
        continueLayout.setOnClickListener(clickListener);
    }

    private void initDialog() {
        // The dialog is built once here and reused; clicks only show or dismiss it. The grid is
        // filled later, when message 7 arrives.
        AlertDialog.Builder dBuilder = new AlertDialog.Builder(context, ResourceUtil.getStyleId("Theme_Transparent"));
        View dialogLayout = View.inflate(context, ResourceUtil.getLayoutId("continue_code_dialog_layout"), null);
        dBuilder.setView(dialogLayout);
        gridView = (GridView) dialogLayout.findViewById(ResourceUtil.getId("gv_continue_code_dialog"));
        Button ok = (Button) dialogLayout.findViewById(ResourceUtil.getId("bt_continue_code_ok_dialog"));
        Button cancel = (Button) dialogLayout.findViewById(ResourceUtil.getId("bt_continue_code_cancel_dialog"));
        ok.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);
        dialog = dBuilder.create();
    }

    /**
     * Setting the field to null makes a repeated call do nothing. This matters because several
     * paths each call it. Any exception from dismiss is logged rather than thrown.
     */
    private void dismissProgress() {

        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            PayLogger.getInstance().error("AlipayLayout", e);
        }
    }

    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Resource ids are looked up again on every click and compared with the clicked view's
            // id.
            if (id == ResourceUtil.getId("rl_continue_code")) {

                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }

            } else if (id == ResourceUtil.getId("btn_goto_pay_frist_mayicoin")) {

                // A code is redeemed only when VerificationActivity reports that no verification
                // is needed. Otherwise the click does nothing here.
                if (!VerificationActivity.needsVerification(getContext())) {
                    if (!TextUtils.isEmpty(selectedCode)) {
                        payWithContinueCode(selectedCode);
                    } else {
                        Toast.makeText(getContext(), "您还未选择续充码", Toast.LENGTH_SHORT).show();
                    }
                }

            } else if (id == ResourceUtil.getId("bt_continue_code_ok_dialog")) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Shows the recorded amount after the dialog closes. For example, an amount of
                // 12.5 is shown as "12.5元". If no item was tapped, the field still holds 0.0,
                // which is not NaN, so 0.0 is shown.
                if (!Double.isNaN(amount)) {
                    showPanel(3);
                    priceView.setText(amount + "元");
                }
            } else if (id == ResourceUtil.getId("bt_continue_code_cancel_dialog")) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Applies results to the views by message code: 0 is an order failure toast, 2 is a success
     * broadcast, 3 is a failure broadcast, 5 and 6 are redeem toasts, and 7 is the code list. Any
     * exception is logged so that it never leaves handleMessage.
     */
    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            try {

                // The Intent and its order extras are built for every message, but only cases 2
                // and 3 send it.
                Intent intent = new Intent();
                intent.setAction("com.pelvodex.payment.pay.mayicoin");
                intent.setPackage(getContext().getPackageName());
                intent.putExtra("orderId", PayConfig.orderId);
                intent.putExtra("productPrice", PayConfig.productPrice);
                intent.putExtra("productDesc", PayConfig.productDesc);
                intent.putExtra("productName", PayConfig.productName);

                switch (msg.what) {
                    case 0: /// 获取订单失败
                        dismissProgress();
                        Toast.makeText(getContext(), "获取订单失败，请稍后再试", Toast.LENGTH_SHORT)
                                .show();
                        PayLogger.getInstance().debug(msg.what + "获取订单失败");
                        break;

                    case 2:
                        dismissProgress();// 关闭进度圈
                        PayLogger.getInstance().debug("蚂蚁币支付成功");
                        intent.putExtra("payState", "success");
                        getContext().sendBroadcast(intent);
                        break;

                    case 3:
                        dismissProgress();
                        String failedmsg = "支付失败，请稍后再试";
                        // The toast appears only when a message object is present. The broadcast
                        // always carries a failure text, which is the fixed default when the
                        // object is null.
                        if (msg.obj != null) {
                            failedmsg = msg.obj.toString();
                            Toast.makeText(getContext(), failedmsg, Toast.LENGTH_SHORT).show();
                        }

                        intent.putExtra("payFailedMsg", failedmsg);
                        intent.putExtra("payState", "failed");
                        getContext().sendBroadcast(intent);

                        break;

                    case 5:
                        Toast.makeText(getContext(), "续充码充值成功", Toast.LENGTH_SHORT)
                                .show();
                        dismissProgress();
                        break;

                    case 6:
                        if (msg.obj != null) {
                            String message = msg.obj.toString();
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                        dismissProgress();
                        break;

                    case 7:
                        final CouponList couponList = (CouponList) msg.obj;
                        // A non-empty list shows the code row and its count. For example, three
                        // codes show "3张".
                        if (couponList.getData() != null && couponList.getData().size() > 0) {
                            showPanel(1);
                            countView.setText(couponList.getData().size() + "张");
                            adapter = new ContinueCodeAdapter(getContext(), couponList.getData());
                            if (gridView != null && adapter != null) {
                                adapter.setOnItemClickListener(new ContinueCodeAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, int position) {
                                        // Walks every position so that exactly one item stays
                                        // selected. Tapping position 1 of three marks item 1,
                                        // clears items 0 and 2, and copies item 1's amount and
                                        // title into the shared fields.
                                        for (int j = 0; j < adapter.getCount(); j++) {
                                            CouponList.CouponItem couponItem = couponList.getData().get(j);
                                            if (position == j) {
                                                couponItem.setSelected(true);
                                                amount = couponList.getData().get(j).getAmount();
                                                selectedCode = couponList.getData().get(j).getTitle();
                                            } else {
                                                couponItem.setSelected(false);
                                            }
                                        }
                                        // Redraws the grid so the new selection marks are shown.
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                                gridView.setAdapter(adapter);
                            }
                        } else {
                            // With no codes, the row's listener is removed so that the empty
                            // dialog cannot be opened, and the no-codes text is shown.
                            continueLayout.setOnClickListener(null);
                            showPanel(2);
                        }
                    // Case 7 has no break and continues into default, which only breaks.
                    default:
                        break;

                }

                // Called for every message code after the switch, inside the try.
                super.handleMessage(msg);
            } catch (Exception e) {
                PayLogger.getInstance().error("AlipayLayout", e);
            }

        }
    }
}
