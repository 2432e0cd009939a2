package com.pelvodex.paymentpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import account.AccountLoaderFactory;
import account.ActivityResultListener;
import account.ResponseCallback;
import app.coupon.CouponResponse;
import app.coupon.CouponResponse.CouponData.CouponDetail;
import app.payment.ApiUrls;
import app.payment.DialogFactory;
import app.payment.PayMethodAdapter;
import app.payment.ResourceUtil;
import app.prepaid.AlipayLayout;
import app.prepaid.ContinueCodeLayout;
import app.prepaid.FirstCodeView;
import app.prepaid.JunnetCardLayout;
import app.prepaid.MayiCoinLayout;
import app.prepaid.Mo9PayLayout;
import app.prepaid.PelvodexRollLayout;
import app.prepaid.PrepaidCardLayout;
import app.prepaid.UnionPayLayout;
import app.prepaid.UnionPayLayout2;
import app.prepaid.WechatPayLayout;
import payment.PaymentCenter;
import solnefen.PayConfig;
import widget.CouponDialog;

/**
 * The SDK's cashier. PayLauncher starts it with the product (productName, productPrice, productDesc) and the pay
 * channel codes (payType); it lists the methods, shows the chosen method's panel, and reports each result the panels
 * broadcast to the game's trade callback: onResult with code 1 (paid) or 0, and onCancelled, with the code of the
 * last result, when the cashier closes. Its 优惠券 control lists the user's coupons; the one chosen is paid with
 * (PayConfig.couponId, couponStatus) until it is unchosen or the cashier closes.
 */
public class MMYPayMain extends Activity {
    /** Set by the WeChat pay panel once it hands an order to WeChat. */
    public static boolean wechatPayStarted;

    /** The panels' result broadcasts. */
    static final String[] RESULT_ACTIONS = {"com.pelvodex.payment.pay.alipay", "com.pelvodex.payment.pay.mayicoin",
            "com.pelvodex.payment.pay.prepaid", "com.pelvodex.payment.pay.junnet", "com.pelvodex.payment.coupon",
            "com.pelvodex.payment.roll", "com.pelvodex.peyment.unionpay2"};

    public String payType;
    public PayMethodAdapter methodAdapter;
    public FrameLayout content;
    public Intent lastResult;
    public int resultCode;
    /** The logged-in user's coupons, as the server listed them when the cashier opened. */
    public List<CouponDetail> coupons = new ArrayList<>();

    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean paid = "success".equals(intent.getStringExtra("payState"));
            String message = paid ? "success" : intent.getStringExtra("payFailedMsg");
            lastResult = intent;
            resultCode = paid ? 1 : 0;
            ActivityResultListener callback = PaymentCenter.getInstance(context).getTradeCallback();
            if (callback != null) {
                callback.onResult(message, resultCode, intent);
            }
            if (paid) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceUtil.init(this);
        Intent intent = getIntent();
        PayConfig.productName = intent.getStringExtra("productName");
        PayConfig.productPrice = intent.getStringExtra("productPrice");
        PayConfig.productDesc = intent.getStringExtra("productDesc");
        payType = intent.getStringExtra("payType") == null ? "" : intent.getStringExtra("payType");
        lastResult = new Intent().putExtras(intent);
        setContentView(ResourceUtil.getLayoutId("paycenter_activity_pay_main"));
        content = (FrameLayout) findViewById(ResourceUtil.getId("fl_pay_content"));
        ListView methodList = (ListView) findViewById(ResourceUtil.getId("lv_pay_methods"));
        methodAdapter = new PayMethodAdapter(this, payType);
        methodList.setAdapter(methodAdapter);
        methodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showMethod(position);
            }
        });
        IntentFilter filter = new IntentFilter();
        for (String action : RESULT_ACTIONS) {
            filter.addAction(action);
        }
        // the panels are this app's own: from Android 13 on the receiver says it takes no other app's broadcasts,
        // before that it takes only those of a sender that holds the manifest's signature permission
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, filter, getPackageName() + ".permission.PAY_RESULT", null);
        }
        if (methodAdapter.getCount() > 0) {
            showMethod(0);
        }
        findViewById(ResourceUtil.getId("tv_pay_coupon")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoupons();
            }
        });
        if (PayConfig.currentUser != null) {
            requestCoupons();
        }
    }

    private void requestCoupons() {
        AccountLoaderFactory.getAccountLoader().request(this, ApiUrls.COUPON_URL, new String[]{"uid", "appkey"},
                new String[]{PayConfig.currentUser.getUid(), PayConfig.appKey}, new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        CouponResponse reply = new Gson().fromJson((String) response, CouponResponse.class);
                        if (reply.getResultStatus() == 1 && reply.getData().getList() != null) {
                            coupons = reply.getData().getList();
                        }
                    }

                    @Override
                    public void onResponseError(Object error) {
                    }
                });
    }

    /** Opens the coupon list; a coupon chosen there is the one the next payment uses. */
    public void showCoupons() {
        CouponDialog couponView = new CouponDialog(this, coupons);
        couponView.setOnClick(new CouponDialog.OnCouponClickListener() {
            @Override
            public void onCouponSelected(CouponDetail coupon) {
                PayConfig.couponId = coupon.isClick() ? coupon.getId() : "";
                PayConfig.couponStatus = coupon.isClick() ? coupon.getStatus() : "-1";
            }
        });
        Dialog dialog = DialogFactory.create(this, couponView);
        dialog.show();
    }

    /** Shows the panel of the method at this position of the list. */
    public void showMethod(int position) {
        methodAdapter.setSelectedIndex(position);
        methodAdapter.notifyDataSetChanged();
        content.removeAllViews();
        content.addView(createPanel(position));
    }

    private View createPanel(int position) {
        String method = methodAdapter.methods.get(position);
        if (method.equals("支付宝")) {
            return new AlipayLayout(this);
        } else if (method.equals("微信支付")) {
            return new WechatPayLayout(this);
        } else if (method.equals("蚂蚁券")) {
            return new PelvodexRollLayout(this);
        } else if (method.equals("银行卡")) {
            // code 8 (UPPay) comes first in the list, code 13 (Payeco) second
            boolean first = methodAdapter.methods.indexOf(method) == position;
            return first && payType.contains("8") ? new UnionPayLayout2(this) : new UnionPayLayout(this);
        } else if (method.equals("充值卡")) {
            return new PrepaidCardLayout(this);
        } else if (method.equals("蚂蚁币")) {
            return new MayiCoinLayout(this);
        } else if (method.equals("骏网卡")) {
            return new JunnetCardLayout(this);
        } else if (method.equals("先玩后付")) {
            return new Mo9PayLayout(this);
        } else if (method.equals("首充码")) {
            return new FirstCodeView(this);
        }
        return new ContinueCodeLayout(this);
    }

    /** The UPPay plugin's result (request code 0, result code 1; respCode "00" is paid), handed on as the panels' are. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == 1 && data != null) {
            payReceiver.onReceive(this, new Intent(data).putExtra("orderId", PayConfig.orderId)
                    .putExtra("payState", "00".equals(data.getStringExtra("respCode")) ? "success" : "failed")
                    .putExtra("payFailedMsg", data.getStringExtra("respMsg")));
        }
    }

    @Override
    public void finish() {
        ActivityResultListener callback = PaymentCenter.getInstance(this).getTradeCallback();
        if (callback != null) {
            callback.onCancelled(resultCode == 1 ? "success" : "cancel", resultCode, lastResult);
        }
        PayConfig.couponId = "";
        PayConfig.couponStatus = "-1";
        super.finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(payReceiver);
        super.onDestroy();
    }
}
