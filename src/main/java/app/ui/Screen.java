/*
 * Abstract Panel subtype that Form extends; it adds no members.
 */
package app.ui;

public abstract class Screen extends Panel {
}
