/*
 * Each frame is made in two halves. A game thread calls repaint(), which sets paintPending under
 * frameLock and asks the GLSurfaceView for a render. The GL thread's onDrawFrame then sees the
 * flag, records the game's paint into a BatchCanvas, clears the flag and wakes any serviceRepaints
 * waiter. Any other draw replays the last batches. Input takes a separate path: keys go to the
 * overridable key hooks, and touches go straight into GameMainCanvas's static slot arrays, which
 * every instance shares and which the constructor resets.
 */
package canvas;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import app.atlas.BatchCanvas;
import app.atlas.GlyphCache;
import app.ui.Canvas2;
import app.ui.MIDlet;
import app.ui.Panel;
import com.tordetix.droid.PipActivity;
import com.tordetix.sanguo.GameMainCanvas;
import java.util.Arrays;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The lcdui GameCanvas on a GLSurfaceView. repaint() asks the GL thread for a frame: it resets a
 * BatchCanvas, calls {@link #paint} on it and replays its batches; serviceRepaints() waits for
 * that frame. Android keys arrive as J2ME key codes in keyPressed/keyReleased; touches are
 * written, in logical coordinates ({@code x | y << 15}), into GameMainCanvas's slot arrays: down
 * to slotLevel, move to slotStar, up to slotFlag, one slot per pointer.
 */
public abstract class GameCanvasBase extends Panel {

	private final GLSurfaceView view;
	/**
	 * When true, keys that map to negative codes (the D-pad and Enter) are not consumed and fall
	 * through to Android. Digit, star and pound keys still reach the game.
	 */
	private final boolean suppressKeyEvents;
	/**
	 * Fixed in the constructor; a later rotation or resize doesn't change it.
	 */
	private final int width;
	private final int height;
	/**
	 * Guards paintPending and is held for the whole of paint(), so a repaint() from another thread
	 * waits while a frame is being recorded.
	 */
	private final Object frameLock = new Object();
	private boolean paintPending;
	/**
	 * Created lazily and used only on the GL thread.
	 */
	private BatchCanvas batch;

	protected GameCanvasBase(boolean suppressKeyEvents) {
		this.suppressKeyEvents = suppressKeyEvents;
		Activity activity = MIDlet.DEFAULT_ACTIVITY;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// PipActivity's size wins when it is positive; otherwise the display metrics at
		// construction time are used.
		width = PipActivity.screenWidth > 0 ? PipActivity.screenWidth : metrics.widthPixels;
		height = PipActivity.screenHeight > 0 ? PipActivity.screenHeight : metrics.heightPixels;
		// A slot is pending while its sign bit is clear, so all start as consumed.
		Arrays.fill(GameMainCanvas.slotLevel, 0x80000000);
		Arrays.fill(GameMainCanvas.slotStar, 0x80000000);
		Arrays.fill(GameMainCanvas.slotFlag, 0x80000000);

		view = new GLSurfaceView(activity);
		view.setRenderer(new FrameRenderer());
		// Frames are drawn only on requestRender or on surface events, so nothing new is painted
		// without repaint().
		view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		view.setFocusable(true);
		// The key listener gets keys only while the view has focus, and focus in touch mode keeps
		// it focused after the user touches the screen.
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				int code = toMidpKey(keyCode);
				// && binds tighter than ||: unmapped keys always pass, and negative codes pass
				// only when suppressKeyEvents is set. Returning false leaves the key, for example
				// Back, to Android.
				if (code == 0 || suppressKeyEvents && code < 0)
					return false;
				// Other actions, such as ACTION_MULTIPLE, are consumed without calling either
				// hook.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					keyPressed(code);
				else if (event.getAction() == KeyEvent.ACTION_UP)
					keyReleased(code);
				return true;
			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchEvent(event);
				return true;
			}
		});
	}

	/** J2ME key codes: digits '0'-'9', '*', '#', and -1..-5 for up, down, left, right, fire. */
	static int toMidpKey(int keyCode) {
		// Digits map to their characters by their offset from KEYCODE_0; for example, KEYCODE_7
		// gives '7' (55).
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
			return '0' + keyCode - KeyEvent.KEYCODE_0;
		switch (keyCode) {
		case KeyEvent.KEYCODE_STAR:
			return '*';
		case KeyEvent.KEYCODE_POUND:
			return '#';
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		}
		// 0 means the key has no J2ME code.
		return 0;
	}

	void onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Dividing physical pixels by scale gives logical coordinates. With a scale of 2, a touch
		// at (201, 400) becomes (100, 200).
		float scale = GameMainCanvas.getScale();
		for (int i = 0; i < event.getPointerCount(); i++) {
			int pointer = event.getPointerId(i);
			// Pointer ids beyond the slot count are dropped, so only as many fingers as there are
			// slots are tracked.
			if (pointer >= GameMainCanvas.slotLevel.length)
				continue;
			// Down and up concern only the pointer that changed; a move, all of them.
			boolean changed = action == MotionEvent.ACTION_MOVE || i == event.getActionIndex();
			if (!changed)
				continue;
			// Negative coordinates clamp to 0, and x is cut to 15 bits so it can't spill into y.
			// For example, (100, 200) packs to 100 | 200 << 15 = 6553700.
			int x = Math.max(0, (int) (event.getX(i) / scale)) & 0x7fff;
			int y = Math.max(0, (int) (event.getY(i) / scale));
			// A y below 65536 keeps bit 31 clear, so the written slot reads as pending.
			int value = x | y << 15;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				GameMainCanvas.slotLevel[pointer] = value;
				break;
			case MotionEvent.ACTION_MOVE:
				GameMainCanvas.slotStar[pointer] = value;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			// A cancelled touch is recorded as a lift, so the game still sees the touch end.
			case MotionEvent.ACTION_CANCEL:
				GameMainCanvas.slotFlag[pointer] = value;
				break;
			}
		}
	}

	public View getView() {
		return view;
	}

	public void setup(MIDlet midlet) {
	}

	/** The device size in pixels. */
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setFullScreenMode(boolean fullScreen) {
		// Passing false clears every system UI flag on this view, not just the three that full
		// screen sets.
		view.setSystemUiVisibility(fullScreen ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0);
	}

	public void repaint() {
		synchronized (frameLock) {
			// Set under the lock so that the GL thread and serviceRepaints see it. requestRender
			// is called after the lock is released.
			paintPending = true;
		}
		view.requestRender();
	}

	/** Waits until the frame asked for is painted, at most 100 ms (no frame while paused). */
	public void serviceRepaints() {
		// An absolute deadline keeps the total wait at 100 ms, however often the wait wakes early.
		long until = System.currentTimeMillis() + 100;
		synchronized (frameLock) {
			long left;
			// The flag is checked again after each wake, so the method returns as soon as
			// onDrawFrame clears it, for example after 30 ms if the frame lands then.
			while (paintPending && (left = until - System.currentTimeMillis()) > 0) {
				try {
					frameLock.wait(left);
				} catch (InterruptedException e) {
					// An interrupt ends the wait early, whether or not the frame was painted.
					return;
				}
			}
		}
	}

	/** One display tick: waits for the frame before. */
	public void tick() {
		serviceRepaints();
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	public abstract void paint(Canvas2 canvas);

	private class FrameRenderer implements GLSurfaceView.Renderer {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Runs for every new GL context, including one recreated after the surface was lost,
			// so GlyphCache is told each time.
			GlyphCache.onGlContextCreated(gl);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			// The static BatchCanvas size is the surface size, which can differ from the
			// getWidth() and getHeight() values taken at construction.
			BatchCanvas.width = w;
			BatchCanvas.height = h;
			gl.glViewport(0, 0, w, h);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// BatchCanvas writes y negated (screen y grows downward): the top is 0, the bottom -h.
			gl.glOrthof(0, w, -h, 0, -1, 1);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glEnable(GL10.GL_BLEND);
			// Standard alpha blending: result = source × alpha + destination × (1 − alpha).
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			// The vertex and texture-coordinate arrays are enabled once per surface change, not
			// once per frame.
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			GlyphCache.onGlContextChanged(gl);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			// Created here so that it is made on the GL thread.
			if (batch == null)
				batch = new BatchCanvas();
			synchronized (frameLock) {
				// Only a pending repaint records a new frame. Other draws, such as the one after a
				// surface change, replay the last batches.
				if (paintPending) {
					batch.reset();
					try {
						paint(batch);
					} finally {
						// Placed in finally so that waiters are released even when paint throws.
						paintPending = false;
						frameLock.notifyAll();
					}
				}
			}
			// The whole screen is cleared to opaque black every frame, so the batches must redraw
			// everything that should be visible.
			gl.glClearColor(0f, 0f, 0f, 1f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			batch.renderBatches(gl);
		}
	}
}
