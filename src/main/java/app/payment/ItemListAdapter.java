/*
 * Exposes a list of ChargeRecord to an AdapterView by holding the caller's list and reading its
 * size and items directly.
 */
package app.payment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * {@link ChargeRecord} 列表适配器
 */
public class ItemListAdapter extends BaseAdapter {

	public List<ChargeRecord> items;

	public ItemListAdapter(List<ChargeRecord> items) {
		super();
		// Stored by reference, so callers that change the list must call notifyDataSetChanged for
		// views to refresh, and a null list fails on getCount.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
