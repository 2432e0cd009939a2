/*
 * Keeps a list of drawable scene nodes and paints them. The nodes are images, shapes, digits,
 * animated frames, progress icons, scrolling text panels and countdowns, and each is created by a
 * script-facing add method that returns its key. tick() advances a frame counter and re-sorts the
 * list by node index after it changes. In state 3 it also updates progress icons, the queued text
 * and damage banners, and the status line. draw() paints the sorted nodes, then the banners and
 * status line, then the two text panels, skipping nodes whose index falls outside the given
 * window. Results go back to scripts through sendCommand, which needs initPanel to have run first.
 * The static pickSelectTarget maps a touch point to a sprite's camp id, using shared static
 * scratch lists.
 */
package com.tordetix.sanguo;

import app.animate.ProcessRef;
import app.scene.GameScene;
import app.scene.ScriptVm;
import app.tilemap.SpriteSheet;
import com.tordetix.util.ExpiringCache;
import com.tordetix.util.IndexedMap;
import game.util.GameUtil;
import game.util.Graphics;
import app.ui.Canvas2;
import app.ui.Font;
import java.util.Hashtable;
import java.util.Vector;

public class SceneRenderer implements ProcessRef {
    /**
     * Shared id source for the Long keys of panel text entries, so entry keys come from one
     * sequence across all instances.
     */
    private static GameUtil painter;
    /**
     * Distance spread within which candidates count as equally near the touch point. It starts at
     * 20 and is reloaded from the "SELECT_SPRITE_FRESHHOLD" setting on every pick.
     */
    public static int selectThreshold;
    /**
     * Scratch list, ordered by distance, that every pickSelectTarget call clears and refills. Its
     * contents mean something only during that call.
     */
    private static final Vector selectCandidates;
    /**
     * Maps each candidate unit to the distance recorded by insertSorted. It is cleared together
     * with selectCandidates.
     */
    private static final Hashtable candidateDistances;
    /**
     * Height of the bottom panel when addBottomPanel created it; getHeight adds the panel's
     * offsetY to this value.
     */
    private int anchorY;
    /**
     * VM of the "game_panel" scene. initPanel sets it; sendCommand locks it and runs its
     * "GameCommand" label.
     */
    private ScriptVm gamePanel;
    /**
     * Mode read by tick and draw. At 1, tick sends command 15010 on every tick. At 3, tick updates
     * progress icons, banners and the status line, and draw paints the node list. Other values
     * only let draw paint the panels.
     */
    public byte state;
    /**
     * Text banner currently shown. It is taken one at a time from pendingTextQueue and set back to
     * null once it has slid off screen.
     */
    private Node pendingText;
    /**
     * Damage banner currently shown, taken from pendingDamageQueue. It is dropped after about 30
     * ticks and does not slide.
     */
    private Node pendingDamage;
    /**
     * Panel node built by addPanel or addStaticPanel, either kind 12 or kind 13. addPrimaryEntries
     * may re-point it to another node by key.
     */
    public Node primaryPanel;
    /**
     * Kind 13 panel built by addBottomPanel. Several text paths append wrapped lines to it, and
     * layoutPanels stacks the primary panel above it.
     */
    public Node secondaryPanel;
    /**
     * Optional fonts. When one is null, the drawing code that would use it falls back to
     * Graphics.defaultFont and skips the font reset.
     */
    public Font nameFont;
    public Font hpFont;
    public Font titleFont;
    /**
     * Frame counter, incremented once per tick(). Node fields such as total store values of it, so
     * every timing in drawNode is measured in ticks.
     */
    private int tick;
    private int secondaryId;
    private int primaryId;
    /**
     * Backing store for the getValue, putValue and clearValue methods of ProcessRef.
     */
    private Hashtable properties = new Hashtable();
    /**
     * Key source for every node this class creates. updateGroup and removeGroupNodes assume that
     * the keys handed out during one instantiateGroup call are consecutive.
     */
    private GameUtil imageHelper = new GameUtil();
    /**
     * Id source for template groups made by createGroup. It is kept apart from node keys.
     */
    private GameUtil colorHelper = new GameUtil();
    /**
     * Maps a template group id to its NodeBucket of template nodes.
     */
    private Hashtable spriteGroups = new Hashtable();
    /**
     * Sprite sheets indexed by the slot number that addImageSet returns. Most node kinds use
     * minValue or a data entry as the slot.
     */
    private SpriteSheet[] images = new SpriteSheet[0];
    /**
     * Key-to-node lookup. addNode and the removal methods keep it in step with the nodes list.
     */
    private Hashtable nodesById = new Hashtable();
    /**
     * Draw order for the node list. It is sorted by index in sortNodes whenever dirty is set.
     */
    private Vector nodes = new Vector();
    /**
     * Banner queues. Writers append while holding the queue's monitor, and updatePendingTexts
     * takes the head under the same monitor.
     */
    private Vector pendingTextQueue = new Vector();
    private Vector pendingDamageQueue = new Vector();
    /**
     * Maps a counter id to its ExpiringCache handle.
     */
    private Hashtable counters = new Hashtable();
    /**
     * IntBox entries matched by value in removeInstructions.
     */
    private Vector effects = new Vector();
    /**
     * Starts true so the first tick sorts. addNode and node removals set it again.
     */
    private boolean dirty = true;
    /**
     * Kind 17 node for the map name and coordinates. It is not in the nodes list; draw paints it
     * separately in state 3.
     */
    private Node statusLine = new Node(this.imageHelper.nextId(), (byte)17);
    /**
     * Pixels per tick that a finished text banner slides right.
     */
    private int offsetScale;

    public SceneRenderer() {
        super();
        // The large UI model gets twice the slide speed, 6 pixels instead of 3 per tick.
        if(GameMainCanvas.getUiModel().equals("NewUI_AndroidLarge")) {
            this.offsetScale = 6;
        }
        else {
            this.offsetScale = 3;
        }
    }

    // Shell sort of the nodes by their layer index.
    private void sortNodes() {
        // Works on an array copy and then refills the same Vector, so other holders of the nodes
        // reference see the sorted order.
        int count = this.nodes.size();
        Node[] sorted = new Node[count];
        this.nodes.copyInto(((Object[])sorted));
        // Picks the starting gap by walking sortGaps up from entry 7 while the gap is still at
        // most a ninth of the count, stopping at entry 17. Sorting then proceeds down to entry 0.
        // This reads sortGaps at indexes 0 through 17.
        int gapIndex = 7;
        while(gapIndex < 17) {
            if(MapRenderer.sortGaps[gapIndex] > count / 9) {
                break;
            }

            ++gapIndex;
        }

        while(gapIndex >= 0) {
            int gap = MapRenderer.sortGaps[gapIndex];
            // Gapped insertion pass. Only strictly larger indexes are shifted, but across passes a
            // shell sort is not stable, so nodes with equal index may swap order between sorts.
            for(int i = gap; i < count; ++i) {
                Node current = sorted[i];
                int j;
                for(j = i - gap; j >= 0; j = j - gap) {
                    if(sorted[j].index > current.index) {
                        sorted[j + gap] = sorted[j];
                        continue;
                    }

                    break;
                }

                sorted[j + gap] = current;
            }

            --gapIndex;
        }

        this.nodes.removeAllElements();
        for(int i = 0; i < count; ++i) {
            this.nodes.addElement(sorted[i]);
        }
    }

    /**
     * Runs each tick in state 3 over kind 11 nodes. Their data array is {counterId, mode,
     * fillHeight, fillColor}, and mode steps through a small cycle.
     */
    private void updateProgressNodes() {
        int count = this.nodes.size();
        for(int i = 0; i < count; ++i) {
            Node node = (Node)this.nodes.elementAt(i);
            if(node.kind == 11) {
                int[] data = (int[])node.dataA;
                switch(data[1]) {
                    // Mode 0 waits. Once the counter has a handle and a non-negative used percent,
                    // it switches to filling. A negative percent at this point drops the counter
                    // entry and stays in mode 0.
                    case 0: {
                        int handle = this.findCounter(data[0]);
                        if(handle != -1) {
                            if(ExpiringCache.getUsedPercent(handle) >= 0) {
                                data[1] = 1;
                            }
                            else {
                                this.removeCounterEntry(data[0]);
                            }
                        }

                        break;
                    }
                    case 1: {
                        int handle = this.findCounter(data[0]);
                        if(handle != -1) {
                            int usedPercent = ExpiringCache.getUsedPercent(handle);
                            if(usedPercent >= 0) {
                                // Fill height shrinks as the counter is used. For example, an icon
                                // 40 px tall with 25 percent used gets a fill of 40 * 75 / 100 =
                                // 30 px.
                                data[2] = node.offsetY * (100 - usedPercent) / 100;
                            }
                            else {
                                // A negative percent means the counter has ended. The node enters
                                // the flash mode with its tick count reset, and the counter is
                                // released, which sends command 15030.
                                node.count = 0;
                                data[1] = 2;
                                this.removeCounterEntry(data[0]);
                            }
                        }
                        else {
                            node.count = 0;
                            data[1] = 2;
                        }

                        break;
                    }
                    // Mode 2 counts ticks 0 through 7. The tick where count is 7 returns to mode 0
                    // and leaves count at 8, so drawNode's flash phases (under 2, 4 and 6) run
                    // once.
                    case 2: {
                        int ticks = node.count;
                        if(ticks > 6) {
                            data[1] = 0;
                        }

                        node.count = ticks + 1;
                        break;
                    }
                }
            }
        }
    }

    private void refreshStatusText() {
        // Rebuilt every state 3 tick so the coordinates follow the hero.
        this.statusLine.dataA = this.buildStatusText();
    }

