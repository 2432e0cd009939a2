/*
 * Keeps a shared registry of running script scenes, each with its own ScriptVm and its own stack
 * of RootNode layers, and drives them through static entry points. openScene and startScene get
 * script bytes from a cache, a local ".etf" file or a remote request, start the scenes the script
 * names first, run step(0) and register the scene in sessions. Remote loads wait in pendingLoads
 * until onLoadComplete starts them. updateAll and dispatchEvent walk sessions from the last entry
 * down, running VM step codes and dispatchLayers. close only marks a scene; destroy runs step(5),
 * unregisters it and tells the "game_world" VM through a label.
 */
package app.scene;

import com.tordetix.sanguo.GameMainCanvas;
import com.tordetix.sanguo.SceneRenderer;
import com.tordetix.sanguo.GameWorld;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import app.pager.LayoutPanel;
import app.pager.RootNode;
import app.pager.WidgetNode;
import com.tordetix.util.IndexedMap;
import game.util.GameUtil;
import game.util.GameTimer;
import app.ui.Canvas2;
import net.DataPacket;

public class GameScene {
    /**
     * Id of the most recently built scene named "game_world"; destroy finds the scene to notify
     * through getById with this value.
     */
    public static int worldHandle;
    /**
     * Scenes keyed by Integer id; every downward scan in this class treats later entries of
     * getValues as lying on top.
     */
    private static IndexedMap sessions = new IndexedMap();
    /**
     * -1 when no remote load is outstanding, 1 while one is; openScene sets 1, onAllLoaded sets -1
     * again, and updateAll skips scene updates while it is 1.
     */
    public static byte loadState = -1;
    /**
     * Scene name to a Long start time from GameUtil.now(); updateAll drops entries that are 60000
     * ms old or older.
     */
    private static Hashtable pendingLoads = new Hashtable();
    /**
     * Objects stored by loadWithData for a scene name until takePending removes them.
     */
    private static Hashtable pendingObjects = new Hashtable();
    /**
     * Decompressed script bytes, kept only for names found in GameMainCanvas.sharedValues;
     * openScene uses them instead of reading the file.
     */
    private static Hashtable cachedData = new Hashtable();
    private static GameUtil idGenerator = new GameUtil();
    /**
     * Sprites of all scenes, keyed by state[29]; each scene's own sprites map holds the same keys
     * so destroy can remove its entries here.
     */
    private static Hashtable spriteById = new Hashtable();


    /**
     * Set to null by destroy, so the per-scene methods test for null before stepping.
     */
    public ScriptVm vm;
    private Integer id;
    private byte type = 0;
    private boolean persistent;
    private boolean ready;
    private boolean closed;
    private boolean suspended;
    private String name;
    private IndexedMap layers = new IndexedMap();
    /**
     * Set from the renderer height when a type 1 scene starts; close passes it back to
     * layoutPanels only when it is positive, so the initial -1000 means no layout restore.
     */
    private int savedHandle = -1000;
    private Hashtable sprites = new Hashtable();

    /**
     * Type 1 scenes start persistent. The script is loaded and its subs linked before the id is
     * drawn, so a failing load throws before any id is used.
     */
    private GameScene(String name, byte[] scriptData, byte[] extraData, byte type) throws IOException {
        this.name = name;
        this.type = type;
        if (type == 1)
            this.persistent = true;
        this.vm = new ScriptVm(this);
        vm.load(scriptData);
        vm.linkSubs();
        this.id = new Integer(idGenerator.nextId());
        this.ready = true;

        // A later "game_world" scene overwrites the handle of an earlier one.
        if ("game_world".equals(this.name))
            worldHandle = this.id;
    }

