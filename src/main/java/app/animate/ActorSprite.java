package app.animate;

import app.ui.Canvas2;
import app.tilemap.SpriteSheet;
import com.tordetix.sanguo.BattleUnit;
import com.tordetix.sanguo.GameMainCanvas;
import com.tordetix.sanguo.GameWorld;
import com.tordetix.sanguo.RoleUnit;
import com.tordetix.util.ExpiringCache;
import com.tordetix.util.IndexedMap;
import game.util.GameUtil;
import game.util.Graphics;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * ActorSprite is the map sprite of a battle unit.
 * It manages multiple {@link AnimatePlayer} actions, movement state, HP/MP bars, item labels,
 * effects, and direction-based movement adjustment.
 */
public class ActorSprite {
    /** Default HP/MP bar width in pixels (enlarged when canvas is wide). */
    public static int barWidth = 20;
    /** Default HP/MP bar height in pixels (enlarged when canvas is wide). */
    public static int barHeight = 3;

    /** Helper inner class that describes a path move (start->target with speeds and timing). */
    public class Mover {
        public int[] resultPos = new int[2];
        public BattleUnit unit;
        public int startX;
        public int startY;
        public int targetX;
        public int targetY;
        public int startTime;
        public int endTime;
        public int speed;
        public int totalDistance;
        public int nextTargetX;
        public int nextTargetY;
        public int nextSpeed;
        public int angle;
        public boolean active;
        public BattleUnit targetUnit;
        public int animationBase;
        public int animationAlt;
        public boolean animationLocked;
        public boolean needsReplan = false;
        public boolean turning = false;
        /**
         * Advances one frame. Type 0 units move by the distance summed in accumulatedMove. Other
         * units move by elapsed time times speed. A paused unit snaps to its target and finishes
         * the move.
         */
        public void step() {
            // type 0 units advance by the sprite's own step length
            if(this.unit.getTypeId()==0) {
                if(this.unit.paused){
                    posX = this.targetX;
                    posY = this.targetY;
                    this.applyMove(true);
                } else {
                    int dx = this.targetX - this.startX;
                    int dy = this.targetY - this.startY;
                    RoleUnit player = (RoleUnit) this.unit;
                    // The player's movement.x is added each frame, so the distance covered grows
                    // with the frames played, not with wall time.
                    accumulatedMove += player.movement.x;
                    int dist = accumulatedMove;
                    // Clamped so the interpolation never overshoots the target once the summed
                    // distance passes the path length.
                    if (dist > totalDistance) dist = totalDistance;
                    int newX, newY;
                    // A zero-length path would divide by zero, so the sprite is placed directly on
                    // the target.
                    if (totalDistance == 0) { newX = this.targetX; newY = this.targetY; }
                    else { newX = startX + dx * dist / totalDistance; newY = startY + dy * dist / totalDistance; }
                    posX = newX; posY = newY;
                    if (dist >= totalDistance) {
                        this.applyMove(true);
                        return;
                    }
                    ActorSprite sprite = this.unit.sprite;
                    // Direction and animation are recomputed only while unlocked. playAnimation
                    // sets the lock, so this runs again only after something clears
                    // animationLocked.
                    if (!sprite.mover.animationLocked) {
                        GameUtil.computeFacing(sprite.direction, sprite.facing, posX, posY,
                            this.targetX, this.targetY, this.resultPos);
                        int[] res = this.resultPos;
                        int dir = res[0];
                        sprite.setDirection(dir);
                        sprite.setLayer(dir);
                        sprite.setFacing(res[1]);
                        // The animation index is the base plus the current direction. For example,
                        // base 8 facing direction 2 plays animation 10.
                        sprite.playAnimation(this.animationBase + direction);
                    }
                }
            }
            else{
                int curTime = Graphics.getTime();
                // Past endTime the move is over. Snapping to the target hides any rounding left in
                // the time-based position.
                if (curTime > this.endTime || this.unit.paused) {
                    posX = this.targetX;
                    posY = this.targetY;
                    this.applyMove(true);
                } else if (posX != this.targetX || posY != this.targetY) {
                    int elapsed = Graphics.getTime() - this.startTime;
                    int tx = this.targetX;
                    int sx = this.startX;
                    int dx = tx - sx;
                    int ty = this.targetY;
                    int sy = this.startY;
                    int dy = ty - sy;
                    // Pixels covered so far. For example, 500 ms at speed 120 gives 60 pixels. The
                    // speed is in pixels per second.
                    int nx = elapsed * this.speed / 1000;
                    // With a zero total distance the target is kept, which avoids a division by
                    // zero.
                    if (this.totalDistance != 0) { tx = sx + dx * nx / this.totalDistance; ty = sy + nx * dy / this.totalDistance; }
                    posX = tx; posY = ty;
                    if (!ActorSprite.this.mover.animationLocked) {
                        GameUtil.computeFacing(direction, facing, posX, posY, this.targetX, this.targetY, this.resultPos);
                        int[] resFlying = this.resultPos;
                        setDirection(resFlying[0]); setLayer(resFlying[0]); setFacing(resFlying[1]);
                        // Units that can act use the movement direction for the animation. Units
                        // that cannot act keep their facing.
                        if(targetUnit.canAct())
                            playAnimation(this.animationBase + direction);
                        else
                            playAnimation(this.animationBase + facing);
                    }
                }
            }
        }

        /**
         * Ends the current leg. A pending second leg starts from the current position. Otherwise
         * the mover goes inactive and may turn toward its angle and play the alternate animation.
         */
        public void applyMove(boolean animEnd) {
            if (this.needsReplan) {
                this.startX = posX; this.startY = posY;
                this.targetX = this.nextTargetX; this.targetY = this.nextTargetY;
                this.speed = this.nextSpeed;
                this.needsReplan = false;
                this.active = true;
                // startMove resets the timing and distance for the new leg, so the new start and
                // target must be assigned before it.
                int[] resReplay = this.startMove();
                ActorSprite.this.setDirection(resReplay[0]);
                ActorSprite.this.setLayer(resReplay[0]);
                ActorSprite.this.setFacing(resReplay[1]);
                if(targetUnit.canAct())
                    playAnimation(this.animationBase + direction);
                else
                    playAnimation(this.animationBase + facing);
            } else {
                // The mover is marked inactive before the turn and animation, so update() stops
                // stepping it from the next frame on.
                this.active = false;
                if (this.turning) {
                    // The point frame16 pixels ahead along the angle gives the facing. The
                    // trig helpers return values scaled by 10000, so the product is divided back
                    // down. The long cast keeps the product from overflowing.
                    int nx = posX + (int) ((long) GameMainCanvas.frame16 * GameUtil.cosDeg(angle) / 10000L);
                    int ny = posY + (int) ((long) GameMainCanvas.frame16 * GameUtil.sinDeg(angle) / 10000L);
                    GameUtil.computeFacing(direction, facing, posX, posY, nx, ny, this.resultPos);
                    setDirection(this.resultPos[0]);
                    setLayer(this.resultPos[0]);
                    setFacing(this.resultPos[1]);
                }
                // The alternate animation is played only when a move ended naturally and a target
                // unit exists, which guards the canAct() call.
                if (animEnd && this.targetUnit != null) {
                    if(targetUnit.canAct())
                        playAnimation(this.animationAlt + direction);
                    else
                        playAnimation(this.animationAlt + facing);
                }
            }
        }

