/*
 * Lays out a text in lines that fit the widget's width and shows them from a start line, stepping
 * by one line or by one page. layoutPages rebuilds the lines whenever text, bounds or font change;
 * each built line ends in a "{$}" marker followed by that line's height. The scroll methods move
 * lineIndex and, when a scroll bar is attached, set its offset to lineIndex times the font height.
 * draw then paints from lineIndex onward.
 */
package app.pager;

import app.scene.GameScene;
import app.tilemap.SpriteSheet;
import game.util.GameUtil;
import game.util.Graphics;
import app.ui.Canvas2;
import app.ui.Font;

public class TextPager extends LayoutPanel implements  PageControl {

    String text;
    public int textSize;
    public boolean bold;
    public int linesPerPage;
    public int lineTotal;
    public int maxStart;
    public int lineIndex;
    public int wrapCount;
    public int flags;
    int[] bounds2;
    SpriteSheet image;
    public int imageIndex;
    public int paragraphSpacing;
    String[] lines = new String[0];
    public int pageSize;
    public int columns;
    public boolean wrap;

    private void layoutPages() {
        this.lineIndex = 0;
        this.wrapCount = 0;
        // The wrap width is the widget width, state[5], minus the left and right padding, state[9]
        // and state[11].
        String[] buildLines = GameUtil.buildLines(this.text, (this.state[5] - this.state[9]) - this.state[11], this.style, true);
        this.lines = buildLines;
        this.lineTotal = buildLines.length;
        // Capping linesPerPage at the line count keeps maxStart at zero or above; for 12 lines and
        // 5 per page, maxStart is 7.
        if (this.linesPerPage > this.lineTotal) {
            this.linesPerPage = this.lineTotal;
        }
        this.maxStart = this.lineTotal - this.linesPerPage;
        PageState pageableWidget = this.scrollBar;
        if (pageableWidget != null) {
            // The scroll bar goes back to the top because the old lines no longer match, and its
            // content height is then measured again.
            pageableWidget.reset();
            PageState pageableWidget2 = this.scrollBar;
            int[] iArr = this.state;
            pageableWidget2.contentHeight = measureHeight((iArr[5] - iArr[9]) - iArr[11]);
        }
    }

    @Override
    public void scrollPrevious() {
        int i = this.lineIndex - 1;
        this.lineIndex = i;
        // Clamps at the first line, so calling this at the top leaves lineIndex at 0.
        if (i < 0) {
            this.lineIndex = 0;
        }
        PageState pageableWidget = this.scrollBar;
        if (pageableWidget != null) {
            pageableWidget.offset = this.lineIndex * this.style.getHeight();
        }
    }

    @Override
    public void scrollNext() {
        int i = this.lineIndex + 1;
        this.lineIndex = i;
        // Clamps at maxStart, so the last page stays full instead of scrolling past the end.
        if (i > this.maxStart) {
            this.lineIndex = this.maxStart;
        }
        PageState pageableWidget = this.scrollBar;
        if (pageableWidget != null) {
            pageableWidget.offset = this.lineIndex * this.style.getHeight();
        }
    }

    @Override
    public void onDetach() {
        // Moves forward one whole page and counts pages in wrapCount. With 12 lines and 5 per
        // page, lineIndex goes 0, 5, 10, and then 15 reaches the end and wraps to 0.
        int i = this.lineIndex + this.linesPerPage;
        this.lineIndex = i;
        this.wrapCount++;
        if (i >= this.lineTotal) {
            this.lineIndex = 0;
            this.wrapCount = 0;
        }
        PageState pageableWidget = this.scrollBar;
        if (pageableWidget != null) {
            pageableWidget.offset = this.lineIndex * this.style.getHeight();
        }
    }

    public int getPageCount() {
        // Ceiling division: 12 lines at 5 per page give (12 + 4) / 5 = 3 pages; no lines per page
        // gives 0.
        return this.linesPerPage > 0 ? (this.lineTotal + this.linesPerPage - 1) / this.linesPerPage : 0;
    }

    public int getPageStart(int page) {
        return page * this.linesPerPage;
    }

    /** Shows page number page, as onDetach does one page at a time; past the end goes to the top. */
    public void gotoPage(int page) {
        this.lineIndex = getPageStart(page);
        this.wrapCount = page;
        if (this.lineIndex >= this.lineTotal || page < 0) {
            this.lineIndex = 0;
            this.wrapCount = 0;
        }
        if (this.scrollBar != null) {
            this.scrollBar.offset = this.lineIndex * this.style.getHeight();
        }
    }

    @Override
    public void setBounds(int i, int i2, int i3, int i4) {
        super.setBounds(i, i2, i3, i4);
        // New bounds change the wrap width, so the lines are built again.
        layoutPages();
    }

    @Override
    public void setStyle(Font font) {
        super.setStyle(font);
        // A new font changes line widths and heights, so the lines are built again.
        layoutPages();
    }

