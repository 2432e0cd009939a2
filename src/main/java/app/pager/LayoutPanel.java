/*
 * Lays out, scrolls, hit-tests and tears down a tree of widget nodes held in an ordered children
 * Vector. performLayout runs applyLayout, which picks a placement routine from the mode code in
 * layoutParams[0] and recurses into nested panels. It then runs arrangeChildren, which aligns
 * children by the code in layoutParams[3] and re-anchors the scroll bar. All geometry lives in
 * each node's int state array: [3]/[4] local position, [5]/[6] size, [7]/[8] cached absolute
 * position, and [9] to [12] left, top, right and bottom padding. Layout and scrollBy flag children
 * outside the view as attached and record firstVisible and lastVisible, which the draw collectors,
 * hit tests and scrollIntoView read; each call to the engine's vm here is made inside a lock on
 * that vm.
 */
package app.pager;

import com.tordetix.sanguo.GameMainCanvas;
import com.tordetix.sanguo.IconSprite;
import java.util.Vector;
import app.scene.GameScene;
import game.util.GameUtil;

public class LayoutPanel extends WidgetNode {

    /**
     * Ordered children; hitTest searches them from last to first, while hitTestAll and the
     * collectors walk them from first to last.
     */
    public Vector children;
    /**
     * When true, the draw pass adds this panel as one entry of kind 1 instead of collecting each
     * child separately.
     */
    public boolean inlineChildren;
    /**
     * Set by layoutVertical and placeCells when the children need more room than the panel shows;
     * the scroll bar is only drawn, ticked and hit-tested while this is true.
     */
    public boolean scrollable;
    /**
     * When true, a child counts as in view if it only overlaps the panel, and layoutVertical
     * checks the child's state[16] for overflow; when false, a child must fit entirely.
     */
    public boolean verticalScroll;
    /**
     * Index of the first child in view, or -1 until a layout or scroll pass finds it.
     */
    public int firstVisible;
    /**
     * Index of the last child in view, or -1 until known; like firstVisible it is a Vector index,
     * so hidden children are counted too.
     */
    public int lastVisible;
    /**
     * Slot 0 is the mode code applyLayout switches on and slot 3 the alignment code; slots 1, 2, 4
     * and 5 hold gaps, cell sizes or counts, depending on the mode that set them.
     */
    public int[] layoutParams;
    /**
     * Kept out of children: its offset is the current scroll position and its contentHeight the
     * largest allowed offset; its anchor puts it at the centre (1) or the right edge (2).
     */
    PageState scrollBar;
    public int contentWidth;
    public int contentHeight;
    /**
     * Bottom of the last stacked child plus the bottom padding, written by layoutVertical before
     * any cut for overflow.
     */
    public int fullHeight;
    /**
     * Decreased by dx on each scrollBy.
     */
    public int scrollX;
    /**
     * One lock shared by every panel, held around setSize in layoutVertical.
     */
    static Object LOCK;

    /**
     * All six layoutParams start at zero, giving mode 0 and alignment 0, so a fresh panel only
     * recurses into child panels until a setter picks a mode.
     */
    public LayoutPanel(GameScene scene, int id, int[] state, String name) {
        super(scene, id, state, name);
        children = new Vector();
        firstVisible = -1;
        lastVisible = -1;
        layoutParams = new int[6];
        // enabled lets layoutHorizontal and layoutVertical resize this panel to its content. When
        // this panel is a child, it also makes placeCells, layoutCells and arrangeChildren stretch
        // it to its cell.
        super.enabled = true;
    }

    /**
     * Runs the placement routine for the mode code in layoutParams[0]. The slot, row and stack
     * routines lay out visible child panels first, so their measured sizes are current. Codes
     * without a case leave the children where they are.
     */
    private void applyLayout() {
        switch (layoutParams[0]) {
            case 17: {
                layoutSlots();
                break;
            }
            case 8: {
                this.layoutAutoGrid();
                break;
            }
            case 1: {
                this.layoutHorizontal();
                break;
            }
            case 2: {
                this.layoutVertical();
                break;
            }
            case 4: {
                this.layoutFixedCells();
                break;
            }
            // Mode 0 places nothing itself but still lays out each visible child panel, so nesting
            // works through plain containers.
            case 0: {
                for (int count = this.children.size(), i = 0; i < count; ++i) {
                    final WidgetNode widgetNode = (WidgetNode)this.children.elementAt(i);
                    if (!widgetNode.hidden) {
                        if (!(widgetNode instanceof LayoutPanel)) {
                            continue;
                        }
                        final LayoutPanel layoutPanel = (LayoutPanel)widgetNode;
                        layoutPanel.applyLayout();
                    }
                }
                break;
            }
        }
    }

    /**
     * Mode 17: topGap follows the top child, bottomGap comes before the bottom child, leftGap
     * follows the left child and rightGap comes before the right child.
     */
    public void setDistributedLayout(final int topGap, final int bottomGap, final int leftGap, final int rightGap) {
        final int[] layoutParams = this.layoutParams;
        layoutParams[0] = 17;
        layoutParams[1] = topGap;
        layoutParams[2] = bottomGap;
        layoutParams[3] = leftGap;
        layoutParams[4] = rightGap;
    }

