/*
 * Models a networked player unit. createNetPlayer attaches it to the "game_netplayer" scene VM,
 * sends its camp as command 10005 plus command 10010, and stamps lastActiveTime. Each update
 * advances the base unit, its sprite and its followers, then queues the unit in GameWorld while it
 * is idle and not paused. Painting draws the unit in two passes around the sprite.
 */
package com.tordetix.sanguo;

import app.ui.Canvas2;
import app.scene.GameScene;
import game.util.GameUtil;

public class NetPlayer extends BattleUnit {
    public long lastActiveTime;
    public boolean ready;
    public boolean removed;
    public boolean inTeam;
    public boolean paused2;
    public NetPlayer(int unitType, int unitId, int unitCamp) {
        super(unitType, unitId, unitCamp);
    }

    public static NetPlayer createNetPlayer(int id, int camp) {
        NetPlayer player = new NetPlayer(1, id, camp);

        GameScene scene = GameScene.getByName("game_netplayer");
        player.commandSink = scene.getVm();

        player.sendCommand(10005, new Integer(camp));
        player.sendCommand(10010, null);
        player.lastActiveTime = GameUtil.now();
        return player;
    }

    @Override
    public void setFrozen(boolean z) {
        super.setFrozen(z);
        // Command 10100 with 1 is sent again only when this unit is the hero's current target.
        if (GameWorld.hero.target == this) {
            sendCommand(10100, new Integer(1));
        }
    }

    @Override
    public void update() {
        super.update();

        sprite.update();
        updateFollowers();

        // Once the time since lastActiveTime exceeds GameMainCanvas.frame10, the unit is queued each
        // update until paused or refreshed.
        if (!paused2 && GameUtil.now() - lastActiveTime > GameMainCanvas.frame10) {
            GameWorld.queuePendingSprite(this);
        }
    }

    @Override
    public void paint(Canvas2 g, int x, int y) {
        drawUnit(g, x, y, true);
        sprite.paint(g, x, y);
        drawUnit(g, x, y, false);
    }

    public boolean isReady() { return ready; }

    public boolean isPaused() { return paused2; }

    public void setPaused(boolean b) {
        paused2 = b;
        // Unpausing an active unit removes it from GameWorld. Pausing only stops the idle queuing
        // in update.
        if (!b && isActive) {
            GameWorld.removeSprite(this, false, false);
        }
    }

    @Override
    public boolean canAct() { return true; }
}
