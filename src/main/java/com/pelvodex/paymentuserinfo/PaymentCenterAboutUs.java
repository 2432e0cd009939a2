/*
 * Fetches the about-us list once in onCreate and, on the UI thread, sets a new ItemAdapter over
 * the reply on the ListView. The reply object is cast to a list of QuestionItem, so the service
 * must deliver exactly that type. Any failure only shows a network toast and leaves the list
 * empty.
 */
package com.pelvodex.paymentuserinfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import account.AccountServiceFactory;
import account.ResponseCallback;
import app.model.QuestionItem;
import app.payment.ResourceUtil;
import solnefen.ToastUtils;

/**
 * The SDK's about-us screen, which the account centre's about item starts: the server's about-us list
 * (AccountService.fetchAboutUs, a=aboutus), one row of title and content each.
 */
public class PaymentCenterAboutUs extends Activity {
    /**
     * Stays without an adapter until the fetch succeeds; no retry happens here.
     */
    public ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceUtil.init(this);
        setTitle("关于我们");
        setContentView(ResourceUtil.getLayoutId("paycenter_activity_about_us"));
        list = (ListView) findViewById(ResourceUtil.getId("lv_about_us"));
        AccountServiceFactory.getAccountService(this).fetchAboutUs(new ResponseCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(final Object response) {
                // The adapter is set on the UI thread, because views may only be changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list.setAdapter(new ItemAdapter((List<QuestionItem>) response));
                    }
                });
            }

            @Override
            public void onResponseError(Object error) {
                // The same fixed network message appears for every error; the error object itself
                // is not shown.
                ToastUtils.showLongToast(PaymentCenterAboutUs.this,
                        "网络不给力,检查一下网络或者一会儿再试吧~");
            }
        });
    }

    /** One row a QuestionItem: its question (the title) over its answer (the content). */
    private class ItemAdapter extends ArrayAdapter<QuestionItem> {
        ItemAdapter(List<QuestionItem> items) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses a
            // default one from ArrayAdapter.
            super(PaymentCenterAboutUs.this, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the row the list offers and inflates the row layout only for new rows.
            // Passing false takes layout parameters from the parent without attaching the row.
            View row = convertView != null ? convertView : getLayoutInflater().inflate(
                    ResourceUtil.getLayoutId("paycenter_item_about_us"), parent, false);
            // The title and content are set on every call, recycled row or not, so each row always
            // shows its current item.
            QuestionItem item = getItem(position);
            ((TextView) row.findViewById(ResourceUtil.getId("tv_about_us_title"))).setText(item.getQuestion());
            ((TextView) row.findViewById(ResourceUtil.getId("tv_about_us_content"))).setText(item.getAnswer());
            return row;
        }
    }
}
