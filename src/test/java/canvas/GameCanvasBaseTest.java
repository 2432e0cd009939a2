/*
 * Checks how the canvas view turns Android input into game input. A down, move and up touch are
 * packed into GameMainCanvas's slotLevel, slotStar and slotFlag as x | y << 15 in unscaled units.
 * Key events reach keyPressed and keyReleased as the canvas's own key codes, and the back key is
 * not consumed.
 */
package canvas;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import app.ui.Canvas2;
import app.ui.MIDlet;
import com.tordetix.sanguo.GameMainCanvas;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameCanvasBaseTest {

	@Test
	public void touchesFillTheSlotsAndKeysArriveAsMidpCodes() {
		// The canvas needs the default activity to be set before it is constructed.
		MIDlet.DEFAULT_ACTIVITY = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> keys = new ArrayList<Integer>();
		// The anonymous subclass records presses as their code and releases as -1000 minus the
		// code, so one list shows both kinds in order.
		GameCanvasBase canvas = new GameCanvasBase(false) {
			@Override
			public void paint(Canvas2 g) {
			}

			@Override
			protected void keyPressed(int keyCode) {
				keys.add(keyCode);
			}

			@Override
			protected void keyReleased(int keyCode) {
				keys.add(-1000 - keyCode);
			}
		};
		assertEquals("slots start consumed", 0x80000000, GameMainCanvas.slotLevel[0]);
		// Touches are sent at game coordinates times the scale, and the slots are expected to hold
		// the plain 100, 200 and so on, so the canvas divides screen coordinates by this scale.
		float scale = GameMainCanvas.getScale();
		View view = canvas.getView();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100 * scale, 200 * scale, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 110 * scale, 200 * scale, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120 * scale, 210 * scale, 0));
		// Example: x 100 and y 200 pack to 100 + 200 * 32768 = 6553700, with x in the low 15 bits.
		assertEquals(100 | 200 << 15, GameMainCanvas.slotLevel[0]);
		assertEquals(110 | 200 << 15, GameMainCanvas.slotStar[0]);
		assertEquals(120 | 210 << 15, GameMainCanvas.slotFlag[0]);

		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STAR));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_STAR));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		// Back returns false from dispatch and adds nothing to the list, which is why only three
		// codes are expected below.
		assertEquals("back is left to the activity", false, view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(3, keys.size());
		// Star arrives as 42, its character code; on release it is -1000 - 42 = -1042.
		assertEquals(42, (int) keys.get(0));
		assertEquals(-1042, (int) keys.get(1));
		// Left is delivered as the negative code -3 rather than the Android key code.
		assertEquals(-3, (int) keys.get(2));
	}
}
