/*
 * Lets the user pick a bank or credit card and requests a UnionPay order for the configured
 * product. The constructor inflates the layout, binds the shared click listener and fills the bank
 * grid. A pay-button click, when no verification is needed, runs requestOrder: it blocks further
 * clicks, shows a progress dialog, converts the price to fen and posts device and order data to
 * the order URL. The response callback reduces every result to ORDER_SUCCESS with the trade number
 * in a Bundle, or to ORDER_FAIL. OrderHandler then restores the click listener, dismisses the
 * dialog and either launches payment or shows a toast.
 */
package app.prepaid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import android.widget.Toast;

import com.pelvodex.paymentuserinfo.VerificationActivity;
import com.unionpay.uppay.PayActivity;

import account.AccountLoaderFactory;
import account.ResponseCallback;

import app.payment.BankGridAdapter;
import app.payment.PayLauncher;
import app.payment.ResourceUtil;

import solnefen.DeviceInfo;
import solnefen.DisplayUtils;
import solnefen.PayConfig;
import solnefen.PayLogger;
import solnefen.ToastUtils;
import solnefen.UrlConfig;

import org.json.JSONObject;

/**
 * 银联支付布局
 */
public class UnionPayLayout2 extends FrameLayout {

    private Context context = null;
    private ProgressDialog progressDialog = null;
    private RelativeLayout rootLayout = null;
    /**
     * The selected marker is shown when the credit card row is clicked and hidden when a bank grid
     * item is picked, so only one choice appears selected.
     */
    private RelativeLayout creditCardLayout = null, creditCardSelectedLayout = null;
    private Button payButton = null;
    private GridView bankGrid = null;
    private BankGridAdapter bankAdapter = null;
    private Handler handler = null;
    private static final int ORDER_SUCCESS = 200, ORDER_FAIL = 201;
    /**
     * One listener serves the pay button and the credit card row; onClick tells them apart by view
     * identity, and it is reattached to the pay button after every order result.
     */
    private OnClickListener clickListener = new ClickListener();

    public UnionPayLayout2(Context context) {
        super(context);
        this.context = context;
        this.handler = new OrderHandler();
        // initViews must run first: it finds bankGrid, which setupBankGrid dereferences.
        initViews();
        setupBankGrid();
    }

    /**
     * 获得传递给银联的支付金额（以分为单位）
     */
    private String formatAmount(String amount) {
        String value = null;
        // An empty or null amount returns null, which requestOrder passes on unchanged.
        if (!TextUtils.isEmpty(amount)) {
            // Float.parseFloat throws NumberFormatException for non-numeric text, and nothing in
            // this method catches it.
            float money = Float.parseFloat(amount);
            money *= 100;
            // Rounds to the nearest fen; for example "12.5" becomes 12.5 * 100 = 1250.0 and
            // returns "1250".
            value = String.valueOf(Math.round(money));
        }
        PayLogger.getInstance().debug("银联支付金额:" + value);
        return value;
    }

