/*
 * Lets an option list report its size and let callers set or read its selection through an array
 * of flags, one per option.
 */
package app.ui;

/**
 * A list of options with a selection (lcdui Choice).
 */
public interface Choice {
	void setSelection(boolean[] selection);

	int getSelection(boolean[] selection);

	int size();
}