    private void updatePendingTexts() {
        // Only one text banner is shown at a time. The next one is dequeued only after the current
        // one has been cleared.
        if(this.pendingText == null) {
            synchronized(this.pendingTextQueue) {
                if(this.pendingTextQueue.size() > 0) {
                    this.pendingText = (Node)this.pendingTextQueue.elementAt(0);
                    this.pendingTextQueue.removeElementAt(0);
                }
            }

            if(this.pendingText != null) {
                // Banner width is the icon frame width plus the string width. The x position,
                // stored in width, right-aligns it: for example, a 240 px screen and 60 px of
                // content give x = 180 on the default model.
                int textWidth = this.images[this.pendingText.minValue].getFrameWidth(this.pendingText.maxValue) + Graphics.defaultFont.stringWidth(((String)this.pendingText.dataA));
                // The "NewUI_Android" model subtracts three times the width, and
                // "NewUI_AndroidLarge" subtracts twice the width plus 15. All results are
                // truncated to short.
                if(GameMainCanvas.getUiModel().equals("NewUI_Android")) {
                    this.pendingText.width = ((short)(GameMainCanvas.width - textWidth * 3));
                }
                else if(GameMainCanvas.getUiModel().equals("NewUI_AndroidLarge")) {
                    this.pendingText.width = ((short)(GameMainCanvas.width - textWidth * 2 - 15));
                }
                else {
                    this.pendingText.width = ((short)(GameMainCanvas.width - textWidth));
                }

                // offsetX keeps the content width and offsetY the line height (fontOffset + 2).
                // Drawing case 15 raises the text by offsetY above the panels.
                this.pendingText.offsetX = ((short)textWidth);
                this.pendingText.offsetY = ((short)(Graphics.fontOffset + 2));
                this.pendingText.count = 0;
            }
        }
        else if(++this.pendingText.count > 30) {
            // After being shown for a while the text slides out to the right.
            if(this.pendingText.width < GameMainCanvas.width) {
                // Moves right by offsetScale each tick until x reaches the screen width. The next
                // tick then clears the banner, which lets a new one be dequeued.
                this.pendingText.width = ((short)(this.pendingText.width + this.offsetScale));
            }
            else {
                this.pendingText = null;
            }
        }

        if(this.pendingDamage == null) {
            synchronized(this.pendingDamageQueue) {
                if(this.pendingDamageQueue.size() > 0) {
                    this.pendingDamage = (Node)this.pendingDamageQueue.elementAt(0);
                    this.pendingDamageQueue.removeElementAt(0);
                }
            }

            if(this.pendingDamage != null) {
                // Damage data is {digitSet, digitFrame, amount}, as built by addCountdown.
                int[] damage = ((int[])this.pendingDamage.dataA);
                int totalWidth = this.images[damage[0]].getFrameWidth(damage[1]);
                // Width is one digit frame's width times the number of characters in the amount,
                // plus the sign frame (digitFrame + 10), plus the icon. For example, amount 125
                // with 6 px digits gives 18 px before the other two frames are added.
                totalWidth = totalWidth * String.valueOf(damage[2]).length() + this.images[damage[0]].getFrameWidth(damage[1] + 10) + this.images[this.pendingDamage.minValue].getFrameWidth(this.pendingDamage.maxValue);
                if(GameMainCanvas.getUiModel().equals("NewUI_Android")) {
                    this.pendingDamage.width = ((short)(GameMainCanvas.width - totalWidth * 3));
                }
                else if(GameMainCanvas.getUiModel().equals("NewUI_AndroidLarge")) {
                    this.pendingDamage.width = ((short)(GameMainCanvas.width - totalWidth * 2 - 15));
                }
                else {
                    this.pendingDamage.width = ((short)(GameMainCanvas.width - totalWidth));
                }

                this.pendingDamage.offsetX = ((short)totalWidth);
                this.pendingDamage.offsetY = ((short)(Graphics.fontOffset + 2));
                this.pendingDamage.count = 0;
            }
        }
        else if(++this.pendingDamage.count > 30) {
            // Unlike text, a damage banner simply vanishes once count passes 30.
            this.pendingDamage = null;
        }
    }

    /**
     * The first call for an id creates an ExpiringCache handle. Later calls update that same
     * handle in place rather than creating another.
     */
    private void updateCounter(int id, int usedRatio, int remainingSeconds) {
        Integer key = new Integer(id);
        if(this.counters.containsKey(key)) {
            ExpiringCache.update(((Integer)this.counters.get(key)).intValue(), usedRatio, remainingSeconds);
        }
        else {
            int handle = ExpiringCache.createWithStart(usedRatio, remainingSeconds);
            this.counters.put(key, new Integer(handle));
        }
    }

    private void addNode(Node node) {
        // Both collections are keyed by node.key. Adding the same node twice would list it twice
        // but map it once.
        this.nodesById.put(new Integer(node.key), node);
        this.nodes.addElement(node);
        // Forces a re-sort on the next tick, so a new node takes its layer position from then on.
        this.dirty = true;
    }

    private void queueText(Node node) {
        // Appends under the queue monitor that updatePendingTexts also takes when dequeuing.
        synchronized(this.pendingTextQueue) {
            this.pendingTextQueue.addElement(node);
        }

        try {
            // Pauses the calling thread 5 ms after each enqueue. An interrupt just ends the pause
            // early.
            Thread.sleep(5);
        }
        catch(InterruptedException ignored) {
        }
    }

    private void queueDamage(Node node) {
        synchronized(this.pendingDamageQueue) {
            this.pendingDamageQueue.addElement(node);
        }

        try {
            Thread.sleep(5);
        }
        catch(InterruptedException ignored) {
        }
    }

    // Binary insertion keeping the candidates ordered by distance to the point.
    public static void insertSorted(Vector candidates, BattleUnit unit, int x, int y) {
        // Binary search where every element at or below low is no farther than the new unit and
        // every element at or above high is farther. The unit therefore goes after units at equal
        // distance. Note that low + high >> 1 parses as (low + high) >> 1.
        int distance = GameUtil.distance(unit.sprite.getX(), unit.sprite.getY(), x, y);
        int high = candidates.size();
        int low = -1;
        while(high - low > 1) {
            int middle = low + high >> 1;
            BattleUnit other = (BattleUnit)candidates.elementAt(middle);
            if(distance < GameUtil.distance(other.sprite.getX(), other.sprite.getY(), x, y)) {
                high = middle;
                continue;
            }

            low = middle;
        }

        // For example, with distances [3, 5, 5, 9] and a new distance of 5, the search ends with
        // low 2 and high 3, so the unit is inserted at 3.
        candidates.insertElementAt(unit, high);
        // Records the distance under the unit so pickSelectTarget can compare spreads without
        // measuring again.
        SceneRenderer.candidateDistances.put(((Object)unit), new Integer(distance));
    }

    // Copies the template node's values; negative values refer to entries of the argument arrays.
    private void applyTemplate(Node node, short dx, short dy, int[] args, Object[] objects) {
        // Requires node.next to already point at the template. instantiateGroup sets it, and
        // updateGroup relies on it staying set.
        Node template = node.next;
        node.index = template.index;
        // A negative template value v selects args[-1 - v], so -1 reads args[0] and -3 reads
        // args[2]. Zero and positive values are copied unchanged, and the args array must be long
        // enough for the lowest placeholder.
        if(((int)template.state) < 0) {
            node.state = ((byte)args[-1 - ((int)template.state)]);
        }
        else {
            node.state = template.state;
        }

        if(((int)template.flags) < 0) {
            node.flags = ((byte)args[-1 - ((int)template.flags)]);
        }
        else {
            node.flags = template.flags;
        }

        // Position is the template position shifted by the caller's dx and dy on every apply. It
        // is never taken from args.
        node.width = ((short)(template.width + dx));
        node.height = ((short)(template.height + dy));
        if(((int)template.offsetX) < 0) {
            node.offsetX = ((short)args[-1 - ((int)template.offsetX)]);
        }
        else {
            node.offsetX = template.offsetX;
        }

        if(((int)template.offsetY) < 0) {
            node.offsetY = ((short)args[-1 - ((int)template.offsetY)]);
        }
        else {
            node.offsetY = template.offsetY;
        }

        if(template.minValue < 0) {
            node.minValue = args[-1 - template.minValue];
        }
        else {
            node.minValue = template.minValue;
        }

        if(template.maxValue < 0) {
            node.maxValue = args[-1 - template.maxValue];
        }
        else {
            node.maxValue = template.maxValue;
        }

        // Only Integer placeholders are resolved through objects; any other dataA object,
        // including null, is shared with the template by reference.
        if((template.dataA != null) && ((template.dataA instanceof Integer))) {
            if(((Integer)template.dataA).intValue() < 0) {
                node.dataA = objects[-1 - ((Integer)template.dataA).intValue()];
            }
            else {
                node.dataA = template.dataA;
            }
        }
        else {
            node.dataA = template.dataA;
        }

        if((template.dataB != null) && ((template.dataB instanceof Integer))) {
            if(((Integer)template.dataB).intValue() < 0) {
                node.dataB = objects[-1 - ((Integer)template.dataB).intValue()];
            }
            else {
                node.dataB = template.dataB;
            }
        }
        else {
            node.dataB = template.dataB;
        }

        if(template.count < 0) {
            node.count = args[-1 - template.count];
        }
        else {
            node.count = template.count;
        }

        // The template's total becomes a delay counted from the current tick, which restarts
        // time-based kinds such as 9 and 12.
        node.total = template.total + this.tick;
        node.dirty = true;
    }

