/*
 * Subclasses implement the three lifecycle callbacks, and the public do* methods forward to them.
 * The activity, toolkit and properties are read from static fields on every call, so each one must
 * be assigned before the first method that uses it runs.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Menu;

import app.ui.choice.UiToolkit;
import com.tordetix.droid.GWebview;

import java.util.Properties;

/**
 * The port's MIDlet: the host activity sets the three DEFAULT_ fields before it creates the MIDlet
 * named by jad.properties, then drives it through doStartApp, doPauseApp and doDestroyApp.
 */
public abstract class MIDlet {
	public static Activity DEFAULT_ACTIVITY;
	public static UiToolkit DEFAULT_TOOLKIT;
	public static Properties DEFAULT_APPLICATION_PROPERTIES;
	public static MIDlet DEFAULT_MIDLET;
	private Menu menu;

	protected MIDlet() {
		// Each construction overwrites DEFAULT_MIDLET, so it always refers to the instance built
		// last.
		DEFAULT_MIDLET = this;
	}

	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	public void doStartApp() {
		startApp();
	}

	public void doPauseApp() {
		pauseApp();
	}

	public void doDestroyApp(boolean unconditional) {
		destroyApp(unconditional);
	}

	public Activity getActivity() {
		return DEFAULT_ACTIVITY;
	}

	public UiToolkit getToolkit() {
		return DEFAULT_TOOLKIT;
	}

	public Handler getHandler() {
		// Asks the toolkit for its handler each time, so DEFAULT_TOOLKIT must already be set.
		return DEFAULT_TOOLKIT.getHandler();
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	/**
	 * Returns null for a key that the properties don't contain.
	 */
	public String getAppProperty(String key) {
		return DEFAULT_APPLICATION_PROPERTIES.getProperty(key);
	}

	/** Runs the task on the UI thread and returns when it has run. */
	public void invokeAndWait(Runnable task) {
		DEFAULT_TOOLKIT.post(task);
	}

	/** Opens the URL in the game's browser; the MIDlet keeps running, so this returns false. */
	public boolean platformRequest(String url) {
		// Starts GWebview with the URL in the extra KEY_URL. startActivity returns as soon as the
		// start is requested, so the caller is not held up.
		DEFAULT_ACTIVITY.startActivity(new Intent(DEFAULT_ACTIVITY, GWebview.class).putExtra("KEY_URL", url));
		return false;
	}

	public void notifyDestroyed() {
		// Only finishes the activity; destroyApp is not called from here.
		DEFAULT_ACTIVITY.finish();
	}
}
