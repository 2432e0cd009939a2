/*
 * Implements the hero that the player steers. It reads direction keys, picks, chases and drops
 * combat targets, and reports its moves through GameUtil.sendMove and sendPosition. createRole
 * binds it to the "game_role" scene VM and sends setup commands. From then on, update runs each
 * frame: it turns key input and priority into a direction, calls chaseTarget while moving or
 * routed, and ends in sendMoveCommand, which throttles reports by drift, time and state changes.
 * Every target change goes through setTarget or clearTarget, which send 15020 to the manager and
 * 10100 to the targets involved. Combat tuning lives in static fields shared by all instances.
 */
package com.tordetix.sanguo;

import android.graphics.Point;
import app.ui.Canvas2;
import app.scene.GameScene;
import app.scene.RenderHelper;
import game.util.GameUtil;
import game.util.Graphics;

public class RoleUnit extends BattleUnit {

    public static int chaseRange = 40;
    public static int attackRange = 16;
    public static int sightRange = 120;
    public static int extraA = 0;
    public static int extraB = 0;
    public static int cellSize = 32;
    public static int cellGap = 16;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static int offsetZ = 0;
    /**
     * These hold the coordinates of the last sent position report, and sendMoveCommand measures
     * drift against them.
     */
    private int lastX;
    private int lastY;
    /**
     * Holds a direction index from 0 to 3. While forceAttack is set, update treats that direction
     * as if its key were held. The value -1 selects none.
     */
    private int priority;
    private boolean forceAttack;
    private boolean autoAttack;
    private boolean autoMove;
    /**
     * Holds the mode from before the last real change made by setAutoSelectMode, which
     * restoreAutoSelect returns to.
     */
    private int previousAutoSelect;
    /**
     * Holds the Graphics.currentTime() of the last sendMove or sendPosition call. Every time
     * window in sendMoveCommand is measured from it.
     */
    private int lastMoveTime;
    /**
     * Change this only through setTarget or clearTarget, so that the 15020 and 10100 notifications
     * stay in step with it.
     */
    public BattleUnit target;
    public boolean moving;
    public boolean clickable;
    /**
     * In mode 0, chaseTarget picks targets itself. In modes 1 and 2, chaseTarget returns at once.
     */
    public int autoSelectMode;
    /**
     * update sets this when a steering direction was chosen. The next refreshTarget then tries
     * findTarget(false) before cycling with nextTarget.
     */
    public boolean needsRetarget;
    /**
     * Sets the minimum time between position reports in sendMoveCommand. Only the dead rule and
     * the stop rule bypass it.
     */
    public int retargetDelay;
    /** This frame's step in pixels (x), set by the sprite before its mover moves the hero along a path. */
    public final Point movement = new Point();

    /**
     * Passes accId to BattleUnit as both id and camp. Auto attack and auto move start on, and
     * priority starts at -1.
     */
    private RoleUnit(int spriteType, int accId) {
        super(spriteType, accId, accId);
        this.priority = -1;
        this.forceAttack = false;
        this.autoAttack = true;
        this.autoMove = true;
        this.previousAutoSelect = 0;

    }

    /**
     * With needsRetarget set, it takes findTarget(false) and falls back to nextTarget only when
     * that returns the current target. Without the flag, it cycles directly. With no map view the
     * target is cleared. needsRetarget is reset on every path.
     */
    private void refreshTarget() {
        MapRenderer mv = GameWorld.mapView;
        if (mv != null) {
            if (this.needsRetarget) {
                BattleUnit candidate = mv.findTarget(false);
                if (candidate != this.target) {
                    setTarget(candidate);
                } else {
                    setTarget(GameWorld.mapView.nextTarget(this.target));
                }
            } else {
                setTarget(mv.nextTarget(this.target));
            }
        } else {
            setTarget(null);
        }
        this.needsRetarget = false;
    }

