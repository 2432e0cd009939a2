/*
 * List adapter for payment-method labels, chosen from a comma-separated string of codes and from
 * config flags, with one row highlighted. The constructor builds the label list once in a fixed
 * order, so later changes to PayConfig only show up in a new adapter. getView makes a new 48 dp
 * TextView for every row without reusing convertView; the row at selectedIndex gets white text on
 * a green background, and the other rows get grey text on a transparent background.
 */
package app.payment;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import solnefen.DisplayUtils;
import solnefen.PayConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayMethodAdapter extends BaseAdapter {

	public Context context;
	/**
	 * Starts at 0, so the first row is highlighted. setSelectedIndex does not refresh the list;
	 * the new index shows only on the next rebind.
	 */
	public int selectedIndex;
	public List<String> methods = new ArrayList<String>();

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public PayMethodAdapter(Context context, String payTypes) {
		this.context = context;
		// Each check looks for one whole code in the comma-separated payTypes. Alipay and WeChat
		// also depend on config flags.
		List<String> codes = Arrays.asList(payTypes.split(","));
		if (PayConfig.alipayEnabled && codes.contains("0")) {
			methods.add("支付宝");
		}
		if (PayConfig.wechatPayEnabled && codes.contains("10")) {
			methods.add("微信支付");
		}
		if (codes.contains("43")) {
			methods.add("蚂蚁券");
		}
		if (codes.contains("8")) {
			methods.add("银行卡");
		}
		// Codes 8 and 13 both add the same bank-card label, so a string that contains both gives
		// two rows with that label.
		if (codes.contains("13")) {
			methods.add("银行卡");
		}
		// This check compares the whole string, not one code: "4" adds the recharge-card row, but
		// "4,6" does not.
		if (payTypes.equals("4")) {
			methods.add("充值卡");
		}
		if (codes.contains("6")) {
			methods.add("蚂蚁币");
		}
		if (codes.contains("12")) {
			methods.add("骏网卡");
		}
		if (codes.contains("14")) {
			methods.add("先玩后付");
		}
		if (codes.contains("15")) {
			methods.add("首充码");
		}
		if (codes.contains("16")) {
			methods.add("续充码");
		}
	}

	@Override
	public int getCount() {
		return methods.size();
	}

	@Override
	public Object getItem(int position) {
		return methods.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = new TextView(context);
		v.setText(methods.get(position));
		v.setHeight(DisplayUtils.dpToPx(context, 48));
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
				.getDimension(ResourceUtil.getDimenId("textsize2")));
		v.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		v.setPadding(DisplayUtils.dpToPx(context, 15), 0, 0, 0);
		if (position == selectedIndex) {
			v.setTextColor(context.getResources().getColor(
					ResourceUtil.getColorId("paycenter_white")));
			v.setBackgroundColor(context.getResources().getColor(
					ResourceUtil.getColorId("paycenter_pay_title_green")));
		} else {
			v.setTextColor(Color.parseColor("#455061"));
			v.setBackgroundColor(context.getResources().getColor(
					android.R.color.transparent));
		}
		return v;
	}

}
