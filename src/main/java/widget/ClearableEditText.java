/*
 * An edit text that shows a clear icon on the right while it has focus and text, and empties
 * itself when that icon is tapped. updateTextStyle chooses the text size and the right-hand
 * drawable from the current text and focus. Focus changes call it, and touch handling checks which
 * drawable is showing.
 */
package widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;

public class ClearableEditText extends EditText {

	public Drawable defaultDrawable;
	public Drawable clearDrawable;
	/**
	 * Set only on the very first focus change, so that one update shows defaultDrawable even when
	 * focused with text; updateTextStyle clears it again.
	 */
	public boolean initialFocus = false;
	public int focusChangeCount = 0;

	public final void updateTextStyle() {
		CharSequence text = this.getText();
		// Non-blank text is drawn at 18dip; empty or whitespace-only text is drawn at 14dip.
		if (text != null && !text.toString().trim().equals("")) {
			this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		} else {
			this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}
		this.setCompoundDrawablesWithIntrinsicBounds(null, null, this.length() >= 1 && this.isFocused()
				&& !initialFocus ? clearDrawable : defaultDrawable, null);
		initialFocus = false;
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		if (focusChangeCount == 0)
			initialFocus = true;
		focusChangeCount++;
		updateTextStyle();
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 清除图标显示时，点击右侧 50 像素区域清空输入
		if (clearDrawable != null && getCompoundDrawables()[2] == clearDrawable && event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			Rect rect = new Rect(0, 0, getWidth(), getHeight());
			// The clear zone is the rightmost 50 pixels of the view, in the view's own coordinates,
			// to match getX/getY. It is not scaled by density.
			rect.left = rect.right - 50;
			// Example: on a view 300 pixels wide the zone runs from x 250 to 300, so an up event
			// at x 260 clears the text. The event is still passed to the superclass afterwards.
			if (rect.contains(x, y)) {
				setText("");
				setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			}
		}
		return super.onTouchEvent(event);
	}

	protected ClearableEditText() {
		super(null);
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
