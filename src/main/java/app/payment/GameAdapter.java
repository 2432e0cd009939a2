/*
 * List adapter that shows activity items in rows inflated from the mmy_item_game_activity layout.
 * getView reuses or builds a row and its ViewHolder, then posts a BindItemTask on a Handler, so
 * the texts and HTML content are filled about 100 ms later rather than during the call. The static
 * ViewHolder accessors and measureItemView let BindItemTask and PlaceholderImageProvider reach the
 * holder's views and the adapter.
 */
package app.payment;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import api.model.ActivityListResponse;

public class GameAdapter extends BaseAdapter {
    public Activity act;
    /**
     * Null until setItems is called; getCount treats null as empty.
     */
    public List<ActivityListResponse.ActivityItem> items;

    public GameAdapter(Activity activity) {
        this.act = activity;
        activity.getSystemService("layout_inflater");
    }

    public static int measureItemView(GameAdapter adapter, TextView textView) {
        return adapter.measureItem(textView);
    }

    public final int measureItem(TextView textView) {
        this.act.getResources().getDisplayMetrics();
        // Always returns -1; the display metrics are fetched but not used.
        return -1;
    }

    public void setItems(List<ActivityListResponse.ActivityItem> list) {
        this.items = list;
        // Tells the attached list to re-query the count and views for the new list.
        notifyDataSetChanged();
    }

    @Override // android.widget.Adapter
    public int getCount() {
        List<ActivityListResponse.ActivityItem> list = this.items;
        return (list == null || list.size() <= 0) ? 0 : this.items.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int i) {
        // An index past the end gives null instead of throwing.
        if (this.items.size() > i) {
            return this.items.get(i);
        }
        return null;
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        return i;
    }

    /**
     * Rows are recycled. A new row is inflated, its four text views are looked up by id name
     * through ResourceUtil and kept in a ViewHolder stored as the view's tag. A recycled row gets
     * its holder back from that tag.
     */
    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        ActivityListResponse.ActivityItem activityItem = this.items.get(i);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(this.act).inflate(ResourceUtil.getLayoutId("mmy_item_game_activity"), viewGroup, false);
            ViewHolder.setTimeView(viewHolder, (TextView) view.findViewById(ResourceUtil.getViewId("timeTv")));
            ViewHolder.setRuleView(viewHolder, (TextView) view.findViewById(ResourceUtil.getViewId("ruleTv")));
            ViewHolder.setTitleView(viewHolder, (TextView) view.findViewById(ResourceUtil.getViewId("titleTv")));
            ViewHolder.setContentView(viewHolder, (TextView) view.findViewById(ResourceUtil.getViewId("contentTv")));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The Handler is tied to the calling thread's looper, which for getView is the UI thread,
        // so the bind runs there after 100 ms; a recycled row keeps its previous text until then.
        new Handler().postDelayed(new BindItemTask(this, viewHolder, activityItem), 100L);
        return view;
    }

    public static class ViewHolder {
        public TextView contentView;
        public TextView ruleView;
        public TextView timeView;
        public TextView titleView;

        public ViewHolder() {
        }

        public static TextView getTimeView(ViewHolder holder) {
            return holder.timeView;
        }

        public static TextView setTimeView(ViewHolder holder, TextView textView) {
            holder.timeView = textView;
            return textView;
        }

        public static TextView getRuleView(ViewHolder holder) {
            return holder.ruleView;
        }

        public static TextView setRuleView(ViewHolder holder, TextView textView) {
            holder.ruleView = textView;
            return textView;
        }

        public static TextView getTitleView(ViewHolder holder) {
            return holder.titleView;
        }

        public static TextView setTitleView(ViewHolder holder, TextView textView) {
            holder.titleView = textView;
            return textView;
        }

        public static TextView getContentView(ViewHolder holder) {
            return holder.contentView;
        }

        public static TextView setContentView(ViewHolder holder, TextView textView) {
            holder.contentView = textView;
            return textView;
        }
    }
}
