/*
 * Shows the user's coupons in a list, one row per CouponDetail with its description, expiry date
 * and a status button. Status "0" rows get a button that toggles the coupon's click flag and
 * reports each toggle to an OnCouponUseListener. Status "1" and "2" rows show a fixed label with
 * no click handler. setCoupons only swaps the list, so callers must still call
 * notifyDataSetChanged to redraw.
 */
package app.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.coupon.CouponResponse;
import solnefen.PayConfig;

import java.util.List;

/**
 * 我的优惠券适配器
 *
 */
public class CouponAdapter2 extends BaseAdapter {

    public Context context = null;

    public LayoutInflater inflater = null;

    /**
     * 优惠券容器
     */
    public List<CouponResponse.CouponData.CouponDetail> coupons = null;

    /**
     * This is optional. While it is null, taps on a usable coupon do nothing, and the label does
     * not change either.
     */
    public OnCouponUseListener onUseListener;

    public CouponAdapter2(Context context, List<CouponResponse.CouponData.CouponDetail> coupons) {
        this.context = context;
        this.coupons = coupons;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public void setCoupons(List<CouponResponse.CouponData.CouponDetail> coupons) {
        this.coupons = coupons;
    }

    public void setOnUseListener(OnCouponUseListener onUseListener) {
        this.onUseListener = onUseListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        if (coupons != null && coupons.size() > 0) {
            return coupons.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return coupons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(ResourceUtil.getLayoutId("mycoupon_item"), null);
            holder.setTitle((TextView) view.findViewById(ResourceUtil.getId("tv_title")));
            holder.setTime((TextView) view.findViewById(ResourceUtil.getId("tv_time")));
            holder.setBtn((TextView) view.findViewById(ResourceUtil.getId("tv_btn")));

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final CouponResponse.CouponData.CouponDetail coupon = coupons.get(i);

        // Appending "" turns any value, including null, into a String.
        holder.getTitle().setText(coupon.getDesc() + "");
        holder.getTime().setText("有效期至：" + coupon.getDate());
        final ViewHolder finalHolder = holder;
        // Any other status matches no case, so a recycled row keeps the button text, background
        // and listener it had before.
        switch (coupon.getStatus()) {
            case "0": // 未使用
                holder.getBtn().setBackgroundResource(ResourceUtil.getDrawableId("coupon_btn_true"));
                // The label follows the coupon's click flag, so a row rebuilt after scrolling
                // shows the state it was toggled to.
                if (!coupon.isClick()) {
                    holder.getBtn().setText("使用");
                } else {
                    holder.getBtn().setText("取消使用");
                }
                holder.getBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both strings must parse as floats or parseFloat throws. Selecting is
                        // refused when the coupon exceeds the price: a coupon of 20 on a price of
                        // 15 shows the toast and leaves the flag unchanged. Deselecting is never
                        // blocked.
                        float defaultAmount = Float.parseFloat(PayConfig.productPrice);
                        float couponAmount = Float.parseFloat(coupon.getCoupon());
                        if (onUseListener != null) {
                            if (!coupon.isClick()) {
                                if (couponAmount > defaultAmount) {
                                    Toast.makeText(context, "优惠券大于支付金额，无法使用", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                finalHolder.getBtn().setText("取消使用");
                            } else {
                                finalHolder.getBtn().setText("使用");
                            }
                            // The flag flips after the label changes, and the listener receives
                            // the coupon with its new flag.
                            coupon.setClick(!coupon.isClick());
                            onUseListener.onUse(coupon);
                        }
                    }
                });
                break;
            case "1":   // 已使用
                holder.getBtn().setText("已使用");
                holder.getBtn().setBackgroundResource(ResourceUtil.getDrawableId("coupon_btn_false"));
                // The listener is cleared because the row may be recycled from a usable coupon.
                holder.getBtn().setOnClickListener(null);
                break;
            case "2":
                holder.getBtn().setText("已过期");
                holder.getBtn().setBackgroundResource(ResourceUtil.getDrawableId("coupon_btn_false"));

                holder.getBtn().setOnClickListener(null);
                break;

        }

        return view;
    }

    /**
     * Caches the three text views of a row. Its accessors are private but can be reached from the
     * enclosing adapter.
     */
    public static class ViewHolder {
        public TextView tvTitle;
        public TextView tvTime;
        public TextView tvBtn;

        private TextView getTitle() {
            return tvTitle;
        }

        private TextView setTitle(TextView tvTitle) {
            return this.tvTitle = tvTitle;
        }

        private TextView getTime() {
            return tvTime;
        }

        private TextView setTime(TextView tvTime) {
            return this.tvTime = tvTime;
        }

        private TextView getBtn() {
            return tvBtn;
        }

        private TextView setBtn(TextView tvBtn) {
            return this.tvBtn = tvBtn;
        }
    }

    public interface OnCouponUseListener {
        void onUse(CouponResponse.CouponData.CouponDetail coupon);
    }
}