    // Children tagged 0..4 go to the top, bottom, left, right and centre of the panel.
    public void layoutSlots() {
        // Works inside the padded box and shrinks availableWidth and availableHeight as each slot
        // takes its share: top and bottom first, then left and right, and the centre gets what is
        // left. Example: a 200 by 300 panel with padding 10 on every side starts with 180 by 280.
        final int[] layoutParams = this.layoutParams;
        int offsetX = this.state[9];
        int offsetY = this.state[10];
        int availableWidth = this.state[5] - this.state[9] - this.state[11];
        int availableHeight = this.state[6] - this.state[10] - this.state[12];
        final WidgetNode functionWidget = this.findChildByTag(0);
        final WidgetNode configWidget = this.findChildByTag(1);
        final WidgetNode contentWidget = this.findChildByTag(2);
        final WidgetNode detailWidget = this.findChildByTag(3);
        final WidgetNode actionWidget = this.findChildByTag(4);
        // The width is written into the top child before its own layout runs, so a nested panel
        // lays out against the width it will get. Example: with 280 left, a 40 high top child and
        // topGap 5, offsetY goes from 10 to 55 and 235 remains.
        if (functionWidget != null) {
            functionWidget.state[5] = availableWidth;
            if (functionWidget instanceof LayoutPanel && !functionWidget.hidden) {
                ((LayoutPanel)functionWidget).applyLayout();
            }
            functionWidget.setBounds(offsetX, offsetY, availableWidth, this.measureHeight(functionWidget, availableWidth, availableHeight));
            offsetY += functionWidget.state[6] + layoutParams[1];
            availableHeight = availableHeight - functionWidget.state[6] - layoutParams[1];
        }
        if (configWidget != null) {
            configWidget.state[5] = availableWidth;
            if (configWidget instanceof LayoutPanel && !configWidget.hidden) {
                ((LayoutPanel)configWidget).applyLayout();
            }
            final int configHeight = this.measureHeight(configWidget, availableWidth, availableHeight);
            // The bottom child sits against the bottom padding. offsetY stays where it is, because
            // the left, right and centre children start under the top child.
            configWidget.setBounds(offsetX, this.state[6] - configHeight - this.state[12], availableWidth, configHeight);
            availableHeight = availableHeight - configWidget.state[6] - layoutParams[2];
        }
        if (contentWidget != null) {
            if (contentWidget instanceof LayoutPanel && !contentWidget.hidden) {
                ((LayoutPanel)contentWidget).applyLayout();
            }
            final int measuredWidth = this.measureWidth(contentWidget, availableWidth);
            // When the remaining height is 0 the child's measured height is used, since
            // measureHeight does not cap at 0; otherwise the child fills the remaining height.
            contentWidget.setBounds(offsetX, offsetY, measuredWidth, (availableHeight == 0) ? this.measureHeight(contentWidget, measuredWidth, availableHeight) : availableHeight);
            // offsetX advances by the left gap plus the left child's width, so the centre slot
            // starts after the left child and keeps the left padding.
            offsetX += layoutParams[3] + contentWidget.state[5];
            availableWidth -= layoutParams[3] + contentWidget.state[5];
        }
        if (detailWidget != null) {
            if (detailWidget instanceof LayoutPanel && !detailWidget.hidden) {
                ((LayoutPanel)detailWidget).applyLayout();
            }
            // The right child is pinned against the right padding and offsetX is left alone, so
            // the centre starts after the left child and ends before this one.
            final int detailWidth = this.measureWidth(detailWidget, availableWidth);
            final int detailHeight = (availableHeight == 0) ? this.measureHeight(detailWidget, detailWidth, availableHeight) : availableHeight;
            detailWidget.setBounds(this.state[5] - detailWidth - this.state[11], offsetY, detailWidth, detailHeight);
            availableWidth = availableWidth - detailWidget.state[5] - layoutParams[4];
        }
        if (actionWidget != null) {
            // Bounds are set before the nested layout so it sees its final size. They are set
            // again afterwards because a nested row or stack layout on an enabled panel calls
            // setSize to fit its content.
            actionWidget.setBounds(offsetX, offsetY, availableWidth, availableHeight);
            if (actionWidget instanceof LayoutPanel && !actionWidget.hidden) {
                ((LayoutPanel)actionWidget).applyLayout();
            }
            actionWidget.setBounds(offsetX, offsetY, availableWidth, availableHeight);
        }
        // With no width left over, the natural width goes into state[14]: the wider of the top and
        // bottom children, compared with leftGap plus rightGap plus the three middle widths.
        // Example: top 100, bottom 80, gaps 4 and 4 and middle widths 30, 50 and 30 give a row of
        // 118, so 118 is stored.
        if (availableWidth == 0) {
            int maxWidth = (functionWidget != null) ? functionWidget.state[5] : 0;
            if (configWidget != null && maxWidth < configWidget.state[5]) {
                maxWidth = configWidget.state[5];
            }
            int rowWidth = layoutParams[3] + layoutParams[4];
            if (contentWidget != null) {
                rowWidth += contentWidget.state[5];
            }
            if (detailWidget != null) {
                rowWidth += detailWidget.state[5];
            }
            if (actionWidget != null) {
                rowWidth += actionWidget.state[5];
            }
            if (maxWidth < rowWidth) {
                maxWidth = rowWidth;
            }
            this.state[14] = maxWidth;
        }
        // In the same way, state[16] gets the natural height: the tallest middle child plus
        // topGap, bottomGap and the top and bottom heights. Example: middle heights 60, 50 and 70,
        // gaps 5 and 5, top 40 and bottom 30 give 70 + 10 + 70 = 150.
        if (availableHeight == 0) {
            int maxHeight = (contentWidget != null) ? contentWidget.state[6] : 0;
            if (detailWidget != null && maxHeight < detailWidget.state[6]) {
                maxHeight = detailWidget.state[6];
            }
            if (actionWidget != null && maxHeight < actionWidget.state[6]) {
                maxHeight = actionWidget.state[6];
            }
            int columnHeight = maxHeight + (layoutParams[1] + layoutParams[2]);
            if (functionWidget != null) {
                columnHeight += functionWidget.state[6];
            }
            if (configWidget != null) {
                columnHeight += configWidget.state[6];
            }
            this.state[16] = columnHeight;
        }
    }

    /**
     * Places visible children left to right at their measured sizes, layoutParams[1] apart, each
     * with its top on the top padding, and tracks the tallest one.
     */
    private void layoutHorizontal() {
        int sizeHint = this.children.size();
        int xOffset = this.state[9];
        int yOffset = this.state[10];
        int positionHint = 0;
        for (int index = 0; index < sizeHint; ++index) {
            final WidgetNode child = (WidgetNode)this.children.elementAt(index);
            if (!child.hidden) {
                if (child instanceof LayoutPanel) {
                    final LayoutPanel panel = (LayoutPanel)child;
                    panel.applyLayout();
                }
                // A cap of 0 means each child keeps its natural width and height.
                final int actualWidth = this.measureWidth(child, 0);
                final int actualHeight = this.measureHeight(child, actualWidth, 0);
                child.setBounds(xOffset, yOffset, actualWidth, actualHeight);
                xOffset += actualWidth + this.layoutParams[1];
                positionHint = Math.max(positionHint, actualHeight);
            }
        }
        // Removes the gap added after the last child, then sizes the panel to its content.
        // Example: padding 5 all round, widths 20 and 30 and gap 4 move xOffset 5, 29, 63 and back
        // to 59, so the width is 64; a tallest child of 10 gives a height of 20.
        if (this.enabled) {
            xOffset -= this.layoutParams[1];
            this.setSize(xOffset + this.state[11], yOffset + positionHint + this.state[12]);
            this.setContentSize(xOffset - this.state[9], positionHint - this.state[10]);
        }
    }

    /**
     * Stacks visible children top to bottom, layoutParams[2] apart, and splits them at the first
     * one that would pass the height limit in state[15]. That child and every later visible one
     * are flagged attached, and the cut-off part becomes the scroll range.
     */
    private void layoutVertical() {
        int sizeHint = this.children.size();
        int xOffset = this.state[9];
        int yOffset = this.state[10];
        this.firstVisible = -1;
        this.lastVisible = -1;
        int positionHint = 0;
        int maxWidth = 0;
        boolean newColumnStart = false;
        for (int index = 0; index < sizeHint; ++index) {
            final WidgetNode child = (WidgetNode)this.children.elementAt(index);
            // Clears the flag on every child first; hidden children skip the rest of the loop, so
            // they stay unflagged after this pass.
            child.setAttached(false);
            if (!child.hidden) {
                if (child instanceof LayoutPanel) {
                    final LayoutPanel panel = (LayoutPanel)child;
                    panel.applyLayout();
                }
                final int actualWidth = this.measureWidth(child, 0);
                final int actualHeight = this.measureHeight(child, actualWidth, 0);
                child.setBounds(xOffset, yOffset, actualWidth, actualHeight);
                // Tested only until the first overflow is found; after that positionHint is
                // non-zero and newColumnStart stays true.
                if (positionHint == 0) {
                    // Without verticalScroll, a child overflows when its bottom plus the bottom
                    // padding passes state[15]. With verticalScroll, the child's own state[16]
                    // added to its top is compared instead.
                    if (!this.verticalScroll) {
                        if (yOffset + actualHeight + this.state[12] > this.state[15]) {
                            newColumnStart = true;
                        }
                    }
                    else if (child.state[16] + yOffset > this.state[15]) {
                        newColumnStart = true;
                    }
                }
                if (newColumnStart) {
                    ((WidgetNode)this.children.elementAt(index)).setAttached(true);
                }
                // At the first overflow, the visible range ends just before this child and
                // positionHint keeps its top. Example: padding 10 top and bottom, limit 100 and 40
                // high children with no gap sit at 10, 50 and 90; 90 + 40 + 10 passes 100, so
                // lastVisible is 1 and positionHint is 90.
                if (newColumnStart && positionHint == 0) {
                    if (this.firstVisible == -1) {
                        this.firstVisible = 0;
                    }
                    if (this.lastVisible == -1) {
                        this.lastVisible = index - 1;
                    }
                    positionHint = yOffset;
                }
                yOffset += actualHeight + this.layoutParams[2];
                maxWidth = Math.max(maxWidth, actualWidth);
            }
        }
        // No overflow, so every child counts as visible.
        if (this.firstVisible == -1) {
            this.firstVisible = 0;
        }
        if (this.lastVisible == -1) {
            this.lastVisible = sizeHint - 1;
        }
        this.fullHeight = yOffset - this.layoutParams[2] + this.state[12];
        // The scroll range is the height stacked from the cut onward; it is kept in slotCount and
        // in the scroll bar's contentHeight. In the example above yOffset ends at 130, giving a
        // range of 40, and the panel is then sized only up to 90.
        if (positionHint > 0) {
            this.scrollable = true;
            final int range = this.slotCount = yOffset - positionHint;
            if (this.scrollBar != null) {
                this.scrollBar.contentHeight = range;
            }
            yOffset = positionHint;
        }
        else {
            this.scrollable = false;
        }
        // The width is the widest child plus both paddings, held between state[14] and state[13];
        // the lower bound is checked first.
        if (this.enabled) {
            yOffset -= this.layoutParams[2];
            int newWidth = xOffset + maxWidth + this.state[11];
            final int minWidth = this.state[14];
            final int maxWidth2 = this.state[13];
            if (newWidth < minWidth) {
                newWidth = minWidth;
            }
            else if (newWidth > maxWidth2) {
                newWidth = maxWidth2;
            }
            // The height never passes the limit in state[15].
            if (yOffset + this.state[12] > this.state[15]) {
                yOffset = this.state[15] - this.state[12];
            }
            synchronized (LayoutPanel.LOCK) {
                this.setSize(newWidth, yOffset + this.state[12]);
            }
            this.setContentSize(maxWidth - this.state[9], yOffset - this.state[11]);
        }
    }