    public static RoleUnit createRole(int id, String name) {
        RoleUnit roleUnit = new RoleUnit(0, id);
        roleUnit.setDisplayName(name);

        GameScene roleScene = GameScene.getByName("game_role");
        roleUnit.commandSink = roleScene.getVm();

        // Command 10005 gets the id here, while the other unit kinds send the camp. Since the
        // constructor passes id as camp, the two are equal.
        roleUnit.sendCommand(10005, new Integer(id));
        roleUnit.sendCommand(10010, null);
        roleUnit.autoSelectMode = 0;
        roleUnit.clickable = true;
        // Copies the global delay at creation, so later changes to GameMainCanvas.frame9 do not reach this
        // unit.
        roleUnit.retargetDelay = GameMainCanvas.frame9;

        GameMainCanvas.tutorial.hints.clear();
        return roleUnit;
    }

    public static boolean isSelectModeNormal() {
        // True when the "varSelectMode" variable is 0. In that case autoSelectTarget always goes
        // through refreshTarget.
        return GameUtil.getInt("varSelectMode") == 0;
    }

    /**
     * Prefers the map view's nearby enemy and otherwise cycles from the current target with
     * nextTarget. With no map view it clears the target. needsRetarget is reset in every case.
     */
    public void selectNearestTarget() {
        MapRenderer mv = GameWorld.mapView;
        if (mv != null) {
            BattleUnit nah = mv.findNearbyEnemy();
            if (nah != null) {
                setTarget(nah);
            } else {
                setTarget(GameWorld.mapView.nextTarget(target));
            }
        } else {
            setTarget(null);
        }
        needsRetarget = false;
    }

    /**
     * Targets a nearby ally when there is one and returns it. If none is found, the current target
     * is kept and null is returned. With no map view, the target is cleared and null is returned.
     */
    public BattleUnit selectTargetAndReturn() {
        BattleUnit unit = null;
        needsRetarget = false;
        MapRenderer mv = GameWorld.mapView;
        if (mv != null) {
            unit = mv.findNearbyAlly();
            if (unit != null) {
                setTarget(unit);
            }
        } else {
            setTarget(null);
        }
        return unit;
    }

    public void setPriority(int index) {
        priority = index;
    }

    public void setRetargetDelay(int counter) {
        retargetDelay = counter;
    }

    /**
     * Writes only static fields, so the new values apply to every RoleUnit, not just this
     * instance.
     */
    public void setCombatParams(int cellSize, int cellGap, int offsetX, int offsetY, int offsetZ, int chaseRange, int attackRange, int sightRange, int extraA, int extraB) {
        RoleUnit.cellSize = cellSize;
        RoleUnit.cellGap = cellGap;
        RoleUnit.offsetX = offsetX;
        RoleUnit.offsetY = offsetY;
        RoleUnit.offsetZ = offsetZ;
        RoleUnit.chaseRange = chaseRange;
        RoleUnit.attackRange = attackRange;
        RoleUnit.sightRange = sightRange;
        RoleUnit.extraA = extraA;
        RoleUnit.extraB = extraB;
    }

    /**
     * Lets filterTarget replace the looked-up sprite when a map view exists. Unlike
     * selectUnitById, it does not reject this unit or a frozen current target, and it leaves
     * autoSelectMode alone. An unknown id clears the target.
     */
    public void selectTargetById(int spriteId) {

        BattleUnit target2 = GameWorld.getSpriteById(spriteId);
        if (GameWorld.mapView != null) {
            target2 = GameWorld.mapView.filterTarget(target2);
        }
        setTarget(target2);
    }

    /**
     * Normal mode, or no recorded last attacker, leads to refreshTarget. Otherwise the attacker id
     * is read and removed, so it is used only once. For example, with varSelectMode 1 and
     * varLastAttacker 57, the variable is deleted and selectUnitById(57) runs.
     */
    public void autoSelectTarget() {

        if (isSelectModeNormal()) {
            refreshTarget();
        } else {

            int lastAttackerId = GameUtil.getInt("varLastAttacker");
            
            if (lastAttackerId != 0) {
                GameUtil.removeObject("varLastAttacker");
                selectUnitById(lastAttackerId);
            } else {

                refreshTarget();

            }

        }

    }

    /**
     * Same as clearTarget, including the reset of autoSelectMode to 0.
     */
    public void releaseTarget() {
        clearTarget();
    }

    public int getAutoSelectMode() {
        return this.autoSelectMode;
    }

