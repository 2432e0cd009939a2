/*
 * Panel keeps one of these per screen and hands it out through getCommandListener.
 */
package app.ui;

/**
 * Receives the command chosen on a screen (lcdui CommandListener).
 */
public interface TermSink {
	void onCommand(MenuItem command, Panel screen);
}