    private void layoutAutoGrid() {
        // On UI models other than AndroidSmall, the width is narrowed by 4 when the canvas is 480
        // or 320 high and either the panel is scrollable or the active scene is ui_shop.
        // scrollable here still holds the previous pass's value, since placeCells sets it
        // afterwards.
        int adjust = 0;
        if (!GameMainCanvas.getUiModel().equals("AndroidSmall")) {
            final GameScene activeScene = GameScene.findActiveScene();
            final int canvasHeight = GameMainCanvas.height;
            if (this.scrollable && (canvasHeight == 480 || canvasHeight == 320)) {
                adjust = 4;
            }
            if (activeScene.getName().equals("ui_shop")) {
                System.out.println("###############ui_shop");
                if (canvasHeight == 480 || canvasHeight == 320) {
                    adjust = 4;
                }
            }
        }
        int offsetX = this.state[9];
        int offsetY = this.state[10];
        int width = this.state[5] - this.state[9] - this.state[11];
        int height = this.state[6] - this.state[10] - this.state[12];
        // Adding one gap before dividing allows for n cells having only n - 1 gaps between them.
        // Example: width 200, cells 60 and gap 10 give 210 / 70 = 3 columns, and rows are found
        // the same way.
        int columns = (this.layoutParams[1] + width) / (this.layoutParams[4] + this.layoutParams[1]);
        int rows = (this.layoutParams[2] + height) / (this.layoutParams[5] + this.layoutParams[2]);
        if (!GameMainCanvas.getUiModel().equals("AndroidSmall")) {
            this.placeCells(offsetX, offsetY, width - adjust, height, this.layoutParams[4], this.layoutParams[5], rows, columns);
        }
        else {
            this.placeCells(offsetX, offsetY, width, height, this.layoutParams[4], this.layoutParams[5], rows, columns);
        }
    }

    /**
     * Centres a rows by columns grid in the area and fills it row by row in child order. Children
     * beyond rows times columns continue on further rows below and are flagged attached. Hidden
     * children take a cell like any other, and columns must be at least 1, since the child count
     * is divided by it.
     */
    private void placeCells(final int baseX, final int baseY, final int areaWidth, final int areaHeight, final int cellWidth, final int cellHeight, final int rows, final int columns) {
        // Each cell's pitch is its size plus one full gap, with half a gap before the cell.
        // Example: area 200, cells 60, gap 10 and 3 columns give startX = base + (200 - 210) / 2 =
        // base - 5, so the cells start at base, base + 70 and base + 140, and the last one ends at
        // 200.
        int startX = baseX + (areaWidth - (this.layoutParams[1] + cellWidth) * columns) / 2;
        int startY = baseY + (areaHeight - (this.layoutParams[2] + cellHeight) * rows) / 2;
        int itemCount = this.children.size();
        // lines is the child count divided by columns, rounded up: 10 children in 3 columns need 4
        // lines.
        int lines = itemCount / columns;
        if (itemCount % columns > 0) {
            ++lines;
        }
        for (int row = 0; row < lines; ++row) {
            for (int col = 0; col < columns; ++col) {
                int index = row * columns + col;
                if (index > itemCount - 1) {
                    break;
                }
                int xPos = (this.layoutParams[1] + cellWidth) * col + startX + this.layoutParams[1] / 2;
                int yPos = startY + (cellHeight + this.layoutParams[2]) * row + this.layoutParams[2] / 2;
                final WidgetNode cell = (WidgetNode)this.children.elementAt(index);
                // Enabled children are stretched to the cell; the rest keep their size and are
                // centred in it.
                if (cell.enabled) {
                    cell.setBounds(xPos, yPos, cellWidth, cellHeight);
                }
                else {
                    final int cellX = xPos + (cellWidth - cell.state[5]) / 2;
                    final int cellY = yPos + (cellHeight - cell.state[6]) / 2;
                    cell.setBounds(cellX, cellY, cell.state[5], cell.state[6]);
                }
            }
        }
        final int needRow = this.children.size();
        final int canRow = columns * rows;
        // Everything fits, so there is no scroll range and all children are visible and unflagged.
        if (canRow >= needRow) {
            this.scrollable = false;
            if (this.scrollBar != null) {
                this.scrollBar.contentHeight = 0;
            }
            this.firstVisible = 0;
            this.lastVisible = needRow - 1;
            for (int i = 0; i < needRow; ++i) {
                final WidgetNode cell2 = (WidgetNode)this.children.elementAt(i);
                cell2.setAttached(false);
            }
        }
        else {
            this.scrollable = true;
            // Otherwise the range is the overflow lines times the row pitch. Example: 10 children
            // in a 3 by 2 grid fill 4 lines, so the range is 2 pitches, children 6 to 9 are
            // flagged and lastVisible is 5.
            final int range = this.slotCount = (lines - rows) * (cellHeight + this.layoutParams[2]);
            if (this.scrollBar != null) {
                this.scrollBar.contentHeight = range;
            }
            this.firstVisible = 0;
            this.lastVisible = canRow - 1;
            for (int i = canRow; i < needRow; ++i) {
                final WidgetNode cell3 = (WidgetNode)this.children.elementAt(i);
                cell3.setAttached(true);
            }
        }
    }

    /**
     * Reads layoutParams[4] as the row count and layoutParams[5] as the column count, and divides
     * the padded box among them so the cells fill it. Example: width 200 with gap 10 in 3 columns
     * gives (10 + 200) / 3 - 10 = 60 wide cells. Nothing happens unless both counts are positive.
     */
    private void layoutFixedCells() {
        if (this.layoutParams[4] > 0 && this.layoutParams[5] > 0) {
            final int offsetX = this.state[9];
            final int offsetY = this.state[10];
            final int width = this.state[5] - this.state[9] - this.state[11];
            final int height = this.state[6] - this.state[10] - this.state[12];
            final int cellWidth = (this.layoutParams[1] + width) / this.layoutParams[5] - this.layoutParams[1];
            final int cellHeight = (this.layoutParams[2] + height) / this.layoutParams[4] - this.layoutParams[2];
            this.placeCells(offsetX, offsetY, width, height, cellWidth, cellHeight, this.layoutParams[4], this.layoutParams[5]);
        }
    }

