/*
 * List adapter that shows gift-bag items as rows with a title, a description, a rate and a claim
 * button, and sends button taps to an optional GiftBagActionListener. Rows are reused through a
 * view holder stored as the row's tag. Because recycled rows keep their old listeners, every bind
 * sets the button text, colours, background and click listeners again for the current item. Which
 * button state is shown, and which listener method is called, depends only on the item's status
 * value. Tapping anywhere else on the row starts the details activity, passing the item's id, app
 * id and code id as string extras.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvodex.paymentmain.R;
import com.pelvodex.paymentuserinfo.vo.GiftBagDetailsActivity;

import api.model.GiftBagListResponse.GiftBagItem;

import java.util.List;

public class GiftBagAdapter extends BaseAdapter{
	public Context context;
	/**
	 * Stays null until setItems is called; getCount treats null and empty lists alike and reports
	 * 0.
	 */
	public List<GiftBagItem> items;
	/**
	 * Optional; a null listener means button taps do nothing.
	 */
	public GiftBagActionListener actionListener=null;
	public static class GiftBagViewHolder
	{
		public TextView buttonView;
		public TextView numberView;
		public TextView titleView;
		public TextView contentView;
		public RelativeLayout relateLayout;
	}
	
	public GiftBagAdapter(Context context){
		this.context=context;
		LayoutInflater layoutInflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 
	}
	
    /**
     * The list reference is stored as given, and notifyDataSetChanged makes the list view rebind
     * its visible rows.
     */
    public void setItems(List<GiftBagItem> items)
    {
    	this.items=items;
		notifyDataSetChanged();
    }
	
	
	public void setActionListener(GiftBagActionListener actionListenerParams1)
	{
		this.actionListener=actionListenerParams1;
	}
	
	public  int getCount()
	{
		return items!=null&&items.size()>0?items.size():0;
	}

	public  Object getItem(int position)
	{
		// A position at or beyond the list size returns null instead of throwing.
		return items.size()>position?items.get(position):null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	
	
	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) {
		
		// The list is read directly, so this relies on the list view asking only for positions
		// below getCount.
		final GiftBagItem item=items.get(position);
		
    	GiftBagViewHolder viewHolder=null;
    	  // A new row inflates the layout and caches its five child views in the holder; a
    	  // recycled row gets them back from its tag.
    	  if(convertView==null)
  		{
    		  viewHolder=new GiftBagViewHolder();
    		  LayoutInflater layoutInflater=LayoutInflater.from(context);
    		  
    		  
    		  convertView=layoutInflater.inflate(ResourceUtil.getLayoutId("mmy_item_game_giftbag"), parent,false);
    		  viewHolder.buttonView=(TextView) convertView.findViewById(ResourceUtil.getId("buttonTv"));
    		  viewHolder.numberView=(TextView) convertView.findViewById(ResourceUtil.getId("numberTV"));
    		  viewHolder.titleView=(TextView) convertView.findViewById(ResourceUtil.getId("titleTv"));
    		  viewHolder.contentView=(TextView) convertView.findViewById(ResourceUtil.getId("contentTv"));
    		  viewHolder.relateLayout=(RelativeLayout) convertView.findViewById(ResourceUtil.getId("relate"));
    		  convertView.setTag(viewHolder);
  		}else
  		{
  			viewHolder=(GiftBagViewHolder) convertView.getTag();
  			 
  		}
    	  // String concatenation turns a null name or description into the text "null" rather than
    	  // failing.
    	  viewHolder.titleView.setText(""+item.getName());
    	  viewHolder.contentView.setText(""+item.getDesc());
    	  // Only the rate's last character is greyed; an empty rate shows nothing and a null one "null".
    	  SpannableStringBuilder builder = new SpannableStringBuilder(""+item.getRate());
    	  if (builder.length() > 0)
    		  builder.setSpan(new ForegroundColorSpan(Color.parseColor("#8B8A8A")), builder.length()-1, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    	  
    	  viewHolder.numberView.setText(builder);
    	  
    	  		// Status 0 shows the claim button, which calls onClaimDetail with the item's id,
    	  		// code id and app id. Any other status shows the claimed button, which calls
    	  		// onClaim with the item's gift-bag code.
    	  		if(item.getIsStatus()==0)
    	  	{
    	  		 
    	  		viewHolder.buttonView.setClickable(true);
	  				viewHolder.buttonView.setText("领取");
	  				viewHolder.buttonView.setTextColor(Color.parseColor("#000000"));
	  			
	    			viewHolder.buttonView.setBackgroundResource(R.mipmap.jreceive_true);
	    			viewHolder.buttonView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							// The listener is read when the tap happens, not when the row is
							// bound, so a listener set after binding still receives the tap.
							if(getActionListener()!=null)
							{
								getActionListener().onClaimDetail(""+item.getId(), item.getGbcodeid(), item.getAppid());
							}
						}
					});
    	  	}else
    	  	{
    	  		viewHolder.buttonView.setClickable(true);
	  				viewHolder.buttonView.setText("已领取");
	  				viewHolder.buttonView.setTextColor(Color.parseColor("#747379"));
	    			viewHolder.buttonView.setBackgroundResource(R.mipmap.receive_false);
	    			viewHolder.buttonView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							if(getActionListener()!=null)
							{
								getActionListener().onClaim(""+item.getGiftbagcode());
							}
							
						}
					});
    	  	}
    	  
    	  // The row opens the details activity with extras gbid, apkid and gbcodeid, each turned
    	  // into a string; a null value becomes "null".
    	  viewHolder.relateLayout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					context.startActivity(new Intent(context,GiftBagDetailsActivity.class).putExtra("gbid", ""+item.getId())
							.putExtra("apkid", ""+item.getAppid()).putExtra("gbcodeid", ""+item.getGbcodeid()));
				}
			});
    	  
    	  
    	  return convertView;
	} 
	
	
	private GiftBagActionListener getActionListener()
	{
		return actionListener;
	}
	
	/**
	 * 礼包相关事件action
	 *
	 */
	public interface GiftBagActionListener
	{
		/**
		 * The adapter passes the item's gift-bag code here, not its id.
		 */
		public void onClaim(String giftBagId);
		/**
		 * Called with the item's id as a string, followed by its code id and app id as they are
		 * stored on the item.
		 */
		public void onClaimDetail(String giftBagId,String gbcodeid,String appid);
	}
}