        /**
         * Starts timing for the current leg and returns {direction, facing}. With a zero distance
         * the current direction and facing are returned unchanged and the timing is left alone.
         */
        public int[] startMove() {
            this.resultPos[0] = direction;
            this.resultPos[1] = facing;
            totalDistance = GameUtil.distance(this.startX, this.startY, this.targetX, this.targetY);
            if (totalDistance > 0) {
                // endTime starts equal to startTime. With a zero speed, or a modifier of -100 or
                // lower, it stays there, so the time-based step snaps to the target on its next
                // frame.
                this.startTime = this.endTime = Graphics.getTime();
                accumulatedMove = 0;
                // A modifier of -100 or lower would make the effective speed zero or negative, so
                // it is excluded before dividing.
                if (this.speed != 0 && speedY > -100) {
                    // The duration uses the speed scaled by the percent modifier. For example, a
                    // distance of 200 at speed 100 with speedY 100 moves at 200 per second, which
                    // is 1000 ms.
                    this.endTime += totalDistance * 1000 / (this.speed * (speedY + 100) / 100);
                }
                GameUtil.computeFacing(direction, facing, this.startX, this.startY, this.targetX, this.targetY, this.resultPos);
            }
            return this.resultPos;
        }
    }

    /** Vector of active AnimatePlayer actions belonging to this sprite. */
    private Vector actions;

    /** Map for quick lookup of AnimatePlayer by key string. */
    private Hashtable actionMap;

    /** Current map position of the sprite. */
    private int posX;
    private int posY;

    /** Pixel offsets for text/icon parts relative to the sprite (layout descriptor). */
    private int[] partOffsets;

    /** When true the sprite is drawn; when false it is hidden. */
    private boolean drawEnabled;

    /** Movement speed and its percentage modifier. */
    private short speedX;
    private short speedY;

    /** If true, update() also moves the sprite. */
    private boolean autoUpdate;

    /** If true, direction adjusting algorithms consider map collisions. */
    private boolean autoPath;

    /** Bounding rectangle in local sprite coordinates: {x,y,width,height}. */
    private int[] bounds;

    /** When true, bounds recalculation is necessary during next getBounds(). */
    protected boolean layoutDirty;

    /** Cached return array for getBounds to avoid repeated allocations. */
    protected int[] boundsCache;

    /** Values stored for the owner. Default -1. */
    private int primaryValue;
    private int secondaryValue;

    /** Current discrete direction and facing (0..3 like values) used for selecting animations. */
    private byte direction;
    private byte facing;

    /** Layer value, set together with the direction. */
    private byte layer;

    /** HP indicator state: 0 = none, 1 = show, -1 = uninitialized state. */
    public int attendantState;

    /** Effect list currently being shown on this sprite (AnimateLayer objects). */
    private Vector effects;

    /** Pending effect queue: each entry is Object[]{AnimateLayer, int} where int holds delay counter. */
    private Vector pendingEffects;
    /**
     * Each entry is {direction, frameCount, stepSize, currentFrame}. paint() consumes the entries
     * one at a time.
     */
    private Vector paths;

    /** List of part descriptors: array entries {text, color, SpriteSheet, int[]}. */
    private Vector labels;
    private boolean visible;
    /**
     * Free movement driven by update() when no mover is active.
     */
    private boolean moving;

    /** Height covered by the labels drawn last. */
    private int drawHeight;

    /** ExpiringCache id limiting how long the text is shown. Default -1. */
    private int textCacheId;

    /** Last computed text lines for bubble rendering. */
    public String[] textLines;

    /** Temporary bounds buffer to avoid allocations during fillBounds. */
    private int[] tmpBounds;

    public ActorSprite.Mover mover;
    /**
     * Pixels to move this frame, produced by advanceStep().
     */
    private int stepCounter;
    /**
     * Fraction carried over in hundredths between frames, so slow speeds still advance over time.
     */
    private int subStep;
    /**
     * True when any action reported shouldRepeat during the last update().
     */
    private boolean busy;
    /**
     * Distance summed since the last startMove, used by type 0 units.
     */
    public int accumulatedMove;

    /**
     * Constructor: creates an ActorSprite bound to a BattleUnit.
     * Defaults chosen here give a neutral sprite state (invisible, empty lists).
     */
    public ActorSprite(BattleUnit owner) {
        this.labels = new Vector();
        this.partOffsets = new int[6];
        // start position off-screen so it will be initialized later
        this.posX = -1000;
        this.bounds = new int[4];
        this.actions = new Vector();
        this.actionMap = new Hashtable();
        this.effects = new Vector();
        this.pendingEffects = new Vector();
        this.paths = new Vector();
        // default primary value indicates 'unset'
        this.primaryValue = -1;
        this.secondaryValue = -1;
        this.layoutDirty = false;
        this.boundsCache = new int[4];
        // no HP bar until refreshGold() decides otherwise
        this.attendantState = 0;
        this.textCacheId = -1;
        this.textLines = null;
        this.tmpBounds = new int[4];

        // mover bound to the owner unit
        this.mover = new ActorSprite.Mover();
        this.mover.unit = owner;
    }

    /* ------------------------------------------------------------------
     * Private drawing helpers
     * ------------------------------------------------------------------ */
    /** Cached NEED_DRAW_HP_MP_2011 value; -1 until read. */
    private static int hpFlag = -1;

    /** Draw HP/MP style bars for the owner unit. */
    private void drawHpBar(Canvas2 g, int anchorX, int anchorY) {
        // Bars are skipped for units that are not type 6, when the flag is 1, or when the camp is
        // not in the attendant bag.
        BattleUnit owner = this.mover.unit;
        // only units of type 6 show the bars
        if (owner.getTypeId() != 6) return;
        if (hpFlag == -1) {
            hpFlag = GameUtil.getInt("NEED_DRAW_HP_MP_2011");
        }
        // if box value is 1, non-draw
        if (hpFlag == 1 ) {
            return;
        }
        // determine whether this unit's camp is in the attendant bag
        if (this.attendantState == -1) {
            IndexedMap attendantBag = (IndexedMap) GameWorld.instance.getValue("vmDataAttendantBag");
            // With no bag available the state stays -1, so the lookup is retried on the next
            // paint.
            if (attendantBag == null) return;
            Object obj = attendantBag.get(new Integer(owner.getCamp()));
            if (obj == null)
                this.attendantState = 0;
            else
                this.attendantState = 1;
        }
        if (this.attendantState == 0) return;

        // draw hpbar
        if (GameMainCanvas.width >= 480) {
            barWidth = 40;
            barHeight = 5;
        }

        if (this.layoutDirty) this.resetLayout();

        // base position for hp bar (above head). partOffsets[4] is vertical offset.
        int barLeft;
        int barTop;
        int usableW;
        int bandH;
        // compute left coordinate so bar is centered
        barLeft = anchorX - (barWidth >> 1);
        // The bars sit two font heights above the top of the sprite bounds, shifted by
        // partOffsets[4].
        barTop = bounds[1] + anchorY + partOffsets[4] - Graphics.fontHeight * 2;
        // Fill widths are scaled against the width minus the 2-pixel border. For example, attack
        // 50 of maxHp 100 with a width of 20 fills 9 pixels.
        usableW = barWidth - 2;
        bandH = barHeight;
        // white background for hp
        g.setColor(16777215);
        int bandY = barTop;
        g.fillRect(barLeft, bandY, barWidth, bandH);

        // draw rect border
        g.setColor(2236962);
        g.drawRect(barLeft, bandY, barWidth, bandH);
        // draw healthed part

        if (owner.maxHp != 0) {
            if(GameMainCanvas.width >= 480){
                g.setColor(16726297);
                g.fillRect(barLeft, bandY, owner.hp * usableW / owner.maxHp, bandH);
            }
            else {
                g.setColor(16726297);
                g.fillRect(barLeft, bandY, owner.hp * usableW / owner.maxHp, bandH);
            }
        }
        // outer border for hp
        g.setColor(2236962);
        g.drawRect(barLeft, bandY, barWidth, bandH);

        // second bar below the first one
        g.setColor(16777215);
        bandY = barTop+bandH+2;
        g.fillRect(barLeft, bandY, barWidth, bandH);
        g.setColor(0);
        g.drawRect(barLeft, bandY, barWidth, bandH);

        // The second bar's fill is mp/maxMp and is skipped when maxMp is 0, which also avoids
        // division by zero.
        if (owner.maxMp != 0) {
            if(GameMainCanvas.width >= 480) {
                g.setColor(1875199);
                g.fillRect(barLeft, bandY, owner.mp * usableW / owner.maxMp, bandH);
            }
            else {
                g.setColor(1875199);
                g.fillRect(barLeft, bandY, owner.mp * usableW / owner.maxMp, bandH);
            }

        }
        // outer border for mp
        g.setColor(0);
        g.drawRect(barLeft, bandY, barWidth, bandH);

    }