    private void setupBankGrid() {
        int screenWidth = DisplayUtils.getScreenWidth(context);
        String[] bankName = {"工商银行", "建设银行", "农业银行", "招商银行", "交通银行", "光大银行", "华夏银行", "广发银行", "兴业银行",
                "广州银行", "中信银行", "广州农商", "广东农信"};
        // bankColor pairs by index with bankName; both hold 13 entries, and the adapter receives
        // them together.
        int[] bankColor = {ResourceUtil.getDrawableId("pay_gongshang_bank"), ResourceUtil.getDrawableId("pay_jianshe_bank"),
                ResourceUtil.getDrawableId("pay_nongye_bank"), ResourceUtil.getDrawableId("pay_zhaoshang_bank"),
                ResourceUtil.getDrawableId("pay_jiaotong_bank"), ResourceUtil.getDrawableId("pay_guangda_bank"),
                ResourceUtil.getDrawableId("pay_huaxia_bank"), ResourceUtil.getDrawableId("pay_guangfa_bank"),
                ResourceUtil.getDrawableId("pay_xingye_bank"), ResourceUtil.getDrawableId("pay_guangzhou_bank"),
                ResourceUtil.getDrawableId("pay_zhongxin_bank"), ResourceUtil.getDrawableId("pay_guangzhou_nongshang_bank"),
                ResourceUtil.getDrawableId("pay_guangdong_nongxin_bank")};
        bankAdapter = new BankGridAdapter(context, bankName, bankColor);
        bankGrid.setAdapter(bankAdapter);
        bankGrid.setNumColumns(3);
        // Three columns by default, four when the reported screen width is above 480.
        if (screenWidth > 480) { // 自适应手机宽度
            bankGrid.setNumColumns(4);
        }
        // A transparent selector removes the grid's own press highlight; the chosen bank is
        // tracked in bankAdapter.selectedPosition instead.
        bankGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    private void postWhat(int what) {
        // Message.obtain takes a message from the shared pool rather than allocating one.
        Message message = Message.obtain();
        message.what = what;
        handler.sendMessage(message);
    }

    private void postWhatWithData(int what, Bundle bundle) {
        Message message = Message.obtain();
        message.what = what;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    private void initViews() {
        rootLayout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(ResourceUtil.getLayoutId("paycenter_layout_unionpay"), null);
        addView(rootLayout, -1, -1);
        creditCardLayout = (RelativeLayout) rootLayout
                .findViewById(ResourceUtil.getViewId("ra_pay_support_creadit_card"));
        creditCardSelectedLayout = (RelativeLayout) rootLayout
                .findViewById(ResourceUtil.getViewId("ra_pay_support_creadit_card_selected"));
        // The bank grid is looked up inside the savings card container, not directly in the root
        // layout.
        bankGrid = (GridView) ((RelativeLayout) rootLayout.findViewById(ResourceUtil.getViewId("ra_pay_savings_card")))
                .findViewById(ResourceUtil.getViewId("gv_pay_savings_card_support_bank"));
        payButton = (Button) rootLayout.findViewById(ResourceUtil.getViewId("btn_goto_pay_union"));
        bindListeners();
    }

    private void launchUnionPay(String tradeNumber) {
        try {
            PayLogger.getInstance().debug("tn:" + tradeNumber);
            String mode = "00";
            // The cast requires context to be an Activity; a ClassCastException, like any other
            // failure here, is logged by the catch and no payment starts.
            PayLauncher.startPay((Activity) context, PayActivity.class, null, null, tradeNumber, mode);
        } catch (Exception e) {
            PayLogger.getInstance().error("NewUnionPay", e);
        }
    }

    /**
     * 请求订单信息
     */
    private void requestOrder() {
        // Written to the shared PayConfig before getMobileInfo is called, since PayConfig.payType
        // is one of its arguments.
        PayConfig.payType = "8";
        // Removing the listener stops repeat clicks from sending duplicate order requests;
        // OrderHandler reattaches it on both success and failure.
        payButton.setOnClickListener(null);
        progressDialog = ProgressDialog.show(context, "请稍候",
                "正在请求订单号...");
        String price = PayConfig.productPrice;
        price = formatAmount(price);
        // price is in fen here, or null when productPrice is empty.
        String mobileinfo = DeviceInfo.getMobileInfo(context, PayConfig.orderId, PayConfig.payType,
                PayConfig.productName, price, PayConfig.productDesc, "");
        String[] name = new String[] { "mobileinfo" };
        String[] value = new String[] { mobileinfo };
        // Results reach the view through postWhat and postWhatWithData, and OrderHandler makes the
        // button, dialog and payment changes.
        AccountLoaderFactory.getAccountLoader().request(context,
                UrlConfig.chinapayOrderUrl, name, value, new ResponseCallback() {

                    @Override
                    public void onResponseError(Object response) {
                        PayLogger.getInstance().debug("银联订单获取失败:" + response.toString());
                        postWhat(ORDER_FAIL);
                    }

                    @Override
                    public void onResponse(Object response) {
                        try {
                            String json = (String) response;
                            PayLogger.getInstance().debug("请求订单" + json);
                            // A null, empty or whitespace-only body skips parsing and falls
                            // through to ORDER_FAIL.
                            if (json != null && json.trim().length() > 0
                                    && !json.equals("")) {
                                JSONObject obj = new JSONObject(json);
                                if (obj.getString("status").equals("1")) {
                                    // PayConfig.orderId is overwritten from the response whenever
                                    // status is "1", even if the trade number then proves empty.
                                    PayConfig.orderId = obj.getString("order_id");
                                    String tradeNumber = obj.getString("tn");
                                    if (tradeNumber != null
                                            && tradeNumber.trim().length() > 0) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("tn", tradeNumber);
                                        postWhatWithData(ORDER_SUCCESS, bundle);
                                        // Returning here is what keeps the trailing ORDER_FAIL
                                        // from also being posted.
                                        return;
                                    } else {
                                        PayLogger.getInstance().debug("新银联订单获取失败:" + obj.toString());
                                    }
                                } else if (obj.getString("status").equals("0")) {
                                    // Status "0" shows the server's message, then still falls
                                    // through to ORDER_FAIL, which shows the generic failure toast
                                    // too.
                                    ToastUtils.showLongToast(context, obj.getString("message"));
                                } else {
                                    PayLogger.getInstance().debug("新银联订单获取失败:" + obj.toString());
                                }
                            }
                            // Every path that did not return above ends here, including a missing
                            // or empty tn and any status besides "1".
                            postWhat(ORDER_FAIL);
                        } catch (Exception e) {
                            // Covers JSONException from a malformed body or a missing key such as
                            // status, order_id or tn, and reports it as ORDER_FAIL.
                            PayLogger.getInstance().error("UnionPayLayout", e);
                            postWhat(ORDER_FAIL);
                        }
                    }

                });
    }

    private class OrderHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case ORDER_SUCCESS:
                    // Reattaching first restores the pay button before the dialog goes away and
                    // payment is launched.
                    payButton.setOnClickListener(clickListener);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Bundle bundle = msg.getData();
                    String tradeNumber = bundle.getString("tn");
                    if (tradeNumber != null) {
                        launchUnionPay(tradeNumber);
                    } else {
                        Toast.makeText(context, "获取订单失败，请稍后再试", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case ORDER_FAIL:
                    payButton.setOnClickListener(clickListener);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Toast.makeText(context, "获取订单失败，请稍后再试", Toast.LENGTH_SHORT)
                            .show();
                    PayLogger.getInstance().debug(msg.what + "获取订单失败");
                    break;
                }
            } catch (Exception e) {
                PayLogger.getInstance().error("UnionPayLayout", e);
            }
        }

    }

    private void bindListeners() {
        payButton.setOnClickListener(clickListener);
        creditCardLayout.setOnClickListener(clickListener);
        bankGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a bank hides the credit card marker and stores the position so the
                // adapter can redraw its selection.
                creditCardSelectedLayout.setVisibility(View.GONE);
                bankAdapter.selectedPosition = position;
                bankAdapter.notifyDataSetChanged();
            }
        });
    }

    private class ClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Both actions are gated: while needsVerification returns true, clicks on the pay
            // button and credit card row do nothing here.
            if (!VerificationActivity.needsVerification(getContext())) {
                if (v == payButton) {
                    requestOrder();
                } else if (v == creditCardLayout) {
                    // -1 clears any bank selection so only the credit card row appears chosen.
                    bankAdapter.selectedPosition = -1;
                    bankAdapter.notifyDataSetChanged();
                    creditCardSelectedLayout.setVisibility(View.VISIBLE);
                }
            }
        }

    }

}