    @Override
    public void draw() {
        int[] iArr = this.bounds2;
        // The colour bands, when set, are drawn first so that the corners and text sit on top.
        if (iArr != null) {
            Canvas2 canvas2 = Graphics.canvas;
            int[] iArr2 = this.state;
            GameUtil.drawColorBands(canvas2, iArr2[7] + iArr2[31], iArr2[8] + iArr2[32], iArr2[5], iArr2[6], iArr);
        }
        SpriteSheet spriteSheet = this.image;
        if (spriteSheet != null) {
            Canvas2 canvas22 = Graphics.canvas;
            int[] iArr3 = this.state;
            GameUtil.drawCorners(canvas22, iArr3[7] + iArr3[31], iArr3[8] + iArr3[32], iArr3[5], iArr3[6], spriteSheet, this.imageIndex);
        }
        // At most 10000 lines are drawn from the start line, and never more than the line count.
        int min = Math.min(this.lineTotal, this.lineIndex + 10000);
        Graphics.canvas.setTextSize(this.textSize);
        int[] iArr4 = this.state;
        // The first line starts at the widget's top, state[8] plus state[32], below the top
        // padding state[10], plus one pixel.
        int i = iArr4[32] + iArr4[8] + iArr4[10] + 1;
        Graphics.canvas.setFont(this.style);
        // each built line carries its own height after the "{$}" marker
        for (int i2 = this.lineIndex; i2 < min; i2++) {
            String str = this.lines[i2];
            int parseInt = Integer.parseInt(str.substring(str.lastIndexOf("{$}") + 3, this.lines[i2].length())) + this.paragraphSpacing;
            Canvas2 canvas23 = Graphics.canvas;
            String[] strArr = this.lines;
            String substring = strArr[i2].substring(0, strArr[i2].lastIndexOf("{$}"));
            int[] iArr5 = this.state;
            // Each line is centred in its slot: a slot of 30 with a font height of 20 moves the
            // text down by (30 - 20) >> 1 = 5.
            GameUtil.drawRichText(canvas23, substring, iArr5[7] + iArr5[31] + iArr5[9], i + ((parseInt - this.style.getHeight()) >> 1), this.textSize, 0, this.bold, 20, this.style);
            i += parseInt;
        }
        // Puts the shared canvas back to the default font so later drawing is not affected by this
        // widget's font.
        Graphics.canvas.setFont(Graphics.defaultFont);
    }

    public String getText() {
        return this.text;
    }

    public void setImage(int[] iArr, String str, int i) {
        this.bounds2 = iArr;
        // A null name keeps the current image and index, but the bands are always replaced, and
        // null turns them off.
        if (str != null) {
            this.image = (SpriteSheet) GameUtil.getObject(str);
            this.imageIndex = i;
        }
    }

    public void setStyle(String str, int i, boolean z) {
        // Unlike setText, this does not rebuild the lines; they stay as they were until the next
        // layout.
        this.text = str;
        this.textSize = i;
        this.bold = z;
    }

    public void setSpacing(int i) {
        this.paragraphSpacing = i;
    }

    @Override
    public WidgetNode copy(GameScene gameScene) {
        TextPager textPager = new TextPager(gameScene, 0, copyState(), this.tag);
        super.copyInto(textPager);
        textPager.text = this.text;
        textPager.textSize = this.textSize;
        textPager.bold = this.bold;
        textPager.linesPerPage = this.linesPerPage;
        textPager.lineTotal = this.lineTotal;
        textPager.maxStart = this.maxStart;
        textPager.lineIndex = this.lineIndex;
        textPager.wrapCount = this.wrapCount;
        textPager.flags = this.flags;
        textPager.paragraphSpacing = this.paragraphSpacing;
        textPager.pageSize = this.pageSize;
        String[] strArr = this.lines;
        // lines and bounds2 get new arrays, so changing one widget's arrays later does not change
        // the other's.
        if (strArr != null) {
            String[] strArr2 = new String[strArr.length];
            textPager.lines = strArr2;
            System.arraycopy(this.lines, 0, strArr2, 0, strArr2.length);
        }
        int[] iArr = this.bounds2;
        if (iArr != null) {
            int[] iArr2 = new int[iArr.length];
            textPager.bounds2 = iArr2;
            System.arraycopy(this.bounds2, 0, iArr2, 0, iArr2.length);
        }
        return textPager;
    }

    public void setText(String str) {
        this.text = str;
        layoutPages();
    }

    public TextPager(GameScene gameScene, int i, int[] iArr, String str) {
        super(gameScene, i, iArr, str);
        // The style must already be set by the superclass constructor, since its height is read
        // here.
        this.state[16] = this.style.getHeight();
        this.pageSize = this.state[16];
    }

    public int measureHeight(int i) {
        // The wrapped line count is used only for the gaps: n lines have n - 1 paragraph gaps,
        // plus the top and bottom padding, state[10] and state[12].
        int length = GameUtil.wrapText(this.text, (i - this.state[9]) - this.state[11], this.style).length;
        int[] iArr = this.state;
        int i2 = 0 + ((length - 1) * this.paragraphSpacing) + iArr[10] + iArr[12];
        for (int i3 = 0; i3 < this.lines.length; i3++) {
            int lastIndexOf = this.lines[i3].lastIndexOf("{$}");
            int parseInt = lastIndexOf != -1 ? Integer.parseInt(this.lines[i3].substring(lastIndexOf + 3, this.lines[i3].length())) : this.style.getHeight();
            i2 += parseInt;
        }
        return i2;
    }

    public int measureWidth() {
        String str = this.text;
        int[] iArr = this.state;
        // Wraps at the width held in state[13] minus the side padding, then adds that padding back
        // to the widest line.
        String[] wrapText = GameUtil.wrapText(str, (iArr[13] - iArr[9]) - iArr[11], this.style);
        int maxWidth = GameUtil.maxWidth(wrapText, true);
        int[] iArr2 = this.state;
        return maxWidth + iArr2[9] + iArr2[11];
    }
}
