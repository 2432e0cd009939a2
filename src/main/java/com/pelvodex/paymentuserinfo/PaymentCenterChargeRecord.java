/*
 * Asks the service once for the user's charges. On the UI thread, show turns the JSON reply into
 * ChargeRecord entries, sorts them so equal headers sit together, and wraps them in
 * ItemListAdapter inside a PinnedSectionAdapter. A parse error shows a toast but keeps the records
 * read before the bad one.
 */
package com.pelvodex.paymentuserinfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvodex.paymentuserinfo.ui.PinnedHeaderListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import account.AccountServiceFactory;
import account.ResponseCallback;
import app.payment.ChargeRecord;
import app.payment.ItemListAdapter;
import app.payment.PinnedSectionAdapter;
import app.payment.ResourceUtil;
import solnefen.PayConfig;
import solnefen.ToastUtils;

/**
 * The SDK's charge-record screen, which the account centre's charge-record item starts: the user's charges
 * (AccountService.fetchChargeRecords, a=getchargelist) grouped by how they were made under pinned section
 * headers, or the empty state when there are none.
 */
public class PaymentCenterChargeRecord extends Activity {
    /**
     * show sets its pinned header view before the adapter each time a reply arrives.
     */
    public PinnedHeaderListView list;
    /**
     * Visible only when no record was parsed, which includes a null reply and a parse error on the
     * first record.
     */
    public TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceUtil.init(this);
        setTitle("充值记录");
        setContentView(ResourceUtil.getLayoutId("paycenter_activity_charge_record"));
        list = (PinnedHeaderListView) findViewById(ResourceUtil.getId("lv_charge_record"));
        emptyView = (TextView) findViewById(ResourceUtil.getId("tv_charge_record_empty"));
        // type "month" (of the layouts' week and month): the charges of the last month, the first 20
        AccountServiceFactory.getAccountService(this).fetchChargeRecords(PayConfig.currentUser.getUid(), "month",
                "0", "20", new ResponseCallback() {
                    @Override
                    public void onResponse(final Object response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The reply is cast to JSONObject; a null reply passes the cast
                                // and reaches show's empty-state path.
                                show((JSONObject) response);
                            }
                        });
                    }

                    @Override
                    public void onResponseError(Object error) {
                        // The error path leaves both the list and the empty view as they were.
                        ToastUtils.showLongToast(PaymentCenterChargeRecord.this,
                                "网络不给力,检查一下网络或者一会儿再试吧~");
                    }
                });
    }

    /** A reply of null (no charges) shows the empty state; each record gives id, coin, way and time. */
    void show(JSONObject reply) {
        List<ChargeRecord> records = new ArrayList<ChargeRecord>();
        try {
            // A null reply becomes an empty array, so the loop is skipped and the empty state
            // shows. A reply without "result" throws into the catch.
            JSONArray result = reply == null ? new JSONArray() : reply.getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject charge = result.getJSONObject(i);
                String way = charge.getString("way");
                // Expects a date and a time separated by one space; time[0] is taken as the date
                // and time[1] as the clock time.
                String[] time = charge.getString("time").split(" ");
                // way is used as the header and is also passed twice to Info. The other values
                // follow in the order date, time, coin and id.
                records.add(new ChargeRecord(way, new ChargeRecord.Info(way, time[0], time[1],
                        charge.getString("coin"), way, charge.getString("id"))));
            }
        } catch (JSONException e) {
            // The exception ends the loop at the bad record; the records already added are still
            // sorted and shown.
            ToastUtils.showLongToast(this, "服务器响应异常！");
        }
        // the adapter's sections are runs of equal headers, so records of one way stand together
        Collections.sort(records, new Comparator<ChargeRecord>() {
            @Override
            public int compare(ChargeRecord a, ChargeRecord b) {
                // Compares headers as strings. Collections.sort is stable, so records under one
                // header keep their reply order.
                return a.header.compareTo(b.header);
            }
        });
        // Decided on the final list, so a partly parsed reply with at least one record still shows
        // the list.
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        PinnedSectionAdapter adapter = new PinnedSectionAdapter(getLayoutInflater(), new ItemListAdapter(records), 0);
        // Inflated against the list only for layout parameters; false leaves it unattached.
        list.setPinnedHeaderView(getLayoutInflater().inflate(ResourceUtil.getLayoutId("paycenter_list_section"),
                list, false));
        list.setAdapter(adapter);
        // The same adapter instance receives the scroll events, so its section state and the list
        // stay paired.
        list.setOnScrollListener(adapter);
    }
}
