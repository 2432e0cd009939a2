/*
 * Builds a dialog body from the paycenter_dialog_framework layout: an icon and title on top, then
 * a content area and up to two buttons. The constructor inflates and attaches the framework, and
 * bindViews then looks up the parts that the setters use. The single-argument addView is
 * redirected into the content area, so callers add their own views there.
 */
package widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.payment.ResourceUtil;

public class PayCenterDialog extends LinearLayout {

	public View rootView;
	public ImageView iconView;
	public TextView titleView;
	public LinearLayout contentLayout;
	public Button firstButton;
	public Button secondButton;
	public LinearLayout titleLayout;
	public View buttonLayout = null;

	public PayCenterDialog(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = layoutInflater.inflate(ResourceUtil.getLayoutId("paycenter_dialog_framework"), null);
		// This three-argument addView is not the overridden one, so the framework goes into this
		// layout itself; the override would fail here because contentLayout is still null until
		// bindViews runs.
		this.addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bindViews(context);
	}

	@Override
	public void addView(View child) {
		contentLayout.addView(child);
	}

	/**
	 * The button becomes visible only when it is given text and a listener; setSecondButton does
	 * the same for the second button.
	 */
	public void setFirstButton(String text, OnClickListener listener) {
		firstButton.setText(text);
		firstButton.setVisibility(View.VISIBLE);
		firstButton.setOnClickListener(listener);
	}

	public void setSecondButton(String text, OnClickListener listener) {
		secondButton.setText(text);
		secondButton.setOnClickListener(listener);
		secondButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Takes a View visibility constant and applies it to the container that holds the buttons, not
	 * to each button.
	 */
	public void setAllButtonVisibility(int visibility) {
		buttonLayout.setVisibility(visibility);
	}

	public void setIcon(int id) {
		iconView.setImageResource(id);
	}

	public void setIcon(Drawable drawable) {
		iconView.setImageDrawable(drawable);
	}

	public void setIconVisible(int visibility) {
		iconView.setVisibility(visibility);
	}

	public void setTitle(int id) {
		titleView.setText(id);
	}

	public void setTitle(String text) {
		titleView.setText(text);
	}

	public void setTitleVisible(int visibility) {
		titleLayout.setVisibility(visibility);
	}

	public final void bindViews(Context context) {
		// findViewById searches the attached framework, so this must run after the constructor has
		// added rootView.
		iconView = (ImageView) findViewById(ResourceUtil.getViewId("iv_paycenter_dialog_icon"));
		titleView = (TextView) findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_title"));
		contentLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("la_paycenter_dialog_content"));
		firstButton = (Button) findViewById(ResourceUtil.getViewId("btn_paycenter_dialog_button_1"));
		secondButton = (Button) findViewById(ResourceUtil.getViewId("btn_paycenter_dialog_button_2"));
		Button button3 = (Button) findViewById(ResourceUtil.getViewId("btn_paycenter_dialog_button_3"));
		buttonLayout = findViewById(ResourceUtil.getViewId("la_paycenter_dialog_button_layout"));

		titleLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("la_paycenter_dialog_top"));
		LinearLayout buttomLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("la_paycenter_dialog_bttom"));
	}
}
