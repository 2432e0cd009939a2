/*
 * List adapter that renders ItemInfo voucher entries into inflated rows and reuses recycled rows
 * through a ViewHolder stored as the view's tag. Each row shows the title, the url field with a
 * voucher label appended, the token, and the name as expiry text. The remark is shown either as an
 * expired marker or as a count of days left.
 */
package app.payment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
    /**
     * The caller's list is stored by reference, not copied, so later changes to it appear once the
     * adapter is notified.
     */
    public List<ItemInfo> coupons;
    public LayoutInflater inflater = null;

    public CouponAdapter(Context context, List<ItemInfo> coupons) {
        this.coupons = coupons;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int i) {
        return coupons.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        Log.e("蚂蚁券明细", "88  " + coupons.get(i));
        // A fresh row is inflated and its five TextViews are looked up once. A recycled row brings
        // its holder back from the tag, which avoids repeating the findViewById calls.
        if (view == null) {
            holder = new ViewHolder();
            // Layout and view ids are resolved by name at runtime through ResourceUtil.
            view = inflater.inflate(ResourceUtil.getLayoutId("paycenter_detail_roll_item"), null);
            holder.setPriceView((TextView) view.findViewById(ResourceUtil.getViewId("detail_roll_price")));
            holder.setStartPriceView((TextView) view.findViewById(ResourceUtil.getViewId("start_price_tv")));
            holder.setNumberView((TextView) view.findViewById(ResourceUtil.getViewId("detail_roll_number_tv")));
            holder.setExpirationView((TextView) view.findViewById(ResourceUtil.getViewId("roll_expiration_time_tv")));
            holder.setResidueTimeView((TextView) view.findViewById(ResourceUtil.getViewId("detail_roll_residue_time_tv")));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Log.e("蚂蚁券明细", "77  " + coupons.get(i).getTitle());
        holder.getPriceView().setText(coupons.get(i).getTitle());
        holder.getStartPriceView().setText(coupons.get(i).getUrl()+"蚂蚁券");
        holder.getNumberView().setText("蚂蚁券：" + coupons.get(i).getToken());
        holder.getExpirationView().setText("过期时间：" + coupons.get(i).getName());

        // getRemark() must be non-null because equals is called on it. A value of "0" shows the
        // expired text; any other value, such as "3", is shown as days remaining.
        if (coupons.get(i).getRemark().equals("0")) {
            holder.getResidueTimeView().setText("已 过 期");
        } else {
            holder.getResidueTimeView().setText("剩 " + coupons.get(i).getRemark() + " 天");
        }
        return view;
    }

    /**
     * Caches a row's TextViews so that getView only has to rebind their text.
     */
    public static class ViewHolder {
        public TextView priceView;
        public TextView startPriceView;
        public TextView numberView;
        public TextView expirationView;
        public TextView residueTimeView;

        public TextView getPriceView() {
            return priceView;
        }

        public void setPriceView(TextView priceView) {
            this.priceView = priceView;
        }

        public TextView getStartPriceView() {
            return startPriceView;
        }

        public void setStartPriceView(TextView startPriceView) {
            this.startPriceView = startPriceView;
        }

        public TextView getNumberView() {
            return numberView;
        }

        public void setNumberView(TextView numberView) {
            this.numberView = numberView;
        }

        public TextView getExpirationView() {
            return expirationView;
        }

        public void setExpirationView(TextView expirationView) {
            this.expirationView = expirationView;
        }

        public TextView getResidueTimeView() {
            return residueTimeView;
        }

        public void setResidueTimeView(TextView residueTimeView) {
            this.residueTimeView = residueTimeView;
        }
    }
}