    /** Draw temporary visual effects (AnimateLayer) attached to this sprite. */
    private void drawEffects(Canvas2 g, int screenX, int screenY, boolean before) {
        // Builds a new list of survivors instead of removing elements while iterating over the
        // list.
        int n = this.effects.size();
        Vector newEffects = new Vector();

        for (int i = 0; i < n; ++i) {
            AnimateLayer fx = (AnimateLayer)this.effects.elementAt(i);
            // A positive layer value is a delay countdown, so the effect stays but is not drawn
            // yet.
            if (fx.layer > 0) {
                // keep delayed effects in the list
                newEffects.addElement(fx);
            } else {
                if (before && fx.tint != 2) {
                    // the first pass draws only tint 2 effects; the others wait for the second pass
                    newEffects.addElement(fx);
                    continue;
                }

                switch (fx.tint) {
                default:
                    if (!fx.mirrored) {
                        // Non-animated effects pass alpha*100/rotation as a progress percentage.
                        // rotation must be non-zero.
                        fx.draw(g, screenX, screenY, fx.originX, fx.originY, fx.flags, fx.alpha * 100 / fx.rotation, fx.alpha);
                    } else // draw animation effect
                         if (fx.alpha <= fx.frameDelay) {
                        fx.draw(g, screenX + fx.blendMode * fx.alpha * fx.frameCount, screenY - fx.blendMode * fx.alpha, fx.originX, fx.originY, 0, 0, 0);
                    } else if (fx.alpha - fx.frameDelay < fx.opacity) {
                        fx.draw(g, screenX + fx.blendMode * fx.frameDelay * fx.frameCount, screenY - fx.blendMode * fx.frameDelay, fx.originX, fx.originY, 0, 0, 0);
                    } else {
                        fx.draw(g, screenX + fx.blendMode * fx.frameDelay * fx.frameCount, screenY - fx.blendMode * fx.frameDelay - fx.priority * (fx.alpha - fx.frameDelay - fx.opacity), fx.originX, fx.originY, 0, 0, 0);
                    }
                    break;
                case 0:
                    GameWorld.mapView.queueLayer(fx, screenX, screenY, false);
                    break;
                case 3:
                    GameWorld.mapView.queueLayer(fx, screenX, screenY, true);
                }

                // Kept until the alpha counter reaches rotation. For animated effects this is
                // delay, hold and tail added together.
                if (fx.alpha < fx.rotation)
                    newEffects.addElement(fx);
            }
        }
        this.effects = newEffects;
    }

    /** Draw part labels/icons (manages text with optional sprite-prefix icons). */
    private void drawItemLabels(Canvas2 g, int worldX, int worldY, boolean isBubble, boolean mapLayer) {
        int startX, startY;
                if (this.visible) {
                    if(this.layoutDirty)this.resetLayout();
                    int c = this.labels.size();
                    int ly;
                    // partOffsets[0] picks the anchor. 0 means the horizontal centre and top of
                    // the bounds, 1 the raw position, 2 the raw X with the bounds top. The offsets
                    // dx and dy are added to each.
                    switch (partOffsets[0]) {
                        case 0:
                            startX = bounds[2] / 2 + worldX + bounds[0] + partOffsets[3];
                            startY = partOffsets[4] + bounds[1] + worldY;
                            break;
                        case 1:
                            startX = worldX + partOffsets[3];
                            startY = worldY + partOffsets[4];
                            break;
                        case 2:
                            startX = worldX + partOffsets[3];
                            startY = bounds[1] + worldY + partOffsets[4];
                            break;
                        default:
                            startX = worldX;
                            startY = worldY;
                            break;
                    }
                    ly = startY;
                    for (int i = 0; i < c; ++i) {
                        Object[] part = (Object[])this.labels.elementAt(i);
                        String ltext = (String)part[0];
                        int color = ((Integer)part[1]).intValue();
                        SpriteSheet icons = (SpriteSheet)part[2];
                        int[] iconsFrames = (int[])part[3];
                        // Text is centred on startX. The icons are then placed to its left.
                        int lx = startX - Graphics.font.stringWidth(ltext) / 2;
                        int lh = Graphics.fontHeight;
                        if (icons != null) {
                            for (int j = 0; j < iconsFrames.length; ++j) {
                                // Each icon entry packs two frames. The high 16 bits hold an
                                // optional underlay, which is skipped when negative, and the low
                                // 16 bits hold the frame.
                                int f0 = iconsFrames[j] >> 16;
                                int f1 = iconsFrames[j] & 0xFFFF;
                                lx -= icons.getFrameWidth(f1);
                                lh = Math.max(Graphics.fontHeight, icons.getFrameHeight(f1));
                                if (isBubble) {
                                    if (f0 >= 0)
                                        GameWorld.mapView.queueSprite(icons, f0, lx, ly -
                                            lh / 2, 6, mapLayer);
                                    GameWorld.mapView.queueSprite(icons, f1, lx, ly -
                                        lh / 2, 6, mapLayer);
                                } else {
                                    if (f0 >= 0)
                                        icons.drawFrameAnchored(g, f0, lx, ly -
                                            lh / 2, 0, 6);
                                    icons.drawFrameAnchored(g, f1, lx, ly -
                                        lh / 2, 0, 6);
                                }
                            }
                            // The text X is reset so the icon shift does not move the text itself.
                            lx = startX - Graphics.font.stringWidth(ltext) / 2;
                        }
                        // partOffsets[2] chooses outlined text (0) or plain text (1). Any other
                        // value draws no text.
                        switch (partOffsets[2]) {
                            case 0:
                                if (isBubble) {
                                    GameWorld.mapView.queueString(ltext, lx, ly, color, 0, 36, true, mapLayer);
                                } else {
                                    GameUtil.drawOutline(g, ltext, lx, ly, color, 0, 36);
                                }
                                break;
                            case 1:
                                if (isBubble) {
                                    GameWorld.mapView.queueString(ltext, lx, ly, color, 0, 36, false, mapLayer);
                                } else {
                                    g.setColor(color);
                                    GameUtil.drawLabel(g, ltext, lx, ly, 36);
                                }
                                break;
                        }
                        // Labels stack upward. Each step is the line height plus the spacing in
                        // partOffsets[1].
                        ly -= lh + partOffsets[1];
                    }
                    // Records how far the labels reached above the sprite, so other code can place
                    // things higher still.
                    this.drawHeight = worldY + bounds[1] - ly;
                } else
                    this.drawHeight = 0;
    }

