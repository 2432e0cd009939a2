/*
 * draw takes no arguments, so each widget redraws from the state it holds itself.
 */
package app.pager;

/** A widget that redraws its own content when its panel or the script refreshes it. */
public interface PageControl {
    void draw();
}
