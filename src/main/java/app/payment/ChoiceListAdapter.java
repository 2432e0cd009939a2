/*
 * List adapter that shows each string as a row with a radio button and reports a choice to a
 * Handler. getView reuses row views through a ViewHolder kept in the row's tag. Both the button's
 * checked-change listener and the row's click listener post a Message whose obj is the row text
 * and whose what copies selectedType.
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

public class ChoiceListAdapter extends BaseAdapter {
	public Context context = null;
	/**
	 * Decides the message code sent on a choice; any value other than 102, 103 or 104 leaves what
	 * at 0.
	 */
	public int selectedType = -1;
	public List<String> items = null;
	public Handler handler = null;

	public ChoiceListAdapter(Context _context, int _selectedType, List<String> _items, Handler _handler) {
		this.context = _context;
		this.selectedType = _selectedType;
		this.items = _items;
		this.handler = _handler;
	}

	public static int getSelectedType(ChoiceListAdapter adapter) {
		return adapter.selectedType;
	}

	public static Handler getHandler(ChoiceListAdapter adapter) {
		return adapter.handler;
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
		ViewHolder viewHolder;

		// Inflate and wire a holder only for new rows; recycled rows reuse the holder stored as
		// their tag.
		if (convertView == null) {

			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
			RelativeLayout layout = (RelativeLayout) inflater.inflate(ResourceUtil.getLayoutId("paycenter_item_choice"), null);
			viewHolder.setCheckBox((RadioButton) layout.findViewById(ResourceUtil.getViewId("ck_prepaid_choice")));
			viewHolder.setValueText((TextView) layout.findViewById(ResourceUtil.getViewId("tv_prepaid_value")));
			layout.setTag(viewHolder);
			convertView = layout;
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final String text = items.get(position);
		viewHolder.getValueText().setText(text);
		final RadioButton button = viewHolder.getCheckBox();

		// Set again on every bind so a recycled row reports its current position and text rather
		// than those of an earlier row.
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Message msg = Message.obtain();
				switch (selectedType) {
					case 102:
						msg.what = 102;
						break;
					case 103:
						msg.what = 103;
						break;
					case 104:
						msg.what = 104;
						// Only the 104 case carries the row position, in arg1.
						msg.arg1 = position;
						break;
				}

				msg.obj = text;
				getHandler(ChoiceListAdapter.this).sendMessage(msg);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checking an unchecked button also fires the listener above, so such a click
				// posts two messages; the one below never sets arg1.
				button.setChecked(true);

				Message msg = Message.obtain();

				switch (getSelectedType(ChoiceListAdapter.this)) {
					case 102:
						msg.what = 102;
						break;
					case 103:
						msg.what = 103;
						break;
					case 104:
						msg.what = 104;
						break;
				}
				msg.obj = text;
				getHandler(ChoiceListAdapter.this).sendMessage(msg);
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public TextView valueText;
		public RadioButton checkBox;

		public RadioButton getCheckBox() {
			return checkBox;
		}

		public RadioButton setCheckBox(RadioButton checkBox) {
			this.checkBox = checkBox;
			return checkBox;
		}

		public TextView setValueText(TextView valueText) {
			this.valueText = valueText;
			return valueText;
		}

		public TextView getValueText() {
			return valueText;
		}
	}

}