    private void drawNode(Canvas2 g, Node node, int blockTop, int blockBottom) {
        // A null node is skipped, which lets the panels and banners be passed in before they
        // exist.
        if(node == null) {
            return;
        }

        // Nodes outside the index window are skipped. Kinds 12 and 13, the text panels, are still
        // drawn outside it, except on the "AndroidSmall" model.
        if(node.index > blockBottom || node.index < blockTop) {
            if(GameMainCanvas.getUiModel().equals("AndroidSmall")) {
                return;
            }

            if(node.kind != 12 && node.kind != 13) {
                return;
            }
        }

        switch(node.kind) {
            case 0: {
                ((IconSprite)(GameWorld.activeEffects.get(new Integer(node.minValue)))).paint(g, 0, 0);
                break;
            }
            case 1: {
                ((IconSprite)(GameWorld.activeEffects.get(new Integer(node.minValue)))).renderItem(g, node.width + (node.offsetX >> 1), node.height + (node.offsetY >> 1));
                break;
            }
            case 2: {
                // An image set or frame that is out of range silently skips the draw instead of
                // throwing.
                if(node.minValue < this.images.length && node.maxValue < this.images[node.minValue].getFrameCount()) {
                    this.images[node.minValue].drawFrameAnchored(g, node.maxValue, node.width, node.height, node.state, node.flags);
                }

                break;
            }
            case 3: {
                g.setColor(node.minValue);
                g.fillRect(node.width, node.height, node.offsetX, node.offsetY);
                break;
            }
            case 4: {
                g.setColor(node.minValue);
                g.drawRect(node.width, node.height, node.offsetX, node.offsetY);
                break;
            }
            case 5: {
                g.setColor(node.minValue);
                g.drawLine(node.width, node.height, node.width + node.offsetX, node.height + node.offsetY);
                break;
            }
            case 6: {
                g.setColor(node.minValue);
                // Outline width scales by maxValue out of 10000. For example, an 80 px bar at 2500
                // draws 20 px wide.
                g.drawRect(node.width, node.height, node.offsetX * node.maxValue / 10000, node.offsetY);
                break;
            }
            case 7: {
                // Draws the dataA string using digit frames from the node's image set.
                GameUtil.drawDigits(g, this.images[node.minValue], node.maxValue, ((String)node.dataA), node.width, node.height, node.state, node.flags);
                break;
            }
            case 8: {
                this.images[node.minValue].drawFrameAnchored(g, node.maxValue, node.width, node.height, node.state, node.flags);
                // motion: axis, step, delay, distance, turning point, next move tick
                int[] motion = (int[])node.dataA;
                // When the tick reaches the scheduled time, the next move is set delay ticks later
                // and the node steps along its axis. On reaching the turning point it is clamped,
                // the step is reversed, the turning point is pulled back by the distance, and the
                // distance's sign flips. For example, start 100, distance 20, step 2: it turns at
                // 120, then at 100, and repeats.
                if(this.tick >= motion[5]) {
                    motion[5] = this.tick + motion[2];
                    if(motion[0] == 0) {
                        node.width = ((short)(node.width + motion[1]));
                        if((motion[1] > 0) && (node.width >= motion[4]) || (motion[1] < 0) && (node.width <= motion[4])) {
                            node.width = ((short)motion[4]);
                            motion[1] = -motion[1];
                            motion[4] -= motion[3];
                            motion[3] = -motion[3];
                        }
                    }
                    else {
                        node.height = ((short)(node.height + motion[1]));
                        if((motion[1] > 0) && (node.height >= motion[4]) || (motion[1] < 0) && (node.height <= motion[4])) {
                            node.height = ((short)motion[4]);
                            motion[1] = -motion[1];
                            motion[4] -= motion[3];
                            motion[3] = -motion[3];
                        }
                    }
                }

                break;
            }
            case 9: {
                int[] frames = ((int[])node.dataA);
                int now = this.tick;
                // Advances one frame once more than maxValue ticks have passed since total,
                // wrapping to frame 0 after the last one.
                if(now > node.total + node.maxValue) {
                    int frame = node.count;
                    if(frame < frames.length - 1) {
                        node.count = frame + 1;
                    }
                    else {
                        node.count = 0;
                    }

                    node.total = now;
                }

                // A negative sheet slot or a negative frame entry draws nothing for that step,
                // which lets frame lists contain gaps.
                if(node.dirty && node.minValue >= 0 && frames[node.count] >= 0) {
                    this.images[node.minValue].drawFrameAnchored(g, frames[node.count], node.width, node.height, node.state, node.flags);
                }

                break;
            }
            case 10: {
                int[] parts = ((int[])node.dataA);
                int now = this.tick;
                // The phase moves on every 8 ticks and cycles through 0 to 22, 23 steps in all.
                if(now - node.total > 7) {
                    node.total = now;
                    int phase = node.count;
                    if(phase > 21) {
                        node.count = 0;
                    }
                    else {
                        node.count = phase + 1;
                    }
                }

                // In mode 0 the base frame shows only during phases 12 to 22 and is hidden in 0 to
                // 11, so it blinks. A base frame of -1 hides it entirely.
                if(node.minValue == 0) {
                    int phase = node.count;
                    if(phase >= 0 && phase <= 11 || parts[1] == -1) {
                        break;
                    }

                    this.images[parts[0]].drawFrameAnchored(g, parts[1], node.width, node.height, node.state, node.flags);
                    break;
                }

                // In other modes the base frame is drawn offsetY lower. A mark frame (markFrame +
                // markOffset) is drawn to its left on even phases, offset by the base width, or by
                // 0 when there is no base.
                int baseWidth = 0;
                if(parts[1] != -1) {
                    this.images[parts[0]].drawFrameAnchored(g, parts[1], node.width, node.offsetY + node.height, node.state, node.flags);
                    baseWidth = this.images[parts[0]].getFrameWidth(parts[1]);
                }

                if(node.count % 2 == 0) {
                    this.images[parts[2]].drawFrameAnchored(g, parts[3] + parts[4], node.width - baseWidth, node.height + node.offsetY + 1, node.state, node.flags);
                }

                break;
            }
            case 11: {
                // Anchor 20 is fixed here, so the x and y adjusted in addIconWithFrame are used as
                // given.
                this.images[node.minValue].drawFrameAnchored(g, node.maxValue, node.width, node.height, node.state, 20);
                int[] progress = ((int[])node.dataA);
                int mode = progress[1];
                if(mode != 1) {
                    if(mode != 2) {
                        break;
                    }

                    // Flash mode draws white rectangles whose size changes with count: phases 0 to
                    // 1, 2 to 3 and 4 to 5 each have their own shape, and nothing is added from 6
                    // on.
                    int phase = node.count;
                    if(phase < 2) {
                        g.setColor(0xFFFFFF);
                        g.fillRect(node.width, node.height, node.offsetX - 1, node.offsetY - 1);
                        g.fillRect(node.width + 1, node.height + 1, node.offsetX - 3, node.offsetY - 3);
                    }
                    else if(phase < 4) {
                        g.setColor(0xFFFFFF);
                        g.fillRect(node.width - 1, node.height - 1, node.offsetX + 1, node.offsetY + 1);
                        g.fillRect(node.width, node.height, node.offsetX - 1, node.offsetY - 1);
                    }
                    else if(phase < 6) {
                        g.setColor(0xFFFFFF);
                        g.fillRect(node.width - 1, node.height - 1, node.offsetX + 1, node.offsetY + 1);
                    }

                    break;
                }

                // Filling mode paints fillHeight pixels up from the icon's bottom edge in
                // fillColor, so the fill drops as the counter is used.
                GameUtil.fillRect(g, progress[3], node.width, node.height + node.offsetY - progress[2], node.offsetX, progress[2]);
                break;
            }
            case 12: {
                // Ticker panel. dataA holds texts, dataB colors and dataC entry keys, in step,
                // while dataD is the key-to-text store. Only the head entry is drawn.
                Vector texts = ((Vector)node.dataA);
                Vector colors = ((Vector)node.dataB);
                if(texts.size() > 0) {
                    if(this.nameFont != null) {
                        g.setFont(this.nameFont);
                    }

                    int clipX = g.getClipX();
                    int clipY = g.getClipY();
                    int clipWidth = g.getClipWidth();
                    int clipHeight = g.getClipHeight();
                    g.setClip(node.width, node.height, node.offsetX, node.offsetY);
                    Object first = texts.elementAt(0);
                    Vector lines;
                    // The head string is parsed once and replaced in place by its parsed line
                    // Vector, so later frames reuse the result.
                    if((first instanceof String)) {
                        if(this.nameFont != null) {
                            lines = GameUtil.parseMarkup(((String)first), 100000, this.nameFont, true);
                        }
                        else {
                            lines = GameUtil.parseMarkup(((String)first), 100000, Graphics.defaultFont, true);
                        }

                        texts.setElementAt(lines, 0);
                    }
                    else {
                        lines = ((Vector)first);
                    }

                    int color = ((Integer)colors.elementAt(0)).intValue();
                    g.setClip(node.width, node.height, node.offsetX, node.offsetY);
                    int textWidth;
                    if(this.nameFont != null) {
                        // The text enters at the right edge and moves left 2 px per tick since
                        // total, vertically centred in the box.
                        textWidth = GameUtil.drawLines(g, lines, node.width + node.offsetX - (this.tick - node.total) * 2, node.height + (node.offsetY >> 1) - (this.nameFont.getHeight() >> 1), color, 0, false, 20, this.nameFont);
                    }
                    else {
                        textWidth = GameUtil.drawRichLines(g, lines, node.width + node.offsetX - (this.tick - node.total) * 2, node.height + (node.offsetY >> 1) - (Graphics.defaultFont.getHeight() >> 1), color, 0, false, 20);
                    }

                    // The scrolled text has left the box: drop it.
                    if((this.tick - node.total) * 2 > textWidth + node.offsetX - 20) {
                        texts.removeElementAt(0);
                        colors.removeElementAt(0);
                        Long key = ((Long)(((Vector)node.dataC).elementAt(0)));
                        ((Vector)node.dataC).removeElementAt(0);
                        ((IndexedMap)node.dataD).remove(key);
                        // Resetting total makes the next entry start again from the right edge.
                        node.total = this.tick;
                    }

                    // The caller's clip is restored after drawing, and the default font as well
                    // when a name font was set.
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                    if(this.nameFont != null) {
                        g.setFont(Graphics.defaultFont);
                    }
                }

                break;
            }
            case 13: {
                Vector texts = ((Vector)node.dataA);
                Vector colors = ((Vector)node.dataB);
                if(texts.size() > 0) {
                    if(this.hpFont != null) {
                        g.setFont(this.hpFont);
                    }

                    int clipX = g.getClipX();
                    int clipY = g.getClipY();
                    int clipWidth = g.getClipWidth();
                    int clipHeight = g.getClipHeight();
                    g.setClip(node.width, node.height, node.offsetX, node.offsetY);
                    // Vertical panel of pre-parsed wrapped lines. maxValue 0 holds the text still;
                    // maxValue 1 scrolls it up.
                    Vector lines = ((Vector)texts.elementAt(0));
                    int color = ((Integer)colors.elementAt(0)).intValue();
                    // While holding, the head line sits in the top quarter and the next line half
                    // a box lower. After more than 20 ticks it switches to scrolling and restarts
                    // total.
                    if(node.maxValue == 0) {
                        if(this.hpFont != null) {
                            GameUtil.drawLines(g, lines, node.width, node.height + (node.offsetY >> 2) - (this.hpFont.getHeight() >> 1) + 2, color, 0, false, 20, this.hpFont);
                        }
                        else {
                            GameUtil.drawRichLines(g, lines, node.width, node.height + (node.offsetY >> 2) - (Graphics.defaultFont.getHeight() >> 1) + 2, color, 0, false, 20);
                        }

                        if(texts.size() > 1) {
                            Vector nextLines = ((Vector)texts.elementAt(1));
                            int nextColor = ((Integer)colors.elementAt(1)).intValue();
                            if(this.hpFont != null) {
                                GameUtil.drawLines(g, nextLines, node.width, node.height + node.offsetY / 2 + (node.offsetY >> 2) - (this.hpFont.getHeight() >> 1) + 2, nextColor, 0, false, 20, this.hpFont);
                            }
                            else {
                                GameUtil.drawRichLines(g, nextLines, node.width, node.height + node.offsetY / 2 + (node.offsetY >> 2) - (Graphics.defaultFont.getHeight() >> 1) + 2, nextColor, 0, false, 20);
                            }
                        }

                        int now = this.tick;
                        if(now - node.total > 20) {
                            node.maxValue = 1;
                            node.total = now;
                        }
                    }
                    else {
                        // While scrolling, up to three lines move up 1 px per tick, spaced half a
                        // box apart.
                        if(this.hpFont != null) {
                            GameUtil.drawLines(g, lines, node.width, node.height - (this.tick - node.total) * 1 + (node.offsetY >> 2) - (this.hpFont.getHeight() >> 1) + 2, color, 0, false, 20, this.hpFont);
                        }
                        else {
                            GameUtil.drawRichLines(g, lines, node.width, node.height - (this.tick - node.total) * 1 + (node.offsetY >> 2) - (Graphics.defaultFont.getHeight() >> 1) + 2, color, 0, false, 20);
                        }

                        if(texts.size() > 1) {
                            Vector nextLines = ((Vector)texts.elementAt(1));
                            int nextColor = ((Integer)colors.elementAt(1)).intValue();
                            if(this.hpFont != null) {
                                GameUtil.drawLines(g, nextLines, node.width, node.height + node.offsetY / 2 - (this.tick - node.total) * 1 + (node.offsetY >> 2) - (this.hpFont.getHeight() >> 1) + 2, nextColor, 0, false, 20, this.hpFont);
                            }
                            else {
                                GameUtil.drawRichLines(g, nextLines, node.width, node.height + node.offsetY / 2 - (this.tick - node.total) * 1 + (node.offsetY >> 2) - (Graphics.defaultFont.getHeight() >> 1) + 2, nextColor, 0, false, 20);
                            }
                        }

                        if(texts.size() > 2) {
                            Vector nextLines = ((Vector)texts.elementAt(2));
                            int nextColor = ((Integer)colors.elementAt(2)).intValue();
                            if(this.hpFont != null) {
                                GameUtil.drawLines(g, nextLines, node.width, node.height + node.offsetY - (this.tick - node.total) * 1 + (node.offsetY >> 2) - (this.hpFont.getHeight() >> 1) + 2, nextColor, 0, false, 20, this.hpFont);
                            }
                            else {
                                GameUtil.drawRichLines(g, nextLines, node.width, node.height + node.offsetY - (this.tick - node.total) * 1 + (node.offsetY >> 2) - (Graphics.defaultFont.getHeight() >> 1) + 2, nextColor, 0, false, 20);
                            }
                        }

                        // One line has scrolled up out of view.
                        if((this.tick - node.total) * 1 > Graphics.defaultFont.getHeight()) {
                            // Once the scroll exceeds one default font line, the head line is
                            // dropped and holding resumes. When more lines remain, the store entry
                            // for the dropped key is removed only if the store has over one entry
                            // and that key differs from the store's key at position 1. When the
                            // last line goes, the store is cleared.
                            node.maxValue = 0;
                            if(texts.size() > 1) {
                                if(((IndexedMap)node.dataD).size() > 1) {
                                    Long key = ((Long)(((Vector)node.dataC).elementAt(0)));
                                    if(!(key.equals(((IndexedMap)node.dataD).getKey(1)))) {
                                        ((IndexedMap)node.dataD).remove(key);
                                    }
                                }
                            }
                            else {
                                ((IndexedMap)node.dataD).clear();
                            }

                            ((Vector)node.dataC).removeElementAt(0);
                            texts.removeElementAt(0);
                            colors.removeElementAt(0);
                        }
                    }

                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                    if(this.hpFont != null) {
                        g.setFont(Graphics.defaultFont);
                    }
                }

                break;
            }
            case 14: {
                int remaining = 0;
                // Remaining seconds come from the ExpiringCache handle in dataA. A negative result
                // is shown as 0.
                int seconds = ExpiringCache.getRemainingSeconds(((Integer)node.dataA));
                if(seconds >= 0) {
                    remaining = seconds;
                }

                GameUtil.drawDigits(g, this.images[node.minValue], node.maxValue, String.valueOf(remaining), node.width, node.height, node.state, node.flags);
                // Text width is the digit count times one digit frame's width. It places the
                // trailing "'" mark right after the digits.
                int textWidth = String.valueOf(remaining).length() * this.images[node.minValue].getFrameWidth(node.maxValue);
                GameUtil.drawOutline(g, "\'", node.width + textWidth, node.height, 0xFFFFFF, 0, node.flags);
                // At zero the node removes itself while it is being drawn and sends command 15060
                // with its dataB array. drawNodes guards against the list shrinking during this.
                if(remaining == 0) {
                    this.removeNodeById(node.key);
                    this.sendCommand(15060, node.dataB);
                }

                break;
            }
            case 15: {
                Node primary = ((Node)this.nodesById.get(new Integer(this.primaryId)));
                Node secondary = ((Node)this.nodesById.get(new Integer(this.secondaryId)));
                int baseY;
                // Banners sit above the panels: on the primary panel's top if it has entries, else
                // on the secondary panel's top if it has entries, else on the secondary panel's
                // bottom. The secondary panel must exist for that last case.
                if(primary != null && ((Vector)primary.dataA).size() > 0) {
                    baseY = primary.height;
                }
                else if(secondary != null && ((Vector)secondary.dataA).size() > 0) {
                    baseY = secondary.height;
                }
                else {
                    baseY = secondary.height + secondary.offsetY;
                }

                int textY = baseY - node.offsetY;
                // Count is 0 when the banner is dequeued and then rises each tick, so nothing is
                // drawn until count passes 1.
                if(node.count > 1) {
                    int iconWidth = this.images[node.minValue].getFrameWidth(node.maxValue);
                    this.images[node.minValue].drawFrameAnchored(g, node.maxValue, node.width, textY, 0, 36);
                    GameUtil.drawOutline(g, ((String)node.dataA), node.width + iconWidth, textY, ((Integer)node.dataB).intValue(), 0, 36);
                    // The badge, {set, frame, value}, is drawn only when the script version is
                    // above 3. Its sign frame (frame + 10) is drawn only for values above 0,
                    // placed to end where the digits begin right of the icon.
                    if(ScriptVm.getVersion() > 3 && node.dataC != null) {
                        int[] badge = ((int[])node.dataC);
                        short textX = node.width;
                        int badgeY = textY + 1;
                        if(badge[2] > 0) {
                            this.images[badge[0]].drawFrameAnchored(g, badge[1] + 10, textX + iconWidth - (String.valueOf(badge[2]).length() * this.images[badge[0]].getFrameWidth(badge[1]) + this.images[badge[0]].getFrameWidth(badge[1] + 10)), badgeY, 0, 36);
                        }

                        GameUtil.drawDigits(g, this.images[badge[0]], badge[1], String.valueOf(badge[2]), textX + iconWidth, badgeY, 0, 40);
                    }
                }

                break;
            }
            case 16: {
                Node primary = ((Node)this.nodesById.get(new Integer(this.primaryId)));
                Node secondary = ((Node)this.nodesById.get(new Integer(this.secondaryId)));
                int textY;
                if(primary != null && ((Vector)primary.dataA).size() > 0) {
                    textY = primary.height;
                }
                else if(secondary != null && ((Vector)secondary.dataA).size() > 0) {
                    textY = secondary.height;
                }
                else {
                    textY = secondary.height + secondary.offsetY;
                }

                if(node.count > 1) {
                    // Digits come from pendingDamage, the node this case is drawn for in draw().
                    int[] damage = ((int[])this.pendingDamage.dataA);
                    int drawX = node.width;
                    this.images[node.minValue].drawFrameAnchored(g, node.maxValue, drawX, textY, 0, 36);
                    drawX += this.images[node.minValue].getFrameWidth(node.maxValue);
                    // A non-negative amount gets the sign frame before its digits. A negative
                    // amount prints its digits directly.
                    if(damage[2] >= 0) {
                        this.images[damage[0]].drawFrameAnchored(g, damage[1] + 10, drawX, textY, 0, 36);
                        drawX += this.images[damage[0]].getFrameWidth(damage[1] + 10);
                    }

                    GameUtil.drawDigits(g, this.images[damage[0]], damage[1], String.valueOf(damage[2]), drawX, textY, 0, 36);
                }

                break;
            }
            case 17: {
                int textY = node.height;
                // Off the "AndroidSmall" model, the status line uses titleFont at its own y. On
                // that model it is instead placed above the panels the same way banners are.
                if(!(GameMainCanvas.getUiModel().equals("AndroidSmall"))) {
                    if(this.titleFont != null) {
                        g.setFont(this.titleFont);
                    }
                }
                else {
                    Node primary = ((Node)this.nodesById.get(new Integer(this.primaryId)));
                    Node secondary = ((Node)this.nodesById.get(new Integer(this.secondaryId)));
                    int baseY;
                    if(primary != null && ((Vector)primary.dataA).size() > 0) {
                        baseY = primary.height;
                    }
                    else if(secondary != null && ((Vector)secondary.dataA).size() > 0) {
                        baseY = secondary.height;
                    }
                    else {
                        baseY = secondary.height + secondary.offsetY;
                    }

                    textY = baseY - node.offsetY;
                }

                g.setColor(node.minValue);
                // A null text skips only the outline draw. The colour is still set.
                if(node.dataA != null) {
                    GameUtil.drawOutline(g, ((String)node.dataA), node.width, textY, node.minValue, node.maxValue, node.flags);
                }

                if(!(GameMainCanvas.getUiModel().equals("AndroidSmall"))) {
                    if(this.titleFont != null) {
                        g.setFont(Graphics.defaultFont);
                    }
                }

                break;
            }
            case 18: {
                // Version 2 and above can carry a per-label font in dataC.
                if(ScriptVm.getVersion() >= 2 && node.dataC != null) {
                    g.setFont(((Font)node.dataC));
                }

                int textY = node.height;
                int[] style = ((int[])node.dataB);
                // In the style array, entry 1 equal to 1 moves the label above the panels, less
                // offsetY and style[4]. Entry 0 equal to 1 passes true to drawLines. Entries 2 and
                // 3 are passed as its colour arguments.
                if(style[1] == 1) {
                    Node primary = ((Node)this.nodesById.get(new Integer(this.primaryId)));
                    Node secondary = ((Node)this.nodesById.get(new Integer(this.secondaryId)));
                    if(primary != null && ((Vector)primary.dataA).size() > 0) {
                        textY = primary.height - node.offsetY - style[4];
                    }
                    else if(secondary != null && ((Vector)secondary.dataA).size() > 0) {
                        textY = secondary.height - node.offsetY - style[4];
                    }
                    else {
                        textY = secondary.height + secondary.offsetY - node.offsetY - style[4];
                    }
                }

                Font textFont = node.dataC == null ? Graphics.defaultFont : ((Font)node.dataC);
                // Parsed again on every frame, wrapping at the full screen width.
                Vector lines = GameUtil.parseMarkup(((String)node.dataA), GameMainCanvas.width, textFont, true);
                if(style[0] == 1) {
                    GameUtil.drawLines(g, lines, node.width, textY, style[2], style[3], true, node.flags, textFont);
                }
                else {
                    GameUtil.drawLines(g, lines, node.width, textY, style[2], style[3], false, node.flags, textFont);
                }

                if(ScriptVm.getVersion() >= 2) {
                    g.setFont(Graphics.defaultFont);
                }

                break;
            }
            case 19: {
                GameUtil.fillRect(g, node.minValue, node.width, node.height, node.offsetX, node.offsetY);
                break;
            }
            case 20: {
                if(node.minValue < this.images.length && node.maxValue < this.images[node.minValue].getFrameCount()) {
                    // The image is lifted by the offsetY of each panel that has entries; with both
                    // filled, both heights are subtracted. getNodeBounds applies the same shift.
                    int drawY = node.height;
                    Node primary = ((Node)this.nodesById.get(new Integer(this.primaryId)));
                    Node secondary = ((Node)this.nodesById.get(new Integer(this.secondaryId)));
                    if(primary != null && ((Vector)primary.dataA).size() > 0) {
                        drawY -= primary.offsetY;
                    }

                    if(secondary != null && ((Vector)secondary.dataA).size() > 0) {
                        drawY -= secondary.offsetY;
                    }

                    this.images[node.minValue].drawFrameAnchored(g, node.maxValue, node.width, drawY, node.state, node.flags);
                }

                break;
            }
            default: {
                break;
            }
        }
    }

