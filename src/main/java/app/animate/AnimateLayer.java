/*
 * Holds one layer's drawing attributes and draws either a number as a row of digit frames or the
 * textureName string through GameUtil.
 */
package app.animate;

import game.util.GameUtil;
import app.ui.Canvas2;

public class AnimateLayer {

    public byte type;
    public int layer;
    public int originX;
    public int originY;
    public String textureName;
    public int tint;
    public int rotation;
    public int alpha;
    public int blendMode;
    public int opacity;
    public int flags;
    public int priority;
    public boolean mirrored;
    public int frameCount;
    public int frameDelay;
    public long timestamp;
    /**
     * Starts at Integer.MAX_VALUE so the first draw of any other value builds cachedData.
     */
    public int cachedKey = Integer.MAX_VALUE;
    public int[] cachedData = new int[0];

    public void draw(Canvas2 g2, int x, int y, int value, int scale, int widthLimit, int align, int lineHeight) {
        switch (this.type) {
            case 0: {
                // Digit frames are rebuilt only when the value changes; drawing 42 twice converts
                // it once.
                if (this.cachedKey != value) {
                    this.cachedData = GameUtil.toDigitFrames(value);
                    this.cachedKey = value;
                }
                GameUtil.drawNumberRow(g2, x, y, this.cachedData, this.originY, widthLimit, align, lineHeight);
                break;
            }
            // Types 1 and 2 differ only in the last flag passed to drawTextCentered; any other
            // type draws nothing.
            case 1: {
                GameUtil.drawTextCentered(g2, x, y, this.textureName, this.originY, widthLimit, align, lineHeight, false);
                break;
            }
            case 2: {
                GameUtil.drawTextCentered(g2, x, y, this.textureName, this.originY, widthLimit, align, lineHeight, true);
                break;
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        // The argument must be an AnimateLayer. Type 0 layers never compare equal, even to
        // themselves; the others match on type, textureName and originY.
        AnimateLayer that = (AnimateLayer) other;
        if (that.type == 0) {
            return false;
        }
        if (this.type != that.type) {
            return false;
        }
        if (this.textureName == null || !this.textureName.equals(that.textureName)) {
            return false;
        }
        if (this.originY != that.originY) {
            return false;
        }
        return true;
    }
}