    /**
     * Places each child by its own params array: [0] and [1] are column and row, [2] and [3] are
     * column and row span, [4] and [5] are top and bottom insets, and [6] and [7] are left and
     * right insets. Children without params are left alone. Because layoutParams[5] and [4] are
     * counts, columns and rows here hold the pixel pitch of one cell.
     */
    public void layoutCells() {
        final int[] layoutParams = this.layoutParams;
        final int offsetX = this.state[9];
        final int offsetY = this.state[10];
        final int width = this.state[5] - this.state[9] - this.state[11];
        final int height = this.state[6] - this.state[10] - this.state[12];
        final int columns = width / layoutParams[5];
        final int rows = height / layoutParams[4];
        // The grid is narrower than the box by the division remainder, and cells ending on the
        // last column get that remainder plus one added. Example: width 200 over 3 columns gives a
        // pitch of 66, a grid of 198 and 200 % 66 + 1 = 3 extra pixels.
        final int actualWidth = layoutParams[5] * columns;
        final int gridWidth = width % columns + 1;
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            final WidgetNode child = (WidgetNode)this.children.elementAt(i);
            final int[] extraInfo = child.params;
            if (extraInfo != null) {
                int widget = extraInfo[2] * columns - extraInfo[6] - extraInfo[7];
                final int n = extraInfo[3] * rows - extraInfo[4] - extraInfo[5];
                final int x = offsetX + extraInfo[0] * columns + extraInfo[6];
                final int y = offsetY + extraInfo[1] * rows + extraInfo[4];
                if ((extraInfo[0] + extraInfo[2]) * columns == actualWidth) {
                    widget += gridWidth;
                }
                // Enabled children fill their span; the others keep their size and are centred in
                // it.
                if (child.enabled) {
                    child.setBounds(x, y, widget, n);
                }
                else {
                    final int n2 = x + (widget - child.state[5]) / 2;
                    final int n3 = y + (n - child.state[6]) / 2;
                    child.setBounds(n2, n3, child.state[5], child.state[6]);
                }
            }
        }
    }

    /**
     * A non-zero state[25] names a script that computes the height from state[33], the offered
     * width and state[15]; without one, the height is state[16] plus the top and bottom padding.
     * The result is capped at maxHeight only when maxHeight is positive: a natural 120 with a cap
     * of 100 gives 100, and with a cap of 0 gives 120.
     */
    private int measureHeight(final WidgetNode node, final int width, final int maxHeight) {
        int height;
        if (node.state[25] != 0) {
            synchronized (this.engine.vm) {
                height = this.engine.vm.execute(node.state[25], new int[] { node.state[33], width, node.state[15] });
            }
        }
        else {
            height = node.state[16] + node.state[10] + node.state[12];
        }
        return (height <= maxHeight || maxHeight <= 0) ? height : maxHeight;
    }

    /**
     * Same scheme for width: a script in state[24] gets state[33] and state[13]; otherwise the
     * width is state[14] plus the left and right padding, capped at maxWidth when that is
     * positive.
     */
    private int measureWidth(final WidgetNode node, final int maxWidth) {
        int width;
        if (node.state[24] != 0) {
            synchronized (this.engine.vm) {
                width = this.engine.vm.execute(node.state[24], new int[] { node.state[33], node.state[13] });
            }
        }
        else {
            width = node.state[14] + node.state[9] + node.state[11];
        }
        return (width <= maxWidth || maxWidth <= 0) ? width : maxWidth;
    }

    /**
     * Placement must come first: arrangeChildren aligns children using the sizes and positions
     * applyLayout has just written, and would otherwise work on stale ones.
     */
    public void performLayout() {
        this.applyLayout();
        this.arrangeChildren();
    }

    /**
     * Mode 8 puts the gaps in slots 1 and 2, the cell width and height in slots 4 and 5, and
     * alignment 256. With alignment 256, arrangeChildren stretches nothing in this mode and only
     * recurses into child panels.
     */
    public void setGridLayout(final int extraGapWidth, final int shiftX, final int totalCellWidth, final int totalCellHeight) {
        final int[] layoutParams = this.layoutParams;
        layoutParams[0] = 8;
        layoutParams[1] = extraGapWidth;
        layoutParams[2] = shiftX;
        layoutParams[4] = totalCellWidth;
        layoutParams[5] = totalCellHeight;
        layoutParams[3] = 256;
    }

    public void setFixedCellLayout(final int totalCellWidth, final int totalCellHeight) {
        final int[] layoutParams = this.layoutParams;
        layoutParams[0] = 16;
        layoutParams[4] = totalCellWidth;
        layoutParams[5] = totalCellHeight;
    }

    /**
     * Mode 4: layoutFixedCells reads slot 4 as the row count and slot 5 as the column count.
     */
    public void setCellLayout(final int totalCellWidth, final int totalCellHeight) {
        final int[] layoutParams = this.layoutParams;
        layoutParams[0] = 4;
        layoutParams[4] = totalCellWidth;
        layoutParams[5] = totalCellHeight;
    }

    /**
     * Mode 1 (row), with the gap in slot 1 and the alignment code in slot 3.
     */
    public void setSpacing(final int configRow, final int anInt3) {
        final int[] layoutParams = this.layoutParams;
        layoutParams[0] = 1;
        layoutParams[1] = configRow;
        layoutParams[3] = anInt3;
    }

    /**
     * Mode 2 (stack), with the gap in slot 2 and the alignment code in slot 3.
     */
    public void setSpacing2(final int configRow, final int anInt3) {
        final int[] layoutParams = this.layoutParams;
        layoutParams[0] = 2;
        layoutParams[2] = configRow;
        layoutParams[3] = anInt3;
    }

    /**
     * Writes all six slots as given, with no checks; what each slot means depends on layoutMode.
     */
    public void setLayoutParams(final int layoutMode, final int extraGapWidth, final int shiftX, final int totalCellWidth, final int totalCellHeight, final int type) {
        final int[] layoutParams = this.layoutParams;
        layoutParams[0] = layoutMode;
        layoutParams[1] = extraGapWidth;
        layoutParams[2] = shiftX;
        layoutParams[3] = totalCellWidth;
        layoutParams[4] = totalCellHeight;
        layoutParams[5] = type;
    }

    /** Alignment code read by arrangeChildren (256 stretch, 512 and 1024 centre). */
    public void setAlignment(final int align) {
        this.layoutParams[3] = align;
    }

    /** Horizontal and vertical gaps between children. */
    public void setGap(final int horizontal, final int vertical) {
        this.layoutParams[1] = horizontal;
        this.layoutParams[2] = vertical;
    }

    /** Depth in state[17]; children attached later get this plus one. */
    public void setDepth(final int depth) {
        this.state[17] = depth;
    }

    public void setInlineChildren(final boolean enabled) {
        this.inlineChildren = enabled;
    }

    /**
     * addChild and insertChild both come through here, so parent and depth are set before
     * resolveRoot runs.
     */
    private void attachChild(final WidgetNode node) {
        node.parent = this;
        node.state[17] = this.state[17] + 1;
        this.resolveRoot();
    }

    public void addChild(final WidgetNode node) {
        this.children.addElement(node);
        this.attachChild(node);
    }

    public void addChild(final WidgetNode node, final int group) {
        this.addChild(node);
        // group is the tag findChildByTag matches, so values 0 to 4 choose the slot in mode 17.
        node.group = group;
    }

    public void setContentSize(final int width, final int height) {
        this.contentWidth = width;
        this.contentHeight = height;
    }

    /** Moves a child to another index without releasing it. */
    public void moveChild(final WidgetNode node, final int index) {
        // attachChild is not called, so node is expected to be a child already; otherwise it is
        // inserted without its parent or depth being set.
        this.children.removeElement(node);
        this.children.insertElementAt(node, index);
    }

    public void insertChild(final WidgetNode node, final int index) {
        this.children.insertElementAt(node, index);
        this.attachChild(node);
    }

    /**
     * Removes the node from this panel and tears it down. A child panel disposes its whole
     * subtree; any other node runs its removal script from state[22] and gives up the root's
     * focus. The node is released and its sprite removed last.
     */
    public void removeChild(final WidgetNode node) {
        this.children.removeElement(node);
        if (node instanceof LayoutPanel) {
            final LayoutPanel panel = (LayoutPanel)node;
            panel.disposeSelf();
        }
        else {
            if (node.state[22] > 0) {
                synchronized (this.engine.vm) {
                    this.engine.vm.execute(node.state[22], new int[] { node.state[33] });
                }
            }
            final RootNode rootNode = node.findRoot();
            if (rootNode != null && rootNode.focusedChild == node) {
                rootNode.focusedChild = null;
            }
        }
        this.resolveRoot();
        node.release();
        this.engine.removeSprite(node);
    }

    private void clearChildren(final RootNode rootNode) {
        // Depth first: each child panel empties its own subtree and drops its scroll bar before
        // the child itself runs its script and is released. The size is read once, so removal
        // scripts must not change this Vector during the loop.
        for (int i = 0, size = this.children.size(); i < size; ++i) {
            final WidgetNode node = (WidgetNode)this.children.elementAt(i);
            if (node instanceof LayoutPanel) {
                final LayoutPanel panel = (LayoutPanel)node;
                panel.clearChildren(rootNode);
                if (panel.scrollBar != null) {
                    final PageState scrollBar = panel.scrollBar;
                    if (scrollBar.state[22] > 0) {
                        synchronized (this.engine.vm) {
                            this.engine.vm.execute(scrollBar.state[22], new int[] { scrollBar.state[33] });
                        }
                    }
                    if (rootNode != null && rootNode.focusedChild == scrollBar) {
                        rootNode.focusedChild = null;
                    }
                    scrollBar.release();
                    this.engine.removeSprite(scrollBar);
                }
            }
            if (node.state[22] > 0) {
                synchronized (this.engine.vm) {
                    this.engine.vm.execute(node.state[22], new int[] { node.state[33] });
                }
            }
            // UnitWidget children also unregister their icon sprite.
            if (node instanceof UnitWidget) {
                final IconSprite unit = ((UnitWidget)node).unit;
                if (unit != null) {
                    unit.unregister();
                }
            }
            // A null root skips the focus check.
            if (rootNode != null && rootNode.focusedChild == node) {
                rootNode.focusedChild = null;
            }
            node.release();
            this.engine.removeSprite(node);
        }
        // The Vector is emptied only after every child has been released.
        this.children.removeAllElements();
    }

    /**
     * Tears down the subtree, then this panel: removal script, focus, release and sprite, in that
     * order. The root is looked up once, before anything is released.
     */
    public void disposeSelf() {
        final RootNode rootNode = this.findRoot();
        this.clearChildren(rootNode);
        if (this.state[22] > 0) {
            synchronized (this.engine.vm) {
                this.engine.vm.execute(this.state[22], new int[] { this.state[33] });
            }
        }
        if (rootNode != null && rootNode.focusedChild == this) {
            rootNode.focusedChild = null;
        }
        this.release();
        this.engine.removeSprite(this);
    }

    /**
     * Linear search by group; the first match wins, so a duplicate tag hides later children.
     * Returns null when no child has the tag.
     */
    private WidgetNode findChildByTag(final int n) {
        for (int i = 0, size = this.children.size(); i < size; ++i) {
            final WidgetNode node = (WidgetNode)this.children.elementAt(i);
            if (node.group == n) {
                return node;
            }
        }
        return null;
    }

    /**
     * Returns the child's state array itself, so writes through it change the child.
     */
    public Object getChildData(final int n) {
        final WidgetNode node = (WidgetNode)this.children.elementAt(n);
        return node.state;
    }

    public Object[] getChildDataArray() {
        final int size = this.children.size();
        final Object[] result = new Object[size];
        for (int i = 0; i < size; ++i) {
            result[i] = ((WidgetNode)this.children.elementAt(i)).state;
        }
        return result;
    }

    /**
     * Compares by identity, not equals, and returns -1 when node is absent.
     */
    public int indexOfChild(final WidgetNode node) {
        for (int i = 0, size = this.children.size(); i < size; ++i) {
            if (node == this.children.elementAt(i)) {
                return i;
            }
        }
        return -1;
    }

    public Object getChild(final int index) {
        return this.children.elementAt(index);
    }

    /**
     * A snapshot: later additions to or removals from children don't change the returned array.
     */
    public Object[] getChildrenArray() {
        final Object[] result = new Object[this.children.size()];
        this.children.copyInto(result);
        return result;
    }

    public PageState getScrollBar() {
        return this.scrollBar;
    }

    @Override
    public void translate(final int dx, final int dy) {
        // Moving the panel changes every descendant's absolute position, so the cached positions
        // are refreshed.
        super.translate(dx, dy);
        this.updateChildBounds();
    }

    /**
     * Recomputes the cached absolute position in state[7] and state[8] for each child, recursing
     * into child panels and their scroll bars. Hit tests read these cached values, so this must
     * follow any move.
     */
    public void updateChildBounds() {
        for (int i = 0, size = this.children.size(); i < size; ++i) {
            final WidgetNode node = (WidgetNode)this.children.elementAt(i);
            node.state[7] = node.getAbsoluteX();
            node.state[8] = node.getAbsoluteY();
            if (node instanceof LayoutPanel) {
                final LayoutPanel panel = (LayoutPanel)node;
                panel.updateChildBounds();
                if (panel.scrollBar != null) {
                    final PageState scrollBar = panel.scrollBar;
                    scrollBar.state[7] = scrollBar.getAbsoluteX();
                    scrollBar.state[8] = scrollBar.getAbsoluteY();
                }
            }
        }
    }

    @Override
    public void setBounds(final int x, final int y, final int width, final int height) {
        // After resizing, the scroll bar is stretched to the panel's height at its own width in
        // state[14]. Anchor 1 centres it, anchor 2 pins it to the right edge, and other anchors
        // leave it alone. Example: a panel 200 wide with a bar 8 wide and anchor 2 puts the bar at
        // x 192.
        super.setBounds(x, y, width, height);
        this.updateChildBounds();
        if (this.scrollBar != null) {
            switch (this.scrollBar.anchor) {
                case 1: {
                    this.scrollBar.setBounds((this.state[5] - this.scrollBar.state[14]) / 2, 0, this.scrollBar.state[14], this.state[6]);
                    break;
                }
                case 2: {
                    this.scrollBar.setBounds(this.state[5] - this.scrollBar.state[14], 0, this.scrollBar.state[14], this.state[6]);
                    break;
                }
            }
        }
    }

    @Override
    public void setOffset(final int x, final int y) {
        // Same anchoring as setBounds, but only the scroll bar's position changes.
        super.setOffset(x, y);
        this.updateChildBounds();
        if (this.scrollBar != null) {
            switch (this.scrollBar.anchor) {
                case 1: {
                    this.scrollBar.setOffset((this.state[5] - this.scrollBar.state[14]) / 2, 0);
                    break;
                }
                case 2: {
                    this.scrollBar.setOffset(this.state[5] - this.scrollBar.state[14], 0);
                    break;
                }
            }
        }
    }

    /**
     * Empties the panel without disposing it and rewinds the scroll bar.
     */
    public void refreshLayout() {
        final RootNode rootNode = this.findRoot();
        this.clearChildren(rootNode);
        if (this.scrollBar != null) {
            this.scrollBar.reset();
        }
        this.resolveRoot();
    }

    @Override
    public WidgetNode copy(final GameScene scene) {
        // The copy gets id 0, no name and a copy of the state array; copyInto carries over the
        // rest.
        final LayoutPanel result = new LayoutPanel(scene, 0, this.copyState(), null);
        this.copyInto(result);
        return result;
    }

    /**
     * Adds count copies of node, each with its 0-based copy index in state[30]; a count of 0 or
     * less adds none, and node itself is not added.
     */
    public void addCopies(final WidgetNode node, final int count) {
        for (int i = 0; i < count; ++i) {
            final WidgetNode copy = node.copy(this.engine);
            this.addChild(copy);
            copy.state[30] = i;
        }
    }

    /**
     * Goes through insertChild, so parent and depth are set again.
     */
    public void moveChildToStart(final int index) {
        final WidgetNode node = (WidgetNode)this.children.elementAt(index);
        this.children.removeElementAt(index);
        this.insertChild(node, 0);
    }

    public void moveChildToEnd(final int index) {
        final WidgetNode node = (WidgetNode)this.children.elementAt(index);
        this.children.removeElementAt(index);
        this.addChild(node);
    }

    /**
     * The scroll bar gets this panel as its parent but is kept out of children, which is why
     * layout, hit tests and teardown handle it separately.
     */
    public void setScrollBar(final PageState scrollBar) {
        this.scrollBar = scrollBar;
        scrollBar.parent = this;
    }

    /**
     * Aligns visible children by the code in layoutParams[3], recursing into child panels, and
     * finally re-anchors the scroll bar. On the NewUI_AndroidLarge and NewUI_Android models,
     * scrollable panels take 4 (diffSize) off the widths they set.
     */
    public void arrangeChildren() {
        int diffSize = 0;
        final int count = this.children.size();
        if (!GameMainCanvas.getUiModel().equals("AndroidSmall")) {
            final int canvasHeight = GameMainCanvas.height;
            if (this.scrollable && (GameMainCanvas.getUiModel().equals("NewUI_AndroidLarge") || GameMainCanvas.getUiModel().equals("NewUI_Android"))) {
                diffSize = 4;
            }
        }
        switch (this.layoutParams[3]) {
            case 256: {
                int baseWidth = 0;
                // In a row (mode 1), the inner width minus the gaps is split equally: an inner
                // width of 300 with 3 children and gap 10 gives (300 - 20) / 3 = 93. Mode 1 needs
                // at least one child, since the width is divided by the count.
                if (this.layoutParams[0] == 1) {
                    baseWidth = (this.state[5] - this.state[9] - this.state[11] - (count - 1) * this.layoutParams[1]) / count;
                }
                for (int i = 0; i < count; ++i) {
                    final WidgetNode child = (WidgetNode)this.children.elementAt(i);
                    if (!child.hidden) {
                        // In a stack (mode 2), each child keeps its position and height and is
                        // stretched to the inner width.
                        if (this.layoutParams[0] == 2) {
                            if (!GameMainCanvas.getUiModel().equals("AndroidSmall")) {
                                child.setBounds(child.state[3], child.state[4], this.state[5] - this.state[9] - this.state[11] - diffSize, child.state[6]);
                            }
                            else {
                                child.setBounds(child.state[3], child.state[4], this.state[5] - this.state[9] - this.state[11], child.state[6]);
                            }
                        }
                        else if (this.layoutParams[0] == 1) {
                            final int x = this.state[9] + (baseWidth + this.layoutParams[1]) * i + (baseWidth - child.state[5]) / 2;
                            final int newWidth = child.state[5];
                            if (!child.enabled) {
                                child.setBounds(x, child.state[4], newWidth, child.state[6]);
                            }
                            else {
                                child.setBounds(this.state[9] + (this.layoutParams[1] + baseWidth) * i, child.state[4], baseWidth, child.state[6]);
                            }
                        }
                        if (child instanceof LayoutPanel) {
                            final LayoutPanel panel = (LayoutPanel)child;
                            panel.arrangeChildren();
                        }
                    }
                }
                break;
            }
            // Horizontal centring within the inner width, using the child's width before any
            // diffSize is taken off.
            case 512: {
                for (int j = 0; j < count; ++j) {
                    final WidgetNode child2 = (WidgetNode)this.children.elementAt(j);
                    if (!child2.hidden) {
                        if (!GameMainCanvas.getUiModel().equals("AndroidSmall")) {
                            child2.setBounds(child2.state[3] + (this.state[5] - this.state[9] - this.state[11] - child2.state[5]) / 2, child2.state[4], child2.state[5] - diffSize, child2.state[6]);
                        }
                        else {
                            child2.setOffset(child2.state[3] + (this.state[5] - this.state[9] - this.state[11] - child2.state[5]) / 2, child2.state[4]);
                        }
                        if (child2 instanceof LayoutPanel) {
                            final LayoutPanel panel = (LayoutPanel)child2;
                            panel.arrangeChildren();
                        }
                    }
                }
                break;
            }
            // Vertical centring within the inner height; sizes are kept.
            case 1024: {
                for (int j = 0; j < count; ++j) {
                    final WidgetNode child2 = (WidgetNode)this.children.elementAt(j);
                    if (!child2.hidden) {
                        child2.setOffset(child2.state[3], child2.state[4] + (this.state[6] - this.state[10] - this.state[12] - child2.state[6]) / 2);
                        if (child2 instanceof LayoutPanel) {
                            final LayoutPanel panel = (LayoutPanel)child2;
                            panel.arrangeChildren();
                        }
                    }
                }
                break;
            }
            // Code 0 aligns nothing but still recurses.
            case 0: {
                for (int i = 0; i < count; ++i) {
                    final WidgetNode child = (WidgetNode)this.children.elementAt(i);
                    if (!child.hidden) {
                        if (child instanceof LayoutPanel) {
                            final LayoutPanel panel = (LayoutPanel)child;
                            panel.arrangeChildren();
                        }
                    }
                }
                break;
            }
        }
        if (this.scrollBar != null) {
            switch (this.scrollBar.anchor) {
                case 1: {
                    this.scrollBar.setBounds((this.state[5] - this.scrollBar.state[14]) / 2, 0, this.scrollBar.state[14], this.state[6]);
                    break;
                }
                case 2: {
                    this.scrollBar.setBounds(this.state[5] - this.scrollBar.state[14], 0, this.scrollBar.state[14], this.state[6]);
                    break;
                }
            }
        }
    }

    /**
     * Draws this panel if it is a PageControl, then every PageControl below it, skipping flagged
     * children together with their subtrees.
     */
    public void updateTree() {
        if (this instanceof PageControl) {
            final PageControl control = (PageControl)this;
            control.draw();
        }
        this.updateAll();
    }

    private void updateAll() {
        for (int i = 0, size = this.children.size(); i < size; ++i) {
            final WidgetNode node = (WidgetNode)this.children.elementAt(i);
            if (!node.getAttached()) {
                if (node instanceof PageControl) {
                    final PageControl button = (PageControl)node;
                    button.draw();
                }
                if (node instanceof LayoutPanel) {
                    final LayoutPanel panel = (LayoutPanel)node;
                    panel.updateAll();
                }
            }
        }
    }

    /**
     * Gathers nodes from the subtree into vector, with their values in the parallel vectors. Code
     * 1 is the tick pass using state[18], 2 the state[21] pass and 4 the draw pass; any other code
     * gathers nothing.
     */
    public void collectByType(final int n, final Vector vector, final Vector vector2, final Vector vector3) {
        final int size = this.children.size();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                final WidgetNode child = (WidgetNode)this.children.elementAt(i);
                switch (n) {
                    case 1: {
                        this.collectPriorityItems(child, vector, vector2);
                        break;
                    }
                    case 2: {
                        this.collectBadgeItems(child, vector, vector2);
                        break;
                    }
                    case 4: {
                        this.collectDrawItems(child, vector, vector2, vector3);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Visible, unflagged nodes add one entry per role, in this order: state[34] with kind 0,
     * PageControl with kind 3, state[20] with kind 0, the panel itself with kind 1 or its
     * children, its scroll bar, and state[35] with kind 2. A node can appear several times, and
     * the three vectors stay index-aligned.
     */
    private void collectDrawItems(final WidgetNode widgetNode, final Vector vector, final Vector vector2, final Vector vector3) {
        if (widgetNode.visible && !widgetNode.getAttached()) {
            if (widgetNode.state[34] > 0) {
                vector.addElement(widgetNode);
                vector2.addElement(new Integer(widgetNode.state[34]));
                vector3.addElement(new Integer(0));
            }
            if (widgetNode instanceof PageControl) {
                vector.addElement(widgetNode);
                vector2.addElement(new Integer(0));
                vector3.addElement(new Integer(3));
            }
            if (widgetNode.state[20] > 0) {
                vector.addElement(widgetNode);
                vector2.addElement(new Integer(widgetNode.state[20]));
                vector3.addElement(new Integer(0));
            }
            if (widgetNode instanceof LayoutPanel) {
                final LayoutPanel panel = (LayoutPanel)widgetNode;
                // An inline panel is drawn as one entry, and its children are not collected
                // separately.
                if (panel.inlineChildren) {
                    vector.addElement(widgetNode);
                    vector2.addElement(new Integer(0));
                    vector3.addElement(new Integer(1));
                }
                else {
                    panel.collectLayerItems(vector, vector2, vector3);
                }
                if (panel.scrollable && panel.scrollBar != null && panel.scrollBar.state[20] > 0) {
                    vector.addElement(panel.scrollBar);
                    vector2.addElement(new Integer(panel.scrollBar.state[20]));
                    vector3.addElement(new Integer(0));
                }
            }
            if (widgetNode.state[35] > 0) {
                vector.addElement(widgetNode);
                vector2.addElement(new Integer(widgetNode.state[35]));
                vector3.addElement(new Integer(2));
            }
        }
    }

    private void collectLayerItems(final Vector vector, final Vector vector2, final Vector vector3) {
        for (int i = 0, size = this.children.size(); i < size; ++i) {
            final WidgetNode child = (WidgetNode)this.children.elementAt(i);
            this.collectDrawItems(child, vector, vector2, vector3);
        }
    }

    /**
     * Besides collecting state[18], this pass ticks any dirty Pageable and the scroll bar of
     * scrollable panels. Hidden or flagged subtrees are neither ticked nor collected.
     */
    private void collectPriorityItems(final WidgetNode widgetNode, final Vector vector, final Vector vector2) {
        if (widgetNode.visible && !widgetNode.getAttached()) {
            if (widgetNode instanceof Pageable) {
                final Pageable registry = (Pageable)widgetNode;
                if (registry.isDirty()) {
                    registry.tick();
                }
            }
            if (widgetNode.state[18] > 0) {
                vector.addElement(widgetNode);
                vector2.addElement(new Integer(widgetNode.state[18]));
            }
            if (widgetNode instanceof LayoutPanel) {
                final LayoutPanel panel = (LayoutPanel)widgetNode;
                panel.collectPendingItems(vector, vector2);
                if (panel.scrollable && panel.scrollBar != null) {
                    panel.scrollBar.tick();
                }
            }
        }
    }

    private void collectPendingItems(final Vector vector, final Vector vector2) {
        for (int i = 0, size = this.children.size(); i < size; ++i) {
            final WidgetNode child = (WidgetNode)this.children.elementAt(i);
            this.collectPriorityItems(child, vector, vector2);
        }
    }

    /**
     * Unlike the other passes, this one checks neither visibility nor the attached flag, so every
     * node in the subtree with a positive state[21] is collected.
     */
    private void collectBadgeItems(final WidgetNode widgetNode, final Vector vector, final Vector vector2) {
        if (widgetNode.state[21] > 0) {
            vector.addElement(widgetNode);
            vector2.addElement(new Integer(widgetNode.state[21]));
        }
        if (widgetNode instanceof LayoutPanel) {
            final LayoutPanel panel = (LayoutPanel)widgetNode;
            panel.collectEffectItems(vector, vector2);
        }
    }

    private void collectEffectItems(final Vector vector, final Vector vector2) {
        for (int i = 0, size = this.children.size(); i < size; ++i) {
            final WidgetNode child = (WidgetNode)this.children.elementAt(i);
            this.collectBadgeItems(child, vector, vector2);
        }
    }

    public void onDetach() {
    }

    // Moves the children by (dx, dy), clamped to the scroll bar's range, and marks which ones are in view.
    public void scrollBy(final int dx, final int dy) {
        this.scrollX -= dx;
        this.firstVisible = -1;
        this.lastVisible = -1;
        int shift;
        // With a scroll bar, the vertical move is clamped so the offset stays between 0 and
        // contentHeight, and shift becomes the move actually made. Example: offset 30, range 50
        // and dy -40 give 70, which passes 50, so the offset becomes 50 and the children move by
        // -20. With dy 50 the offset would be -20, so it becomes 0 and the children move down by
        // the old 30.
        if (this.scrollBar != null) {
            shift = this.scrollBar.offset;
            final int range = this.scrollBar.contentHeight;
            if (shift - dy > range) {
                shift -= range;
                this.scrollBar.offset = range;
            }
            else {
                this.scrollBar.offset = shift - dy;
                if (this.scrollBar.offset < 0) {
                    this.scrollBar.offset = 0;
                }
                else {
                    shift = dy;
                }
            }
        }
        else {
            // Without a scroll bar the vertical move is not clamped; dx never is.
            shift = dy;
        }
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            final WidgetNode child = (WidgetNode)this.children.elementAt(i);
            child.setOffset(child.state[3] + dx, child.state[4] + shift);
            boolean b;
            // Tested in the panel's own coordinates: with verticalScroll any overlap counts as in
            // view, otherwise the child must fit entirely.
            if (this.verticalScroll) {
                b = GameUtil.overlaps(0, 0, this.state[5], this.state[6], child.state[3], child.state[4], child.state[5], child.state[6]);
            }
            else {
                b = GameUtil.containsRect(0, 0, this.state[5], this.state[6], child.state[3], child.state[4], child.state[5], child.state[6]);
            }
            // firstVisible becomes the first child in view. lastVisible becomes the child just
            // before the first one out of view after it, or the last child if the run reaches the
            // end. Example: with children 2 to 4 of 6 in view, they are 2 and 4.
            if (b) {
                child.setAttached(false);
                if (this.firstVisible == -1) {
                    this.firstVisible = i;
                }
                if (i == size - 1 && this.lastVisible == -1) {
                    this.lastVisible = i;
                }
            }
            else {
                child.setAttached(true);
                if (this.lastVisible == -1 && this.firstVisible != -1) {
                    this.lastVisible = i - 1;
                }
            }
        }
        // Absolute positions are refreshed last, after every child has moved.
        this.updateChildBounds();
    }

    /** Scrolls back to the top: the children move down by the scroll bar's offset. */
    public void scrollReset() {
        if (this.scrollBar != null) {
            this.scrollBy(0, this.scrollBar.offset);
        }
    }

    public void scrollPrevious() {
        // Moves the children down by the distance between the tops of the first visible child and
        // the one before it, so that child takes the first place. Example: tops of 40 and 80
        // scroll by 40.
        if (this.firstVisible > -1 && this.firstVisible > 0) {
            final int n = this.firstVisible - 1;
            final WidgetNode child = (WidgetNode)this.children.elementAt(n);
            final WidgetNode child2 = (WidgetNode)this.children.elementAt(this.firstVisible);
            final int n2 = child2.state[4] - child.state[4];
            this.scrollBy(0, n2);
        }
    }

    public void scrollNext() {
        // Moves the children up by the top-to-top distance from the last visible child to the next
        // one, which is negative.
        if (this.lastVisible > -1 && this.lastVisible + 1 < this.children.size()) {
            final int n = this.lastVisible + 1;
            final WidgetNode child = (WidgetNode)this.children.elementAt(n);
            final WidgetNode child2 = (WidgetNode)this.children.elementAt(this.lastVisible);
            final int n2 = child2.state[4] - child.state[4];
            this.scrollBy(0, n2);
        }
    }

    public void focusChild(final WidgetNode widgetNode) {
        // Acts only when there is range to scroll. The offset is set to 0 without moving any
        // child, so the following scrollBy clamps as if scrolled to the top.
        if (this.scrollBar != null && this.scrollBar.contentHeight > 0) {
            this.scrollBar.offset = 0;
            final WidgetNode child = (WidgetNode)this.children.elementAt(0);
            this.scrollIntoView(child, widgetNode);
        }
    }

    /**
     * Scrolls so that widgetNode2 comes fully into view, using widgetNode as the reference child;
     * focusChild passes the first child. Nothing happens when both are the same, or when
     * widgetNode2 is neither flagged nor, with verticalScroll, cut by the top or bottom edge.
     */
    public void scrollIntoView(final WidgetNode widgetNode, final WidgetNode widgetNode2) {
        if (widgetNode == widgetNode2) {
            return;
        }
        boolean b = false;
        // b is true when the target straddles the panel's top edge or its bottom edge.
        if (this.verticalScroll) {
            b = ((widgetNode2.state[4] < 0 && widgetNode2.state[4] + widgetNode2.state[6] > 0) || (widgetNode2.state[4] < this.state[6] && widgetNode2.state[4] + widgetNode2.state[6] > this.state[6]));
        }
        if (!widgetNode2.getAttached() && !b) {
            return;
        }
        // Unknown visible indices are rebuilt by scrolling 2 one way and back again, since each
        // scrollBy recomputes them.
        if (this.firstVisible == -1 || this.lastVisible == -1) {
            this.scrollBy(0, 2);
            this.scrollBy(0, -2);
        }
        final WidgetNode child = (WidgetNode)this.children.elementAt(this.firstVisible);
        final WidgetNode child2 = (WidgetNode)this.children.elementAt(this.lastVisible);
        int n = 0;
        // The first child is brought in by scrolling down the whole current offset, back to the
        // top.
        if (this.children.elementAt(0) == widgetNode2) {
            n = ((this.scrollBar != null) ? this.scrollBar.offset : 0);
        }
        else if (widgetNode2 == this.children.elementAt(this.children.size() - 1)) {
            // The firstVisible terms cancel, so this lines up the last child's bottom with the
            // bottom of the last visible child: bottoms of 200 and 260 give -60.
            n = child2.state[4] + child2.state[6] - child.state[4] - widgetNode2.state[4] - widgetNode2.state[6] + ((WidgetNode)this.children.elementAt(this.firstVisible)).state[4];
        }
        else if (widgetNode2.state[4] < widgetNode.state[4]) {
            if (widgetNode.getAttached()) {
                if (widgetNode2.state[4] < widgetNode.state[4]) {
                    n = -widgetNode2.state[4] + child.state[4] + child.state[6];
                }
                else {
                    n = -widgetNode.state[4] + child2.state[4];
                }
            }
            else if (b) {
                // A target cut by the top edge scrolls by minus its top, so its top lands on 0,
                // within the scroll range.
                n = -widgetNode2.state[4];
            }
            else {
                n = -widgetNode2.state[4] + child.state[4];
            }
        }
        else if (widgetNode.getAttached()) {
            if (widgetNode2.state[4] > widgetNode.state[4]) {
                n = -widgetNode.state[4] + child.state[4];
            }
            else {
                n = -widgetNode.state[4] + child2.state[4] + child2.state[6];
            }
        }
        else if (b) {
            // A target cut by the bottom edge moves up until its bottom meets the panel's bottom:
            // panel height 200, target top 180 and target height 40 give -20.
            n = -widgetNode2.state[4] - widgetNode2.state[6] + this.state[6];
        }
        else {
            // A flagged target below is lined up with the bottom of the last visible child.
            n = -widgetNode2.state[4] - widgetNode2.state[6] + child2.state[4] + child2.state[6];
        }
        this.scrollBy(0, n);
    }

    /**
     * Walks the child panels and brings the root's focused node into view in the panel that holds
     * it. Other panels get their first child, which only resets the scroll offset, since
     * scrollIntoView returns at once for the same child. Recurses into every child panel and
     * returns early when nothing is focused.
     */
    public void refreshFocus() {
        RootNode rootNode = this.findRoot();
        if (rootNode == null && this instanceof RootNode) {
            rootNode = (RootNode)this;
        }
        if (rootNode.focusedChild == null) {
            return;
        }
        for (int size = this.children.size(), i = 0; i < size; ++i) {
            final WidgetNode child = (WidgetNode)this.children.elementAt(i);
            if (child instanceof LayoutPanel) {
                final LayoutPanel panel = (LayoutPanel)child;
                if (panel.children.contains(rootNode.focusedChild)) {
                    panel.focusChild(rootNode.focusedChild);
                }
                else if (panel.children.size() > 0) {
                    panel.focusChild((WidgetNode)panel.children.elementAt(0));
                }
                panel.refreshFocus();
            }
        }
    }

    /**
     * Searches children from last to first, so a later child wins over an earlier one. On the
     * ui_chat_check_msg scene, on models other than AndroidSmall, invisible children are skipped
     * outright. A visible child panel that contains the point, or has zero width or height, is
     * searched first, then its scroll bar if that bar has state[27] or state[28] set.
     */
    public WidgetNode hitTest(final int n, final int n2) {
        WidgetNode widgetNode2 = null;
        for (int i = this.children.size() - 1; i >= 0; --i) {
            final WidgetNode widgetNode3 = (WidgetNode)this.children.elementAt(i);
            if (GameMainCanvas.getUiModel().equals("AndroidSmall") || !GameScene.getActiveName().equals("ui_chat_check_msg") || widgetNode3.visible) {
                if (widgetNode3 instanceof LayoutPanel && widgetNode3.visible && (GameUtil.containsPoint(widgetNode3.state[7], widgetNode3.state[8], widgetNode3.state[5], widgetNode3.state[6], n, n2) || widgetNode3.state[5] == 0 || widgetNode3.state[6] == 0)) {
                    final LayoutPanel panel = (LayoutPanel)widgetNode3;
                    widgetNode2 = panel.hitTest(n, n2);
                    if (widgetNode2 == null && panel.scrollable && panel.scrollBar != null && (panel.scrollBar.state[27] == 1 || panel.scrollBar.state[28] == 1) && GameUtil.containsPoint(panel.scrollBar.state[7], panel.scrollBar.state[8], panel.scrollBar.state[5], panel.scrollBar.state[6], n, n2)) {
                        return panel.scrollBar;
                    }
                }
                if (widgetNode2 != null) {
                    return widgetNode2;
                }
                // Otherwise the child itself is hit only if state[27] or state[28] is 1, it is not
                // flagged attached and its cached bounds contain the point.
                if (widgetNode3.state[27] == 1 || widgetNode3.state[28] == 1) {
                    if (!widgetNode3.getAttached()) {
                        if (GameUtil.containsPoint(widgetNode3.state[7], widgetNode3.state[8], widgetNode3.state[5], widgetNode3.state[6], n, n2)) {
                            // Only hit when the node and all its ancestors are visible.
                            boolean b = false;
                            if (widgetNode3.visible) {
                                WidgetNode widgetNode4 = widgetNode3;
                                do {
                                    widgetNode4 = widgetNode4.parent;
                                    if (widgetNode4 == null) {
                                        b = true;
                                        break;
                                    }
                                } while (widgetNode4.visible);
                            }
                            if (b) {
                                return widgetNode3;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Like hitTest, but searches from first to last, needs no state[27] or state[28] flag, and
     * accepts a scrollable panel's scroll bar whatever its flags.
     */
    public WidgetNode hitTestAll(final int n, final int n2) {
        WidgetNode subResult = null;
        for (int i = 0, size = this.children.size(); i < size; ++i) {
            final WidgetNode widgetNode = (WidgetNode)this.children.elementAt(i);
            if (GameMainCanvas.getUiModel().equals("AndroidSmall") || !GameScene.getActiveName().equals("ui_chat_check_msg") || widgetNode.visible) {
                if (widgetNode instanceof LayoutPanel && widgetNode.visible && (GameUtil.containsPoint(widgetNode.state[7], widgetNode.state[8], widgetNode.state[5], widgetNode.state[6], n, n2) || widgetNode.state[5] == 0 || widgetNode.state[6] == 0)) {
                    final LayoutPanel panel = (LayoutPanel)widgetNode;
                    subResult = panel.hitTestAll(n, n2);
                    if (subResult == null && panel.scrollable && panel.scrollBar != null && GameUtil.containsPoint(panel.scrollBar.state[7], panel.scrollBar.state[8], panel.scrollBar.state[5], panel.scrollBar.state[6], n, n2)) {
                        return panel.scrollBar;
                    }
                }
                if (subResult != null) {
                    return subResult;
                }
                // A panel under the point is returned itself only when it is scrollable and
                // nothing inside it is hit; a non-scrollable panel is passed over.
                if (!widgetNode.getAttached()) {
                    if (GameUtil.containsPoint(widgetNode.state[7], widgetNode.state[8], widgetNode.state[5], widgetNode.state[6], n, n2)) {
                        if (widgetNode instanceof LayoutPanel) {
                            final LayoutPanel panel = (LayoutPanel)widgetNode;
                            subResult = panel.hitTestAll(n, n2);
                            if (subResult != null || !panel.scrollable) {
                                continue;
                            }
                        }
                        return widgetNode;
                    }
                }
            }
        }
        return null;
    }

    static {
        // Created once when the class loads and shared by every instance.
        LayoutPanel.LOCK = new Object();
    }
}
