/*
 * Builds an alert as a vertical, centred LinearLayout. It shows the title, then the text, then a
 * row with one button per menu item, and every click is handed to the screen's listener. Nothing
 * exists until setup runs, so getView returns null before then. Commands added after setup show
 * only once setup runs again.
 */
package app.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;


/**
 * A message with a title and a row of command buttons (lcdui Alert); each button hands its
 * command to the listener.
 */
public class AlertScreen extends Screen {
	private String text;
	private LinearLayout root;

	public AlertScreen(String title) {
		this(title, null, null, AlertKind.DEFAULT);
	}

	public AlertScreen(String title, String text, Bitmap2 image, AlertKind kind) {
		this.title = title;
		this.text = text;
	}

	public void setMessage(String text) {
		this.text = text;
	}

	@Override
	public View getView() {
		// Null until setup has built the layout.
		return this.root;
	}

	@Override
	public void setup(MIDlet holder) {
		this.root = new LinearLayout(holder.getActivity());
		this.root.setOrientation(LinearLayout.VERTICAL);
		this.root.setGravity(Gravity.CENTER);
		// 0xD0000000: black with alpha 0xD0, as behind a Form.
		this.root.setBackgroundColor(0xD0000000);
		LinearLayout buttons = new LinearLayout(holder.getActivity());
		buttons.setGravity(Gravity.CENTER);
		// The title and the text each get their own centred TextView, and a null text simply shows
		// an empty line.
		for (String line : new String[] { this.title, this.text }) {
			TextView view = new TextView(holder.getActivity());
			view.setText(line);
			// -1 is 0xFFFFFFFF, which is opaque white.
			view.setTextColor(-1);
			view.setGravity(Gravity.CENTER);
			holder.getToolkit().styleText(view);
			this.root.addView(view);
		}
		for (final MenuItem command : this.items) {
			Button button = new Button(holder.getActivity());
			button.setText(command.getLabel());
			holder.getToolkit().styleText(button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener field is read at click time, so a listener set after setup
					// still receives the commands.
					AlertScreen.this.listener.onCommand(command, AlertScreen.this);
				}
			});
			buttons.addView(button);
		}
		this.root.addView(buttons);
	}

	/** The kind the script gives a message box (native 108); the box shows every kind alike. */
	private int type;

	public void setType(int type) {
		this.type = type;
	}
}
