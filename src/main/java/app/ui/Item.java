/*
 * Base for form entries: a label plus a view that attach builds and getListener returns, which
 * Form adds to its layout.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

public abstract class Item {
	private String label;

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	protected Item() {
	}

	protected Item(String label) {
		this.label = label;
	}

	public abstract View getListener();

	public abstract void attach(MIDlet holder, ViewGroup layout);
}
