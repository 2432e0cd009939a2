/*
 * A dialog frame with a title row holding an icon and text, a content area and a button row,
 * inflated from paycenter_dialog_framework. The constructor attaches the frame, then initViews
 * looks up its parts. Afterwards the single-argument addView places children inside the content
 * area instead of beside the frame, and the setters change the title row, icon and button row.
 */
package ui.usercenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.payment.ResourceUtil;

/**
 * 对话框界面
 */
public class PayDialogView extends LinearLayout {
	
	private LinearLayout contentLayout;
	
	private View  dialogView;
	
	private View buttonLayout = null;
	private LinearLayout titleLayout;
	private ImageView iconView;
	private TextView  titleView;
	
	public PayDialogView(Context context) {
		super(context);
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = li.inflate(ResourceUtil.getLayoutId("paycenter_dialog_framework"), null);
		// The three-argument overload attaches the frame to this layout itself; it must run before
		// initViews, whose lookups search the frame's children.
		addView(dialogView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		initViews(context);
	}
	
	// 绑定控件
	private void initViews(Context context) {
		iconView = (ImageView)findViewById(ResourceUtil.getViewId("iv_paycenter_dialog_icon"));
		titleView = (TextView)findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_title"));
		contentLayout = (LinearLayout)findViewById(ResourceUtil.getViewId("la_paycenter_dialog_content"));
		Button button_1 = (Button)findViewById(ResourceUtil.getViewId("btn_paycenter_dialog_button_1"));
		Button button_2 = (Button)findViewById(ResourceUtil.getViewId("btn_paycenter_dialog_button_2"));
		Button button_3 = (Button)findViewById(ResourceUtil.getViewId("btn_paycenter_dialog_button_3"));
		buttonLayout = findViewById(ResourceUtil.getViewId("la_paycenter_dialog_button_layout"));
		titleLayout = (LinearLayout)findViewById(ResourceUtil.getViewId("la_paycenter_dialog_top"));
		LinearLayout bottomLayout = (LinearLayout)findViewById(ResourceUtil.getViewId("la_paycenter_dialog_bttom"));
	}
	
	@Override
	public void addView(View child) {
		// Only this overload is redirected into the content area; contentLayout stays null until
		// initViews has run.
		contentLayout.addView(child);
	}
	
	public void setAllButtonVisibility(int visibility) {
		// Shows or hides the whole button row at once, taking a View visibility constant.
		buttonLayout.setVisibility(visibility);
	}
	
	public void setIcon(final int resId) {
		iconView.setImageResource(resId);
	}

	public void setIcon(final Drawable icon) {
		iconView.setImageDrawable(icon);
	}

	public void setIconVisible(final int visibility) {
		iconView.setVisibility(visibility);
	}

	public void setTitle(final int resId) {
		titleView.setText(resId);
	}

	public void setTitle(final String title) {
		titleView.setText(title);
	}

	public void setTitleVisible(final int visibility) {
		// Acts on the whole top layout rather than only the title text.
		titleLayout.setVisibility(visibility);
	}

}
