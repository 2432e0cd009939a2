/*
 * Shows a label and a text value in an inflated layout. Once attach has built the views, the
 * setters store the new value and post this object to the holder's handler, and run then copies
 * both current values into the views on that handler's thread.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mmy.sanguo.R;

public class StringItem extends Item implements Runnable {
	private TextView labelView;
	private TextView valueView;
	private View view;
	private MIDlet display;
	private String text;

	@Override
	public View getListener() {
		return this.view;
	}

	@Override
	public void attach(MIDlet activity, ViewGroup layout) {
		this.display = activity;
		this.view = activity.getToolkit().inflateLayout(R.layout.midpstringitem);
		this.valueView = (TextView) this.view
				.findViewById(R.id.midpstringitem_value);
		this.labelView = (TextView) this.view
				.findViewById(R.id.midpstringitem_label);
		this.valueView.setText(this.text);
		this.labelView.setText(this.getLabel());
		MIDlet.DEFAULT_TOOLKIT.styleText(this.valueView);
		MIDlet.DEFAULT_TOOLKIT.styleText(this.labelView);
	}

	@Override
	public void setLabel(String label) {
		super.setLabel(label);
		// Before attach the views are null, so the constructor's call only stores the label.
		if (this.labelView != null) {
			this.display.getHandler().post(this);
		}
	}

	public void setText(String text) {
		this.text = text;
		if (this.valueView != null) {
			this.display.getHandler().post(this);
		}
	}

	@Override
	public void run() {
		// run reads the fields at the time it executes, so several posted updates all show the
		// latest values.
		if (this.valueView != null) {
			this.valueView.setText(this.text);
		}
		if (this.labelView != null) {
			this.labelView.setText(this.getLabel());
		}
	}

	public StringItem(String label, String text) {
		this(label, text, 0);
	}

	public StringItem(String label, String text, int labelAlignment) {
		this.setLabel(label);
		this.text = text;
	}
}
