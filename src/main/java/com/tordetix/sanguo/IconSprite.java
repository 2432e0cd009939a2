/*
 * Shows another unit's idle animation as a separate display-only unit. createIcon copies the
 * actor's idle action into a new unit with type 100, camp -2 and an id from a shared GameUtil. The
 * copy is driven by the "game_icon" scene vm, played, given a bubble and placed at 0,0. The icon
 * animates only while keepAlive is true and can be clipped to a rectangle when drawn. Its canAct
 * answer comes from the source unit, and unregister removes its id from GameWorld.activeEffects.
 */
package com.tordetix.sanguo;

import app.animate.AnimatePlayer;
import app.ui.Canvas2;
import app.scene.GameScene;
import game.util.GameUtil;

public class IconSprite extends BattleUnit {
    /**
     * Static, so every icon draws its ids from the same nextId sequence.
     */
    private static final GameUtil sharedHelper = new GameUtil();
    private AnimatePlayer item;
    private BattleUnit sourceSprite;
    private int[] clipRect;
    private boolean keepAlive;

    public IconSprite(int ord, int id) {
        super(ord, id, -2);
    }

    public static IconSprite createIcon(BattleUnit actor, int motion) {
        // Returns null when the actor, its sprite or its idle action is missing, so callers must
        // check the result.
        if (actor != null && actor.sprite != null && actor.sprite.findIdleAction() != null) {
            IconSprite icon = new IconSprite(100, sharedHelper.nextId());
            icon.commandSink = GameScene.getByName("game_icon").getVm();
            icon.setDisplayName(actor.getName());
            icon.sourceSprite = actor;
            icon.keepAlive = true;
            icon.item = actor.sprite.findIdleAction();
            // The sprite plays a copy, while item keeps the actor's own action for renderItem and
            // setFrame2.
            icon.sprite.addAction(icon.item.copy());
            icon.sprite.playAction(icon.item.getKey(), motion, 0, -1, null, true);
            icon.sprite.showBubble(icon.item.getKey());
            icon.sprite.setPos(0, 0);
            return icon;
        }
        return null;
    }

    public void setKeepAlive(boolean flag) {
        keepAlive = flag;
    }

    public void setPosition(int x, int y) {
        sprite.setPos(x, y);
    }

    public void setVisible2(boolean state) {
        sprite.setDrawEnabled(state);
    }

    @Override
    public void update() {
        // When keepAlive is false the sprite stays frozen on its current frame. The base update is
        // never called here.
        if (keepAlive) {
            sprite.update();
        }
    }

    @Override
    public void paint(Canvas2 g, int xCorrect, int yCorrect) {
        int originX = 0;
        int originY = 0;
        int originWidth = 0;
        int originHeight = 0;

        // The current clip is saved so it can be restored after drawing. The rectangle is shifted
        // by the sprite offset, so a clip of (10,20,30,40) with an offset of (5,5) becomes
        // (15,25,30,40).
        if (clipRect != null) {
            originX = g.getClipX();
            originY = g.getClipY();
            originWidth = g.getClipWidth();
            originHeight = g.getClipHeight();

            int[] offset = sprite.getOffset();
            g.setClip(clipRect[0] + offset[0],
                    clipRect[1] + offset[1],
                    clipRect[2], clipRect[3]);
        }
        sprite.paint(g, xCorrect, yCorrect);
        if (clipRect != null) {
            g.setClip(originX, originY, originWidth, originHeight);
        }
    }

    public void renderItem(Canvas2 g, int xCorrect, int yCorrect) {
        int originX = 0;
        int originY = 0;
        int originWidth = 0;
        int originHeight = 0;

        if (clipRect != null) {
            originX = g.getClipX();
            originY = g.getClipY();
            originWidth = g.getClipWidth();
            originHeight = g.getClipHeight();

            // Unlike paint, the clip is applied here without the sprite offset.
            g.setClip(clipRect[0], clipRect[1],
                    clipRect[2], clipRect[3]);
        }
        item.drawAt(g, 0, xCorrect, yCorrect);
        if (clipRect != null) {
            g.setClip(originX, originY, originWidth, originHeight);
        }
    }

    public void unregister() {
        // Boxing the id selects remove(Object), so the id is matched as a value and not used as a
        // position.
        GameWorld.activeEffects.remove(new Integer(getId()));
    }

    @Override
    public boolean canAct() {
        // sourceSprite is set only by createIcon, so an icon built with the constructor alone has
        // no source.
        return sourceSprite.canAct();
    }

    public BattleUnit getSourceSprite() {
        return sourceSprite;
    }

    public int getId2() {
        return getId();
    }

    public void setClipRect(int x, int y, int w, int h) {
        // Stored as x, y, width and height. Once set, no method here clears it.
        clipRect = new int[]{x, y, w, h};
    }

    public void setFrame2(int frameIndex) {
        // Replays the item's action with frameIndex in the argument slot that createIcon uses for
        // motion.
        sprite.playAction(item.getKey(), frameIndex, 0, -1, null, true);
    }
}