    /* ------------------------------------------------------------------
     * Public API for drawing & updating the sprite
     * ------------------------------------------------------------------ */
    /**
     * Advances movement, actions, effects and the text timer by one frame.
     */
    public void update(){
        // Mover-driven moves take priority over free movement.
        if (this.autoUpdate && (this.moving || this.mover.active)){
            if(this.mover.active){
                // type 0 units need this frame's step length before the mover runs
                if(this.mover.unit.getTypeId() == 0){
                    this.advanceStep();
                    ((RoleUnit) this.mover.unit).movement.x = stepCounter;
                }
                this.mover.step();
            } else {
                this.advanceStep();
                String uiModel = GameMainCanvas.getUiModel();
                if (uiModel.equals("NewUI_Android") || uiModel.equals("NewUI_AndroidLarge")) {
                    // Key-pad steering uses eight directions. The other models move only along the
                    // four directions.
                    if(GameUtil.getInt("InsideDirRectKey")==1)this.adjustDirectionByKey();
                    else this.adjustDirectionLarge();
                } else {
                    this.adjustDirectionSmall();
                }
            }
        }

        // update each action and detect any that should repeat (busy condition)
        busy = false;
        int n = actions.size();
        for (int i = 0; i < n; ++i) {
            AnimatePlayer a = (AnimatePlayer) this.actions.elementAt(i);
            a.advanceFrame();
            if(a.shouldRepeat()){
                busy = true;
            }
        }

        // process effects: decrement delays, expire finished effects
        n = this.effects.size();
        if (n > 0) {
            Vector newEffects = new Vector();
            long curTime = GameUtil.now();
            for (int i = 0; i < n; ++i) {
                AnimateLayer fx = (AnimateLayer) this.effects.elementAt(i);
                if (fx.layer > 0) {
                    // decrement delay counter
                    fx.layer--;
                    newEffects.addElement(fx);
                } else {
                    // increment animation frame counter and check expiration
                    fx.alpha++;
                    if ((curTime - fx.timestamp) < GameMainCanvas.frame11) {
                        newEffects.addElement(fx);
                    }
                }
            }
            this.effects = newEffects;
        }

        // process pending effect queue (delay-based activation)
        if (this.pendingEffects.size() > 0) {
            // Only the head of the queue counts down, so queued effects activate one after
            // another, not in parallel.
            Object[] pend = (Object[]) this.pendingEffects.firstElement();
            int remain = ((Integer) pend[1]).intValue();
            --remain;
            if (remain <= 0) {
                // time to activate
                pendingEffects.removeElementAt(0);
                AnimateLayer fx = (AnimateLayer) pend[0];
                fx.timestamp = GameUtil.now();
                this.effects.addElement(fx);
            } else {
                // Integer is immutable, so the decremented count is written back as a new object.
                pend[1] = new Integer(remain);
            }
        }

        // clear text cache when its expiring cache entry has expired
        if (this.textCacheId != -1) {
            // The text stays until its cache entry runs out, then it is dropped.
            if (ExpiringCache.getRemainingMillis(this.textCacheId) <= 0) {
                this.textCacheId = -1;
                this.textLines = null;
            }
        }
    }

    /** Draw this sprite into canvas at local coordinates; composites parts and effects. */
    public void paint(Canvas2 g, int viewX, int viewY) {
        if (drawEnabled) {
            // The arguments are the view origin. They are turned into screen coordinates here.
            viewX = posX - viewX;
            viewY = posY - viewY;
            int ox = viewX;
            int oy = viewY;

            // consume a movement path if present
            if (this.paths.size() > 0) {
                int[] p = (int[]) this.paths.firstElement();
                // Path offsets move only the actions. Labels and effects stay at the unshifted
                // position.
                ox += GameUtil.getDeltaX((byte) 0, p[0], p[3]) * p[2];
                oy += GameUtil.getDeltaX((byte) 1, p[0], p[3]) * p[2];
                p[3]++;
                // The segment is removed after its last frame. The next paint starts the next
                // segment.
                if (p[3] >= p[1]) {
                    // completed path step
                    paths.removeElementAt(0);
                }
            }

            // draw item labels either before or after actions, depending on partOffsets[5] mode
            if (this.partOffsets[5] == 2)
                this.drawItemLabels(g, viewX, viewY, false, false);

            // first effect pass
            this.drawEffects(g, viewX, viewY, true);

            // draw all animation actions (sprites or animated sequences)
            int na = this.actions.size();
            for (int i = 0; i < na; ++i)
                ((AnimatePlayer) this.actions.elementAt(i)).draw(g, ox, oy);

            // draw labels in the configured mode (before/after actions)
            if (this.partOffsets[5] == 1)
                this.drawItemLabels(g, viewX, viewY, false, false);
            else if (this.partOffsets[5] == 0)
                this.drawItemLabels(g, viewX, viewY, true, false);
            else
                this.drawItemLabels(g, viewX, viewY, true, true);

            // effects that should render after actions
            this.drawEffects(g, viewX, viewY, false);

            // finally draw any text bubbles and HP bar on top
            if (this.textLines != null)
                this.drawLabel(g, viewX, viewY, true);
            // Drawn last so the bars overlay everything else.
            this.drawHpBar(g, viewX, viewY);
        }
    }

    /**
     * Remove action by key and clean internal lists.
     */
    public void removeAction(String key) {
        // The map entry and the list entry are removed together, so the two collections stay in
        // step.
        this.actionMap.remove(key);
        int idx = -1;
        int n = this.actions.size();
        for (int i = 0; i < n; ++i) {
            AnimatePlayer a = (AnimatePlayer) this.actions.elementAt(i);
            if (a.getKey().equals(key)) {
                idx = i;
                break;
            }
        }
        // A missing key leaves the list unchanged.
        if (idx >= 0)
            this.actions.removeElementAt(idx);
    }

    /**
     * Uniform method for both player movement and monster movement.
     */
    public void moveTo(int toX, int toY, int animBase, int animAlt, int frameNum, BattleUnit ap1) {
        // default: no rotation, start immediately, use target unit for direction source
        this.moveToAdvanced(toX, toY, animBase, animAlt, false, 0, 0, frameNum, ap1, false,-1);
    }

