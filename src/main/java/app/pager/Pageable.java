/*
 * The dirty flag decides whether tick keeps running each frame, and setDirty(false) stops it.
 */
package app.pager;

/**
 * A widget whose content scrolls or pages: its panel ticks it each frame while it is dirty, and
 * scripts set its step and whether it runs.
 */
public interface Pageable {
    void onLayout(int step);

    void tick();

    void setDirty(boolean dirty);

    boolean isDirty();
}
