/*
 * Plays one TileMap animation: play picks a segment and a play mode, advanceFrame counts ticks
 * within that segment, and draw renders it with per-tileset color replacements and extra sprite
 * sheets. A player made by copyAsChild never advances itself and draws with its parent's segment
 * and tick, so several players stay in step. When a segment's duration is reached the player marks
 * itself completed and, if a repeat delay was set, reports once to its FrameListener.
 */
package app.animate;

import java.util.Vector;

import app.tilemap.SpriteSheet;
import app.tilemap.TileMap;
import com.tordetix.sanguo.GameMainCanvas;
import game.util.GameUtil;
import app.ui.Canvas2;

public class AnimatePlayer {

    /**
     * Shared by every player, only to hand out startTime ids.
     */
    private static GameUtil engine = new GameUtil();
    private String key;
    private int depth;
    private int startTime;
    private TileMap sprite;
    /**
     * Per tileset, an optional array of packed color replacements built by setPixel; null means no
     * replacement.
     */
    private int[][] frameColors;
    private SpriteSheet[] frameResources;
    private int[] bounds = new int[4];
    private boolean running;
    private boolean completed;
    private int playMode;
    private int repeatDelay;
    private FrameListener listener;
    private int frameIndex;
    private int frameCounter;
    private int alpha;
    private AnimatePlayer parent;
    private boolean visible;
    private int scale;

    public AnimatePlayer(String key) {
        this.key = key;
        this.parent = null;
        this.alpha = 192;
        this.scale = 1;
        this.startTime = engine.nextId();
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void addResource(String name) {
        SpriteSheet resource = GameMainCanvas.tutorial.getSpriteSheet(name, true);
        // The array is rebuilt one element longer on each call, keeping earlier sheets in order.
        Vector resources = new Vector();
        if (this.frameResources != null) {
            int i = 0;
            while (i < this.frameResources.length) {
                resources.addElement(this.frameResources[i]);
                ++i;
            }
        }
        resources.addElement(resource);
        this.frameResources = new SpriteSheet[resources.size()];
        resources.copyInto(this.frameResources);
    }

    public void notifyListener(int delay, FrameListener listener) {
        listener.sendPosition(delay, this.startTime);
    }

    public void advanceFrame() {
        if (parent != null || !running) {
            return;
        }
        // Ticks only on even GameMainCanvas.frame values, so a segment lasting 3 ticks spans about
        // 6 frames.
        if ((GameMainCanvas.frame & 1) == 0) {
            frameCounter++;
        }
        if (frameCounter >= sprite.getSegmentDuration(frameIndex)) {
            // Mode 0 restarts the count; modes 1 and 2 step back one so the count holds at the
            // last tick.
            switch (playMode) {
                case 0:
                    frameCounter = 0;
                    break;
                case 1:
                case 2:
                    frameCounter--;
                    break;
            }
            // The listener hears at most once per play, because completed stays set until play
            // clears it.
            if (repeatDelay > 0 && !completed) {
                notifyListener(repeatDelay, listener);
            }
            completed = true;
        }
    }

    public void draw(Canvas2 g2, int x, int y) {
        if (!running) {
            return;
        }
        if (parent == null) {
            sprite.drawSegmentWith(g2, frameIndex, frameCounter, x, y, frameColors, frameResources);
        } else {
            // A child uses its parent's timing but its own colors and resources.
            sprite.drawSegmentWith(g2, parent.frameIndex, parent.frameCounter, x, y, frameColors, frameResources);
        }
    }

    public void drawAt(Canvas2 g2, int x, int y, int frame) {
        if (!running) {
            return;
        }
        sprite.drawTileWith(g2, x, y, frame, frameColors, frameResources);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof AnimatePlayer) {
            if (((AnimatePlayer) object).key.equals(key)) {
                return true;
            }
            return false;
        }
        return super.equals(object);
    }

    public int getAlpha() {
        return alpha;
    }

    public int[] getPixels(int frame) {
        if (frame < 0) {
            return sprite.fillBounds(bounds, frameIndex);
        }
        return sprite.fillBounds(bounds, frame);
    }

    public int getFrameCount() {
        return sprite.getSegmentCount();
    }

    public String getKey() {
        return key;
    }

    public AnimatePlayer copy() {
        AnimatePlayer snapshot = new AnimatePlayer(key);
        snapshot.frameCounter = frameCounter;
        // Rounds the segment index down to a multiple of 4, so 7 becomes 4; running, play mode and
        // parent are not copied, and the copy gets a new startTime.
        snapshot.frameIndex = frameIndex / 4 * 4;
        snapshot.sprite = sprite;
        snapshot.frameColors = frameColors;
        snapshot.frameResources = frameResources;
        return snapshot;
    }

    public int[] getFrameSize() {
        return sprite.getBounds(frameIndex);
    }

    public int getStartTime() {
        return startTime;
    }

    public int getDepth() {
        return depth;
    }

    public int getScale() {
        return scale;
    }

    public AnimatePlayer copyAsChild() {
        AnimatePlayer snapshot = copy();
        snapshot.parent = this;
        return snapshot;
    }

    public void setSprite(TileMap sprite) {
        this.sprite = sprite;
        // Colors are reset to one empty slot per tileset whenever the sprite changes.
        this.frameColors = new int[sprite.getTilesetCount()][];
    }

    /**
     * Counts as loaded when the tile count reaches the threshold in frame3.
     */
    public boolean isLoaded() {
        // Compares the segment count, not a tile count, against GameMainCanvas.frame3.
        return sprite.getSegmentCount() >= GameMainCanvas.frame3;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean shouldRepeat() {
        return playMode != 0 && repeatDelay > 0 && !completed && running;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void play(int frame, int playMode, int repeatDelay, FrameListener listener) {
        // State resets when the segment changes or repeatDelay is zero or more; a negative delay
        // on the same segment keeps the current count.
        if (frame != this.frameIndex || repeatDelay >= 0) {
            // Out-of-range indices wrap once: with 5 segments, -1 becomes 4 and 5 becomes 0.
            if (frame < 0) {
                frame = this.sprite.getSegmentCount() - 1;
            } else if (frame >= this.sprite.getSegmentCount()) {
                frame = 0;
            }
            this.frameIndex = frame;
            this.frameCounter = 0;
            this.completed = false;
        }
        this.playMode = playMode;
        this.repeatDelay = repeatDelay;
        this.listener = listener;
    }

    public void setPixel(int paletteId, int index, int replaceColor, int targetColor) {
        if (index < 0) {
            // A negative index clears every replacement for that tileset.
            this.frameColors[paletteId] = null;
        } else {
            if (this.frameColors[paletteId] == null) {
                // Lazily sized to the tileset's tile count, with -65536 in every slot not yet set.
                this.frameColors[paletteId] = new int[this.sprite.getTilesetTileCount(paletteId)];
                int i = 0;
                while (i < this.frameColors[paletteId].length) {
                    this.frameColors[paletteId][i] = -65536;
                    ++i;
                }
            }
            // The shift binds tighter than & and |, so this puts replaceColor in the high 16 bits
            // and the low 16 bits of targetColor below it; 0x12 and 0x3456 give 0x123456.
            this.frameColors[paletteId][index] = replaceColor << 16 | targetColor & 0xFFFF;
        }
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /** Height of the current frame's bounds. */
    public int getHeight() {
        return getFrameSize()[3];
    }
}
