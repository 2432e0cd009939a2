/*
 * Shows the user's vouchers loaded from the server when the view is built. The constructor creates
 * the handler, inflates the layout to find the ListView and requests the voucher details with the
 * app key, channel id and user id. A response with status "1" and a non-empty data array fills
 * vouchers with ItemInfo items and posts message 22. On that message the handler binds a
 * CouponAdapter; any other outcome leaves the list without an adapter.
 */
package app.prepaid;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import account.AccountLoaderFactory;
import account.ResponseCallback;

import app.payment.ApiUrls;
import app.payment.CouponAdapter;
import app.payment.ItemInfo;
import app.payment.ResourceUtil;

import solnefen.DeviceInfo;
import solnefen.PayConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带券（蚂蚁券）明细
 */
public class VoucherLayout extends FrameLayout {

    private Context context ;
    private VoucherHandler handler = null;
    /**
     * Null until a successful response; each such response replaces it with a new list that
     * VoucherHandler reads.
     */
    private List<ItemInfo> vouchers;
    private ListView listView;

    public VoucherLayout(Context context) {
        super(context);
        this.context = context;
        // Created before requestVouchers so the callback has a handler to post to; it runs on the
        // constructing thread's looper.
        handler = new VoucherHandler();
        initView();
        requestVouchers();
    }

    /**
     * 获取带券
     */
    private void requestVouchers() {

        String[] name = new String[] { "appkey", "channelid", "uid" };
        // Parallel to name by index; PayConfig.currentUser must already be set for getUid.
        String[] value = new String[] { PayConfig.appKey, DeviceInfo.getChannelId(context), PayConfig.currentUser.getUid() };
        AccountLoaderFactory.getAccountLoader().request(context, ApiUrls.VOUCHER_DETAILS_URL, name, value,
                new ResponseCallback() {
                    // Failures are dropped silently: nothing is posted and no message is shown.
                    @Override
                    public void onResponseError(Object response) {
                    }

                    @Override
                    public void onResponse(Object response) {
                        String json = (String) response;
                        Log.e("蚂蚁券明细"," "+json);
                            if (json != null && !json.equals("")) {

                                try {
                                    JSONObject obj = new JSONObject(json);
                                    if (obj.getString("status").equals("1")) {
                                        vouchers = new ArrayList<ItemInfo>();
                                        JSONArray array = obj.getJSONArray("data");
                                        // An empty data array posts nothing, so the list stays
                                        // without an adapter.
                                        if (array.length() != 0) {
                                            // Every key is read with getString, so a single
                                            // missing key throws and abandons the whole list
                                            // before message 22 is posted.
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject itemObj = array.getJSONObject(j);
                                                ItemInfo itemInfo = new ItemInfo();
                                                // ItemInfo fields carry other data here: balance
                                                // goes into title, amount into url, voucher_number
                                                // into token, expire_time into name and lastdays
                                                // into remark.
                                                itemInfo.setTitle(itemObj.getString("balance"));
                                                itemInfo.setUrl(itemObj.getString("amount"));
                                                itemInfo.setToken(itemObj.getString("voucher_number"));
                                                itemInfo.setName(itemObj.getString("expire_time"));
                                                itemInfo.setRemark(itemObj.getString("lastdays"));
                                                vouchers.add(itemInfo);
                                            }
                                            postWhat(22);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e("蚂蚁券明细", " 33"+e);
                                }
                            }
                    }

                });
    }

    private void postWhat(int what) {
        Message m = new Message();
        m.what = what;
        handler.sendMessage(m);
    }

    private void initView() {
        RelativeLayout rootLayout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(ResourceUtil.getLayoutId("paycenter_detail_roll_layout"), null);
        // -1, -1 is MATCH_PARENT for both dimensions, filling this frame with the inflated layout.
        addView(rootLayout, -1, -1);
        listView = (ListView)rootLayout.findViewById(ResourceUtil.getViewId("detail_roll_lv"));
    }

    class VoucherHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 22:
                    if (vouchers.size() != 0) {
                        CouponAdapter adapter = new CouponAdapter(context, vouchers);
                        listView.setAdapter(adapter);
                    }
                    break;

            }
        }
    };
}