    private int findCounter(int counterId) {
        Integer handle = (Integer)this.counters.get(new Integer(counterId));
        // Returns -1 when the counter id has no handle.
        return handle == null ? -1 : handle.intValue();
    }

    // Picks the sprite under the touch point: among sprites about as near as the nearest one,
    // enemies come first, then NPCs, then frozen NPCs, then team mates; else the hero itself.
    public static int[] pickSelectTarget(int screenX, int screenY) {
        // Both axes are scaled by getScaleX times getScaleB, then shifted by the camera into world
        // coordinates.
        int scaledX = ((int)(((float)screenX) * GameMainCanvas.getScaleX() * GameMainCanvas.getScaleB()));
        int scaledY = ((int)(((float)screenY) * GameMainCanvas.getScaleX() * GameMainCanvas.getScaleB()));
        if(GameWorld.mapView != null) {
            // The threshold is reloaded on each call, so a changed setting applies to the next
            // pick.
            int threshold = GameUtil.getInt("SELECT_SPRITE_FRESHHOLD");
            if(threshold != SceneRenderer.selectThreshold) {
                SceneRenderer.selectThreshold = threshold;
            }

            int spriteCount = GameWorld.sprites.size();
            int worldX = scaledX + GameWorld.cameraX;
            int worldY = scaledY + GameWorld.cameraY;
            // Clears the shared scratch lists so candidates from the previous call cannot leak
            // into this one.
            SceneRenderer.selectCandidates.removeAllElements();
            SceneRenderer.candidateDistances.clear();
            for(int i = 0; i < spriteCount; ++i) {
                BattleUnit unit = (BattleUnit)GameWorld.sprites.elementAt(i);
                if(GameWorld.mapView.filterTarget(unit) != null) {
                    int[] bounds = unit.getSpriteBounds();
                    int hintExtra = 0;
                    // An allied, selectable, unfrozen type 3 unit that has an "AnimateKey_Hint"
                    // value gets its hit box's top raised, and its height increased, by fontOffset
                    // + 47. A tap on the hint above the unit therefore selects it.
                    if(unit.getTypeId() == 3 && unit.faction == GameWorld.hero.faction && ((NpcUnit) unit).selectable && !unit.frozen && unit.getValue("AnimateKey_Hint") != null) {
                        hintExtra = Graphics.fontOffset + 47;
                    }

                    if(GameUtil.containsPoint(bounds[0], bounds[1] - hintExtra, bounds[2], bounds[3] + hintExtra, worldX, worldY)) {
                        SceneRenderer.insertSorted(SceneRenderer.selectCandidates, unit, worldX, worldY);
                    }
                }
            }

            Vector candidates = SceneRenderer.selectCandidates;
            int candidateCount = candidates.size();
            boolean checkHero;
            // With several hits, lastClose is the last index still within selectThreshold of the
            // nearest. For example, distances 4, 10 and 30 with threshold 20 give lastClose 1,
            // since 30 - 4 = 26 is over the limit.
            if(candidateCount > 1) {
                BattleUnit nearest = (BattleUnit)candidates.elementAt(0);
                int nearestDistance = ((Integer)SceneRenderer.candidateDistances.get(nearest)).intValue();
                int lastClose;
                int i = 1;
                while(true) {
                    if(i >= candidateCount) {
                        lastClose = candidateCount - 1;
                        break;
                    }

                    BattleUnit other = (BattleUnit)SceneRenderer.selectCandidates.elementAt(i);
                    // lastClose is the last candidate whose distance is within selectThreshold of
                    // the nearest one. The loop finishing without a break sets lastClose to the
                    // last candidate, since all of them are close.
                    if(Math.abs(((Integer)SceneRenderer.candidateDistances.get(other)).intValue() - nearestDistance) > SceneRenderer.selectThreshold) {
                        lastClose = i - 1;
                        break;
                    }

                    ++i;
                }

                // If only the nearest unit is close enough, it wins without checking types.
                if(lastClose == 0) {
                    return new int[]{nearest.getCamp(), 0, 0, 0, 0, 0, 0};
                }

                int enemyIndex = -1;
                int npcIndex = -1;
                int frozenNpcIndex = -1;
                int teammateIndex = -1;
                for(int j = 0; j <= lastClose; ++j) {
                    BattleUnit unit = (BattleUnit)SceneRenderer.selectCandidates.elementAt(j);
                    // Type 1 units from another faction count as enemies. Same-faction ones count
                    // as team mates only when both hero and unit are hidden and the unit's camp
                    // appears in the member list cached under roleInfo[59].
                    if(unit.getTypeId() == 1) {
                        BattleUnit hero = GameWorld.hero;
                        if(hero.faction != unit.faction) {
                            if(enemyIndex == -1) {
                                enemyIndex = j;
                            }
                        }
                        else if(hero.isHidden() && unit.isHidden()) {
                            int[] roleInfo = ((int[])GameWorld.instance.getValue("game_role_infor"));
                            IndexedMap members = ((IndexedMap)ScriptVm.cache.get(new Integer(roleInfo[59])));
                            if(members != null) {
                                int memberCount = members.size();
                                for(int k = 0; k < memberCount; ++k) {
                                    if(((int[])members.getValue(k))[0] == unit.getCamp()) {
                                        if(teammateIndex == -1) {
                                            teammateIndex = j;
                                        }

                                        break;
                                    }
                                }
                            }
                        }
                    }
                    else if(unit.getTypeId() == 3) {
                        // For type 3 units, npc_data[1] equal to 1 marks an unfrozen NPC
                        // candidate, while any other frozen type 3 unit is a frozen-NPC candidate.
                        // Each slot keeps only its first, that is nearest, match.
                        if(((int[])unit.getValue("npc_data"))[1] == 1) {
                            if(!unit.frozen && npcIndex == -1) {
                                npcIndex = j;
                            }
                        }
                        else if(unit.frozen && frozenNpcIndex == -1) {
                            frozenNpcIndex = j;
                        }
                    }
                }

                BattleUnit picked = null;
                if(enemyIndex != -1) {
                    picked = (BattleUnit)SceneRenderer.selectCandidates.elementAt(enemyIndex);
                    checkHero = false;
                }
                else if(npcIndex != -1) {
                    picked = (BattleUnit)SceneRenderer.selectCandidates.elementAt(npcIndex);
                    checkHero = false;
                }
                else if(frozenNpcIndex != -1) {
                    picked = (BattleUnit)SceneRenderer.selectCandidates.elementAt(frozenNpcIndex);
                    checkHero = false;
                }
                else if(teammateIndex == -1) {
                    // When no close unit has a preferred type, the nearest candidate is not
                    // returned. Only the hero's own box is tested.
                    checkHero = true;
                }
                else {
                    picked = (BattleUnit)SceneRenderer.selectCandidates.elementAt(teammateIndex);
                    checkHero = false;
                }

                if(picked != null) {
                    return new int[]{picked.getCamp(), 0, 0, 0, 0, 0, 0};
                }
            }
            else {
                // A single hit is returned directly. With no hits, the hero check decides.
                if(candidateCount == 1) {
                    return new int[]{((BattleUnit)candidates.elementAt(0)).getCamp(), 0, 0, 0, 0, 0, 0};
                }

                checkHero = true;
            }

            if(checkHero) {
                BattleUnit hero = GameWorld.hero;
                if(hero != null) {
                    // The hero check uses its plain sprite bounds, without the hint extension.
                    int[] bounds = hero.getSpriteBounds();
                    if(GameUtil.containsPoint(bounds[0], bounds[1], bounds[2], bounds[3], worldX, worldY)) {
                        return new int[]{GameWorld.hero.getCamp(), 0, 0, 0, 0, 0, 0};
                    }
                }
            }
        }

        // Reached when no map view exists or nothing is hit; both leading entries are -1.
        return new int[]{-1, -1, 0, 0, 0, 0, 0};
    }

