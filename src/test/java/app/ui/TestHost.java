/*
 * Builds an activity, registers it and this toolkit as the MIDlet defaults, and gives tests an
 * empty MIDlet, so UI classes built afterwards find their activity and toolkit. The toolkit runs
 * work at once on the calling thread, so tests see its effects without waiting. find searches a
 * view tree by shown text.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.ui.choice.UiToolkit;


import org.robolectric.Robolectric;

/** The host that PipActivity is in the program: an activity, the toolkit over it and a MIDlet. */
public class TestHost implements UiToolkit {
	public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	public final MIDlet midlet;

	public TestHost() {
		// These defaults are static, so each new TestHost replaces those an earlier host set.
		MIDlet.DEFAULT_ACTIVITY = activity;
		MIDlet.DEFAULT_TOOLKIT = this;
		midlet = new MIDlet() {
			protected void startApp() {}
			protected void pauseApp() {}
			protected void destroyApp(boolean unconditional) {}
		};
	}

	public void styleText(TextView text) { text.setTextSize(25); }
	public View inflateLayout(int resId) { return activity.getLayoutInflater().inflate(resId, null, false); }
	/**
	 * Strips the layout. prefix and looks the name up as a layout resource, so layout.main finds
	 * main; an unknown name gives 0.
	 */
	public int getResourceId(String name) { return activity.getResources().getIdentifier(name.replace("layout.", ""), "layout", activity.getPackageName()); }
	public Handler getHandler() { return new Handler(Looper.getMainLooper()); }
	/**
	 * Runs the work at once rather than posting it, so its effects are visible without idling the
	 * looper.
	 */
	public void runOnUiThread2(Runnable runnable) { runnable.run(); }
	public void post(Runnable runnable) { runnable.run(); }
	public void setScene(Panel scene) { activity.setContentView(scene.getView()); }

	/** The first TextView or Button under view whose text is text, or null. */
	public static TextView find(View view, String text) {
		// Depth first in child order; a view whose own text matches is returned before any of its
		// children are searched.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = find(group.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