    /**
     * Advanced version supporting rotation and alt-target animation switching.
     * @param rotate true to perform a rotation instead of/in addition to movement
     * @param angle rotation angle in degrees (absolute)
     */
    public void moveToAdvanced(int toX, int toY, int animBase, int animAlt,
                       boolean altUseTokenPos, int angle, int startTime, int frameNum,
                       BattleUnit player, boolean rotate,int layerChar) {
        if (this.mover.unit.paused) return;

        // Tracking mode aims at a point that keeps moving along `angle`. It is used only when no
        // packed target is given and a lead distance frame16 is configured.
        if (altUseTokenPos && layerChar < 0 && GameMainCanvas.frame16 > 0) {
            int elapsed = Graphics.getTime() - startTime;
            long straightDist = GameMainCanvas.frame16;
            if (elapsed > 0) {
                // The target has moved elapsed*frameNum/1000 pixels since startTime. For example,
                // 500 ms at 80 per second is 40 pixels.
                long distToAdd = elapsed * frameNum / 1000L;

                // apply movement in direction `angle`
                int dx = (int) (GameUtil.cosDeg(angle) * distToAdd / 10000L);
                int dy = (int) (distToAdd * GameUtil.sinDeg(angle) / 10000L);
                toX += dx;
                toY += dy;
            }

            // distance helps decide whether we are stationary
            int dist = GameUtil.distance(posX, posY, toX, toY);

            // On the target already, the sprite heads straight ahead by the lead distance with no
            // second leg.
            if (dist == 0) {
                // already on target: aim straight ahead from it
                this.mover.startX = posX;
                this.mover.startY = posY;
                this.mover.targetX = toX + (int) (GameUtil.cosDeg(angle) * straightDist / 10000L);
                this.mover.targetY = toY + (int) (straightDist * GameUtil.sinDeg(angle) / 10000L);
                this.mover.speed = frameNum;
                this.mover.needsReplan = false;
            } else {
                int maxSpeed = Math.max(this.mover.speed, frameNum);
                // Time to cover the gap at the faster of the two speeds. maxSpeed must be
                // non-zero.
                int maxTime = dist * 1000 / maxSpeed;

                // travel to the intercept point first
                long offDist;
                // The target also moves on during maxTime, so the intercept lies that far further
                // along the angle.
                offDist = frameNum * maxTime / 1000;
                int interX = (int) (GameUtil.cosDeg(angle) * offDist / 10000L) + toX;
                int interY = (int) (offDist * GameUtil.sinDeg(angle) / 10000L) + toY;

                // we chose speed such that reaching the intercept takes maxTime
                int chosenSpeed = GameUtil.distance(posX, posY, interX, interY) * 1000 / maxTime;

                // initial mover data for first phase
                this.mover.startX = posX;
                this.mover.startY = posY;
                this.mover.targetX = interX;
                this.mover.targetY = interY;
                this.mover.speed = chosenSpeed;

                // prepare the second phase
                this.mover.nextTargetX = toX + (int) (GameUtil.cosDeg(angle) * straightDist / 10000L);
                this.mover.nextTargetY = toY + (int) (straightDist * GameUtil.sinDeg(angle) / 10000L);
                this.mover.nextSpeed = frameNum;
                // When the first leg ends, applyMove switches to following the target ahead at the
                // target's speed.
                this.mover.needsReplan = true;
            }
        } else {
            // standard motion
            this.mover.startX = posX;
            this.mover.startY = posY;

            // A positive layerChar packs the target as X in the high 16 bits and Y in the low 16
            // bits. The large UI doubles both coordinates.
            if (layerChar > 0) {
                // pack target from upper/lower bits
                this.mover.targetX = (layerChar >> 16) & 0xffff;
                this.mover.targetY = (layerChar & 0xffff);

                if(GameMainCanvas.getUiModel().equals("NewUI_AndroidLarge")){
                    this.mover.targetX = this.mover.targetX<<1;
                    this.mover.targetY = this.mover.targetY<<1;
                }
            } else {
                this.mover.targetX = toX;
                this.mover.targetY = toY;
            }

            this.mover.speed = frameNum;
            this.mover.needsReplan = false;
        }

        // rotation setup (if requested)
        if (rotate) {
            this.mover.turning = true;
            int absAngle = angle;
            // Negative angles are brought into 0..359. For example, -30 becomes 330.
            if (absAngle < 0) absAngle += ((-absAngle / 360) + 1) * 360;
            this.mover.angle = absAngle % 360;
        } else {
            this.mover.turning = false;
        }

        // common mover fields and animation switches
        this.mover.targetUnit = player;
        this.mover.animationBase = animBase;
        // In tracking mode the same animation continues after the first leg instead of switching
        // to the alternate one.
        if (altUseTokenPos && layerChar < 0)
            this.mover.animationAlt = animBase;
        else
            this.mover.animationAlt = animAlt;

        // start the mover immediately
        this.mover.animationLocked = false;
        this.mover.active = true;
        // startMove runs after all fields are set, because it reads the start, target and speed.
        int[] dir = this.mover.startMove();

        // set sprite direction/layer/facing from computed result
        this.setDirection(dir[0]);
        this.setLayer(dir[0]);
        this.setFacing(dir[1]);

        // choose initial animation
        if(mover.targetUnit.canAct())
            this.playAnimation(this.direction + animBase);
        else
            this.playAnimation( this.facing + animBase);
    }

    /**
     * Plays animIndex on all actions and locks the movement-driven animation.
     */
    private void playAnimation(int animIndex) {
        // Nothing plays without actions or while paused, and the lock is then not set.
        if (this.actions.size() == 0 || this.mover.unit.paused)
            return;
        AnimatePlayer a = (AnimatePlayer) this.actions.firstElement();
        if (a != null) {
            // Only the first action's key is passed, but all=true plays the index on every action.
            this.playAction(a.getKey(), animIndex, 0, -1, null, true);
            this.mover.animationLocked = true;
        }
    }

    /**
     * Starts running the action with the given key.
     */
    public void showBubble(String key) {
        AnimatePlayer ap = (AnimatePlayer) this.actionMap.get(key);
        if (ap != null)
            ap.setRunning(true);
    }

    /**
     * Draw the bubble's text part.
     */
    public void drawLabel(Canvas2 g, int viewX, int viewY, boolean centered) {
        if (this.layoutDirty)
            this.resetLayout();
        // The text goes above the sprite bounds and the label lines.
        GameWorld.mapView.queueText(this.textLines, viewX, viewY - this.bounds[3] - this.labels.size() * Graphics.fontHeight, centered);
    }

    /**
     * Returns all action keys.
     */
    public Vector getActionKeys() {
        Vector keys = new Vector();
        Enumeration e = this.actionMap.keys();
        while (e.hasMoreElements()) {
            keys.addElement(e.nextElement());
        }
        return keys;
    }

    /**
     * Enable an action by key.
     */
    public void enableAction(String key) {
        AnimatePlayer ap = (AnimatePlayer) this.actionMap.get(key);
        if (ap != null)
            ap.setVisible(true);
    }

    /**
     * Stops running the action with the given key.
     */
    public void hideBubble(String key) {
        AnimatePlayer ap = (AnimatePlayer) this.actionMap.get(key);
        if (ap != null)
            ap.setRunning(false);
    }

    public int getSpeedX() {
        return this.speedX;
    }

    public int getSpeedY() {
        return this.speedY;
    }

    /**
     * Return the bounds rectangle in map coordinates. Caller should not modify the array.
     */
    public int[] getBounds() {
        if (this.layoutDirty)
            this.resetLayout();
        this.boundsCache[0] = this.bounds[0] + this.posX;
        this.boundsCache[1] = this.bounds[1] + this.posY;
        this.boundsCache[2] = this.bounds[2];
        this.boundsCache[3] = this.bounds[3];
        return this.boundsCache;
    }

    public int getFacing() {
        return this.facing;
    }

    public int getLayer() {
        return this.layer;
    }

    public AnimatePlayer getAction(String key) {
        return (AnimatePlayer) this.actionMap.get(key);
    }

    /**
     * Fill `box` with a small rectangle around the sprite's position for hit-testing;
     * with `flag` the full bounds width is used.
     */
    public int[] fillBounds(int[] box, boolean flag) {
        if(layoutDirty)resetLayout();
        int w = 18;
        int h;
        if(GameMainCanvas.getUiModel().equals("NewUI_AndroidLarge")){
            h = 18;
        } else {
            w = 10;
            h = 8;
        }
        // With flag set the full action width is used, while the height keeps the UI default.
        if(flag){w=bounds[2];}
        box[0] = this.posX - w / 2;
        // The box is a thin foot strip. For example, on the small UI it is 10 wide and 4 high,
        // starting 2 above posY.
        box[1] = this.posY - h / 4;
        box[2] = w;
        box[3] = h / 2;

        return box;
    }

    public byte getDirection() {
        return this.direction;
    }