    /**
     * Releases the cache handle, forgets the id, and sends command 15030 with the id. Unknown ids
     * do nothing and send nothing.
     */
    private void removeCounterEntry(int counterId) {
        Integer key = new Integer(counterId);
        if(this.counters.containsKey(key)) {
            ExpiringCache.remove(((Integer)this.counters.get(key)).intValue());
            this.counters.remove(key);
            this.sendCommand(15030, new int[]{counterId});
        }
    }

    private void removeNodeById(int spriteId) {
        this.nodesById.remove(new Integer(spriteId));
        // Removes only the first node in the list carrying that key, then marks the list dirty for
        // re-sorting.
        for(int i = 0; i < this.nodes.size(); ++i) {
            if(((Node)this.nodes.elementAt(i)).key == spriteId) {
                this.nodes.removeElementAt(i);
                break;
            }
        }

        this.dirty = true;
    }

    public int addSequence(int mode, int x, int y, int baseSet, int baseFrame, int markSet, int markFrame, int markOffset) {
        // Builds a kind 10 node. Its mode is minValue, its data is {baseSet, baseFrame, markSet,
        // markFrame, markOffset}, and total starts its phase timer.
        Node node = new Node(this.imageHelper.nextId(), (byte)10);
        node.minValue = mode;
        node.width = ((short)x);
        node.height = ((short)y);
        node.dataA = new int[]{baseSet, baseFrame, markSet, markFrame, markOffset};
        node.total = this.tick;
        node.flags = 24;
        this.addNode(node);
        return node.key;
    }

    /**
     * Needs both panels. The secondary panel's bottom goes to bottomY; the primary stacks on top
     * if the secondary has lines, otherwise its bottom also lands on bottomY. For example, bottomY
     * 300 with heights 40 and 30 puts them at 260 and 230, or the primary at 270 when the
     * secondary is empty.
     */
    public void layoutPanels(int bottomY) {
        this.secondaryPanel.height = ((short)(bottomY - this.secondaryPanel.offsetY));
        if(((Vector)this.secondaryPanel.dataA).size() > 0) {
            this.primaryPanel.height = ((short)(this.secondaryPanel.height - this.primaryPanel.offsetY));
        }
        else {
            this.primaryPanel.height = ((short)(this.secondaryPanel.height + this.secondaryPanel.offsetY - this.primaryPanel.offsetY));
        }
    }

    public int addImage(int imageIndex, int imageSet, int frame, int x, int y, int transform, int anchor) {
        Node node = new Node(this.imageHelper.nextId(), (byte)2);
        node.index = imageIndex;
        node.minValue = imageSet;
        node.maxValue = frame;
        node.width = ((short)x);
        node.height = ((short)y);
        node.state = ((byte)transform);
        node.flags = ((byte)anchor);
        this.addNode(node);
        return node.key;
    }

