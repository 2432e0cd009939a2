/*
 * Adapts a list of RollRecord entries to a ListView. Each row is inflated from a layout found by
 * name through ResourceUtil, and its four text views are filled from one record.
 */
package app.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the voucher usage log (layout paycenter_roll_record_item).
 */
public class RollRecordAdapter extends BaseAdapter {
    private final Context context;
    private final List<RollRecord> records;

    public RollRecordAdapter(Context context, List<RollRecord> records) {
        this.context = context;
        // Keeps the caller's list itself, so the list and the rows stay in step only after the
        // caller changes the list and calls notifyDataSetChanged.
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one. attachToRoot is false, so the parent's
        // layout params apply while the ListView itself adds the row.
        View row = convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(ResourceUtil.getLayoutId("paycenter_roll_record_item"), parent, false);
        // The view ids are looked up by name on every bind. A missing id gives 0, findViewById
        // then returns null, and the setText call throws.
        RollRecord record = records.get(position);
        ((TextView) row.findViewById(ResourceUtil.getId("roll_record_consume"))).setText(record.getConsume());
        ((TextView) row.findViewById(ResourceUtil.getId("roll_record_product"))).setText(record.getProductName());
        ((TextView) row.findViewById(ResourceUtil.getId("roll_record_number"))).setText(record.getVoucherNumber());
        ((TextView) row.findViewById(ResourceUtil.getId("roll_record_created"))).setText(record.getCreated());
        return row;
    }
}