    public int getDrawHeight() {
        return this.drawHeight;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Find the first not-visible, running action.
     */
    public AnimatePlayer findIdleAction() {
        AnimatePlayer r = null;
        for (int i = 0; i < this.actions.size(); ++i) {
            AnimatePlayer a = (AnimatePlayer) this.actions.elementAt(i);
            if (a.isRunning() && !a.isVisible()) {
                r = a;
                break;
            }
        }
        return r;
    }

    public int getPrimaryValue() {
        return this.primaryValue;
    }

    public int getSecondaryValue() {
        return this.secondaryValue;
    }

    public boolean isMoving() {
        return this.moving;
    }

    /**
     * Returns {direction, x, y} of the point `index` bounds sizes ahead in the current direction.
     */
    public int[] getPositionAt(int index) {
        if (this.layoutDirty)
            this.resetLayout();
        // Moves index bounds lengths ahead. For example, index 2 with a width of 16 moving along X
        // is 32 pixels ahead.
        int ax = this.posX + GameUtil.getStepX((byte) 0, this.direction, this.bounds[2]) * index;
        int ay = this.posY + GameUtil.getStepX((byte) 1, this.direction, this.bounds[3]) * index;
        return new int[]{this.direction, ax, ay};
    }

    public int getX() {
        return this.posX;
    }

    public int getY() {
        return this.posY;
    }

    public boolean hasAction(String key) {
        return this.actionMap.get(key) != null;
    }

    public boolean isActionDone(String key) {
        AnimatePlayer ap = (AnimatePlayer) this.actionMap.get(key);
        return ap != null && ap.isLoaded();
    }

    public boolean isBusy() {
        // Playing effects also count as busy.
        return this.busy || this.effects.size() != 0;
    }

    /**
     * The bounds become empty (all zero) when no action is running.
     */
    private void resetLayout() {
        // recompute bounds as union of all running actions' frame sizes
        this.bounds[0] = this.bounds[1] = this.bounds[2] = this.bounds[3] = 0;
        int n = this.actions.size();
        for (int i = 0; i < n; ++i) {
            AnimatePlayer a = (AnimatePlayer) this.actions.elementAt(i);
            if (a.isRunning()) {
                GameUtil.unionRect(this.bounds, a.getFrameSize());
            }
        }
        layoutDirty = false;
    }

    /**
     * Sort actions by depth (ascending).
     */
    public void sortActions() {
        int n = this.actions.size();
        int from = 0;
        while (from < n - 1) {
            AnimatePlayer fromA = (AnimatePlayer) this.actions.elementAt(from);
            int to = from + 1;
            for (int j = from + 1; j < n; ++j) {
                AnimatePlayer toA = (AnimatePlayer) this.actions.elementAt(j);
                if (fromA.getDepth() > toA.getDepth()) {
                    // swap them
                    this.actions.setElementAt(fromA, j);
                    this.actions.setElementAt(toA, from);
                    fromA = toA;
                }
            }
            from = to;
        }
    }

    /**
     * Modify an action's local pixel offsets and initialize it.
     */
    public void updateAction(String key, int x, int y, int resID, int frameNum) {
        AnimatePlayer a = new AnimatePlayer(key);
        AnimatePlayer ap = (AnimatePlayer) this.actionMap.get(key);
        if (ap != null)
            ap.setPixel(x, y, resID, frameNum);
    }

    /**
     * Play an action (or all actions when `all` is true).
     * @param listener optional FrameListener object (passed to AnimatePlayer.play)
     */
    public void playAction(String key, int mode, int resID, int type, Object listener, boolean all) {
        if (all) {
            int n = this.actions.size();
            for (int i = 0; i < n; ++i) {
                AnimatePlayer ap = (AnimatePlayer) this.actions.elementAt(i);
                ap.play(mode, resID, type, (FrameListener) listener);
            }
        } else {
            AnimatePlayer ap = (AnimatePlayer) this.actionMap.get(key);
            if (ap != null)
                ap.play(mode, resID, type, (FrameListener) listener);
        }

        // Playing may change frame sizes, so bounds are recomputed lazily on next use.
        layoutDirty = true;
    }

    /**
     * Set an action's depth/order value (affects sorting).
     */
    public void setActionValue(String key, int value) {
        AnimatePlayer ap = (AnimatePlayer) this.actionMap.get(key);
        if (ap != null)
            ap.setDepth(value);
    }

    /**
     * Add an AnimatePlayer action to this sprite. Ignores duplicates.
     */
    public void addAction(AnimatePlayer a) {
        // Duplicate keys are ignored, keeping the first action under that key.
        if (!this.actionMap.containsKey(a.getKey())) {
            this.actions.addElement(a);
            this.actionMap.put(a.getKey(), a);
        }
    }

    /** Id of the unit this sprite shows. */
    public int getId() {
        return this.mover.unit.getId();
    }

    /** Stops any move and drops the queued path points, so the sprite starts from rest. */
    public void reset() {
        this.mover.active = false;
        this.moving = false;
        this.paths.removeAllElements();
    }

    /**
     * Set sprite position on the map.
     */
    public void setPos(int x, int y) {
        this.posX = x;
        this.posY = y;

    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Set the secondary value.
     */
    public void setSecondaryValue(int value) {
        this.secondaryValue = value;
    }

    /** Set text shown above the sprite (split into lines). */
    public void setText(String text, int duration) {
        // Replacing the text also restarts its expiry timer.
        this.textLines = null;
        this.textLines = GameUtil.splitString(text, '\n');
        if (this.textCacheId != -1) {
            ExpiringCache.remove(this.textCacheId);
        }
        // Create cache entry that expires after `duration`
        this.textCacheId = ExpiringCache.create(duration);
    }

    public void setLayer(int layer) {
        this.layer = (byte) layer;
    }

    public void setFacing(int facing) {
        this.facing = (byte) facing;
    }

    public void setAutoPath(boolean autoPath) {
        this.autoPath = autoPath;
    }

    /**
     * Add a part/icon/text item to draw near the sprite.
     * Format: {text, fontColor, SpriteSheet resource, int[] iconFrameIndices}
     */
    public void addPartItem(String text, int color, SpriteSheet iconRes, int[] iconIndices) {
        this.labels.addElement(new Object[] {text, new Integer(color), iconRes, iconIndices});
    }

    /**
     * Store part rendering parameters: [style, spacing, textMode, dx, dy, drawMode]
     */
    public void setPartOffsets(int[] offsets) {
        // Stored by reference. The array needs at least 6 entries because paint reads index 5.
        this.partOffsets = offsets;
    }

    /**
     * Queue a layered effect to start after a delay. Prevents duplicates.
     */
    private void addPendingEffect(AnimateLayer fx) {
        // Compared with equals() against both active and queued effects, so the same effect is
        // never added twice.
        boolean skip = false;
        // dedupe in active effects
        int n = this.effects.size();
        for (int i = 0; i < n; ++i) {
            if (((AnimateLayer)this.effects.elementAt(i)).equals(fx)) {
                skip = true;
                break;
            }
        }
        // dedupe in pending list
        n = this.pendingEffects.size();
        for (int i = 0; i < n; ++i) {
            if (((AnimateLayer)((Object[])this.pendingEffects.elementAt(i))[0]).equals(fx)) {
                skip = true;
                break;
            }
        }
        if (!skip) {
            // Effects are queued with frame12 frames of delay. update() activates the head
            // once its count reaches zero.
            this.pendingEffects.addElement(new Object[] { fx, new Integer(GameMainCanvas.frame12) });
        }
    }

    /**
     * Add a plain effect; the last argument is its start delay.
     */
    public void addItem(byte layerNum, String imgFile, int texture, int y, int alpha, int z, int layer, int dwColor) {
        AnimateLayer fx = new AnimateLayer();
        fx.type = layerNum;
        if (layerNum == 0) {
            fx.originX = texture;
        } else {
            fx.textureName = imgFile;
        }
        fx.originY = y;
        fx.flags = alpha;
        fx.rotation = z;
        fx.tint = layer;
        // The last argument becomes the delay counter that drawEffects and update count down.
        fx.layer = dwColor;
        this.addPendingEffect(fx);
    }

    /**
     * Add a sprite-sheet-based animated effect with frame-count and delays.
     */
    public void addAnimItem(byte layerNum, String imgFile, int aa, int y, int z, int dwColor, int x0, int layer, int alpha, int frame, int z1, int dwColor1) {
        AnimateLayer fx = new AnimateLayer();
        fx.type = layerNum;
        if (layerNum == 0) {
            fx.originX = aa;
        } else {
            fx.textureName = imgFile;
        }
        fx.frameCount = z;
        fx.originY = y;
        fx.frameDelay = dwColor;
        fx.blendMode = x0;
        fx.opacity = layer;
        fx.priority = frame;
        fx.tint = z1;
        fx.mirrored = true;
        // Lifetime in frames is the rise, hold and tail lengths added together, which drawEffects
        // compares against alpha.
        fx.rotation = dwColor + alpha + layer;
        fx.layer = dwColor1;
        this.addPendingEffect(fx);
    }

    /**
     * Set the current movement direction.
     */
    public void setDirection(int direction) {
        this.direction = (byte) direction;
    }

    /**
     * Set the movement speed.
     */
    public void setSpeedX(int width) {
        this.speedX = (short)width;
    }

    /**
     * Set the movement speed modifier in percent.
     */
    public void setSpeedY(int height) {
        this.speedY = (short) height;
    }

    /**
     * When true, update() moves the sprite by its own step in the current direction.
     */
    public void setMoving(boolean moving) {
        this.moving = moving;
    }

    public void setDrawEnabled(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
    }

    /**
     * Add a path segment for movement playback. Path semantics: [direction, frameCount, stepSize, currentFrame].
     */
    public void addPath(int x, int y, int z) {
        int[] p = new int[] {x, y, z, 0};
        this.paths.addElement(p);
    }

    /**
     * Remove all item labels/parts.
     */
    public void clearParts() {
        this.labels.removeAllElements();
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    /**
     * Re-evaluates whether the owner's camp is in the attendant bag.
     */
    public void refreshGold() {
        IndexedMap hash = (IndexedMap) GameWorld.instance.getValue("vmDataAttendantBag");
        BattleUnit player = this.mover.unit;
        if (hash == null || player.getTypeId() != 6) return;

        Object obj = hash.get(new Integer(player.getCamp()));
        if (obj == null)
            this.attendantState = 0;
        else
            this.attendantState = 1;
    }

    public void setValue(int value) {
        this.primaryValue = value;
    }

    /**
     * Set visual bubble text for an action at runtime.
     */
    public void setBubbleText(String key, String text) {
        AnimatePlayer ap = (AnimatePlayer) this.actionMap.get(key);
        if (ap != null)
            ap.addResource(text);
    }

    /**
     * Computes this frame's step length from speed, speed modifier and frame time.
     */
    private void advanceStep() {
        // The sum is kept in hundredths. For example, speed 4 with modifier 50 over 40 ms gives
        // 4*150*40/1000 = 24, which is 0.24 pixels carried into the next frame.
        subStep += speedX * (speedY + 100) * GameMainCanvas.frameTime / 1000;
        stepCounter = subStep / 100;
        subStep = subStep - stepCounter * 100;
        GameMainCanvas.timeIsSkiped = true;
    }

    /**
     * Moves the sprite for the small UI model, steering around map collisions.
     *
     * If the forward step is blocked, both sides are tested with growing distances and the freer side is taken.
     */
    private void adjustDirectionSmall() {
        // Reached only when the model is not an Android one, so the inner check always passes.
        String uiModel = GameMainCanvas.getUiModel();

        if (!uiModel.equals("NewUI_Android")) {
            if (this.autoPath) {
                if (this.layoutDirty) this.resetLayout();
                int[] box = this.fillBounds(tmpBounds,false);
                this.tmpBounds = box;
                int spx = box[0];
                int spy = box[1];
                int spw = box[2];
                int sph = box[3];

                // test forward
                int check = GameWorld.clipMovement(
                    GameUtil.getStepY((byte) 0, this.direction, stepCounter) + spx,
                    GameUtil.getStepY((byte) 1, this.direction, stepCounter) + spy,
                    spw, sph, this.direction, stepCounter, spx, spy);

                // With the forward step blocked, ever longer side probes are tried. A side step
                // moves at most half a step.
                if (check == 0) {
                    // forward blocked: try both sides and pick the one with more free steps
                    for (int i = 1; i <= GameMainCanvas.maxSlots; i += GameMainCanvas.slotStep) {
                        byte dir = this.direction;
                        int px = stepCounter * i;
                        byte dLeft;
                        switch (dir) {
                            case 0:
                                dLeft = 2;
                                break;
                            case 1:
                            case 2:
                                dLeft = 3;
                                break;
                            case 3:
                                dLeft = 2;
                                break;

                            default:
                                dLeft = dir;
                                break;
                        }
                        int cl = GameWorld.clipMovement(
                            GameUtil.getStepY((byte) 0, dLeft, px) + spx,
                            GameUtil.getStepY((byte) 1, dLeft, px) + spy,
                            spw, sph, dLeft, px, spx, spy);

                        byte dRight = dir;
                        switch (this.direction) {
                            case 0:
                                dRight = 1;
                                break;
                            case 1:
                            case 2:
                                dRight = 0;
                                break;
                            case 3:
                                dRight = 1;
                                break;
                        }
                        int cr = GameWorld.clipMovement(
                            GameUtil.getStepY((byte) 0, dRight, px) + spx,
                            GameUtil.getStepY((byte) 1, dRight, px) + spy,
                            spw, sph, dRight, px, spx, spy);

                        // The side with more free room wins. Equal non-zero results probe further
                        // out.
                        if (cl != cr) {
                            // choose the direction with more free movement
                            if (cl > cr) {
                                this.shiftPos(dLeft, Math.min(cl, stepCounter >> 1));
                                return;
                            }
                            this.shiftPos(dRight, Math.min(cr, stepCounter >> 1));
                            return;
                        }
                        // Both sides blocked at this distance ends the search without moving.
                        if (cl == 0) {
                            // no movement possible on either side; end
                            return;
                        }
                    }
                    return;
                }
                // A clipped forward step moves only as far as the map allows.
                this.shiftPos(this.direction, check);
            } else {
                // simple move forward
                this.shiftPos(direction, stepCounter);
            }
        }
    }

    /**
     * Moves the sprite for the large UI models (NewUI_Android / NewUI_AndroidLarge),
     * using the same steering as the small UI version.
     */
    private void adjustDirectionLarge() {
        String uiModel = GameMainCanvas.getUiModel();

        if (uiModel.equals("NewUI_Android") || uiModel.equals("NewUI_AndroidLarge")) {
            if (this.autoPath) {
                if (this.layoutDirty) this.resetLayout();
                int[] box = this.fillBounds(tmpBounds,false);
                this.tmpBounds = box;
                int spx = box[0];
                int spy = box[1];
                int spw = box[2];
                int sph = box[3];

                // test forward
                int check = GameWorld.clipMovement(
                    GameUtil.getStepY((byte) 0, this.direction, stepCounter) + spx,
                    GameUtil.getStepY((byte) 1, this.direction, stepCounter) + spy,
                    spw, sph, this.direction, stepCounter, spx, spy);

                if (check == 0) {
                    // try side steps when forward blocked
                    for (int i = 1; i <= GameMainCanvas.maxSlots; i += GameMainCanvas.slotStep) {
                        byte dir = this.direction;
                        int px = stepCounter * i;
                        byte dLeft;
                        switch (dir) {
                            case 0:
                                dLeft = 2;
                                break;
                            case 1:
                            case 2:
                                dLeft = 3;
                                break;
                            case 3:
                                dLeft = 2;
                                break;

                            default:
                                dLeft = dir;
                                break;
                        }
                        int cl = GameWorld.clipMovement(
                            GameUtil.getStepY((byte) 0, dLeft, px) + spx,
                            GameUtil.getStepY((byte) 1, dLeft, px) + spy,
                            spw, sph, dLeft, px, spx, spy);

                        byte dRight = dir;
                        switch (this.direction) {
                            case 0:
                                dRight = 1;
                                break;
                            case 1:
                            case 2:
                                dRight = 0;
                                break;
                            case 3:
                                dRight = 1;
                                break;
                        }
                        int cr = GameWorld.clipMovement(
                            GameUtil.getStepY((byte) 0, dRight, px) + spx,
                            GameUtil.getStepY((byte) 1, dRight, px) + spy,
                            spw, sph, dRight, px, spx, spy);

                        if (cl != cr) {
                            if (cl > cr) {
                                this.shiftPos(dLeft, Math.min(cl, stepCounter >> 1));
                                return;
                            }
                            this.shiftPos(dRight, Math.min(cr, stepCounter >> 1));
                            return;
                        }
                        if (cl == 0)
                            return;
                    }
                    return;
                }
                this.shiftPos(this.direction, check);
            } else {
                this.shiftPos(this.direction, stepCounter);
            }
        }
    }

    /**
     * Helper: move by the on-screen direction pad (NewUI_Android key variant).
     */
    private void adjustDirectionByKey() {
        String uiModel = GameMainCanvas.getUiModel();
        if (!uiModel.equals("NewUI_Android") && !uiModel.equals("NewUI_AndroidLarge")) {
            return;
        }
        int width = 0;
        int height = 0;
        int idx = GameUtil.getInt("varGamePanelDirectKeyPointIndex");
        // A visible slot overrides an active slot's coordinates, so its values take precedence.
        if (GameMainCanvas.isSlotActive(idx)) {
            width = GameMainCanvas.getSlotX(idx);
            height = GameMainCanvas.getSlotY(idx);
        }
        if (GameMainCanvas.isSlotVisible(idx)) {
            width = GameMainCanvas.getSlotLevel(idx);
            height = GameMainCanvas.getSlotStar(idx);
        }
        int[] region = (int[]) GameUtil.getObject("varGamePanelDirectKey");
        int ox = region[8];
        int oy = region[9];

        // the pad is split into eight sectors by lines with slopes tan(67.5) and tan(22.5)
        double py = height;
        double dx = width - ox;
        double cy = oy;
        double px = width;
        double dy = height - oy;
        double cx = ox;
        // The boundary slopes are 1+√2 and √2-1, the tangents of 67.5° and 22.5°, and they split
        // the pad into eight sectors.
        double steepRising = dx * 2.414213562373095D + cy;

        double cosValue = 0.7071067811865476D;
        double sinValue = 0.0D;
        // The first matching sector sets a unit vector. Diagonals use √2/2.
        sector: {
            if (py >= steepRising && py > dx * -2.4142135623730954D + cy) {
                if (px <= dy * 0.41421356237309503D + cx && px > dy * -0.41421356237309515D + cx) {
                    cosValue = 0.0D;
                    sinValue = 1.0D;
                    break sector;
                }
            }
            double steepFalling = dx * -2.4142135623730954D + cy;
            if (py <= steepFalling && py > dx * -0.41421356237309515D + cy) {
                if (px <= dy * -0.41421356237309515D + cx && px > dy * -2.4142135623730954D + cx) {
                    cosValue = -0.7071067811865476D;
                    sinValue = 0.7071067811865475D;
                    break sector;
                }
            }
            double flatFalling = dx * -0.41421356237309515D + cy;
            if (py <= flatFalling && py > dx * 0.41421356237309503D + cy) {
                if (px <= dy * -2.4142135623730954D + cx && px < dy * 2.414213562373095D + cx) {
                    cosValue = -1.0D;
                    break sector;
                }
            }
            double flatRising = dx * 0.41421356237309503D + cy;
            if (py <= flatRising && py > steepRising) {
                if (px >= dy * 2.414213562373095D + cx && px < dy * 0.41421356237309503D + cx) {
                    sinValue = -0.7071067811865475D;
                    cosValue = -0.7071067811865476D;
                    break sector;
                }
            }
            if (py <= steepRising && py < steepFalling) {
                if (px >= dy * 0.41421356237309503D + cx && px < dy * -0.41421356237309515D + cx) {
                    cosValue = 0.0D;
                    sinValue = -1.0D;
                    break sector;
                }
            }
            if (py >= steepFalling && py < flatFalling) {
                if (px >= -0.41421356237309515D * dy + cx && px < dy * -2.4142135623730954D + cx) {
                    sinValue = -0.7071067811865475D;
                    break sector;
                }
            }
            if (py >= flatFalling && py < flatRising) {
                if (px >= -2.4142135623730954D * dy + cx && px > dy * 2.414213562373095D + cx) {
                    cosValue = 1.0D;
                    break sector;
                }
            }
            if (py >= flatRising && py < steepRising
                && px <= dy * 2.414213562373095D + cx
                && px > dy * 0.41421356237309503D + cx) {
                sinValue = 0.7071067811865475D;
            } else {
                // A point in no sector falls back to moving in +X.
                cosValue = 1.0D;
            }
        }

        if (this.autoPath) {
            if (this.layoutDirty) this.resetLayout();
            int[] box = this.fillBounds(tmpBounds,false);
            this.tmpBounds = box;
            int spx = box[0];
            int spy = box[1];
            int spw = box[2];
            int sph = box[3];
            int newX = (int) (cosValue * stepCounter + spx);
            int newY = (int) (sinValue * stepCounter + spy);
            int bound = GameWorld.clipMovement(newX, newY, spw, sph, this.getDirectionMask(width, height, ox, oy), stepCounter, spx, spy);
            // Nothing moves when the collision clip leaves no room.
            if (bound != 0) {
                this.moveBy(cosValue, sinValue, bound);
            }
        } else {
            this.moveBy(cosValue, sinValue, stepCounter);
        }
    }

    /**
     * Returns one of four directions by the pad diagonals, which the clip test uses. Points on the
     * diagonals resolve to 0 or 3 first.
     */
    private int getDirectionMask(int mouseX, int mouseY, int centerX, int centerY) {
        int base = mouseX - centerX + centerY;
        if (mouseY >= base &&
                mouseY >= 0 - mouseX + centerX + centerY &&
                mouseX <= mouseY + centerX - centerY &&
                mouseX >= 0 - mouseY + centerX + centerY) {
            return 0;
        }
        if (mouseY <= base &&
                mouseY <= 0 - mouseX + centerX + centerY &&
                mouseX >= mouseY + centerX - centerY &&
                mouseX <= 0 - mouseY + centerX + centerY) {
            return 3;
        }
        if (mouseY > base &&
                mouseY < 0 - mouseX + centerX + centerY &&
                mouseX < mouseY + centerX - centerY &&
                mouseX < 0 - mouseY + centerX + centerY) {
            return 2;
        }
        if (mouseY < base &&
                mouseY > 0 - mouseX + centerX + centerY &&
                mouseX > mouseY + centerX - centerY &&
                mouseX > 0 - mouseY + centerX + centerY) {
            return 1;
        }
        return 0;
    }

    /**
     * Move sprite by normalized direction components `p` and `q` multiplied by `startPos`.
     * Clamp inside map bounds.
     */
    private void moveBy(double p, double q, int startPos){
        this.posX = (int)(this.posX + startPos * p);
        this.posY = (int)(this.posY + startPos * q);

        int[] bounds = this.bounds;
        // X is clamped so half the width stays inside the map.
        if(posX < bounds[2]>>1){
            posX = bounds[2]>>1;
        } else {
            int mapW = GameWorld.mapView.mapData.width;
            if(posX > mapW - bounds[2]/2){
                posX = mapW - bounds[2]/2;
            }
        }

        if (posY < bounds[3]>>1){
            posY = bounds[3]>>1;
        }else {
            int mapH = GameWorld.mapView.mapData.height;
            // Y is limited by the map height only, with no half-height margin.
            if(posY >= mapH)posY = mapH;
        }
    }

    /**
     * Shift sprite by direction vector `dir` scaled by `step`.
     */
    private void shiftPos(int dir, int steps) {
        this.posX += GameUtil.getStepY((byte) 0, dir, steps);
        this.posY += GameUtil.getStepY((byte) 1, dir, steps);
    }

    /** Shows or hides the sprite (BattleUnit.setSpriteFlag); isVisible reads it back. */
    public void setFlag(boolean flag) {
        setVisible(flag);
    }

    /** The sprite's place on the map, which an icon's clip rectangle follows. */
    public int[] getOffset() {
        return new int[] {this.posX, this.posY};
    }

    /** The map tile column under the sprite. */
    public int getTileX() {
        return this.posX / GameWorld.mapView.tileWidth;
    }

    /** The map tile row under the sprite. */
    public int getTileY() {
        return this.posY / GameWorld.mapView.tileHeight;
    }
}