    /**
     * The kind 1 node stores the effect id in minValue; drawNode adds half of the last two values
     * to the position.
     */
    public int addSprite(int imageIndex, int frameIndex, int x, int y, int xFlip, int yFlip) {
        Node node = new Node(this.imageHelper.nextId(), (byte)1);
        node.index = imageIndex;
        node.minValue = frameIndex;
        node.width = ((short)x);
        node.height = ((short)y);
        node.offsetX = ((short)xFlip);
        node.offsetY = ((short)yFlip);
        this.addNode(node);
        return node.key;
    }

    public int addLine(int index, int color, int x1, int y1, int x2, int y2) {
        Node node = new Node(this.imageHelper.nextId(), (byte)5);
        node.index = index;
        node.minValue = color;
        node.width = ((short)x1);
        node.height = ((short)y1);
        // The end point is stored as a delta from the start, so (10, 20) to (50, 5) keeps 40 and
        // -15.
        node.offsetX = ((short)(x2 - x1));
        node.offsetY = ((short)(y2 - y1));
        this.addNode(node);
        return node.key;
    }

    /**
     * x and y are fillArgs and startPos, speedX and speedY become the transform and anchor,
     * amplitude is the travel distance, and phaseOffset is the time in ticks.
     */
    public int addMovingImage(int index, int target, int color, int fillArgs, int startPos, int speedX, int speedY, int axis, int amplitude, int phaseOffset) {
        Node node = new Node(this.imageHelper.nextId(), (byte)8);
        node.index = index;
        node.minValue = target;
        node.maxValue = color;
        node.width = ((short)fillArgs);
        node.height = ((short)startPos);
        node.state = ((byte)speedX);
        node.flags = ((byte)speedY);
        // Dividing both by their gcd gives the smallest step and delay covering the distance in
        // that time. For example, 20 px over 8 ticks (gcd 4) moves 5 px every 2 ticks.
        int divisor = GameUtil.gcd(amplitude, phaseOffset);
        int[] motion = new int[6];
        motion[0] = axis;
        motion[1] = amplitude / divisor;
        motion[2] = phaseOffset / divisor;
        motion[3] = amplitude;
        // The first turning point lies one distance past the start on the chosen axis, 0 for x and
        // otherwise y.
        if(motion[0] == 0) {
            motion[4] = node.width + motion[3];
        }
        else {
            motion[4] = node.height + motion[3];
        }

        motion[5] = this.tick;
        node.dataA = motion;
        this.addNode(node);
        return node.key;
    }

    public int addNumber(int index, int imageIndex, int renderMode, int x, int y, int alignment, int zIndex, int worldX) {
        Node node = new Node(this.imageHelper.nextId(), (byte)7);
        node.index = index;
        node.minValue = imageIndex;
        node.maxValue = renderMode;
        node.width = ((short)x);
        node.height = ((short)y);
        node.state = ((byte)alignment);
        node.flags = ((byte)zIndex);
        // The last argument is stored as its decimal string and drawn with digit frames;
        // setNodeText replaces it later.
        node.dataA = String.valueOf(worldX);
        this.addNode(node);
        return node.key;
    }

    public int addFrame(int index, int baseValue, int totalWidth, int tooltip, int textColor, int dropMode, int alpha) {
        Node node = new Node(this.imageHelper.nextId(), (byte)20);
        node.index = index;
        node.minValue = baseValue;
        node.maxValue = totalWidth;
        node.width = ((short)tooltip);
        node.height = ((short)textColor);
        node.state = ((byte)dropMode);
        node.flags = ((byte)alpha);
        this.addNode(node);
        return node.key;
    }

    public int addProgressBar(int index, int color, int x, int y, int barWidth, int barHeight) {
        Node node = new Node(this.imageHelper.nextId(), (byte)6);
        node.index = index;
        node.minValue = color;
        // Starts full. setNodeProgress rescales maxValue, which drawNode treats as a fraction of
        // 10000.
        node.maxValue = 10000;
        node.width = ((short)x);
        node.height = ((short)y);
        node.offsetX = ((short)barWidth);
        node.offsetY = ((short)barHeight);
        this.addNode(node);
        return node.key;
    }

    public int addBottomPanel(int anchorX, int anchorY, int hint, int dropAmount, int progress, int elapsed, int runtime) {
        // Replaces the secondary panel reference and registers the new kind 13 node. It gets four
        // parallel stores: line Vectors, colours, a key per line, and the key-to-text map.
        this.secondaryPanel = new Node(this.imageHelper.nextId(), (byte)13);
        this.secondaryPanel.index = progress;
        this.secondaryPanel.width = ((short)anchorX);
        this.secondaryPanel.height = ((short)anchorY);
        this.secondaryPanel.offsetX = ((short)hint);
        this.secondaryPanel.offsetY = ((short)dropAmount);
        this.secondaryPanel.count = elapsed;
        this.secondaryPanel.minValue = runtime;
        this.secondaryPanel.dataA = new Vector();
        this.secondaryPanel.dataB = new Vector();
        this.secondaryPanel.dataC = new Vector();
        this.secondaryPanel.dataD = new IndexedMap();
        this.addNode(this.secondaryPanel);
        this.secondaryId = this.secondaryPanel.key;
        this.anchorY = this.secondaryPanel.height;
        return this.secondaryId;
    }

    public void addText(int imageSet, int frame, int color, String text, int index) {
        // -1 for the badge set means the banner has no badge.
        this.addTextWithIcon(imageSet, frame, color, text, index, -1, -1, -1);
    }

    public void addTextWithIcon(int imageSet, int frame, int color, String text, int index, int badgeSet, int badgeFrame, int badgeValue) {
        Node node = new Node(this.imageHelper.nextId(), (byte)15);
        node.minValue = imageSet;
        node.maxValue = frame;
        node.dataB = new Integer(color);
        node.dataA = text;
        node.index = index;
        if(badgeSet != -1) {
            node.dataC = new int[]{badgeSet, badgeFrame, badgeValue};
        }

        // Banners are queued rather than added to the node list. updatePendingTexts shows them one
        // at a time.
        this.queueText(node);
    }

    public void addCountdown(int imageSet, int frame, int digitSet, int digitFrame, int amount, int index) {
        Node node = new Node(this.imageHelper.nextId(), (byte)16);
        node.minValue = imageSet;
        node.maxValue = frame;
        // Data is {digitSet, digitFrame, amount}, read by both updatePendingTexts and draw case
        // 16.
        node.dataA = new int[]{digitSet, digitFrame, amount};
        node.index = index;
        this.queueDamage(node);
    }

    public int addIconWithFrame(int index, int imageSet, int frame, int x, int y, int alignment, int counterId, int mode, int fillHeight, int fillColor) {
        Node node = new Node(this.imageHelper.nextId(), (byte)11);
        node.index = index;
        node.minValue = imageSet;
        node.maxValue = frame;
        node.width = ((short)x);
        node.height = ((short)y);
        node.flags = ((byte)alignment);
        // Size comes from the frame, so the image set must already be loaded at imageSet.
        node.offsetX = ((short)this.images[imageSet].getFrameWidth(frame));
        node.offsetY = ((short)this.images[node.minValue].getFrameHeight(node.maxValue));
        // Alignment bits shift the position to the top-left corner: 1 centres and 8 right-aligns
        // horizontally, 2 centres and 32 bottom-aligns vertically. For example, x 100 with a 40 px
        // frame and bit 1 set gives 80.
        if((node.flags & 1) > 0) {
            node.width = ((short)(node.width - node.offsetX / 2));
        }
        else if((node.flags & 8) > 0) {
            node.width = ((short)(node.width - node.offsetX));
        }

        if((node.flags & 2) > 0) {
            node.height = ((short)(node.height - node.offsetY / 2));
        }
        else if((node.flags & 32) > 0) {
            node.height = ((short)(node.height - node.offsetY));
        }

        // The mode starts as given. updateProgressNodes then drives it from the counter identified
        // by counterId.
        node.dataA = new int[]{counterId, mode, fillHeight, fillColor};
        this.addNode(node);
        return node.key;
    }

    public int addLabel(String text, int anchorX, int anchorY, int rowOffset, int alignment, int red, int green, int blue, int opacity, int totalSteps) {
        return this.addRichLabel(text, anchorX, anchorY, rowOffset, alignment, red, green, blue, opacity, totalSteps, Graphics.defaultFont);
    }

    public int addRichLabel(String text, int anchorX, int anchorY, int rowOffset, int alignment, int red, int green, int blue, int opacity, int totalSteps, Font font) {
        Node node = new Node(this.imageHelper.nextId(), (byte)18);
        node.dataA = text;
        node.width = ((short)anchorX);
        node.height = ((short)anchorY);
        node.flags = ((byte)alignment);
        node.dataB = new int[]{red, green, blue, opacity, rowOffset};
        // Below script version 2 the font is dropped, and drawing uses the default font.
        if(ScriptVm.getVersion() >= 2) {
            node.dataC = font;
        }

        // totalSteps becomes the layer index that orders and filters the label.
        node.index = totalSteps;
        this.addNode(node);
        return node.key;
    }

    public void setPrimaryImage(int imageIndex) {
        this.primaryPanel.minValue = imageIndex;
    }

    public void updateNode(int spriteId, int imageSet, int frame, int dx, int dy) {
        Node node = (Node)this.nodesById.get(new Integer(spriteId));
        if(node != null) {
            node.minValue = imageSet;
            node.maxValue = frame;
            // dx and dy are relative to the current position. Unknown keys are ignored.
            node.width += dx;
            node.height += dy;
        }
    }

    public void setNodeText(int spriteId, int value) {
        Node node = (Node)this.nodesById.get(new Integer(spriteId));
        if(node != null) {
            node.dataA = String.valueOf(value);
        }
    }

    public void setNodePosition(int spriteId, short x, short y) {
        Node node = (Node)this.nodesById.get(new Integer(spriteId));
        node.width = x;
        node.height = y;
    }

    public void setNodeProgress(int spriteId, int value, int max) {
        Node node = (Node)this.nodesById.get(new Integer(spriteId));
        if(node != null && max > 0 && value <= max) {
            // Computed in long, so value times 10000 cannot overflow int. For example, 3 of 4
            // stores 7500. Calls with max of 0 or less, or value above max, leave it unchanged.
            node.maxValue = ((int)((((long)value)) * 10000 / (((long)max))));
        }
    }

    public void setCounter(int id, int usedRatio, int remainingSeconds) {
        this.updateCounter(id, usedRatio, remainingSeconds);
    }

    public void setSecondaryImage(int imageIndex) {
        this.secondaryPanel.minValue = imageIndex;
    }

    public void fillArray(int[] values, int value) {
        for(int i = 0; i < values.length; ++i) {
            values[i] = value;
        }
    }

    public void clear() {
        this.nodes.removeAllElements();
        this.nodesById.clear();
    }

