/*
 * Fills a list of radio-button rows from a list of strings and reports each choice to a Handler as
 * a Message. The message's what code comes from selectedIndex and its obj is the row's string.
 * Rows are inflated once and reused through a ViewHolder kept in the view's tag. Each getView call
 * rebinds the text and replaces both listeners so they capture the current position and item. The
 * Handler must be non-null, since every choice is sent to it without a check.
 */
package app.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ChoiceAdapter extends BaseAdapter {
	
	public Context context  = null;
	
	/**
	 * This is not a row position. Only 102, 103 and 104 set message.what, and any other value
	 * leaves what at zero from Message.obtain.
	 */
	public int selectedIndex = -1;		// 标识是哪一个列表
	
	/**
	 * 选择的内容
	 */
	public List<String> items = null; 
	
	public Handler handler  = null;

	public ChoiceAdapter(Context context, int selectedIndex,
			List<String> items, Handler handler) {
		
		this.context = context;
		this.selectedIndex = selectedIndex;
		this.items = items;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// items must not be null; an empty list gives no rows.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		// A row is inflated only when no recycled row is offered, and the holder saves the
		// findViewById lookups on reuse.
		if (convertView==null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout layout = (RelativeLayout) inflater.inflate(ResourceUtil.getLayoutId("paycenter_item_choice"), null);
			holder.setRadioButton((RadioButton) layout.findViewById(ResourceUtil.getId("ck_prepaid_choice")));
			holder.setValueView((TextView) layout.findViewById(ResourceUtil.getId("tv_prepaid_value")));
			
			convertView = layout;
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final String item = items.get(position);
		
		holder.getValueView().setText(item);
		
		// Both listeners below are replaced on every bind. Otherwise a recycled row would still
		// report the position and item of the row it showed before.
		final RadioButton button = holder.getRadioButton();
		
		// 监听选中
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Message message = Message.obtain();
				// This fires for unchecking as well as checking, and isChecked is ignored. For
				// 104, arg1 carries the row position, so tapping the third row sends what 104 and
				// arg1 2.
				if (selectedIndex == 102) {
					message.what = 102;
				} else if (selectedIndex == 103) {
					message.what = 103;
				} else if (selectedIndex == 104) {
					message.what = 104;
					message.arg1 = position;
					// 选择
				}
				
				// 数据
				message.obj = item;
				// 发消息
				getHandler().sendMessage(message);
			}
		});
		
		// 设置点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Checking the button from a row tap runs the checked-change listener above when
				// the state changes, before this listener sends its own message.
				button.setChecked(true);
				
				Message message = Message.obtain();
				if (selectedIndex == 102) {
					message.what = 102;
				} else if (selectedIndex == 103) {
					message.what = 103;
				} else if (selectedIndex == 104) {
					message.what = 104;
					// 选择
				}
				
				// 数据
				message.obj = item;
				// 发消息
				getHandler().sendMessage(message);
			}
		});
		
		return convertView;
	}
	
	/**
	 * 获取Handler
	 * @return
	 */
	private Handler getHandler() {
		return handler;
	}
	
	/**
	 * 用于保存view
	 *
	 */
	public static class ViewHolder {
		public TextView	valueView;
		
		public RadioButton radioButton;
		
		/**
		 * @return radioButton
		 */
		public RadioButton getRadioButton() {
			return radioButton;
		}

		/**
		 * @param radioButton 设置 radioButton 属性
		 */
		public RadioButton setRadioButton(RadioButton radioButton) {
			return this.radioButton = radioButton;
		}

		/**
		 * @param valueView 设置 valueView 属性
		 */
		public TextView setValueView(TextView valueView) {
			return this.valueView = valueView;
		}

		/**
		 * @return valueView
		 */
		public TextView getValueView() {
			return valueView;
		}
		
	}
}
