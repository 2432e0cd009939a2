/*
 * Holds the paging state of a widget: a pixel offset, a counter that each tick raises by one, a
 * dirty flag, a content height and an anchor. TextPager writes offset and contentHeight directly
 * and reads nothing back here.
 */
package app.pager;

import app.scene.GameScene;

public class PageState extends WidgetNode implements Pageable {

    int offset;
    int count;
    boolean dirty;
    int contentHeight;
    int anchor;

    @Override
    public WidgetNode copy(GameScene gameScene) {
        // The copy is built in the given scene from copied state and the same tag, and copyInto
        // carries over the base widget fields before the paging fields are set.
        PageState pageableWidget = new PageState(gameScene, 0, copyState(), this.tag);
        super.copyInto(pageableWidget);
        pageableWidget.offset = this.offset;
        pageableWidget.count = this.count;
        pageableWidget.dirty = this.dirty;
        pageableWidget.anchor = this.anchor;
        return pageableWidget;
    }

    public int getContentHeight() {
        return this.contentHeight;
    }

    public PageState(GameScene gameScene, int i, int[] iArr, String str) {
        super(gameScene, i, iArr, str);
    }

    @Override
    public void onLayout(int i) {
    }

    @Override
    public void tick() {
        this.count++;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getCount() {
        return this.count;
    }

    @Override
    public void setDirty(boolean z) {
        this.dirty = z;
    }

    /**
     * Only offset, count and contentHeight go back to zero; dirty and anchor keep their values.
     */
    public void reset() {
        this.offset = 0;
        this.count = 0;
        this.contentHeight = 0;
    }

    @Override
    public boolean isDirty() {
        return this.dirty;
    }

    public void setAnchor(int i) {
        this.anchor = i;
    }

    public void setContentHeight(int i) {
        this.contentHeight = i;
    }

    public void setOffset(int i) {
        this.offset = i;
    }
}
