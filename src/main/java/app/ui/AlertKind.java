/*
 * A marker type with a single shared DEFAULT instance, which the alert constructors take.
 */
package app.ui;

/**
 * The kind of an alert (lcdui AlertType).
 */
public class AlertKind {
	public static final AlertKind DEFAULT = new AlertKind();
}
