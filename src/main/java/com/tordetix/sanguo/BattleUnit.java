/*
 * Defines the shared base for units on the battle map. Each unit wraps an ActorSprite and reports
 * its state changes to a ScriptVm as numbered commands through sendCommand. Movement runs on two
 * queues. pathQueue holds explicit waypoints loaded by setPath and consumed by advanceTargetPath.
 * stepQueue holds a pathfinding route built by moveToLocation and consumed by advanceQueuedPath.
 * update() is the per-tick driver: it advances attached animations, then the active queue, then an
 * idle counter. drawUnit places those animations using per-animation anchor and mode values, and
 * updateFollowers keeps units that addFollower attached standing in formation behind their leader.
 */
package com.tordetix.sanguo;

import app.animate.ActorSprite;
import app.animate.AnimateCache;
import app.animate.AnimatePlayer;
import app.animate.FrameListener;
import app.animate.ProcessRef;
import app.animate.ResourceListener;
import app.ui.Canvas2;
import app.scene.ScriptVm;
import app.tilemap.SpriteSheet;
import app.tilemap.TileMap;
import game.util.GameUtil;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class BattleUnit implements FrameListener, ResourceListener, ProcessRef {

    /**
     * Read only by the constructor, so changing it affects units created afterwards, not existing
     * sprites.
     */
    public static short defaultMoveSpeed = 45;
    /**
     * Narrowed to a byte in the constructor and passed to findPath in moveToLocation.
     */
    private byte type;                 // Unit type
    public byte faction;               // Faction
    public boolean selected = false;   // Selected flag
    public boolean locked = false;     // Locked flag
    public int id;                     // Unique ID
    public int camp;                   // Camp ID
    public int level;                  // Level
    public int hp;
    public int mp;
    public int speed;
    public int maxMp;
    public int maxHp;
    public int extraAttack;
    public int extraDefence;
    public int[] stats = null;         // Stats array

    private String name;               // Name string
    private String[] nameTokens;       // Name part tokens

    public int rangeX;
    public int rangeY;
    public int boundsX;
    public int boundsY;
    public int homeX;
    public int homeY;
    public ActorSprite sprite;         // Battle sprite

    /**
     * Once set by updateFollowers, later followers are sent to the leader's position rather than
     * to their slot; it is cleared only when a matching follower stands exactly on its leader.
     */
    private boolean blocked;           // A follower could not reach its slot
    public Object[] pendingArgs = null; // Pending command arguments
    /**
     * Counts consecutive update ticks without movement; see update for the threshold.
     */
    private int idleTicks;

    /**
     * Keyed by the Integer start time returned from addAnimation, so two players with the same
     * start time replace each other.
     */
    private Hashtable animations = new Hashtable(); // Integer -> AnimatePlayer
    public boolean updatesEnabled = true;           // Drawing enabled flag
    public boolean isActive = false;
    public boolean hasSpecialText = false;          // Has special text
    /**
     * Key and value are the same Integer; while it holds any entry, moveToLocation refuses to plan
     * a route.
     */
    public Hashtable activeBuffs = new Hashtable(); // Active buffs
    public boolean hasPendingPath;     // Has queued paths
    /**
     * Holds int[2] pixel waypoints from setPath, consumed front-first by advanceTargetPath.
     */
    private Vector pathQueue = new Vector(); // Path queue
    private int moveSpeed;             // Move speed
    /**
     * The waypoint last handed to sprite.moveTo, kept so the same target is not reissued every
     * tick.
     */
    private int[] currentStep;         // Current path target
    public boolean hasRoute;           // Has follow target/route
    protected boolean following;       // Is following
    protected int routeRange;          // Follow range
    protected int routeSpeed;          // Follow speed
    protected int routeTargetId;       // Follow target ID
    protected int[] routeArgs;         // Event command
    /**
     * Same role as currentStep, but for stepQueue entries in advanceQueuedPath.
     */
    protected short[] lastStep;        // Last cell sent for movement
    /**
     * Holds short[2] pixel points from moveToLocation: the start point first, tile centres next
     * and the exact destination last.
     */
    protected Vector stepQueue = new Vector(); // Step queue

    public boolean dead;
    public boolean hasSprite;
    private boolean hidden;
    public boolean marked;
    public BattleUnit leader;          // Leader
    protected Vector followers = new Vector(); // Followers

    /**
     * Written once by saveStartPosition; later calls keep the first value.
     */
    public int[] savedPosition = null; // Saved initial position
    /**
     * Backs putValue, getValue and clearValue, and also holds the "vmDataAnimate" players created
     * by addVmData.
     */
    private Hashtable valueTable = new Hashtable(); // String -> Object
    protected boolean updateAllowed = true; // Updates allowed flag
    public boolean paused;             // Paused flag

    /**
     * sendCommand synchronizes on this object, so it must be non-null before any command is sent,
     * or a NullPointerException is thrown.
     */
    protected ScriptVm commandSink;    // VM
    protected boolean dirty;           // Dirty flag
    protected boolean frozen;
    protected boolean running;         // Running flag
    protected boolean wasMoved;        // Moved flag
    protected int groupId;             // Group ID

    /**
     * unitType is cast to byte, so values outside -128..127 wrap. The sprite starts with direction
     * and layer 0, auto-update on and auto-path off.
     */
    protected BattleUnit(int unitType, int unitId, int unitCamp) {
        type = (byte) unitType;
        id = unitId;
        camp = unitCamp;
        name = "未知";
        sprite = new ActorSprite(this);
        sprite.setSpeedX(defaultMoveSpeed);
        dirty = false;
        sprite.setDirection(0);
        sprite.setLayer(0);
        sprite.setAutoUpdate(true);
        sprite.setAutoPath(false);
    }

    public abstract boolean canAct();

    public int getTypeId() {
        return getType();
    }

    public int getFactionId() {
        return faction;
    }

    public int getId() {
        return id;
    }

    public int getCamp() {
        return camp;
    }

    public int getLevel() {
        return level;
    }

    public int getHp() {
        return hp;
    }

    public int getMp() {
        return mp;
    }

    public int getMaxMp() {
        return maxMp;
    }

    public int getMaxHp() {
        return maxHp;
    }

    /**
     * Reads the same sprite value that setSpriteAlpha writes.
     */
    public int getFrameCount() {
        return sprite.getSpeedY();
    }

    public int getGroupMark() {
        return groupId;
    }

    public void setGroupId(int g) {
        groupId = g;
    }

    public int getCampValue() {
        return getCamp();
    }

    public int getLockedFlag() {
        return (locked ? 1 : 0);
    }

    public int getSelectedInt() {
        return (selected ? 1 : 0);
    }

    public byte getType() {
        return type;
    }

    public int getObjectId() {
        return getId();
    }

    public boolean isSpriteVisible() {
        return sprite.isVisible();
    }

    public String getName() {
        return name;
    }

    public String getDisplayNameText() {
        return getName();
    }

    public String[] getNameTokens() {
        return nameTokens;
    }

    /**
     * Returns the sprite's moving flag, the same one updateSprite sets.
     */
    public boolean isFlipped() {
        return sprite.isMoving();
    }

    /**
     * Returns the sprite value that updateFollowers and startMove compare between units.
     */
    public int getMoveSpeed() {
        return sprite.getPrimaryValue();
    }

    /**
     * Collects three kinds of change into dirty_: a new direction (which also resets the layer), a
     * change in the moving or running flag, and force differing from the stored dirty flag.
     * Commands 10040 and then 15050 go out once only if at least one changed. For example, calling
     * it again with identical arguments sends nothing.
     */
    public void updateSprite(int newLayer, boolean moving, boolean force, boolean isRunning) {
        boolean dirty_ = (sprite.getDirection() != newLayer);
        if (dirty_) {
            sprite.setDirection(newLayer);
            sprite.setLayer(newLayer);
        }
        if (sprite.isMoving() != moving || running != isRunning) {
            running = isRunning;
            sprite.setMoving(moving);
            dirty_ = true;
        }
        if (this.dirty != force) {
            this.dirty = force;
            dirty_ = true;
        }
        if (dirty_) {
            sendCommand(10040, null);
            sendCommand(15050, null);
        }
    }

    /**
     * Places each follower relative to a base point that is offset from the leader by a diagDy
     * entry for the current direction times baseDX or baseDY. Exactly two followers change the
     * spacing: 10 by 20 when facing 0 or 3, and 20 by 10 otherwise. Any other count uses 20 by 20.
     */
    void updateFollowers() {
        int size = followers.size();
        if (size > 0) {
            int baseDY = 20, baseDX = 10;
            if (this.sprite.getDirection() == 0 || this.sprite.getDirection() == 3) {
                if (size == 2) {
                    baseDX = 10;
                } else {
                    baseDX = 20;
                }
                baseDY = 20;
            } else
            if (size == 2) {
                baseDX = 20;
                baseDY = 10;
            } else {
                baseDX = 20;
            }
            int baseX = this.sprite.getX() + GameUtil.diagDy[(this.sprite.getDirection() << 1) + 0] * baseDX;
            int baseY = this.sprite.getY() + GameUtil.diagDy[(this.sprite.getDirection() << 1) + 1] * baseDY;
            for (int i = 0; i < size; i++) {
                BattleUnit fellow = (BattleUnit) followers.elementAt(i);
                // Followers whose sprite primary value differs from the leader's are skipped and
                // left where they are.
                if (fellow.sprite.getPrimaryValue() == this.sprite.getPrimaryValue()) {
                    // Check if same position
                    if (fellow.sprite.getX() == fellow.leader.sprite.getX() && fellow.sprite.getY() == fellow.leader.sprite.getY()) {
                        blocked = false;
                        return;
                    }
                    // Compute offset based on formation layout and facing
                    int indent = GameUtil.gridOffsets[(i << 1) + (this.sprite.getDirection() == 0 || this.sprite.getDirection() == 3 ? 0 : 1)] 
                        * GameUtil.diagDx[(this.sprite.getDirection() << 1) + 0] + baseX;
                    // For directions 0 and 3, the x offset takes column 0 of the follower's
                    // gridOffsets pair and y takes column 1; other directions swap the columns.
                    // Each is multiplied by the diagDx entry for the direction.
                    int depth = GameUtil.gridOffsets[(i << 1) + (this.sprite.getDirection() == 0 || this.sprite.getDirection() == 3 ? 1 : 0)] 
                        * GameUtil.diagDx[(this.sprite.getDirection() << 1) + 1] + baseY;
                    // Only followers not already on their slot are given a new moveTo.
                    if (fellow.sprite.getX() != indent || fellow.sprite.getY() != depth) {
                        // Walk to the slot while the follower stands on passable ground, else to the leader
                        if (GameWorld.mapView.isWalkable(fellow.sprite.getX(), fellow.sprite.getY()) && !blocked) {
                            // Uses the follower's own rangeX/rangeY and speed, with the leader
                            // passed as the listener.
                            fellow.sprite.moveTo(indent, depth, fellow.rangeX, fellow.rangeY, fellow.sprite.getSpeedX(), this);
                        } else {
                            fellow.sprite.moveTo(fellow.leader.sprite.getX(), fellow.leader.sprite.getY(), fellow.rangeX, fellow.rangeY, fellow.sprite.getSpeedX(), this);
                            // From here on, the remaining followers in this pass and in later
                            // passes also fall back to the leader's position.
                            blocked = true;
                        }
                    }
                }
            }
        }
    }

    public int getAction() {
        return sprite.getSecondaryValue();
    }

    /**
     * Picks the x of an attached animation from anchor bits over the bounds array. Bit 8 gives
     * coords[0]+coords[2], bit 16 gives coords[0]+coords[2]/2, otherwise coords[0], or the sprite
     * x if bit 64 is set. Earlier bits win. Example: coords {100,50,40,60} with anchor 16 gives
     * 120.
     */
    private int adjustedX(int anchor, int[] coords) {
        int out;
        if ((anchor & 8) != 0) {
            out = coords[0] + coords[2];
        } else if ((anchor & 16) != 0) {
            out = coords[0] + (coords[2] >> 1);
        } else {
            out = coords[0];
            if ((anchor & 64) != 0) {
                out = sprite.getX();
            }
        }
        return out;
    }

    /**
     * Same scheme for y. Bit 2 gives coords[1]+coords[3] and bit 32 gives coords[1]+coords[3]/2.
     * Otherwise bit 128 gives the sprite y and bit 256 gives coords[1] minus the draw height.
     * Example: coords[1]=50, coords[3]=60 with anchor 32 gives 80.
     */
    private int adjustedY(int anchor, int[] coords) {
        int out;
        if ((anchor & 2) != 0) {
            out = coords[1] + coords[3];
        } else if ((anchor & 32) != 0) {
            out = coords[1] + (coords[3] >> 1);
        } else {
            out = coords[1];
            if ((anchor & 128) != 0) {
                out = sprite.getY();
            } else if ((anchor & 256) != 0) {
                out = coords[1] - sprite.getDrawHeight();
            }
        }
        return out;
    }

    /**
     * Locks the unit and then the sink. It converts this unit and obj to VM handles with
     * cacheValue and runs the "GameCommand" label with {unitHandle, cmdId, objHandle}. Other code
     * taking both locks should use the same order.
     */
    public synchronized void sendCommand(int cmdId, Object obj) {
        synchronized (commandSink) {
            String vmLabel = "GameCommand";
            int param1 = commandSink.cacheValue(this);
            int[] p = {param1, cmdId, commandSink.cacheValue(obj)};
            commandSink.executeLabel(vmLabel, p);
        }
    }

    public void sendCommandTo(int cmdId, Object obj) {
        sendCommand(cmdId, obj);
    }

    /**
     * Calls setBubbleText once per argument, in array order, with the same baseName each time.
     */
    public void addSpriteTags(String baseName, String[] animArgs) {
        for (int i = 0, size = animArgs.length; i < size; i++) {
            sprite.setBubbleText(baseName, animArgs[i]);
        }
    }

    /**
     * Drops the named action from the sprite and then releases it from AnimateCache for this unit.
     */
    public void playSprite(String animName) {
        sprite.removeAction(animName);
        AnimateCache.release(this, animName, false);
    }

    /**
     * A non-null obj must be a String key whose GameUtil object is a SpriteSheet; otherwise the
     * casts throw ClassCastException.
     */
    public void playSpriteWith(String animName, int times, Object obj, int[] effectArgs) {
        if (obj == null) {
            sprite.addPartItem(animName, times, null, null);
        } else {
            SpriteSheet spr = (SpriteSheet) GameUtil.getObject((String) obj);
            sprite.addPartItem(animName, times, spr, effectArgs);
        }
    }

    public void showText(String animName, int times, int textDir, int limit) {
        sprite.playAction(animName, times, textDir, limit, this, false);
    }

    public void showEffect(int offsetType, String animName, int offsetValue1, int layerType, int width, int widthOffset, int rangeX, int rangeY, int flags, int renderFlags, int color, int param) {
        sprite.addAnimItem((byte) offsetType, animName, offsetValue1, layerType, width, widthOffset, rangeX, rangeY, flags, renderFlags, color, param);
    }

    public void showSprite(int posKey, String spritePath, int offsetX, int offsetY, int ticks, int frameMax, int loopCount, int orientation) {
        sprite.addItem((byte) posKey, spritePath, offsetX, offsetY, ticks, frameMax, loopCount, orientation);
    }

    public void selectSprite(String animName) {
        sprite.enableAction(animName);
    }

    /**
     * Iterates over facings, so facings1 must be at least as long, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public void playSounds(String motion, int i, int[] facings, int j, int[] facings1) {
        int size = facings.length;
        for (int m = 0; m < size; m++) {
            sprite.updateAction(motion, i, facings[m], j, facings1[m]);
        }
    }

    /**
     * Asks AnimateCache for each named resource on behalf of this unit, in array order.
     */
    public void removeSprites(String[] names) {
        for (int i = 0; i < names.length; i++) {
            AnimateCache.request(this, names[i]);
        }
    }

    /**
     * Releases every current action key first, then notifies the VM once with 10180.
     */
    public void playAllEffects() {
        Vector names = sprite.getActionKeys();
        for (int i = 0; i < names.size(); i++) {
            AnimateCache.release(this, (String) names.elementAt(i), false);
        }
        sendCommand(10180, null);
    }

    public void setSpriteLoop(String animName, boolean flag) {
        if (flag) {
            sprite.showBubble(animName);
        } else {
            sprite.hideBubble(animName);
        }
    }

    public void setSpriteTag(String animName, int animValue) {
        sprite.setActionValue(animName, animValue);
    }

    public boolean hasTag(String animName) {
        return sprite.hasAction(animName);
    }

    /**
     * An empty array returns true; the first missing name returns false immediately.
     */
    public boolean allSpritesExist(String[] names) {
        for (int i = 0; i < names.length; i++) {
            if (sprite.hasAction(names[i])) {
                continue;
            }
            return false;
        }

        return true;
    }

    public boolean isDead() {
        return dead;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean flag) {
        hidden = flag;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean flag) {
        marked = flag;
    }

    /**
     * Packs the six values in argument order into a new array for setPartOffsets; the sprite
     * receives that order as its layout.
     */
    public void setSpriteBounds(int anchor, int heightRatio, int widthRatio, 
                         int width, int height, int delay) {
        int[] offsets = new int[6];
        offsets[0] = anchor;
        offsets[1] = heightRatio;
        offsets[2] = widthRatio;
        offsets[3] = width;
        offsets[4] = height;
        offsets[5] = delay;
        sprite.setPartOffsets(offsets);
    }

    public void applySpriteBounds(int anchor, int heightRatio, int widthRatio,
                                  int width, int height, int delay) {
        setSpriteBounds(anchor, heightRatio, widthRatio, width, height, delay);
    }

    public void setSpritePosition(int x, int y) {
        sprite.setPos(x, y);
    }

    public void setLocked(int flag) {
        locked = (flag == 1);
    }

    /**
     * Has no effect while locked is set, so setLocked(1) freezes the current selection.
     */
    public void setTargeting(boolean selected) {
        if (!locked) {
            this.selected = selected;
        }
    }

    public int getSpriteLayer() {
        return sprite.getLayer();
    }

    /**
     * Any negative layer makes the layer follow the current direction.
     */
    public void setSpriteLayer(int layer) {
        if (layer < 0) { // Negative: use the current direction
            sprite.setLayer(sprite.getDirection());
        } else {
            sprite.setLayer(layer);
        }
    }

    public int getSpriteFacing() {
        return sprite.getFacing();
    }

    public int getSpriteDirection() {
        return sprite.getDirection();
    }

    /**
     * Sets direction and layer together, unlike setSpriteFacing, which touches only facing.
     */
    public void setSpriteDirection(int direction) {
        sprite.setDirection(direction);
        sprite.setLayer(direction);
    }

    public void setSpriteFacing(int facing) {
        sprite.setFacing(facing);
    }

    public void setSpriteFlag(boolean flag) {
        sprite.setFlag(flag);
    }

    public void setLooping(boolean flag) {
        sprite.setDrawEnabled(flag);
    }

    /**
     * Keeps the direction and running flag but passes moving = false. Any resulting change sends
     * 10040 and 15050 through updateSprite.
     */
    public void refreshFlags(boolean flag) {
        updateSprite(sprite.getDirection(), false, flag, running);
    }

    public void setWasMoved(boolean flag) {
        wasMoved = flag;
    }

    public void setSpriteAlpha(int alpha) {
        sprite.setSpeedY(alpha);
    }

    /**
     * Fixed 13-slot layout: direction, layer, facing, moving, dirty, running, wasMoved, paused,
     * canAct(), groupId, hasRoute, extraDefence and extraAttack. Flags are encoded as 1 or 0, and
     * slot 8 calls the subclass's canAct each time.
     */
    public int[] getStateArray() {
        int[] out = new int[13];
        out[0] = sprite.getDirection();
        out[1] = sprite.getLayer();
        out[2] = sprite.getFacing();
        out[3] = (sprite.isMoving() ? 1 : 0);
        out[4] = (dirty ? 1 : 0);
        out[5] = (running ? 1 : 0);
        out[6] = (wasMoved ? 1 : 0);
        out[7] = (paused ? 1 : 0);
        out[8] = (canAct() ? 1 : 0);
        out[9] = groupId;
        out[10] = (hasRoute ? 1 : 0);
        out[11] = extraDefence;
        out[12] = extraAttack;
        return out;
    }

    public boolean isUpdatesEnabled() {
        return updateAllowed;
    }

    public void setUpdates(boolean flag) {
        updateAllowed = flag;
    }

    public void setFaction(int fa) {
        faction = (byte) fa;
    }

    @Override
    public void sendPosition(int px, int py) {
        sendCommand(10050, new int[]{px, py});
    }

    @Override
    public void addVmData(String resId, TileMap tileMemset) {
        AnimatePlayer anim = new AnimatePlayer(resId);
        anim.setSprite(tileMemset);
        // Save animation
        String key = "vmDataAnimate" + resId;
        putValue(key, anim);
        sendCommand(10020, resId);
    }

    /**
     * Expects addVmData to have stored a player under the same id; it moves that player onto the
     * sprite and drops the table entry.
     */
    public void removeVmData(String resId) {
        String key = "vmDataAnimate" + resId;
        AnimatePlayer anim = (AnimatePlayer) valueTable.get(key);
        sprite.addAction(anim);
        valueTable.remove(key);
    }

    @Override
    public void putValue(String key, Object s) {
        valueTable.put(key, s);
    }

    @Override
    public Object getValue(String key) {
        return valueTable.get(key);
    }

    @Override
    public void clearValue(String key) {
        valueTable.remove(key);
    }

    public int getSpriteSpeed() {
        return sprite.getSpeedX();
    }

    public void setSpriteSpeed(int speed) {
        sprite.setSpeedX(speed);
    }

    /**
     * Splits at the first '|': the part before becomes the name, and the rest is split on '|' into
     * nameTokens. For example, "Alpha|x|y" gives name "Alpha" and tokens from "x|y"; with no '|'
     * the tokens become null. hasSpecialText is set in both cases, and a null value throws at
     * indexOf.
     */
    public void setDisplayName(String value) {
        name = value;
        hasSpecialText = true;
        int i = value.indexOf('|');
        if (i >= 0) {
            name = value.substring(0, i);
            nameTokens = GameUtil.splitString(value.substring(i + 1), '|');
        } else {
            nameTokens = null;
        }
    }

    public void setNameAndTokens(String name) {
        setDisplayName(name);
    }

    /**
     * rangeX/rangeY are the follower move ranges in updateFollowers, and boundsX/boundsY are the
     * range arguments for path moves. homeX/homeY are the values update sends after idling. ox and
     * oy are also copied into the sprite mover.
     */
    public void setStats(int ox, int oy, int width, int height, int relx, int rely) {
        rangeX = ox;
        rangeY = oy;
        boundsX = width;
        boundsY = height;
        homeX = relx;
        homeY = rely;
        sprite.mover.animationBase = ox;
        sprite.mover.animationAlt = oy;
    }

    /**
     * Takes a copy, so later changes to the caller's array do not reach stats.
     */
    public void setStatsArray(int[] sta) {
        stats = new int[sta.length];
        System.arraycopy(sta, 0, stats, 0, sta.length);
    }

    public void stopMoving() {
        resetState();
    }

    /**
     * cmd == -1 clears the pending pair; otherwise it stores {str, Integer(cmd)}.
     */
    public void setPendingCommand(String str, int cmd) {
        if (cmd == -1) {
            pendingArgs = null;
        } else {
            pendingArgs = new Object[2];
            pendingArgs[0] = str;
            pendingArgs[1] = new Integer(cmd);
        }
    }

    public void setDirection(int facing, int pathType) {
        sprite.addPath(sprite.getDirection(), facing, pathType);
    }

    /**
     * Rejects null, a full formation (one slot per gridOffsets pair), this unit's own leader and
     * duplicates. An accepted unit is first detached from its previous leader, then the formation
     * is recomputed at once.
     */
    public boolean addFollower(BattleUnit unit) {
        if (unit == null) {
            return false;
        }
        if (followers.size() >= (GameUtil.gridOffsets.length >> 1)) {
            return false;
        }
        if (unit == this.leader) {
            return false;
        }
        if (followers.contains(unit)) {
            return false;
        }
        // Remove from last follow
        BattleUnit lastFollow = unit.leader;
        if (lastFollow != null) {
            lastFollow.removeFollower(unit);
        }
        // Add to this
        followers.addElement(unit);
        unit.leader = this;
        updateFollowers();
        return true;
    }

    /**
     * Does not rerun updateFollowers, so the remaining followers keep their slots until the next
     * layout.
     */
    public void removeFollower(BattleUnit unit) {
        unit.leader = null;
        followers.removeElement(unit);
    }

    public void clearFollowers() {
        for (int i = 0, size = followers.size(); i < size; i++) {
            BattleUnit unit = (BattleUnit) followers.elementAt(i);
            unit.leader = null;
        }
        followers.removeAllElements();
    }

    /**
     * Passes the target's mover.resultPos array to computeFacing and then reads slots 0 and 1 from
     * it as the new direction and facing. Direction changes only while the sprite is not moving,
     * but layer and facing always change.
     */
    public void followUnit(int id, boolean flag) {
        BattleUnit targ = GameWorld.getSpriteById(id);
        if (targ == null) {
            return;
        }
        int[] directions = targ.sprite.mover.resultPos;
        GameUtil.computeFacing(sprite.getDirection(),
                                      sprite.getFacing(),
                                      sprite.getX(), sprite.getY(),
                                      targ.sprite.getX(), targ.sprite.getY(),
                                      directions);
        if (!sprite.isMoving()) {
            sprite.setDirection(directions[0]);
        }
        sprite.setLayer(directions[0]);
        sprite.setFacing(directions[1]);
        if (flag) {
            sendCommand(10040, null);
        }
    }

    /**
     * Adding the same id twice leaves a single entry.
     */
    public void addBuff(int buffId) {
        Integer data = new Integer(buffId);
        activeBuffs.put(data, data);
    }

    public boolean hasBuff(int buffId) {
        return (activeBuffs.get(new Integer(buffId)) != null);
    }

    public void removeBuff(int buffId) {
        activeBuffs.remove(new Integer(buffId));
    }

    public void clearBuffs() {
        activeBuffs.clear();
    }

    public void setRunning(boolean flag) {
        running = flag;
    }

    public void saveStartPosition() {
        if (savedPosition == null) {
            savedPosition = new int[2];
            savedPosition[0] = sprite.getX();
            savedPosition[1] = sprite.getY();
        }
    }

    public int[] getPosition() {
        int[] out = new int[2];
        out[0] = sprite.getX();
        out[1] = sprite.getY();
        return out;
    }

    public BattleUnit getLeader() {
        return leader;
    }

    public void removeAnimation(int anim) {
        animations.remove(new Integer(anim));
    }

    /**
     * The offsetType stored as alpha becomes the anchor bits for adjustedX/adjustedY, and the
     * offsetValue stored as scale becomes the drawUnit mode. The returned start time is the key
     * removeAnimation needs.
     */
    public int addAnimation(AnimatePlayer anim, int offsetType, int offsetValue) {
        anim.setAlpha(offsetType);
        anim.setScale(offsetValue);
        anim.setRunning(true);
        animations.put(new Integer(anim.getStartTime()), anim);
        return anim.getStartTime();
    }

    public AnimatePlayer getSpriteByName(String animName) {
        return sprite.getAction(animName);
    }

    public int[] getSpriteBounds() {
        return sprite.getBounds();
    }

    /**
     * Pausing also stops sprite auto-update, and resetState passes !paused to the mover.
     */
    public void setPaused(boolean flag) {
        paused = flag;
        sprite.setAutoUpdate(!flag);
    }

    public void setVisible(boolean flag) {
        sprite.setAutoPath(flag);
    }

    public void setLevel(int lvl) {
        level = lvl;
    }

    /**
     * A busy sprite is never idle. Otherwise the unit is idle unless some attached animation
     * reports shouldRepeat, and an empty table counts as idle.
     */
    public boolean isIdle() {
        if (sprite.isBusy() || animations.size() != 0) {
            if (sprite.isBusy()) {
                return false;
            }
            // Check animations
            Enumeration e = animations.elements();
            while (e.hasMoreElements()) {
                AnimatePlayer anim = (AnimatePlayer) e.nextElement();
                if (anim.shouldRepeat()) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    public boolean isGhost() {
        return hidden;
    }

    /**
     * A negative speed means the sprite's own speed. The range goes into moveToLocation's fifth
     * argument, which becomes the stop range. Without a map view, nothing is planned and the
     * result is false.
     */
    public boolean moveTo(int range, int x, int y, int speed, int[] event, boolean action) {
        resetState();
        boolean out = false;
        if (GameWorld.mapView != null) {
            int speedOut = speed;
            if (speed < 0) {
                speedOut = sprite.getSpeedX();
            }
            out = moveToLocation(sprite.getX(), sprite.getY(), x, y, range, speedOut, -1, event, action);
        }
        return out;
    }

    public boolean moveToUnit(int rangeX, int speed, BattleUnit target, int[] event, boolean action) {
        resetState();
        boolean out = false;
        if (GameWorld.mapView != null) {
            int speedOut = speed;
            if (speed < 0) {
                speedOut = sprite.getSpeedX();
            }
            // The target's camp value becomes routeTargetId, which advanceQueuedPath looks up with
            // getSpriteById on each step.
            out = moveToLocation(sprite.getX(), sprite.getY(), target.sprite.getX(), target.sprite.getY(), rangeX, speedOut, target.getCamp(), event, action);
        }
        return out;
    }

    /**
     * Returns false without changes while any buff is active. It plans at tile level by dividing
     * pixels by the half-tile size, and the fifth argument becomes the stop range.
     */
    public boolean moveToLocation(int sx, int sy, int tx, int ty, int speed, int moveSpeed, int stopId, int[] event, boolean action) {
        if (activeBuffs.size() > 0) {
            return false;
        }
        // Remove last event
        if (this == GameWorld.hero && routeArgs != null) {
            sendCommand(10121, routeArgs);
        }
        // Reset state
        resetState();
        // Find long path
        short[][] path = GameWorld.mapView.findPath(sx / GameWorld.mapView.halfTileWidth, sy / GameWorld.mapView.halfTileHeight, tx / GameWorld.mapView.halfTileWidth, ty / GameWorld.mapView.halfTileHeight, type);
        // Setting these even when no path is found leaves the unit flagged as following.
        if (action) {
            hasRoute = true;
            following = true;
        }
        if (path != null) {
            hasRoute = true;
            routeRange = speed;
            routeSpeed = moveSpeed;
            routeTargetId = stopId;
            lastStep = null;
            routeArgs = event;
            stepQueue.addElement(new short[]{(short) sx, (short) sy});
            for (int i = 1; i < path.length - 1; i++) {
                // Skips the first and last path nodes, which the exact start and destination
                // points replace, and centres the others. Example: halfTileWidth 16 and cell x 3
                // give 3*16+8=56. The short casts wrap pixel values above 32767.
                stepQueue.addElement(new short[]{(short) (path[i][0] * GameWorld.mapView.halfTileWidth + (GameWorld.mapView.halfTileWidth / 2)), (short) (path[i][1] * GameWorld.mapView.halfTileHeight + (GameWorld.mapView.halfTileHeight / 2))});
            }
            stepQueue.addElement(new short[]{(short) tx, (short) ty});
            GameMainCanvas.tileGrid = path;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads ticks as x,y pairs, so an odd trailing element is ignored. With flag set, (relX, relY)
     * is appended as the final waypoint. The next update calls advanceTargetPath because
     * hasPendingPath is set.
     */
    public void setPath(boolean flag, int speed, int relX, int relY, int[] ticks) {
        clearPath();
        for (int i = 0, size = ticks.length >> 1; i < size; i++) {
            pathQueue.addElement(new int[]{ticks[(i << 1) + 0], ticks[(i << 1) + 1]});
        }
        if (flag) {
            pathQueue.addElement(new int[]{relX, relY});
        }
        moveSpeed = speed;
        hasPendingPath = true;
    }

    /**
     * Teleports to the final waypoint rather than walking, then empties the queue.
     */
    public void finishPath() {
        // Jump to the last queued point
        if (pathQueue.size() > 0) {
            int[] last = (int[]) pathQueue.lastElement();
            sprite.setPos(last[0], last[1]);
        }
        clearPath();
    }

    public void startMove(int ex, int ey, int sx, int sy, boolean flag, int width, int height, int moveRelX, int index) {
        // Only a unit whose sprite primary value matches the hero's performs the move; any other
        // unit is parked at x = -1000 on row ey.
        if (GameWorld.hero.sprite.getPrimaryValue() == sprite.getPrimaryValue()) {
            sprite.moveToAdvanced(ex, ey, sx, sy, flag, width, height, moveRelX, this, true, index);
        } else {
            sprite.setPos(-1000, ey);
        }
    }

    /**
     * Reaching the front waypoint removes it and runs advanceQueuedPath instead of issuing the
     * next waypoint, so that waypoint is sent on the following update. Removing the last one
     * returns early, and hasPendingPath is cleared by the next call.
     */
    public void advanceTargetPath() {
        if (pathQueue.size() > 0) {
            int[] nextTarget = (int[]) pathQueue.firstElement();
            // Check if dest reached
            if (this.sprite.getX() == nextTarget[0] && this.sprite.getY() == nextTarget[1]) {
                pathQueue.removeElementAt(0);
                advanceQueuedPath();
                return;
            }
            // Check if next we want to goto same cell
            if (currentStep != null && currentStep[0] == nextTarget[0] && currentStep[1] == nextTarget[1]) {
                // Keep
            } else {
                sprite.moveTo(nextTarget[0], nextTarget[1], boundsX, boundsY, moveSpeed, this);
                currentStep = nextTarget;
            }
        }
        if (pathQueue.size() == 0) {
            clearPath();
        }
    }

    /**
     * Also restores moveSpeed to the sprite's speed, so setPath must supply its own speed each
     * time.
     */
    public void clearPath() {
        pathQueue.removeAllElements();
        currentStep = null;
        hasPendingPath = false;
        moveSpeed = sprite.getSpeedX();
    }

    public void resetSprite() {
        sprite.sortActions();
    }

    public void resetAnimation() {
        sprite.clearParts();
    }

    /**
     * Clears the route and also the shared GameMainCanvas.tileGrid, so resetting any unit clears a
     * path another unit displayed.
     */
    public void resetState() {
        hasRoute = false;
        following = false;
        routeRange = 0;
        routeTargetId = -1;
        routeSpeed = sprite.getSpeedX();
        stepQueue.removeAllElements();
        lastStep = null;
        routeArgs = null;
        sprite.mover.applyMove(!paused);
        wasMoved = false;
        GameMainCanvas.tileGrid = null;
    }

    /**
     * Runs once per tick in a fixed order: animations, then movement (pathQueue takes precedence
     * over the step route), then the idle counter. After more than frame18 ticks without movement
     * it sends 10170: homeY if following a route and boundsY differs, otherwise homeX if rangeY
     * differs. The counter then restarts.
     */
    public void update() {
        // Update animation
        Enumeration e = animations.elements();
        while (e.hasMoreElements()) {
            AnimatePlayer anim = (AnimatePlayer) e.nextElement();
            anim.advanceFrame();
        }
        // Check queued path
        if (hasPendingPath) {
            advanceTargetPath();
        } else if (hasRoute) {
            advanceQueuedPath();
        }
        // Moving, arrived or moved restarts the idle count
        if (sprite.isMoving() || sprite.mover.active || wasMoved) {
            idleTicks = 0;
        }
        if (idleTicks > GameMainCanvas.frame18) {
            if (hasRoute) {
                if (boundsY != homeY) {
                    sendCommand(10170, new Integer(homeY));
                }
            } else {
                if (rangeY != homeX) {
                    sendCommand(10170, new Integer(homeX));
                }
            }
            idleTicks = 0;
        } else {
            idleTicks++;
        }
    }

    /**
     * Works from a copy of the final point so that substituting the followed unit's live position
     * does not alter the queue.
     */
    private void advanceQueuedPath() {
        if (stepQueue.size() > 0) {
            short[] took = (short[]) stepQueue.lastElement();
            took = new short[]{took[0], took[1]};
            // Use the followed unit's position as the destination
            if (routeTargetId >= 0) {
                BattleUnit foundUnit = GameWorld.getSpriteById(routeTargetId);
                if (foundUnit != null) {
                    took[0] = (short) foundUnit.sprite.getX();
                    took[1] = (short) foundUnit.sprite.getY();
                }
            }
            // Check current distance
            if (routeRange > 0 && GameUtil.distance(this.sprite.getX(), this.sprite.getY(), took[0], took[1]) <= routeRange) {
                sprite.mover.applyMove(true);
                stepQueue.removeAllElements();
            } else {
                took = (short[]) stepQueue.firstElement();
                // Check if dest reached
                if (this.sprite.getX() == took[0] && this.sprite.getY() == took[1]) {
                    stepQueue.removeElementAt(0);
                    // The recursion consumes every point already reached within one tick.
                    advanceQueuedPath();
                    return;
                }
                // Check if next we want to goto same cell
                if (lastStep != null && lastStep[0] == took[0] && lastStep[1] == took[1]) {
                    // Keep
                } else {
                    sprite.moveTo(took[0], took[1], boundsX, boundsY, routeSpeed, this);
                    lastStep = took;
                }
            }
        }
        // An emptied queue either replans toward the followed unit, when it has moved beyond
        // routeRange, or resets. A unit that is not following resets and then sends 10120 with the
        // arguments saved before resetState nulls them.
        if (stepQueue.size() == 0) {
            if (following) {
                if (routeTargetId >= 0) {
                    // Sprite xy
                    short[] lastPos = new short[]{(short) this.sprite.getX(), (short) this.sprite.getY()};
                    if (stepQueue.size() > 0) {
                        lastPos = (short[]) stepQueue.lastElement();
                    }
                    // Get unit
                    BattleUnit foundUnit = GameWorld.getSpriteById(routeTargetId);
                    if (foundUnit != null) {
                        // Check distance
                        int dist = GameUtil.distance(lastPos[0], lastPos[1], foundUnit.sprite.getX(), foundUnit.sprite.getY());
                        if (dist > routeRange) {
                            moveToLocation(this.sprite.getX(), this.sprite.getY(), foundUnit.sprite.getX(), foundUnit.sprite.getY(), routeRange, routeSpeed, routeTargetId, routeArgs, following);
                        }
                    } else {
                        resetState();
                    }
                } else {
                    resetState();
                }
            } else {
                int[] cmdArgs = routeArgs;
                resetState();
                if (cmdArgs != null) {
                    sendCommand(10120, cmdArgs);
                }
            }
        }
    }

    /**
     * Draws only when updatesEnabled is set. With above set, only mode-2 animations are drawn.
     * Otherwise mode 0 and mode 3 are queued on the map view with false and true respectively,
     * mode 2 is skipped and every other mode is drawn directly, each at its anchor point minus the
     * camera.
     */
    public void drawUnit(Canvas2 g, int cameraX, int cameraY, boolean above) {
        if (updatesEnabled) {
            int[] coords = sprite.getBounds();
            Enumeration e = animations.elements();
            while (e.hasMoreElements()) {
                AnimatePlayer anim = (AnimatePlayer) e.nextElement();
                if (above) {
                    // Only mode 2 is drawn above
                    if (anim.getScale() == 2) {
                        anim.draw(g, adjustedX(anim.getAlpha(), coords) - cameraX, adjustedY(anim.getAlpha(), coords) - cameraY);
                    }
                } else {
                    int screenX = adjustedX(anim.getAlpha(), coords);
                    int screenY = adjustedY(anim.getAlpha(), coords);
                    if (anim.getScale() == 0) {
                        GameWorld.mapView.queueAnimation(anim, screenX - cameraX,
                                                    screenY - cameraY, false);
                        continue;
                    } else if (anim.getScale() == 3) {
                        GameWorld.mapView.queueAnimation(anim, screenX - cameraX,
                                                    screenY - cameraY, true);
                        continue;
                    }
                    if (anim.getScale() == 2) {
                        continue;
                    }
                    anim.draw(g, screenX - cameraX, screenY - cameraY);
                }
            }
        }
    }

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    public void setFrozen(boolean val) {
        frozen = val;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public abstract void paint(Canvas2 g, int cameraX, int cameraY);
}