    public BattleUnit getTarget() {
        return this.target;
    }

    /**
     * The target's id, or -1 with no target.
     */
    public int getTargetId() {
        if (this.target != null) {
            return this.target.getId();
        }
        return -1;
    }

    /**
     * The target's camp, or -1 with no target.
     */
    public int getTargetCamp() {
        if (this.target != null) {
            return this.target.getCamp();
        }
        return -1;
    }

    public String getTargetName() {
        if (this.target != null) {
            return this.target.getName();
        }
        return null;
    }

    public int getTargetType() {
        if (this.target != null) {
            return this.target.getTypeId();
        }
        return -1;
    }

    /**
     * Setting the current mode again does nothing. A real change saves the old mode and runs the
     * panel's AutoSelectChanged label while holding the panel VM's lock.
     */
    public void setAutoSelectMode(int i) {
        if (this.autoSelectMode != i) {
            this.previousAutoSelect = this.autoSelectMode;
            this.autoSelectMode = i;
            GameScene panelScene = GameScene.getByName("game_panel");
            if (panelScene != null) {
                synchronized (panelScene.vm) {
                    panelScene.vm.executeLabel("AutoSelectChanged", new int[0]);
                }
            }
        }
    }

    /**
     * Ignores unknown ids and this unit itself, and will not switch away from a frozen current
     * target. A successful pick sets autoSelectMode to 0.
     */
    public void selectUnitById(int spriteId) {
        BattleUnit target2 = GameWorld.getSpriteById(spriteId);
        if (target2 != null && target2 != this && (this.target == null || !this.target.frozen)) {
            setTarget(target2);
            this.autoSelectMode = 0;
        }
    }

    public void setForceAttack(boolean z) {
        this.forceAttack = z;
    }

    public boolean isAutoAttack() {
        return this.autoAttack;
    }

    public boolean isAutoMove() {
        return this.autoMove;
    }

    public void setAutoAttack(boolean z) {
        this.autoAttack = z;
    }

    public void setAutoMove(boolean z) {
        this.autoMove = z;
    }

    /** Script native 20752: a completed task leaves the hero without a route. */
    public void setTaskCompleted(boolean completed) {
        this.hasRoute = !completed;
    }

    /** Script natives 20752/20753: the route state. */
    public boolean hasRoute() {
        return this.hasRoute;
    }

    @Override
    public void sendPosition(int x2, int y2) {
        super.sendPosition(x2, y2);
    }

    @Override
    public void setLooping(boolean z) {
        super.setLooping(z);
    }

    @Override
    public void update() {
        super.update();

        sprite.update();

        // Keyboard steering runs only with no pending path and GameScene.loadState at -1.
        // Otherwise the sprite's own motion and direction are reported unchanged.
        if (!this.hasPendingPath && GameScene.loadState == -1) {
            byte newDir = sprite.getDirection();
            boolean dirty = this.dirty;
            boolean running = this.running;
            boolean validMove2 = false;
            if (this.autoAttack) {
                // A direction fires when its main key is down, or when forceAttack is set and
                // either its second key is down or priority names it. Directions are tested in the
                // order 0, 2, 1, 3, and the first match wins. For example, priority 2 with
                // forceAttack and no key held gives newDir 2.
                if (((Graphics.isKeyDown(19, false) || this.priority == 0) && this.forceAttack) || Graphics.isKeyDown(1, false)) {
                    newDir = 0;
                    validMove2 = true;
                } else if (((Graphics.isKeyDown(15, false) || this.priority == 2) && this.forceAttack) || Graphics.isKeyDown(2, false)) {
                    newDir = 2;
                    validMove2 = true;
                } else if (((Graphics.isKeyDown(17, false) || this.priority == 1) && this.forceAttack) || Graphics.isKeyDown(3, false)) {
                    newDir = 1;
                    validMove2 = true;
                } else if (((Graphics.isKeyDown(13, false) || this.priority == 3) && this.forceAttack) || Graphics.isKeyDown(0, false)) {
                    newDir = 3;
                    validMove2 = true;
                }
            }
            // When auto move is on and a target exists, key 4 sends command 10140 to that target.
            if (this.autoMove && Graphics.isKeyDown(4, true) && this.target != null) {
                this.target.sendCommand(10140, null);
            }
            if (validMove2) {
                this.needsRetarget = true;
            }
            // Target chasing runs only while the sprite moves or a route is active.
            if (sprite.isMoving() || this.hasRoute) {
                chaseTarget();
            }
            // Steering cancels an active route. routeArgs is read into a local before resetState,
            // and if it is not null it is sent with command 10121.
            if (validMove2 && this.hasRoute) {
                int[] routeArgs = this.routeArgs;
                resetState();
                if (routeArgs != null) {
                    sendCommand(10121, routeArgs);
                }
            }
            // Steering while the sprite stands still, with auto attack on, sends 15040 to the
            // manager.
            if (validMove2 && !sprite.isMoving() && this.autoAttack) {
                GameWorld.manager.sendCommand(15040, null);
            }
            // Reports with validMove2 as the moving flag, and only then hands the new direction to
            // updateSprite.
            sendMoveCommand(validMove2, dirty, newDir);
            updateSprite(newDir, validMove2, dirty, running);
            return;
        }
        // Without steering, the sprite's current motion and direction are reported as they are.
        boolean moving = sprite.isMoving();
        boolean dirty2 = this.dirty;
        byte direction = sprite.getDirection();
        sendMoveCommand(moving, dirty2, direction);
    }

