/*
 * Places an Android EditText over the widget so the user can type text. The view is created hidden
 * with the default font's height, its layout params follow the widget's offset, and visibility
 * changes are posted to the activity's thread. getText, setText and getSelectionStart go straight
 * to the view.
 */
package app.pager;

import android.view.View;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.EditText;

import com.tordetix.droid.PipActivity;

import game.util.Graphics;
import app.ui.MIDlet;
import app.scene.GameScene;

public class TextInputWidget extends WidgetNode {
	boolean initialized;
	/**
	 * Created with each widget, so every copy gets its own view.
	 */
	EditText editText = new EditText(MIDlet.DEFAULT_MIDLET.getActivity());
	LayoutParams layoutParams;

	public TextInputWidget(GameScene gameScene, int i, int[] ai, String string) {
		super(gameScene, i, ai, string);
		state[6] = Graphics.defaultFont.getHeight();
		state[16] = state[6];
		state[15] = state[6];
		// Width 10 and position 0,0 until setBounds and setOffset update the params.
		layoutParams = new LayoutParams(10, state[6], 0, 0);
		editText.setLayoutParams(layoutParams);
		editText.setVisibility(View.INVISIBLE);
	}
	private void postNoop() {
		PipActivity activity = (PipActivity)MIDlet.DEFAULT_ACTIVITY;
		activity.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	private void resetState() {
		initialized = false;
		PipActivity activity = (PipActivity) MIDlet.DEFAULT_ACTIVITY;
		activity.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public void setBounds(int width, int height, int boundW, int boundH) {
		super.setBounds(width, height, boundW, boundH);
		// The params end up with the boundW and boundH size, as the last two assignments win.
		layoutParams.width = width;
		layoutParams.height = height;
		layoutParams.width = boundW;
		layoutParams.height = boundH;
	}
	@Override
	public void setOffset(int i, int i1) {
		super.setOffset(i, i1);
		LayoutParams layoutparams = layoutParams;
		// The params are edited in place to the widget offset after the superclass has updated it.
		layoutparams.x = state[7];
		layoutparams.y = state[8];
	}

	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		PipActivity activity = (PipActivity)MIDlet.DEFAULT_ACTIVITY;
		// View changes run through post, since Android views are changed on the UI thread;
		// initialized is set on the first show and cleared by release.
		activity.post(new Runnable() {
			@Override
			public void run() {
				TextInputWidget textInputwidget = TextInputWidget.this;
				if (!textInputwidget.initialized) {
					textInputwidget.postNoop();
					TextInputWidget.this.initialized = true;
				}
				editText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}
	public int getSelectionStart() {
		return editText.getSelectionStart();
	}
	public String getText() {
		return editText.getText().toString();
	}
	public void setText(String text) {
		editText.setText(text);
	}
	@Override
	public void release() {
		super.release();
		resetState();
	}
	@Override
	public WidgetNode copy(GameScene gameScene) {
		// Copies only the state array, tag and typed text into a fresh view.
		TextInputWidget dupe = new TextInputWidget(gameScene, 0, copyState(), tag);
		dupe.editText.setText(editText.getText());
		return dupe;
	}
	@Override
	public void translate(int x, int y) {
		super.translate(x, y);
		LayoutParams layoutparams = layoutParams;
		layoutparams.x = state[7];
		layoutparams.y = state[8];
	}
}