    public void clearEffects() {
        this.effects.removeAllElements();
    }

    public IndexedMap getPrimaryStore() {
        return (IndexedMap)this.primaryPanel.dataD;
    }

    public int[] getNodeBounds(int spriteId) {
        Node node = (Node)this.nodesById.get(new Integer(spriteId));
        int[] bounds = new int[]{-1, -1, -1, -1};
        // Unknown keys or out-of-range frames give four -1 values. Otherwise the top is lifted by
        // the offsetY of each filled panel, as kind 20 drawing does.
        if(node != null && node.minValue < this.images.length && node.maxValue < this.images[node.minValue].getFrameCount()) {
            bounds[0] = node.width;
            bounds[1] = node.height;
            bounds[2] = this.images[node.minValue].getFrameWidth(node.maxValue);
            bounds[3] = this.images[node.minValue].getFrameHeight(node.maxValue);
            Node primary = (Node)this.nodesById.get(new Integer(this.primaryId));
            Node secondary = (Node)this.nodesById.get(new Integer(this.secondaryId));
            if(primary != null && ((Vector)primary.dataA).size() > 0) {
                bounds[1] -= primary.offsetY;
            }

            if(secondary != null && ((Vector)secondary.dataA).size() > 0) {
                bounds[1] -= secondary.offsetY;
            }
        }

        return bounds;
    }

    @Override
    public void clearValue(String key) {
        this.properties.remove(key);
    }

    public IndexedMap getSecondaryStore() {
        return (IndexedMap)this.secondaryPanel.dataD;
    }

    @Override
    public Object getValue(String key) {
        return this.properties.get(key);
    }

    public boolean hitTest(int x, int y, int[] bounds) {
        return GameUtil.containsPoint(bounds[0], bounds[1], bounds[2], bounds[3], x, y);
    }

    @Override
    public void putValue(String key, Object value) {
        this.properties.put(key, value);
    }

    public void addPrimaryEntries(int spriteId, String text, int color, int limit) {
        // Stops once the loaded count reaches the limit. It also does nothing before a primary
        // panel exists, and then re-points primaryPanel to the node with the given key.
        if(GameWorld.instance.getLoadedCount() >= limit) {
            return;
        }

        if(this.primaryPanel == null) {
            return;
        }

        this.primaryPanel = (Node)this.nodesById.get(new Integer(spriteId));
        Vector entries = (Vector)this.primaryPanel.dataA;
        int entryCount = entries.size();
        // Text equal to an existing dataA element is ignored. On a ticker the head element becomes
        // a parsed Vector once drawn, so only entries not yet drawn match.
        for(int i = 0; i < entryCount; ++i) {
            if(text.equals(entries.elementAt(i))) {
                return;
            }
        }

        if(this.primaryPanel.kind == 12) {
            // The scroll clock restarts only when the ticker was empty, so a new first entry
            // enters from the right edge.
            if(((Vector)this.primaryPanel.dataA).size() == 0) {
                this.primaryPanel.total = this.tick;
            }

            // Entry key: running id in the low bits, color in the high 32 bits.
            Long key = new Long(SceneRenderer.painter.nextId() | (((long)color)) << 32);
            ((IndexedMap)this.primaryPanel.dataD).put(key, text);
            ((Vector)this.primaryPanel.dataC).addElement(key);
            ((Vector)this.primaryPanel.dataA).addElement(text);
            ((Vector)this.primaryPanel.dataB).addElement(new Integer(color));
        }
        else {
            // Non-ticker primaries route the text into the secondary panel. It is wrapped to that
            // panel's width, and every wrapped line shares one key.
            Long key = new Long(SceneRenderer.painter.nextId() | (((long)color)) << 32);
            ((IndexedMap)this.secondaryPanel.dataD).put(key, text);
            String[] wrapped = GameUtil.wrapText(text, ((int)this.secondaryPanel.offsetX), Graphics.defaultFont);
            Vector[] lines = new Vector[wrapped.length];
            for(int i = 0; i < lines.length; ++i) {
                if(this.hpFont != null) {
                    lines[i] = GameUtil.parseMarkup(wrapped[i], 100000, this.hpFont, true);
                }
                else {
                    lines[i] = GameUtil.parseMarkup(wrapped[i], 100000, Graphics.defaultFont, true);
                }
            }

            for(int i = 0; i < wrapped.length; ++i) {
                ((Vector)this.secondaryPanel.dataA).addElement(lines[i]);
                ((Vector)this.secondaryPanel.dataB).addElement(new Integer(color));
                ((Vector)this.secondaryPanel.dataC).addElement(key);
            }

            // Restarting total puts the panel back at the start of its hold time.
            this.secondaryPanel.total = this.tick;
        }
    }

    public void addSecondaryEntries(int spriteId, String text, int color, int limit) {
        // Stops once the cached count reaches the limit. The panel is taken by key, so it must be
        // a node with the four stores that addBottomPanel creates.
        if(GameWorld.instance.getCachedCount() >= limit) {
            return;
        }

        this.secondaryPanel = (Node)this.nodesById.get(new Integer(spriteId));
        Long key = new Long(SceneRenderer.painter.nextId() | (((long)color)) << 32);
        ((IndexedMap)this.secondaryPanel.dataD).put(key, text);
        String[] wrapped = GameUtil.wrapText(text, ((int)this.secondaryPanel.offsetX), Graphics.defaultFont);
        Vector[] lines = new Vector[wrapped.length];
        for(int i = 0; i < lines.length; ++i) {
            if(this.hpFont != null) {
                lines[i] = GameUtil.parseMarkup(wrapped[i], 100000, this.hpFont, true);
            }
            else {
                lines[i] = GameUtil.parseMarkup(wrapped[i], 100000, Graphics.defaultFont, true);
            }
        }

        for(int i = 0; i < wrapped.length; ++i) {
            ((Vector)this.secondaryPanel.dataA).addElement(lines[i]);
            ((Vector)this.secondaryPanel.dataB).addElement(new Integer(color));
            ((Vector)this.secondaryPanel.dataC).addElement(key);
        }

        this.secondaryPanel.total = this.tick;
    }

    public int addImageSet(SpriteSheet set) {
        // Grows by a full copy each time. The returned slot is the new set's index and stays
        // valid, since slots are never compacted.
        SpriteSheet[] grown = new SpriteSheet[this.images.length + 1];
        System.arraycopy(this.images, 0, grown, 0, this.images.length);
        grown[this.images.length] = set;
        this.images = grown;
        return grown.length - 1;
    }

    public void addEffect(int key, int baseX, int baseY, int width, int height, boolean flag, int layer, int anchor) {
        // Only the key is kept in the effect; the geometry arguments affect nothing stored.
        IntBox effect = new IntBox();
        effect.value = key;
        // Anchor offsets are computed but not used.
        int anchorOffsetX = 0;
        int anchorOffsetY = 0;
        switch(anchor) {
            case 1:
            case 17:
            case 33: {
                anchorOffsetX = width / 2;
                break;
            }
            case 2:
            case 6:
            case 10: {
                anchorOffsetY = height / 2;
                break;
            }
            case 3: {
                anchorOffsetX = width / 2;
                anchorOffsetY = height / 2;
                break;
            }
            default: {
                break;
            }
        }

        this.effects.addElement(effect);
    }

    public void addNodeFromTemplate(int templateId, byte kind, int index, byte state, byte flags, short x, short y, short width, short height, int minValue, int maxValue, Object dataA, Object dataB, int count, int total) {
        // createGroup must have made the bucket. The node gets key -1 and is appended to the
        // template list, not drawn; negative fields act as placeholders for applyTemplate.
        NodeBucket bucket = (NodeBucket)this.spriteGroups.get(new Integer(templateId));
        Node node = new Node(-1, kind);
        node.index = index;
        node.state = state;
        node.flags = flags;
        node.width = x;
        node.height = y;
        node.offsetX = width;
        node.offsetY = height;
        node.minValue = minValue;
        node.maxValue = maxValue;
        node.dataA = dataA;
        node.dataB = dataB;
        node.count = count;
        node.total = total;
        Node[] grown = new Node[bucket.nodes.length + 1];
        System.arraycopy(bucket.nodes, 0, grown, 0, bucket.nodes.length);
        grown[bucket.nodes.length] = node;
        bucket.nodes = grown;
    }

    public void clearImage(int slot) {
        // The slot is emptied but kept, so later slot numbers do not shift.
        this.images[slot] = null;
    }

    public void dropNode(int spriteId) {
        this.removeNodeById(spriteId);
    }

    public void removeInstructions(int spriteGroupId) {
        int count = this.effects.size();
        // Builds a new list without the matching entries instead of removing them in place.
        Vector kept = new Vector();
        for(int i = 0; i < count; ++i) {
            IntBox effect = (IntBox)this.effects.elementAt(i);
            if(effect.value != spriteGroupId) {
                kept.addElement(effect);
            }
        }

        this.effects = kept;
    }

    public int createGroup() {
        NodeBucket bucket = new NodeBucket();
        // The bucket's size field holds its group id, which is also the map key returned to the
        // caller.
        bucket.size = this.colorHelper.nextId();
        this.spriteGroups.put(new Integer(bucket.size), bucket);
        return bucket.size;
    }

    public void removeCounter(int counterId) {
        this.removeCounterEntry(counterId);
    }

    public int instantiateGroup(int templateId, short dx, short dy, int[] intParameters, Object[] objParameters) {
        NodeBucket bucket = (NodeBucket)this.spriteGroups.get(new Integer(templateId));
        // One live node is made per template, linked to it through next. The first key is
        // returned, or -1 when the template is empty. updateGroup and removeGroupNodes treat that
        // key through key + count - 1 as the group.
        int count = bucket.nodes.length;
        int firstKey = -1;
        for(int i = 0; i < count; ++i) {
            Node template = bucket.nodes[i];
            Node node = new Node(this.imageHelper.nextId(), template.kind);
            node.next = template;
            this.applyTemplate(node, dx, dy, intParameters, objParameters);
            this.addNode(node);
            if(firstKey == -1) {
                firstKey = node.key;
            }
        }

        return firstKey;
    }

    public void setStatusLine(int anchorX, int anchorY, int style, int fontSize, int alignFlags, int color) {
        this.statusLine.width = ((short)anchorX);
        this.statusLine.height = ((short)anchorY);
        // Fills the text now, and refreshStatusText keeps it current in state 3. The last argument
        // becomes the node's index, which the draw window tests.
        this.statusLine.dataA = this.buildStatusText();
        this.statusLine.minValue = style;
        this.statusLine.maxValue = fontSize;
        this.statusLine.flags = ((byte)alignFlags);
        this.statusLine.index = color;
    }

    public void tick() {
        ++this.tick;
        // The sort runs before the state work, so the following draw sees an ordered list.
        if(this.dirty) {
            this.sortNodes();
            this.dirty = false;
        }

        switch(this.state) {
            case 1: {
                this.sendCommand(15010, null);
                break;
            }
            case 3: {
                this.updateProgressNodes();
                this.updatePendingTexts();
                this.refreshStatusText();
                break;
            }
        }
    }