    /**
     * Returns the last visible layer of the last scene that has any, scanning scenes and layers
     * from the end; null when nothing is visible.
     */
    public static RootNode findSelectedSprite() {
        Object[] scenes = sessions.getValues();
        for (int i = scenes.length - 1; i >= 0; i--) {
            GameScene scene = (GameScene) scenes[i];
            IndexedMap lm = scene.layers;
            if (lm != null && lm.size() > 0) {
                Object[] items = scene.layers.getValues();
                for (int j = items.length - 1; j >= 0; j--) {
                    RootNode sprite = (RootNode) items[j];
                    if (sprite.visible)
                        return sprite;
                }
            }
        }
        return null;
    }

    /**
     * Returns the last registered type 1 scene, or null.
     */
    public static GameScene findActiveScene() {
        for (int i = sessions.size() - 1; i >= 0; i--) {
            GameScene scene = (GameScene) sessions.getValues()[i];
            if (scene.type == 1) {
                return scene;
            }
        }
        return null;
    }

    public static String getActiveName() {
        for (int i = sessions.size() - 1; i >= 0; i--) {
            GameScene scene = (GameScene) sessions.getValues()[i];
            if (scene.type == 1) {
                return scene.name;
            }
        }
        return null;
    }

    /**
     * Returns the first scene with this name, while findByName returns the last one.
     */
    public static GameScene getByName(String name) {
        Object[] values = sessions.getValues();
        for (int i = 0; i < values.length; i++) {
            if (((GameScene) values[i]).name.equals(name))
                return (GameScene) values[i];
        }
        return null;
    }

    public static GameScene getById(int id) {
        return (GameScene) sessions.get(new Integer(id));
    }

    public static IndexedMap getSessions() {
        return sessions;
    }

    /**
     * Removes the object as it returns it, so a second call gives null.
     */
    public static Object takePending(String name) {
        return pendingObjects.remove(name);
    }

    /**
     * Events 1, 3 and 4 reach only visible layers; other codes also reach hidden ones. Exceptions
     * are printed and swallowed so one layer cannot stop the dispatch loop.
     */
    private void notifySprite(RootNode sprite, int eventType) {
        if (sprite == null)
            return;
        if ((eventType == 1 || eventType == 3 || eventType == 4)
                && !sprite.visible)
            return;
        try {
            sprite.fireEvent(eventType, this.vm.suspended);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes from the last scene down over scenes that are not type 2 and not closed, rewinding the
     * packet so each one reads it from the start, running step(2) and then layer event 2. It
     * returns as soon as the packet is marked consumed.
     */
    public static void closeAll(DataPacket packet) {
        Object[] values = sessions.getValues();
        if (values == null)
            return;
        for (int i = values.length - 1; i >= 0; i--) {
            GameScene scene = (GameScene) values[i];
            if (scene.type != 2) {
                if (scene.closed)
                    continue;
                packet.rewind();
                scene.vm.step(2);
                if (packet.consumed)
                    return;
                scene.dispatchLayers(2);
                if (packet.consumed)
                    return;
            }
        }
    }

    /**
     * False if any type 1 scene is not suspended, or, when includePersistent is true, is
     * persistent. A single suspended persistent type 1 scene gives false with true and true with
     * false.
     */
    public static boolean canUnloadAll(boolean includePersistent) {
        Object[] values = sessions.getValues();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                GameScene scene = (GameScene) values[i];
                if (scene.type == 1 && (!scene.isSuspended() || includePersistent && scene.isPersistent()))
                    return false;
            }
        }
        return true;
    }

