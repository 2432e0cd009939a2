/*
 * Until attach runs, the text lives only in the text field. After that the widget holds the live
 * copy: getString and getCaretPosition read the widget, and setValue writes to both. getListener
 * returns null before attach.
 */
package app.ui;

import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;


/**
 * A labelled text input (lcdui TextField). An UNEDITABLE field is shown as a button whose label is
 * its text; Form turns a click on it into a command.
 */
public class TextField extends Item {
	/**
	 * A bit in constraints; the other bits are stored but not read here.
	 */
	public static final int UNEDITABLE = 0x20000;
	private final int maxSize;
	private final int constraints;
	private String text;
	private TextView textView;
	private LinearLayout view;

	public TextField(String label, String text, int maxSize, int constraints) {
		super(label);
		this.text = text;
		this.maxSize = maxSize;
		this.constraints = constraints;
	}

	public String getString() {
		return this.textView == null ? this.text : this.textView.getText().toString();
	}

	public void setValue(String text) {
		this.text = text;
		if (this.textView != null) {
			this.textView.setText(text);
		}
	}

	public TextView getTextView() {
		return this.textView;
	}

	public boolean isButtonStyle() {
		return (this.constraints & UNEDITABLE) != 0;
	}

	@Override
	public View getListener() {
		return this.view;
	}

	@Override
	public void attach(MIDlet holder, ViewGroup layout) {
		this.view = new LinearLayout(holder.getActivity());
		this.view.setOrientation(LinearLayout.VERTICAL);
		if (this.getLabel() != null) {
			TextView labelView = new TextView(holder.getActivity());
			labelView.setText(this.getLabel());
			// -1 is 0xFFFFFFFF, which is opaque white.
			labelView.setTextColor(-1);
			holder.getToolkit().styleText(labelView);
			this.view.addView(labelView);
		}
		// Button is a subclass of TextView, so either widget fits in textView and the text
		// handling below is the same for both.
		this.textView = isButtonStyle() ? new Button(holder.getActivity()) : new EditText(holder.getActivity());
		// A maxSize of zero or less sets no limit. With a maxSize of 8, input beyond eight
		// characters is refused.
		if (this.maxSize > 0) {
			this.textView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(this.maxSize) });
		}
		this.textView.setText(this.text);
		holder.getToolkit().styleText(this.textView);
		this.view.addView(this.textView);
	}

	/** The caret's place in the text being edited (lcdui getCaretPosition); its end before setup. */
	public int getCaretPosition() {
		// Before attach, the caret sits at the end of the stored text: 3 for "abc" and 0 for null.
		return this.textView == null ? (this.text == null ? 0 : this.text.length()) : this.textView.getSelectionEnd();
	}
}
