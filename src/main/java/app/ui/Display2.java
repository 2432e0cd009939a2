/*
 * Every change to the Android views is wrapped in a Runnable and handed to the toolkit's
 * runOnUiThread2, while callers only pass values in. setCurrent stores the panel before it posts,
 * so getCurrent already returns the new panel before that panel's view is set up and shown. The
 * editor and the prompt are added on top of whatever scene is current, and they report back only
 * through TermListener.postEvent.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mmy.sanguo.R;


/**
 * The MIDlet's display (lcdui Display): setCurrent builds the screen and hands it to the host
 * activity on the UI thread. The script's text editor and prompt are overlays on that activity
 * that post their result to a TermListener.
 */
public class Display2 {
	public interface TermListener {
		void postEvent(String text);
	}

	private static Display2 instance;
	private final MIDlet midlet;
	private Panel current;

	private Display2(MIDlet midlet) {
		this.midlet = midlet;
	}

	/**
	 * One Display2 per process: the MIDlet passed on the first call is kept, and the argument of
	 * any later call is ignored.
	 */
	public static Display2 getDisplay(MIDlet midlet) {
		if (instance == null) {
			instance = new Display2(midlet);
		}
		return instance;
	}

	public Panel getCurrent() {
		return this.current;
	}

	public void setCurrent(final Panel screen) {
		this.current = screen;
		this.midlet.getToolkit().runOnUiThread2(new Runnable() {
			@Override
			public void run() {
				// setup runs before setScene inside the same Runnable, so the panel's view exists
				// by the time the toolkit shows it.
				screen.setup(midlet);
				midlet.getToolkit().setScene(screen);
			}
		});
	}

	/**
	 * A one-line editor over the screen at x, y (width by height) holding text; the Enter or Done
	 * key closes it and posts the edited text. mode, flags and limit are passed by the script and
	 * not used here.
	 */
	public void openEditor(final int id, final String text, final TermListener listener, int mode, int flags,
			final int x, final int y, final int width, final int height, int limit) {
		final Activity activity = this.midlet.getActivity();
		this.midlet.getToolkit().runOnUiThread2(new Runnable() {
			@Override
			public void run() {
				EditText editor = new EditText(activity);
				// The script's id becomes the view id, so findViewById can find the editor while
				// it is open.
				editor.setId(id);
				editor.setSingleLine(true);
				editor.setText(text);
				editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
						((ViewGroup) view.getParent()).removeView(view);
						// Runs for any editor action. The editor has already been taken out of its
						// parent, but it still holds the typed text, and that text is what the
						// listener receives.
						listener.postEvent(view.getText().toString());
						return true;
					}
				});
				// Absolute placement: width and height are the view size in pixels, and x and y
				// become margins from the content frame's top-left corner. For example, 10 and 40
				// put the editor 10 px right and 40 px down.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
				params.leftMargin = x;
				params.topMargin = y;
				activity.addContentView(editor, params);
				// Focus moves to the new editor so that typing and the Enter key reach it.
				editor.requestFocus();
			}
		});
	}

	/**
	 * A message box over the screen with an OK button; the button posts its label. id and kind
	 * are passed by the script and not used here.
	 */
	public void showPrompt(int id, final String text, int kind, final TermListener listener) {
		final Activity activity = this.midlet.getActivity();
		this.midlet.getToolkit().runOnUiThread2(new Runnable() {
			@Override
			public void run() {
				// The OK label is read once and reused, so the posted text is the same localized
				// string that the button shows.
				final String ok = activity.getString(R.string.str_ok);
				// The dialog can't be cancelled, so Back or a touch outside can't close it without
				// the listener being told; only OK dismisses it.
				new AlertDialog.Builder(activity).setMessage(text).setCancelable(false)
						.setPositiveButton(ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								listener.postEvent(ok);
							}
						}).show();
			}
		});
	}
}