    /**
     * True when no persistent type 1 scene sits after the named scene in sessions; false when its
     * id is not found there.
     */
    private static boolean canCloseFrom(String fromName) {
        GameScene scene = findByName(fromName);
        int total = sessions.size();
        int pos = sessions.indexOf(scene.id);
        if (pos >= 0) {
            for (int i = pos + 1; i < total; i++) {
                GameScene other = (GameScene) sessions.getValues()[i];
                if (other.type == 1 && other.isPersistent())
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * A ready scene with the same name is closed and destroyed first, so opening replaces it. Mode
     * 0 uses only the local file; mode 1 requests a missing file and returns 0, and onLoadComplete
     * later starts the scene. A result of 0 means nothing was started, including when
     * decompressing or starting throws.
     */
    public static int openScene(String name, byte mode, boolean useCache) {
        GameScene existing = getByName(name);
        if (existing != null && existing.ready) {
            existing.close();
            existing.destroy();
        }
        byte[] data = (byte[]) cachedData.get(name);
        int result = 0;

        if (data == null) {
            String path = name + ".etf";
            byte[] raw = GameMainCanvas.tutorial.loadFile(path);
            if (mode == 0) {
                try {
                    if (raw != null)
                        result = startScene(name, GameUtil.gunzip(raw), (byte) 0);
                } catch (Exception e) {
                }
            } else if (mode == 1) {
                if (raw != null) {
                    try {
                        result = startScene(name, GameUtil.gunzip(raw), (byte) 1);
                    } catch (Exception e) {
                    }
                    return result;
                }
                // not available locally: request it and remember when the request started
                GameMainCanvas.tutorial.requestFile(name + ".etf");
                pendingLoads.put(name, new Long(GameUtil.now()));
                // Only the first request while loading is idle raises LoadEtfStart; requests made
                // while loadState is 1 add only their pendingLoads entry.
                if (loadState == -1) {
                    loadState = 1;
                    GameScene world = getByName("game_world");
                    if (world != null) {
                        ScriptVm vm = world.getVm();
                        // Each label call in this class holds the lock of the VM it runs on.
                        synchronized (vm) {
                            vm.executeLabel("LoadEtfStart", new int[]{vm.cacheValue(name)});
                        }
                    }
                }
            }
        } else {
            // Cached bytes were stored already decompressed, so they go to startScene without
            // gunzip.
            try {
                if (mode == 0) {
                    result = startScene(name, data, (byte) 0);
                } else if (mode == 1) {
                    result = startScene(name, data, (byte) 1);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * The object waits in pendingObjects under the scene name for takePending, and the scene opens
     * in mode 1.
     */
    public static int loadWithData(String name, Object data) {
        pendingObjects.put(name, data);
        return openScene(name, (byte) 1, true);
    }

    /**
     * The pending entry is removed and onAllLoaded is checked even when starting fails, so
     * loadState can still return to -1. On success the world VM gets LoadEtfEnd1 with the cached
     * name and the new handle.
     */
    public static void onLoadComplete(String sceneName, byte[] data) {
        try {
            int handle = startScene(sceneName, GameUtil.gunzip(data), (byte) 1);
            GameScene world = getByName("game_world");
            if (world != null) {
                ScriptVm vm = world.getVm();
                synchronized (vm) {
                    vm.executeLabel("LoadEtfEnd1",
                            new int[]{vm.cacheValue(sceneName), handle});
                }
            }
        } catch (Exception e) {
        }
        pendingLoads.remove(sceneName);
        onAllLoaded();
    }

    /**
     * Runs step(5), frees buffers and unregisters, but unlike destroy keeps the vm, sends no
     * notice and leaves the sprite maps alone.
     */
    public static void releaseScene(String name) {
        GameScene scene = findByName(name);
        if (scene != null) {
            scene.vm.step(5);
            scene.vm.releaseBuffers();
            sessions.remove(scene.id);
        }
    }

    /**
     * A VM with no owner parses the script only to read its names list. Each name not yet
     * registered is loaded from its local file as a type 2 scene, recursively, so dependencies
     * register before the scene that needs them; with names "a" and "b" where "a" is running, only
     * "b" is loaded.
     */
    public static int startScene(String name, byte[] scriptData, byte type) throws IOException {
        if (GameMainCanvas.sharedValues.containsKey(name))
            cachedData.put(name, scriptData);
        ScriptVm tempVm = new ScriptVm(null);
        tempVm.parse(scriptData);
        // load scenes this script depends on first
        for (int i = 0; i < tempVm.names.length; i++) {
            String resName = tempVm.names[i];
            if (getByName(resName) == null) {
                byte[] resData = GameMainCanvas.tutorial.loadFile(resName + ".etf");
                startScene(resName, GameUtil.gunzip(resData), (byte) 2);
            }
        }

        GameScene scene = new GameScene(name, scriptData, null, type);
        // Type 2 scenes are registered without running step(0).
        if (type != 2)
            scene.vm.step(0);

        // For a running type 1 scene the renderer height is saved and, when positive, the panels
        // are laid out to the canvas height; close lays them out again with the saved value.
        if (type == 1) {
            SceneRenderer manager = GameWorld.manager;
            if (manager != null && !scene.suspended) {
                scene.savedHandle = manager.getHeight();
                if (scene.savedHandle > 0)
                    GameWorld.manager.layoutPanels(GameMainCanvas.height);
            }
        }
        register(scene);
        // The signal is raised only after the scene is in sessions.
        if (type == 1)
            SceneSignal.raise(32);
        return scene.id;
    }

    /**
     * Removes and re-registers the last scene with this name under the same id; the scene itself
     * is unchanged.
     */
    public static void unloadScene(String name) {
        GameScene scene = findByName(name);
        if (scene == null)
            return;
        unregister(scene.id);
        register(scene);
    }

    private static void register(GameScene scene) {
        sessions.put(scene.id, scene);
    }

    /**
     * Only when no load is pending does it reset loadState and run LoadEtfEnd on the world VM.
     */
    private static void onAllLoaded() {
        if (pendingLoads.size() == 0) {
            loadState = -1;
            GameScene world = getByName("game_world");
            if (world != null) {
                ScriptVm vm = world.getVm();
                synchronized (vm) {
                    vm.executeLabel("LoadEtfEnd", null);
                }
            }
        }
    }

    /**
     * Per-scene sprites and VM buffers are released before the shared maps and ScriptVm.cache are
     * emptied.
     */
    public static void clearAll() {
        Object[] values = sessions.getValues();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                ((GameScene) values[i]).sprites.clear();
                ((GameScene) values[i]).vm.releaseBuffers();
            }
        }
        pendingLoads.clear();
        sessions.clear();
        cachedData.clear();
        ScriptVm.cache.clear();
        spriteById.clear();
    }

    /**
     * Every scene whose name equals keepName stays; others lose sprites and buffers and leave
     * sessions. Pending loads and cached bytes are always dropped.
     */
    public static void clearExcept(String keepName) {
        Object[] values = sessions.getValues();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                GameScene scene = (GameScene) values[i];
                if (!keepName.equals(scene.name)) {
                    scene.sprites.clear();
                    scene.vm.releaseBuffers();
                    sessions.remove(scene.id);
                }
            }
        }
        pendingLoads.clear();
        cachedData.clear();
    }

    /**
     * Layers get event 1 before the VM runs step(1); closed scenes get neither.
     */
    private void updateScene() {
        if (this.closed)
            return;
        if (this.vm != null) {
            dispatchLayers(1);
            this.vm.step(1);
        }
    }

    /**
     * Walks from the last scene down, skipping "game_panel" and "ui_gamemenu", closing each type 1
     * scene above except. At except it stops, closing it too only when it is type 1 and flag is 0;
     * if except is absent every type 1 scene is closed.
     */
    public static void hideOthers(GameScene except, int flag) {
        Object[] values = sessions.getValues();
        if (values == null)
            return;
        for (int i = values.length - 1; i >= 0; i--) {
            GameScene scene = (GameScene) values[i];
            if (scene.name.equals("game_panel") || scene.name.equals("ui_gamemenu"))
                continue;
            if (scene.equals(except)) {
                if (scene.getType() == 1 && flag == 0)
                    scene.close();
                return;
            }
            if (scene.getType() == 1)
                scene.close();
        }
    }

    public static void closeById(int id) {
        GameScene scene = (GameScene) sessions.get(new Integer(id));
        if (scene != null)
            scene.close();
    }

    public static void closeByName(String name) {
        GameScene scene = getByName(name);
        if (scene != null)
            scene.close();
    }

    public static void updateAll() {
        int count;
        // While loading, pendingLoads is rebuilt from entries younger than 60000 ms; a request
        // started 61000 ms ago is dropped, and when none remain onAllLoaded ends the loading
        // state. No scene is updated in this branch.
        if (loadState == 1) {
            // drop load requests older than 60 seconds
            Enumeration enumerator = pendingLoads.keys();
            Hashtable active = new Hashtable();
            while (enumerator.hasMoreElements()) {
                String name = (String) enumerator.nextElement();
                Long startTime = (Long) pendingLoads.get(name);
                if (GameUtil.now() - startTime.longValue() < 60000L)
                    active.put(name, startTime);
            }
            pendingLoads = active;
            onAllLoaded();
        } else {
            count = sessions.size();
            if (loadState != -1 || count <= 0)
                return;
            // Last scene first. Type 0 scenes update with no exception handling; type 2 scenes are
            // skipped.
            for (int i = count - 1; i >= 0; i--) {
                GameScene scene = (GameScene) sessions.getValues()[i];
                byte type = scene.type;
                if (type != 0) {
                    if (type != 1)
                        continue;

                    // A type 1 scene that throws while updating or suspending is closed, and
                    // closed scenes are destroyed in the same pass.
                    try {
                        scene.updateScene();
                    } catch (Exception e) {
                        scene.close();
                    }
                    // A scene is suspended on each tick while no persistent type 1 scene sits
                    // after it; a persistent one also resets GameTimer.elapsed.
                    if (canCloseFrom(scene.name)) {
                        try {
                            scene.suspendScene();
                        } catch (Exception e) {
                            scene.close();
                        }
                        if (scene.isPersistent())
                            GameTimer.elapsed = 0L;
                    }
                    if (scene.isClosed())
                        scene.destroy();
                } else {
                    scene.updateScene();
                }
            }
        }
    }

    private static void unregister(Integer sceneId) {
        sessions.remove(sceneId);
    }

    /**
     * The first loop stops at the last scene that is null or is an unsuspended type 1 scene, or
     * reaches 0. Events go from there to the end; with sessions [A type 0, B running type 1, C
     * suspended type 1], B and C get handleEvent and A gets nothing.
     */
    public static void dispatchEvent(Canvas2 packet, int dispatchType, int eventCode) {
        int count = sessions.size();

        // scan down from the top for the first scene that stops dispatch
        int i;
        for (i = count - 1; i >= 0; i--) {
            GameScene scene = (GameScene) sessions.getValues()[i];
            if (scene == null || !scene.isSuspended() && scene.type == 1)
                break;
        }
        if (i < 0)
            i = 0;
        for (; i < count; i++) {
            GameScene scene = (GameScene) sessions.getValues()[i];
            byte type = scene.type;
            if (type == 1) {
                scene.handleEvent(packet);
            } else if (type == 0) {
                scene.vm.step(4);
            }
        }
    }

    public static int nextId() {
        return idGenerator.nextId();
    }

    public static WidgetNode getSpriteById(int id) {
        return (WidgetNode) spriteById.get(new Integer(id));
    }

    /**
     * Returns the last match, or null when none.
     */
    public static GameScene findByName(String name) {
        Object[] values = sessions.getValues();
        GameScene result = null;
        for (int i = 0; i < values.length; i++) {
            if (((GameScene) values[i]).name.equals(name))
                result = (GameScene) values[i];
        }
        return result;
    }

    /**
     * From the top, returns the first visible layer whose rectangle from state indices 7, 8, 5 and
     * 6 holds the point, or the first visible one with needsRefresh set even when the point lies
     * outside.
     */
    public static RootNode findSpriteAt(int eventType, int eventX) {
        Object[] scenes = sessions.getValues();
        for (int i = scenes.length - 1; i >= 0; i--) {
            GameScene scene = (GameScene) scenes[i];
            IndexedMap lm = scene.layers;
            if (lm != null && lm.size() > 0) {
                Object[] sprites = scene.layers.getValues();
                for (int j = sprites.length - 1; j >= 0; j--) {
                    RootNode sprite = (RootNode) sprites[j];
                    if (sprite.visible) {
                        int[] geo = sprite.state;
                        if (GameUtil.containsPoint(geo[7], geo[8], geo[5],
                                geo[6], eventType, eventX))
                            return sprite;
                        if (sprite.needsRefresh)
                            return sprite;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Hit-tests only inside the layer found by findSelectedSprite.
     */
    public static WidgetNode findSpriteByPos(int x, int y) {
        LayoutPanel sprite = findSelectedSprite();
        if (sprite != null)
            return sprite.hitTestAll(x, y);
        return null;
    }

    public static WidgetNode findSpriteIn(RootNode root, int x, int y) {
        if (root == null)
            return null;
        return root.hitTest(x, y);
    }

    public ScriptVm getVm() {
        return this.vm;
    }

    public String getName() {
        return this.name;
    }

    public byte getType() {
        return this.type;
    }

    public boolean isPersistent() {
        return this.persistent;
    }

    public boolean isClosed() {
        return this.closed;
    }

    public boolean isSuspended() {
        return this.suspended;
    }

    /**
     * The start is the last layer that is null or, for events other than 2, is not modal with
     * state[20] not 0; event 2 stops only on null. With three layers where layer 1 is not modal
     * and has a nonzero state[20], event 1 reaches layers 1 and 2. Event 3 runs from the top down
     * and resets GameTimer.elapsed for each visible layer needing refresh.
     */
    public void dispatchLayers(int eventType) {
        int total = this.layers.size();
        if (total <= 0)
            return;
        Object[] values = this.layers.getValues();
        // scan down from the top for the first layer that stops dispatch
        int start;
        for (start = this.layers.size() - 1; start >= 0; start--) {
            RootNode sprite = (RootNode) this.layers.getValues()[start];
            if (sprite == null
                    || eventType != 2 && !sprite.getModal() && sprite.state[20] != 0)
                break;
        }
        if (start < 0)
            start = 0;
        int idx;
        if (eventType == 3) {
            for (idx = total - 1; idx >= start; idx--) {
                RootNode sprite = (RootNode) values[idx];
                notifySprite(sprite, eventType);
                if (sprite.visible && sprite.needsRefresh)
                    GameTimer.elapsed = 0L;
            }
        } else {
            for (idx = start; idx < total; idx++)
                notifySprite((RootNode) values[idx],
                        eventType);
        }
    }

    /**
     * Keyed by state[29] in both maps, so a second sprite with the same key replaces the first.
     */
    public void addSprite(WidgetNode sprite) {
        if (sprite != null) {
            Integer key = new Integer(sprite.state[29]);
            spriteById.put(key, sprite);
            sprites.put(key, sprite);
        }
    }

    /**
     * Codes 1 to 4 pick the enter, pause, leave and tick script; any other code changes nothing.
     */
    public void clearSpriteField(int fieldType, RootNode node) {
        switch (fieldType) {
            case 1:
                node.onEnterScript = null;
                break;
            case 2:
                node.onPauseScript = null;
                break;
            case 3:
                node.onLeaveScript = null;
                break;
            case 4:
                node.onTickScript = null;
                break;
        }
    }

    public void removeSprite(WidgetNode sprite) {
        if (sprite != null) {
            Integer key = new Integer(sprite.state[29]);
            spriteById.remove(key);
            sprites.remove(key);
        }
    }

    public void setPersistent(boolean flag) {
        this.persistent = flag;
    }

    public void setSpriteField(int fieldType, RootNode node, String script) {
        switch (fieldType) {
            case 1:
                node.onEnterScript = script;
                break;
            case 2:
                node.onPauseScript = script;
                break;
            case 3:
                node.onLeaveScript = script;
                break;
            case 4:
                node.onTickScript = script;
                break;
        }
    }

    public void setReady(boolean val) {
        this.ready = val;
    }

    public void setSuspended(boolean val) {
        this.suspended = val;
    }

    /**
     * Runs the label on the VM of the first scene registered under this name, or returns -1 when
     * that VM is null. Integer arguments go in as raw values; all others are passed as refs from
     * cacheValue.
     */
    public int callScript(String name, Object[] args) {
        ScriptVm vm = getByName(this.name).vm;
        if (vm == null)
            return -1;
        int result;
        synchronized (vm) {
            int[] refs = null;
            if (args != null) {
                refs = new int[args.length];
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof Integer) {
                        refs[i] = ((Integer) args[i]).intValue();
                    } else {
                        refs[i] = vm.cacheValue(args[i]);
                    }
                }
            }
            result = vm.executeLabel(name, refs);
        }
        return result;
    }

    public void resetSprite(RootNode sprite) {
        sprite.visible = false;
    }

    public void addSpriteToLayer(LayoutPanel layer, WidgetNode sprite) {
        layer.addChild(sprite);
    }

    public void removeSpriteFromLayer(LayoutPanel layer, WidgetNode sprite) {
        layer.removeChild(sprite);
    }

    public void moveSpriteInLayer(LayoutPanel layer, WidgetNode sprite, int index) {
        layer.moveChild(sprite, index);
    }

    /**
     * Only marks the scene; updateAll destroys it later. A running type 1 scene also restores the
     * panel layout from savedHandle.
     */
    public void close() {
        this.closed = true;
        if (this.type == 1) {
            SceneRenderer manager = GameWorld.manager;
            if (manager != null && !this.suspended && this.savedHandle > 0)
                manager.layoutPanels(this.savedHandle);
        }
    }

    public void removeLayerSprite(RootNode sprite) {
        this.layers.remove(sprite);
        sprite.release();
    }

    /**
     * Removing before putting re-inserts the layer instead of only replacing its value, and shows
     * it.
     */
    public void activateSprite(RootNode sprite) {
        this.layers.remove(sprite);
        this.layers.put(sprite, sprite);
        sprite.visible = true;
    }

    /**
     * New layers start hidden until activateSprite shows them.
     */
    public RootNode createSprite(int layerType, int[] data, boolean removeFirst, String name) {
        RootNode result = new RootNode(this, layerType, data, removeFirst, name);
        this.layers.put(result, result);
        result.visible = false;
        return result;
    }

    /**
     * Layers get event 3 from the top down before the VM runs step(3).
     */
    public void suspendScene() {
        if (this.closed)
            return;
        if (this.vm != null) {
            dispatchLayers(3);
            this.vm.step(3);
        }
    }

    /**
     * Nulling vm makes a second call do nothing. The world VM gets the id, refs to the world and
     * name, and the type, then this scene's keys leave spriteById.
     */
    public void destroy() {
        if (this.vm != null) {
            this.vm.step(5);
            this.vm.releaseBuffers();
            this.vm = null;
            unregister(this.id);
            GameScene world = getById(worldHandle);
            if (world != null) {
                ScriptVm vm = world.getVm();
                synchronized (vm) {
                    vm.executeLabel("VMGameDestroyNotify",
                            new int[]{this.id, vm.cacheValue(world),
                                    vm.cacheValue(this.name), this.type});
                }
                Enumeration enumerator = this.sprites.keys();
                while (enumerator.hasMoreElements()) {
                    Integer spriteId = (Integer) enumerator.nextElement();
                    spriteById.remove(spriteId);
                }
                this.sprites.clear();
            }
        }
    }

    /**
     * The VM runs step(4) before the layers get event 4, the reverse of the order in updateScene.
     */
    public void handleEvent(Canvas2 packet) {
        if (this.closed)
            return;
        if (this.vm != null) {
            this.vm.step(4);
            dispatchLayers(4);
        }
    }

    public IndexedMap getLayers() {
        return this.layers;
    }

    public boolean isReady() {
        return this.ready;
    }
}
