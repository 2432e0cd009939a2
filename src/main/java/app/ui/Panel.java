/*
 * Subclasses supply the Android view and build it in setup. This base keeps the commands in the
 * order they were added, one command listener (a later call replaces an earlier one), and the
 * title that getText returns.
 */
package app.ui;

import android.view.View;

import java.util.Vector;


/**
 * What the display shows (an lcdui Displayable): a view built in setup(), its commands and the
 * listener they go to.
 */
public abstract class Panel {
	protected Vector<MenuItem> items = new Vector<MenuItem>();
	protected TermSink listener;
	protected String title;

	public abstract View getView();

	public abstract void setup(MIDlet holder);

	public void addCommand(MenuItem command) {
		this.items.addElement(command);
	}

	public Vector<MenuItem> getCommands() {
		return this.items;
	}

	public void setCommandListener(TermSink listener) {
		this.listener = listener;
	}

	public TermSink getCommandListener() {
		return this.listener;
	}

	public String getText() {
		return this.title;
	}

	public boolean isShown() {
		return getView() != null && getView().isShown();
	}
}