    @Override
    public void paint(Canvas2 g, int x2, int y2) {
        drawUnit(g, x2, y2, true);
        sprite.paint(g, x2, y2);
        drawUnit(g, x2, y2, false);
    }

    public void onDeselect(boolean z) {}

    @Override
    public boolean canAct() {
        return true;
    }

    /**
     * An unchanged target is a no-op. Otherwise the manager gets 15020 with type, id and camp, but
     * only for types 1 and 3, plus type 5 when the UI model is not "AndroidSmall". Other types and
     * null send -1 for all three. For example, a type 5 target on AndroidSmall reports {-1,-1,-1}
     * yet still becomes the target and receives 10100 with 1.
     */
    public void setTarget(BattleUnit target2) {
        int targetId;
        int targetCamp;
        int targetType = -1;
        if (target2 != this.target) {
            if (target2 != null) {
                if (!GameMainCanvas.getUiModel().equals("AndroidSmall")) {
                    if (target2.getTypeId() == 5 || target2.getTypeId() == 1 || target2.getTypeId() == 3) {
                        targetType = target2.getTypeId();
                        targetId = target2.getId();
                        targetCamp = target2.getCamp();
                    } else {
                        targetId = -1;
                        targetCamp = -1;
                    }
                } else if (target2.getTypeId() == 1 || target2.getTypeId() == 3) {
                    targetType = target2.getTypeId();
                    targetId = target2.getId();
                    targetCamp = target2.getCamp();
                } else {
                    targetId = -1;
                    targetCamp = -1;
                }
            } else {
                targetId = -1;
                targetCamp = -1;
            }
            GameWorld.manager.sendCommand(15020, new int[]{targetType, targetId, targetCamp});
            BattleUnit old = this.target;
            if (old != null) {
                old.sendCommand(10100, new Integer(0));
            }
            if (target2 != null) {
                target2.sendCommand(10100, new Integer(1));
            }
            this.target = target2;
        }
    }

    /**
     * Always resets autoSelectMode to 0. The manager and the old target are notified only when a
     * target existed.
     */
    public void clearTarget() {
        this.autoSelectMode = 0;
        if (this.target != null) {
            GameWorld.manager.sendCommand(15020, new int[]{-1, -1, -1});
            this.target.sendCommand(10100, new Integer(0));
            this.target = null;
        }
    }

