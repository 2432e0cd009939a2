/*
 * Immutable after construction: all three fields are final, and only the label has a getter.
 */
package app.ui;

/**
 * A command (lcdui Command): its label, its type (1 back, 2 cancel, 5 link callback, 6 OK) and
 * its priority.
 */
public class MenuItem {
	private final String label;
	private final int type;
	private final int priority;

	public MenuItem(String label, int type, int priority) {
		this.label = label;
		this.type = type;
		this.priority = priority;
	}

	public String getLabel() {
		return this.label;
	}
}