    public void refreshInstructions(int slot, boolean flag) {
        int count = this.effects.size();
        for(int i = 0; i < count; ++i) {
            int key = ((IntBox)this.effects.elementAt(i)).value;
        }
    }

    public void draw(Canvas2 g, int nodeMinIndex, int nodeMaxIndex) {
        // The node list, banners and status line are drawn only in state 3. The panels are drawn
        // last in every state, on top.
        if(this.state == 3) {
            this.drawNodes(g, 0, nodeMinIndex, nodeMaxIndex);
            if(this.pendingText != null) {
                this.drawNode(g, this.pendingText, nodeMinIndex, nodeMaxIndex);
            }

            if(this.pendingDamage != null) {
                this.drawNode(g, this.pendingDamage, nodeMinIndex, nodeMaxIndex);
            }

            if(this.statusLine != null) {
                this.drawNode(g, this.statusLine, nodeMinIndex, nodeMaxIndex);
            }
        }

        this.drawPanels(g, nodeMinIndex, nodeMaxIndex);
    }

    public void setState(int state) {
        this.state = ((byte)state);
    }

    public void drawPanels(Canvas2 g, int nodeMinIndex, int nodeMaxIndex) {
        this.drawNode(g, this.primaryPanel, nodeMinIndex, nodeMaxIndex);
        this.drawNode(g, this.secondaryPanel, nodeMinIndex, nodeMaxIndex);
    }

    // Map name without its '|' suffix, followed by the hero's tile coordinates.
    public String buildStatusText() {
        // Returns an empty string before a map is loaded. Otherwise the hero must exist.
        if(GameWorld.currentMap == null) {
            return "";
        }

        String mapName = GameWorld.currentMap.name;
        // Character 124 is '|'.
        int separator = mapName.indexOf(124);
        if(separator >= 0) {
            mapName = mapName.substring(0, separator);
        }

        int tileX;
        int tileY;
        // Tiles are 16 px on the large model and 8 px otherwise. For example, a hero at (100, 52)
        // reads (6, 3) or (12, 6).
        if(GameMainCanvas.getUiModel().equals("NewUI_AndroidLarge")) {
            tileX = GameWorld.hero.sprite.getX() / 16;
            tileY = GameWorld.hero.sprite.getY() / 16;
        }
        else {
            tileX = GameWorld.hero.sprite.getX() / 8;
            tileY = GameWorld.hero.sprite.getY() / 8;
        }

        return new StringBuffer(mapName).append("(").append(tileX).append(",").append(tileY).append(")").toString();
    }

    public void drawNodes(Canvas2 g, int layer, int nodeMinIndex, int nodeMaxIndex) {
        if(this.nodes != null) {
            int count = this.nodes.size();
            // Re-checks the size on every step because kind 14 nodes can remove themselves while
            // drawn.
            for(int i = 0; i < count && i < this.nodes.size(); ++i) {
                this.drawNode(g, ((Node)this.nodes.elementAt(i)), nodeMinIndex, nodeMaxIndex);
            }
        }
    }

    public int countEntries(int panel) {
        // 0 counts secondary panel lines; any other value counts primary entries.
        int count = panel == 0 ? ((Vector)this.secondaryPanel.dataA).size() : ((Vector)this.primaryPanel.dataA).size();
        return count;
    }

    public void setTypeTenTarget(int index) {
        int count = this.nodes.size();
        for(int i = 0; i < count; ++i) {
            Node node = (Node)this.nodes.elementAt(i);
            // Mode 0 makes kind 10 nodes blink; any other value shows the base and the flashing
            // mark.
            if(node.kind == 10) {
                node.minValue = index;
            }
        }
    }

    public int getHeight() {
        // Before a bottom panel exists this is just anchorY.
        return this.secondaryPanel == null ? this.anchorY : this.anchorY + this.secondaryPanel.offsetY;
    }

    public int addBlinker(int codeOffset, int color, int x, int y, int rectWidth, int rectHeight) {
        Node node = new Node(this.imageHelper.nextId(), (byte)19);
        node.index = codeOffset;
        node.minValue = color;
        node.width = ((short)x);
        node.height = ((short)y);
        node.offsetX = ((short)rectWidth);
        node.offsetY = ((short)rectHeight);
        this.addNode(node);
        return node.key;
    }

    public int addTimedSequence(int codeOffset, int imageSet, int x, int y, int baseValue, int anchor, int leftoverX, int[] intData) {
        Node node = new Node(this.imageHelper.nextId(), (byte)9);
        node.index = codeOffset;
        node.minValue = imageSet;
        node.width = ((short)x);
        node.height = ((short)y);
        node.state = ((byte)baseValue);
        node.flags = ((byte)anchor);
        node.maxValue = leftoverX;
        // The frames are copied, so the caller may reuse its array. maxValue holds the ticks each
        // frame stays.
        int[] frames = new int[intData.length];
        System.arraycopy(intData, 0, frames, 0, intData.length);
        node.dataA = frames;
        node.dirty = true;
        node.total = this.tick;
        this.addNode(node);
        return node.key;
    }

    public void initPanel() {
        // Opens "game_panel", keeps its VM for sendCommand, then unloads "game_init". This must
        // run before anything calls sendCommand.
        GameScene.openScene("game_panel", (byte)1, true);
        this.gamePanel = GameScene.getByName("game_panel").getVm();
        GameScene.unloadScene("game_init");
    }

    public int addEmpty(int spriteId, int codeOffset) {
        Node node = new Node(this.imageHelper.nextId(), (byte)0);
        node.index = spriteId;
        node.minValue = codeOffset;
        this.addNode(node);
        return node.key;
    }

    public void updateGroup(int templateId, int spriteGroupId, short dx, short dy, int[] intParameters, Object[] objParameters) {
        NodeBucket bucket = (NodeBucket)this.spriteGroups.get(new Integer(templateId));
        // Nodes whose keys fall from spriteGroupId up to, but not including, spriteGroupId plus
        // the template count are re-applied through their linked template. Other nodes are
        // untouched.
        int endKey = bucket.nodes.length + spriteGroupId;
        int count = this.nodes.size();
        for(int i = 0; i < count; ++i) {
            Node node = (Node)this.nodes.elementAt(i);
            if(node.key >= spriteGroupId && node.key < endKey) {
                this.applyTemplate(node, dx, dy, intParameters, objParameters);
            }
        }
    }

    public int addRectangle(int spriteId, int codeOffset, int x, int y, int rectWidth, int rectHeight) {
        Node node = new Node(this.imageHelper.nextId(), (byte)3);
        node.index = spriteId;
        node.minValue = codeOffset;
        node.width = ((short)x);
        node.height = ((short)y);
        node.offsetX = ((short)rectWidth);
        node.offsetY = ((short)rectHeight);
        this.addNode(node);
        return node.key;
    }

    public int addCounterLabel(int codeOffset, int imageSet, int frame, int x, int y, int alignment, int counterHandle, int command) {
        Node node = new Node(this.imageHelper.nextId(), (byte)14);
        node.index = codeOffset;
        node.minValue = imageSet;
        node.maxValue = frame;
        node.width = ((short)x);
        node.height = ((short)y);
        node.flags = ((byte)alignment);
        node.dataA = new Integer(counterHandle);
        // The command is wrapped in an int array and sent as the argument of command 15060 when
        // the countdown reaches zero.
        node.dataB = new int[]{command};
        this.addNode(node);
        return node.key;
    }

    public int addLineRect(int spriteId, int codeOffset, int x, int y, int rectWidth, int rectHeight) {
        Node node = new Node(this.imageHelper.nextId(), (byte)4);
        node.index = spriteId;
        node.minValue = codeOffset;
        node.width = ((short)x);
        node.height = ((short)y);
        node.offsetX = ((short)rectWidth);
        node.offsetY = ((short)rectHeight);
        this.addNode(node);
        return node.key;
    }

    public void removeGroupNodes(int templateId, int spriteGroupId) {
        NodeBucket bucket = (NodeBucket)this.spriteGroups.get(new Integer(templateId));
        int endKey = bucket.nodes.length + spriteGroupId;
        // Walks backwards so removing an element does not skip the one after it.
        int i = this.nodes.size() - 1;
        while(i >= 0) {
            int key = ((Node)this.nodes.elementAt(i)).key;
            if(key >= spriteGroupId && key < endKey) {
                this.nodesById.remove(new Integer(key));
                this.nodes.removeElementAt(i);
            }

            --i;
        }

        this.dirty = true;
    }

    public int addStaticPanel(int anchorX, int anchorY, int hint, int dropAmount, int progress, int elapsed, int runtime) {
        return this.addPanel(anchorX, anchorY, hint, dropAmount, progress, elapsed, runtime, ((byte)12));
    }

    public void clearGroup(int templateId, int spriteGroupId) {
        // Removes the live instances, then empties the template, so later instances of this id
        // start with no nodes.
        this.removeGroupNodes(templateId, spriteGroupId);
        ((NodeBucket)this.spriteGroups.get(new Integer(templateId))).nodes = new Node[0];
    }

    public int addPanel(int anchorX, int anchorY, int hint, int dropAmount, int progress, int elapsed, int runtime, byte kind) {
        // Replaces the primary panel reference and sets up the same four stores as the bottom
        // panel. The kind chosen decides whether it draws as a ticker (12) or as scrolling lines
        // (13).
        this.primaryPanel = new Node(this.imageHelper.nextId(), kind);
        this.primaryPanel.index = progress;
        this.primaryPanel.width = ((short)anchorX);
        this.primaryPanel.height = ((short)anchorY);
        this.primaryPanel.offsetX = ((short)hint);
        this.primaryPanel.offsetY = ((short)dropAmount);
        this.primaryPanel.count = elapsed;
        this.primaryPanel.minValue = runtime;
        this.primaryPanel.dataA = new Vector();
        this.primaryPanel.dataB = new Vector();
        this.primaryPanel.dataC = new Vector();
        this.primaryPanel.dataD = new IndexedMap();
        this.addNode(this.primaryPanel);
        this.primaryId = this.primaryPanel.key;
        return this.primaryId;
    }

    public synchronized void sendCommand(int command, Object argument) {
        // Locks the method and the VM, then calls the "GameCommand" label. The arguments are the
        // cached references of this renderer and the argument, with the command number between
        // them.
        synchronized(this.gamePanel) {
            this.gamePanel.executeLabel("GameCommand", new int[]{this.gamePanel.cacheValue(this), command, this.gamePanel.cacheValue(argument)});
        }
    }

    static {
        // Starts selection with a threshold of 20 and empty shared scratch lists.
        SceneRenderer.painter = new GameUtil();
        SceneRenderer.selectThreshold = 20;
        selectCandidates = new Vector();
        candidateDistances = new Hashtable();
    }
}
