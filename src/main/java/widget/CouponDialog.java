/*
 * Shows a coupon list split into usable and unusable coupons, with a text link that switches the
 * list between the two. The constructor inflates the coupon_dialog layout and fills it. populate
 * sorts the coupons by status into two lists, shows the usable one first, and wires the link and
 * the adapter's use callback. A used coupon is passed on to the listener registered with
 * setOnClick.
 */
package widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.coupon.CouponResponse.CouponData.CouponDetail;
import app.payment.CouponAdapter2;
import app.payment.ResourceUtil;

public class CouponDialog extends LinearLayout {

    public View view;
    public List<CouponDetail> coupons;
    public interface  OnCouponClickListener{
        public void onCouponSelected(CouponDetail couponDetail);
    }

    /**
     * Optional and may be null; without it, using a coupon only refreshes the list.
     */
    public OnCouponClickListener listener;

    public CouponDialog(Context context, List<CouponDetail> coupons) {
        super(context);
        this.coupons = coupons;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(ResourceUtil.getLayoutId("coupon_dialog"), null);
        // The inflated view must be added before populate runs, because populate finds the list
        // and the link through this layout.
        this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        populate(context);
    }


    public final void populate(final  Context context) {
        ListView listView = (ListView) findViewById(ResourceUtil.getViewId("listView"));
        final TextView tv_noCoupon = (TextView) findViewById(ResourceUtil.getViewId("tv_noCoupon"));
        final List<CouponDetail> invaild_list = new ArrayList<CouponDetail>();
        final List<CouponDetail> vaild_list = new ArrayList<CouponDetail>();
        if (invaild_list.size()>0)invaild_list.clear();
        if (vaild_list.size()>0)vaild_list.clear();

        for (int i = 0; i < coupons.size(); i++) {
            // Status "0" means usable and any other value counts as unusable; each coupon's status
            // must be non-null.
            if (coupons.get(i).getStatus().equals("0")) {
                vaild_list.add(coupons.get(i));
            } else {
                invaild_list.add(coupons.get(i));
            }
        }

        tv_noCoupon.setText("查看不可用优惠券");
        final CouponAdapter2 adapter = new CouponAdapter2(context,vaild_list);
        listView.setAdapter(adapter);
        adapter.setOnUseListener(new CouponAdapter2.OnCouponUseListener() {
            @Override
            public void onUse(CouponDetail data) {
                adapter.notifyDataSetChanged();
                if (listener != null){
                    listener.onCouponSelected(data);
                }
            }
        });
        tv_noCoupon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The link's current label serves as the toggle state. The "view unusable" label
                // shows the unusable list and flips to "view usable", and the reverse; any other
                // label does nothing, so these strings must match the one set above.
                if (tv_noCoupon.getText().toString().trim().equals("查看不可用优惠券")) {
                    adapter.setCoupons(invaild_list);
                    adapter.notifyDataSetChanged();
                    tv_noCoupon.setText("查看可用优惠券");
                } else if (tv_noCoupon.getText().toString().trim().equals("查看可用优惠券")) {
                    adapter.setCoupons(vaild_list);
                    adapter.notifyDataSetChanged();
                    tv_noCoupon.setText("查看不可用优惠券");
                }
            }
        });

    }
    public void setOnClick(OnCouponClickListener listener) {
        this.listener = listener;
    }
}