    public void sendMoveCommand(boolean moving, boolean dirty, int newDirection) {
        boolean sendPos;

        // Elements 1 and 2 of the sprite's position serve as x and y, both for the drift check and
        // for the report.
        int[] pos = sprite.getPositionAt(0);
        int diffX = Math.abs(pos[1] - this.lastX);
        int diffY = Math.abs(pos[2] - this.lastY);
        // Bit 0 of speed follows the moving flag and bit 2 follows dirty, and each bit is touched
        // only when the argument differs from the current state. For example, speed 5 with moving
        // false while the sprite moves becomes 5 & 0xfffe = 4.
        if (moving != sprite.isMoving()) {

            if (moving) {
                this.speed |= 1;
            } else {

                this.speed &= 0xfffe;
            }
        }
        // A change in dirty is sent at once with sendMove and restarts the timer.
        if (dirty != this.dirty) {
            if (dirty) {

                this.speed |= 4;
            } else {

                this.speed &= 0xfffb;
            }
            GameUtil.sendMove(newDirection, pos[1], pos[2], dirty);

            this.lastMoveTime = Graphics.currentTime();
        }
        // Resend when dead for too long, or when position or state drifted and the resend delay has passed
        if (this.dead && Graphics.currentTime() - this.lastMoveTime > GameMainCanvas.frame14) {
            sendPos = true;
        } else {
            // For example, if frame7 were 4, a drift of 3 by 2 with unchanged state is skipped
            // until frame8 passes. A drift of 5 is sent as soon as retargetDelay has passed.
            int tolerance = GameMainCanvas.frame7;
            // Sending is skipped when drift is within tolerance, the time is within GameMainCanvas.frame8,
            // and state and direction match, or while retargetDelay has not passed since the last
            // send.
            if ((diffX <= tolerance && diffY <= tolerance && Graphics.currentTime() - this.lastMoveTime <= GameMainCanvas.frame8 && sprite.isMoving() == moving && sprite.getDirection() == newDirection) || Graphics.currentTime() - this.lastMoveTime <= this.retargetDelay) {
                sendPos = false;
            } else {
                sendPos = true;
            }
        }
        // Going from moving to stopped always forces a report and overrides both time windows.
        if (this.moving && !moving) {
            sendPos = true;
        }
        if (sendPos) {
            if (moving) {

                // this.moving keeps the flag last reported, and the stop rule above compares
                // against it.
                this.moving = true;
            } else {

                this.moving = false;
            }
            if (this.leader != null) {
                GameUtil.sendPosition(newDirection, pos[1], pos[2], this.speed);
            } else {
                GameUtil.sendPosition(newDirection, pos[1], pos[2], this.speed);
            }

            // After each report a redraw is requested, and the drift baseline and the timer are
            // reset to this position.
            RenderHelper.requestRedraw(2);
            this.lastMoveTime = Graphics.currentTime();
            this.lastX = pos[1];
            this.lastY = pos[2];
        }
    }

    /**
     * Modes 1 and 2 leave targeting alone. Having no target, targeting this unit, or having a
     * paused target all set mode 0. In mode 0, findTarget(true) picks the target again on every
     * call, and the target becomes null when there is no map view.
     */
    public void chaseTarget() {
        int tileDist;

        BattleUnit target2 = null;
        if (this.autoSelectMode == 1 || this.autoSelectMode == 2) {
            return;
        }
        if (this.target != null && this.target != this && !this.target.paused) {
            int ax = this.target.sprite.getTileX();
            int ay = this.target.sprite.getTileY();
            int bx = sprite.getTileX();
            int by = sprite.getTileY();
            tileDist = GameUtil.distance(ax, ay, bx, by);
            // A target farther away than GameMainCanvas.frame6 tiles is dropped and auto mode returns to
            // 0.
            if (tileDist > GameMainCanvas.frame6) {
                setTarget(null);
                this.autoSelectMode = 0;
            }
        } else {
            this.autoSelectMode = 0;
        }
        if (this.autoSelectMode == 0) {
            MapRenderer view = GameWorld.mapView;
            if (view != null) {
                target2 = view.findTarget(true);
            }
            setTarget(target2);
        }
    }

    /** A target search starts: it supersedes a pending re-target. */
    public void prepareTargeting() {
        needsRetarget = false;
    }

    /**
     * Returns to the mode saved by the last setAutoSelectMode change without running
     * AutoSelectChanged. previousAutoSelect is not updated, so a second call changes nothing more.
     */
    public void restoreAutoSelect() {
        if (this.autoSelectMode != this.previousAutoSelect) {
            this.autoSelectMode = this.previousAutoSelect;
        }
    }
}
