/*
 * Shows a list of consumption records loaded from the server when the view is built. The
 * constructor creates the handler, inflates the layout to find the ListView, then sends a request
 * with the app key, channel id and user id. A response whose status is "1" and whose data array is
 * non-empty is turned into RollRecord items in consumes. Message 33 is then posted to the handler,
 * which binds a RollRecordAdapter to the list. Any other outcome leaves the list without an
 * adapter.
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
import app.payment.ResourceUtil;
import app.payment.RollRecord;
import app.payment.RollRecordAdapter;

import solnefen.DeviceInfo;
import solnefen.PayConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeLayout extends FrameLayout {

    private Context context ;
    private ConsumeHandler handler = null;
    /**
     * Null until a successful response; each such response replaces it with a new list that
     * ConsumeHandler then reads.
     */
    private List<RollRecord> consumes;
    private ListView listView;

    public ConsumeLayout(Context context) {
        super(context);
        this.context = context;
        // Created before requestConsumes so the response callback has a handler to post to; a
        // Handler built without a looper binds to the constructing thread, so the adapter is set
        // on that thread.
        handler = new ConsumeHandler();
        initView();
        requestConsumes();
    }

    private void requestConsumes() {

        // Parallel arrays: name[i] is the request parameter key for value[i].
        String[] name = new String[] { "appkey", "channelid", "uid" };
        // PayConfig.currentUser must already be set, since getUid is called on it here.
        String[] value = new String[] { PayConfig.appKey, DeviceInfo.getChannelId(context), PayConfig.currentUser.getUid() };
        AccountLoaderFactory.getAccountLoader().request(context, ApiUrls.VOUCHER_LOG_URL, name, value,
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
                                        consumes = new ArrayList<RollRecord>();
                                        JSONArray array = obj.getJSONArray("data");
                                        // An empty data array posts no message, so the list stays
                                        // without an adapter.
                                        if (array.length() != 0) {
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject itemObj = array.getJSONObject(j);
                                                RollRecord rollRecord= new RollRecord();
                                                // All four keys are read with getString, so one
                                                // missing key throws and abandons the whole list
                                                // before any message is posted.
                                                rollRecord.setConsume(itemObj.getString("consume"));
                                                rollRecord.setProductName(itemObj.getString("productname"));
                                                rollRecord.setVoucherNumber(itemObj.getString("voucher_number"));
                                                rollRecord.setCreated(itemObj.getString("created")); // 创建时间
                                                consumes.add(rollRecord);
                                            }
                                            // 33 is the code ConsumeHandler matches to bind the
                                            // adapter.
                                            postWhat(33);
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
        Log.e("蚂蚁券明细"," 999 "+consumes.size());
        Message m = new Message();
        m.what = what;
        handler.sendMessage(m);
    }

    private void initView() {
        RelativeLayout rootLayout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(ResourceUtil.getLayoutId("paycenter_detail_roll_layout"), null);
        // -1, -1 is MATCH_PARENT for width and height, so the inflated layout fills this frame.
        addView(rootLayout, -1, -1);
        listView = (ListView)rootLayout.findViewById(ResourceUtil.getViewId("detail_roll_lv"));
    }

    class ConsumeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 33:
                    if (consumes.size() != 0) {
                        RollRecordAdapter adapter = new RollRecordAdapter(context, consumes);
                        listView.setAdapter(adapter);
                    }
                    break;

            }
        }
    };
}
