/*
 * A list adapter for area items. setData swaps in the list and refreshes the view, and getView
 * fills the three text views of the inflated row layout from the item at each position.
 */
package app.payment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import api.model.AreaListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the open-service list: the game, its server and the opening time.
 */
public class GiftAdapter extends BaseAdapter {
    private final Context context;
    private List<AreaListResponse.AreaItem> items = new ArrayList<AreaListResponse.AreaItem>();

    public GiftAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AreaListResponse.AreaItem> items) {
        // The list is kept, not copied, and must not be null, because getCount calls size on it.
        // Later changes to it show only after another notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its three views, and all three texts are set on every bind, so no
        // old values remain.
        View view = convertView != null ? convertView
                : View.inflate(context, ResourceUtil.getLayoutId("mmy_item_game_openservice"), null);
        AreaListResponse.AreaItem item = items.get(position);
        ((TextView) view.findViewById(ResourceUtil.getViewId("tv_apkname"))).setText(item.apkname);
        ((TextView) view.findViewById(ResourceUtil.getViewId("tv_area_service"))).setText(item.getAreaService());
        ((TextView) view.findViewById(ResourceUtil.getViewId("tv_start_time"))).setText(item.getStartTime());
        return view;
    }
}
