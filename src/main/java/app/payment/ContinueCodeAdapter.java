/*
 * List adapter that draws each coupon as a row with its title and amount, colored by whether the
 * coupon is selected. Clicks on a row's code area go to one OnItemClickListener, set through
 * setOnItemClickListener, along with that row's position. The caller's list is kept as passed, not
 * copied, so count and items are read from it live.
 */
package app.payment;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.coupon.CouponList.CouponItem;

import java.util.List;

public class ContinueCodeAdapter extends BaseAdapter {
   public LayoutInflater inflater;
   /**
    * Null until setOnItemClickListener is called; the null check in getView drops clicks that
    * arrive earlier.
    */
   public ContinueCodeAdapter.OnItemClickListener listener = null;
   public List<CouponItem> items;

   public ContinueCodeAdapter(Context context, List<CouponItem> items) {
      this.items = items;
      this.inflater = LayoutInflater.from(context);
   }

   /**
    * Static accessor the anonymous click listener uses to read the listener at click time, so a
    * listener set after a row was built still gets that row's clicks.
    */
   public static ContinueCodeAdapter.OnItemClickListener getListener(ContinueCodeAdapter adapter) {
      return adapter.listener;
   }

   @Override
   public int getCount() {
      return this.items.size();
   }

   @Override
   public Object getItem(int position) {
      return this.items.get(position);
   }

   @Override
   public long getItemId(int position) {
      return (long)position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // Each call inflates a new row and a new holder; convertView is not used, so nothing carries
      // over from an earlier row.
      ContinueCodeAdapter.ViewHolder holder = this.new ViewHolder();
      // Copied into a final local so the click listener below reports the position this row was
      // built for.
      final int mPosition = position;
      View ctview = this.inflater.inflate(ResourceUtil.getLayoutId("continue_code_adapter_layout"), parent, false);
      holder.priceView = (TextView)ctview.findViewById(ResourceUtil.getViewId("tv_price_continue_adapter"));
      holder.codeView = (TextView)ctview.findViewById(ResourceUtil.getViewId("tv_code_continue_adapter"));
      holder.yuanView = (TextView)ctview.findViewById(ResourceUtil.getViewId("tv_yuan_continue_adapter"));
      holder.codeLayout = (RelativeLayout)ctview.findViewById(ResourceUtil.getViewId("linearlayout_continue_code"));
      holder.rootLayout = (RelativeLayout)ctview.findViewById(ResourceUtil.getViewId("relative_continue_code_adapter"));
      ctview.setTag(holder);
      holder.codeView.setText(this.items.get(position).getTitle());
      // Concatenating with an empty string passes a CharSequence, so setText never reads the
      // amount as a resource id, even if it is an int.
      holder.priceView.setText(this.items.get(position).getAmount() + "");
      CouponItem couponItem = this.items.get(position);
      holder.codeLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if(ContinueCodeAdapter.getListener(ContinueCodeAdapter.this) != null) {
               ContinueCodeAdapter.getListener(ContinueCodeAdapter.this).onItemClick(v, mPosition);
            }

         }
      });
      // Selected coupons use one color for the price text, the unit text and the row background;
      // other coupons use a second color for both texts and a third for the background.
      if(couponItem.isSelected()) {
         holder.priceView.setTextColor(Color.parseColor("#fd8d44"));
         Log.e("coupon", "getCurrentTextColor: " + holder.priceView.getCurrentTextColor());
         holder.rootLayout.setBackgroundColor(Color.parseColor("#fd8d44"));
         holder.yuanView.setTextColor(Color.parseColor("#fd8d44"));
      } else {
         holder.priceView.setTextColor(Color.parseColor("#455061"));
         holder.yuanView.setTextColor(Color.parseColor("#455061"));
         holder.rootLayout.setBackgroundColor(Color.parseColor("#afb4bb"));
      }

      return ctview;
   }

   public void setOnItemClickListener(ContinueCodeAdapter.OnItemClickListener listener) {
      this.listener = listener;
   }

   public interface OnItemClickListener {
      void onItemClick(View view, int position);
   }

   public class ViewHolder {
      public TextView codeView;
      public TextView priceView;
      public TextView yuanView;
      public RelativeLayout codeLayout;
      public RelativeLayout rootLayout;
   }
}
