/*
 * Holds the running game world in static fields: the map and its renderer, the camera, the hero,
 * and a sprite registry. The registry is one ordered list plus two hashtables, one keyed by type
 * and id and one keyed by camp value. The constructor opens the "game_world" scene, hands its
 * script VM to RenderHelper, builds the SceneRenderer and registers the hero. A map is entered
 * through configureViewport, which stores the map parameters, creates a loader and runs loadMap;
 * loadMap unloads the old map's sprites before loading the new one. Each frame, update flushes the
 * removal queue, advances the map, sprites, effects, tickers and transient sprites, then ticks the
 * renderer. Server packets reach handleIncomingPacket, and the instance methods mostly wrap these
 * statics or RenderHelper for scripts.
 */
package com.tordetix.sanguo;

import app.animate.AnimateCache;
import animate.MapData;
import animate.MapLoader;
import app.animate.ProcessRef;
import logic.SceneManager;
import net.DataPacket;
import app.scene.GameScene;
import app.scene.RenderHelper;
import app.scene.ScriptVm;
import com.tordetix.util.IndexedMap;
import game.util.GameUtil;
import game.util.Graphics;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The ProcessRef value methods are backed by the private properties table.
 */
public class GameWorld implements ProcessRef {
	/**
	 * Top-left of the view in map pixels, recomputed by updateCamera and kept within the map
	 * unless the map is smaller than the screen.
	 */
	public static int cameraX, cameraY;
	public static RoleUnit hero;

	public static GameWorld instance;
	public static SceneRenderer manager;
	public static boolean inputEnabled = true;
	public static MapLoader mapLoader;
	public static MapData currentMap;
	public static MapRenderer mapView;
	public static IndexedMap objectMap;
	/**
	 * setMapParams fills mapIndex, spawnTile, offsetX and offsetY; loadMap then reads them to pick
	 * the map and place the hero.
	 */
	public static int mapIndex;
	public static int spawnTile = -1;
	public static int offsetX;
	public static int offsetY;	
	public static int focusId = -1;
	/**
	 * Camp value of the sprite the camera follows; 0, or a value with no registered sprite, makes
	 * the camera follow the hero.
	 */
	public static int focusSpriteId = 0;
	/**
	 * handleIncomingPacket appends packets with ids 193 to 195 here.
	 */
	public static Vector packetQueue = new Vector();
	/** Team mates of the hero by id. */
	public static Hashtable teamMembers = new Hashtable();
	/** Players that left, by object id, until the script has removed them. */
	public static IndexedMap pendingRemovals = new IndexedMap();
	public static int loadPhase = 0;
	
	/**
	 * IconSprites keyed by their own id; update advances them each frame and unloadSprites clears
	 * them.
	 */
	public static Hashtable activeEffects = new Hashtable();
	public static Vector tickers = new Vector();
	/**
	 * Every registered unit in update order; sortUnits reorders only the player entries.
	 */
	public static Vector sprites = new Vector();
	/**
	 * Units waiting to be removed; flushPendingSprites removes each one once it reports idle.
	 */
	public static Vector pendingSprites = new Vector();
	/**
	 * Units that update updates and drops once their dead flag is set.
	 */
	public static Vector transientSprites = new Vector();
	/**
	 * Keyed by GameUtil.makeKey(typeId, id); when several sprites share a key, the entry holds the
	 * one added last.
	 */
	public static Hashtable spritesByKey = new Hashtable();
	/**
	 * Keyed by getCamp(), which getSpriteById and the other id lookups search.
	 */
	public static Hashtable spritesById = new Hashtable();
	
	public static boolean paused;	
    public static byte[] buffer;
	/**
	 * Built lazily by getRegionBounds from the current map size; loadMap sets it back to null so
	 * the next map gets its own bounds.
	 */
	public static int[][] regionBounds = null;
    private Hashtable properties = new Hashtable();
    public ScriptVm messenger;

    /**
     * openScene must come before getByName so the scene's VM exists, and the hero is registered
     * last, once the tables and renderer are in place.
     */
    public GameWorld() {
    	instance = this;
        GameScene.openScene("game_world", (byte)0, true);
        messenger = GameScene.getByName("game_world").getVm();
        RenderHelper.setVm(messenger);
        manager = new SceneRenderer();
        manager.initPanel();
        GameMainCanvas.gameWorld = this;
        // The local player's role, under the id that the server's packets carry for it (the
        // account of native 12292); the scripts name it (native 20597 on the hero, 184).
        hero = RoleUnit.createRole(GameMainCanvas.localId, "");
        addSprite(hero);
    }
       
	/**
	 * The packet is finished and marked unsent before it goes onto Graphics.outgoingPackets.
	 */
	public static void enqueueOutgoing(DataPacket packet) {
		packet.reset();
		packet.finish();
		packet.sent = false;
		Graphics.outgoingPackets.addElement(packet);
	}
	
	/**
	 * names holds one scene name per line; the result is always null.
	 */
	public static Object broadcastNamed(int type, Object data, String names, String funcName) {
		String[] array = GameUtil.splitLines(names);
		return broadcastToTargets(type, data, array, funcName);
	}

	/**
	 * Each scene that exists gets funcName called with the boxed type and data; names with no
	 * scene are skipped.
	 */
	public static Object broadcastToTargets(int type, Object data, String[] names, String funcName) {
		for(int i = 0; i < names.length; i++) {
			GameScene innerTemp = GameScene.getByName(names[i]);
			if(innerTemp != null) {
				innerTemp.callScript(funcName, new Object[]{new Integer(type), data});
			}
		}
		return null;
	}
		
	/**
	 * The unit goes into the list and both tables; a later unit with the same key or camp value
	 * replaces the table entry, but both stay in the list.
	 */
	public static void addSprite(BattleUnit sprite) {
		sprites.addElement(sprite);
		spritesByKey.put(GameUtil.makeKey(sprite.getTypeId(), sprite.getId()), sprite);
		spritesById.put(new Integer(sprite.getCamp()), sprite);
	}

	/**
	 * Idle units are removed with removeAll set, and busy ones stay queued for the next frame. For
	 * example, pending [A idle, B busy] removes A and leaves [B].
	 */
	public static void flushPendingSprites() {
		int count = pendingSprites.size();
		Vector idle = new Vector();
		Vector active = new Vector();
		for(int i = 0; i < count; i++) {
			BattleUnit inner = (BattleUnit)pendingSprites.elementAt(i);
			if(inner.isIdle())
				idle.addElement(inner);
			else
				active.addElement(inner);
		}
		
		int size = idle.size();
		for(int i = 0; i < size; i++) 
			removeSprite((BattleUnit)idle.elementAt(i), false, true);
		
		// The queue is replaced rather than cleared, so queuePendingSprite appends to the new
		// vector.
		pendingSprites = active;
	}

	public static void resetWorld() {
	    objectMap = null;
		mapLoader = null;
        focusId = -1;
		currentMap = null;
		mapView = null;
		hero = null;
		spritesByKey.clear();
		spritesById.clear();
		sprites.removeAllElements();
		activeEffects.clear();
		tickers.removeAllElements();
		GameUtil.tileCache.clear();
		instance = null;
		GameMainCanvas.gameWorld = null;
	}
	
	/**
	 * Runs before a map change while currentMap is still the old map. Players are kept and
	 * reactivated when paused2 is set, and removed otherwise. Types 3 and 5 are removed only if
	 * they belong to that map. Every other type stays.
	 */
	public static void unloadSprites() {
        BattleUnit current;
        byte category;
        int idValue;
        // Removals are collected first so that removing from sprites does not shift the indices of
        // the loop.
        Vector removeList = new Vector();
        for(int i = 0; i < sprites.size(); i++) {
            current = (BattleUnit)sprites.elementAt(i);
            category = (byte) current.getTypeId();
            idValue = current.getId();
            if (category == 1) {
                if (((NetPlayer)current).paused2)
                    current.isActive = true;
                else
                    removeList.addElement(current);
            } else if (category == 3 || category == 5) {
                // The bits above the low 12 of the id give the map; for example, 20483 >> 12 is 5.
                if (currentMap != null && currentMap.mapId == ((idValue >> 12)))
                    removeList.addElement(current);
            }
		}
		for (int i = 0; i < removeList.size(); i++) {
			current = ((BattleUnit)removeList.elementAt(i));
			// With removeAll false the key entry is dropped unconditionally.
			removeSprite(current, false, false);
		}
		tickers.removeAllElements();
		activeEffects.clear();
		// Requires hero to be set.
		hero.clearTarget();
	}
	
	/**
	 * Caps a move of distance pixels in direction 0 to 3 through three stages. If
	 * GameUtil.calcClipGap is positive for the start box, the full distance passes this stage;
	 * otherwise the gap at the target box is used. The result is held to 0..distance: with
	 * distance 8, a gap of 12 gives 8, -3 gives 0 and 5 gives 5. The terrain limit and then the
	 * object limit each take the previous result as their cap. A direction outside 0 to 3 has no
	 * bound, so clip stays 0.
	 */
	public static int clipMovement(int fromX, int fromY, int width, int height, int direction, int distance, int toX, int toY) {
		int[] bound = getRegionBounds(direction);
		int clip = 0;
		int clip2 = distance;
		if (bound != null) {
			if (GameUtil.calcClipGap(bound[0], bound[1], bound[2], bound[3], fromX, fromY, width, height, direction) > 0)
				clip = distance;
			else 
				clip = GameUtil.calcClipGap(bound[0], bound[1], bound[2], bound[3], toX, toY, width, height, direction);
		}
		int maxSpeed = 0;
		if (clip > distance)
			maxSpeed = clip2;
		else if (clip < 0) 
			maxSpeed = 0;
		else 
			maxSpeed = clip;
		
		int newDistance = mapView.limitByTerrain(fromX, fromY, width, height, direction, distance, toX, toY, maxSpeed);
		return mapView.limitByObjects(fromX, fromY, width, height, direction, distance, toX, toY, newDistance);
	}
	
	/**
	 * Detaches the target from its leader and followers and drops it from the list and camp table.
	 * It clears the hero's target if it pointed here, then plays the target's effects. A null
	 * target is ignored.
	 */
	public static void removeSprite(BattleUnit target, boolean flag, boolean removeAll) {
		if (target == null)
            return;
        BattleUnit tempTarget = target.leader;
		if (tempTarget != null)
		    tempTarget.removeFollower(target);
		target.clearFollowers();
		if (removeAll) {
            // The target is still in the list during this scan, so it counts as one of any
            // matching pair.
            int count = sprites.size();
            boolean tooManySameId = false;
            boolean foundInArray = false;
            // the key entry stays while another sprite shares the target's type and id
            main_loop: for (int j, i = 0; i < count && tooManySameId == false; i++) {
                tempTarget = (BattleUnit)sprites.elementAt(i);
                for (j = i + 1; j < count; j++) {
                    BattleUnit innerTemp = (BattleUnit)sprites.elementAt(j);
                    if (tempTarget.getTypeId() == innerTemp.getTypeId() && tempTarget.getId() == innerTemp.getId()
                            && tempTarget.getTypeId() == target.getTypeId() && tempTarget.getId() == target.getId()) {
                        tooManySameId = true;
                        foundInArray = true;
                        break main_loop;
                    }
                }
            }

            if (!foundInArray)
			    spritesByKey.remove(GameUtil.makeKey(target.getTypeId(), target.getId()));
		} else 
			spritesByKey.remove(GameUtil.makeKey(target.getTypeId(), target.getId()));		
		sprites.removeElement(target);
		spritesById.remove(new Integer(target.getCamp()));
		// Requires hero to be set.
		if (hero.target == target) 
			hero.clearTarget();
		target.playAllEffects();
	}
	
    /**
     * These lookups cast the result, so a sprite of another class under that key or camp value
     * throws ClassCastException; an absent one gives null.
     */
    public static NpcUnit getFixedSpriteByKey(byte typeId, int spriteId) {
        return (NpcUnit)findSpriteByKey(typeId, spriteId);
    }

	public static NpcUnit getFixedSpriteById(int id) {
		return (NpcUnit)getSpriteById(id);
	}
	
	public static NetPlayer getUnitById(int id) {
		return (NetPlayer)getSpriteById(id);
	}	

	public static BattleUnit getSpriteById(int id) {
        return (BattleUnit)spritesById.get(new Integer(id));
	}
		
	public static BattleUnit findSpriteByKey(int typeId, int spriteId) {
        return (BattleUnit)spritesByKey.get(GameUtil.makeKey(typeId, spriteId));
	}
	
	private static int[] getRegionBounds(int index) {
		// The four regions lie just outside the map's edges, so the current map must be loaded the
		// first time this runs.
		if (regionBounds == null) {
			regionBounds = new int[4][];
			// The four entries hold left, top, right, bottom in a range wide enough to act as
			// unbounded; after the loop below each becomes x, y, width, height. Entry 0 covers
			// everything below the map, 1 everything right of it, 2 everything left, 3 everything
			// above.
			regionBounds[0] = new int[]{-536870912, currentMap.height - 1, 536870911, 536870911};
			// After conversion, entry 0 holds x = -536870912, y = height - 1, width = 1073741823
			// and height = 536870911 - (height - 1).
			regionBounds[1] = new int[]{currentMap.width - 1, -536870912, 536870911, 536870911};
			regionBounds[2] = new int[]{-536870912, -536870912, 0, 536870911};
			regionBounds[3] = new int[]{-536870912, -536870912, 536870911, 0};
			// store width and height instead of the far corner
			for (int i = 0; i < regionBounds.length; i++) {
				regionBounds[i][2] -= regionBounds[i][0];
				regionBounds[i][3] -= regionBounds[i][1];
			}
		}
		int[] buffer = null;
		// Any other index yields null, which clipMovement treats as having no bound.
		if ((index == 0) || (index == 1) || (index == 2) || (index == 3)) 
			buffer = regionBounds[index];
		return buffer;
	}
	
	public static void setMapParams(int mapId, int spawn, int offx, int offy) {
		mapIndex = mapId;
		spawnTile = spawn;
		offsetX = offx;
		offsetY = offy;
		
	}
	
	/**
	 * Expects mapLoader to be set, as configureViewport does. The order matters: unloadSprites
	 * still sees the old map, the new map is loaded and rendered, and the hero is reset and
	 * placed. Any exception is printed and swallowed, which can leave mapView null.
	 */
	public static void loadMap() {
		try {
			loadPhase = 0;
			mapView = null;
			unloadSprites();
			if (GameMainCanvas.releaseMode == 1) 
				AnimateCache.flushReleaseQueue();
			// Only the low 4 bits choose the map; for example, 0x13 loads map 3.
			currentMap = mapLoader.load((mapIndex & 0xf));
			mapView = new MapRenderer(currentMap);
			mapLoader = null;
			// The loader and the raw map data are released once MapRenderer has been built from
			// the map.
			currentMap.data = null;
			hero.resetState();
			hero.sprite.setValue(currentMap.mapId);
			hero.sprite.setSecondaryValue(spawnTile);
			hero.clearTarget();
			hero.sprite.setPos(offsetX, offsetY);
			// Cleared so that getRegionBounds rebuilds the bounds from the new map's size.
			regionBounds = null;
			manager.state = 1;

			// Tells the "game_panel" scene's GameNotify, with type 20, that the map is ready.
			broadcastNamed(20, null, "game_panel", "GameNotify");
		} catch(Exception e) {
			e.printStackTrace();				
		}
	}
	
	/**
	 * Centres the view on the focus sprite or the hero, then clamps it to 0..map size minus screen
	 * size. When the map is narrower than the screen, the bound is negative and the camera takes
	 * half of it. For example, a width of 200 on a 240 screen gives rightBound -40 and cameraX
	 * -20, which centres the map.
	 */
	public static void updateCamera() {
		if (hero == null || currentMap == null)
			return;
		
		if (focusSpriteId == 0 || getSpriteById(focusSpriteId) == null) {
			cameraX = (short)(hero.sprite.getX() - (GameMainCanvas.scaledWidth / 2));
			cameraY = (short)(hero.sprite.getY() - (GameMainCanvas.scaledHeight / 2));			
		} else {
			BattleUnit lockSprite = getSpriteById(focusSpriteId);
			cameraX = (short)(lockSprite.sprite.getX() - (GameMainCanvas.scaledWidth / 2));
			cameraY = (short)(lockSprite.sprite.getY() - (GameMainCanvas.scaledHeight / 2));
		}
		
		if (cameraX < 0)
			cameraX = 0;
		
		if (cameraY < 0)
			cameraY = 0;
		
		// The & 0xffff and the short cast keep the bound as a signed 16-bit value, matching the
		// short casts on the camera.
		short rightBound = (short)((short)(currentMap.width - GameMainCanvas.scaledWidth) & 0xffff);
		short bottomBound = (short)((short)(currentMap.height - GameMainCanvas.scaledHeight) & 0xffff);
		if (cameraX > rightBound)
			cameraX = rightBound;
		
		if (cameraY > bottomBound)
			cameraY = bottomBound;
		
		if (rightBound < 0)
			cameraX = (short)(rightBound / 2);
		
		if (bottomBound < 0)
			cameraY = (short)(bottomBound / 2);			
	}
	
	/**
	 * A selection sort over player entries only: each player slot receives the most recently
	 * active player found after it, and other entries keep their places. update calls it every
	 * tenth frame.
	 */
	public static void sortUnits() {
		int count = sprites.size() - 1;
		for(int i = 0; i < count; i++) {
			BattleUnit prev = (BattleUnit)sprites.elementAt(i);
			if(prev.getTypeId() != 1)
				continue;
			
			NetPlayer unit = (NetPlayer)prev;
			for(int j = i + 1; j < sprites.size(); j++) {
				BattleUnit next = (BattleUnit)sprites.elementAt(j);
				if(next.getTypeId() != 1)
					continue;
				
				NetPlayer peer = (NetPlayer)next;
				if(peer.lastActiveTime > unit.lastActiveTime) {
					sprites.setElementAt(peer, i);
					sprites.setElementAt(unit, j);
					unit = peer;
				}
			}
		}
	}

	/**
	 * camp is looked up by camp value; only players are queued, and a missing unit is ignored.
	 */
	public static void queueUnitById(int camp) {
		NetPlayer unit = getUnitById(camp);
		if(unit != null)
			queuePendingSprite(unit);
	}

	public static void queuePendingSprite(BattleUnit sprite) {
		if(sprite == null)
			return;
		
		pendingSprites.addElement(sprite);
	}
	
	/**
	 * Returns null if no unit has this type and id or no icon is created; otherwise the icon is
	 * registered by its own id, replacing any icon with that id.
	 */
	public IconSprite createEffect(int type, int id, int effectId) {
		BattleUnit unit = (BattleUnit)spritesByKey.get(GameUtil.makeKey(type, id));
		if(unit == null)
			return null;
		
		IconSprite icon = IconSprite.createIcon(unit, effectId);
		if(icon != null)
			activeEffects.put(new Integer(icon.getId()), icon);
		
		return icon;
	}

	/**
	 * A positive objectId replaces the key lookup with a camp lookup, so the result is null if
	 * that camp is missing, even when the key matched.
	 */
	public IconSprite createEffectAt(int type, int id, int objectId, int pos) {
		BattleUnit master = (BattleUnit)spritesByKey.get(GameUtil.makeKey(type, id));
		if(objectId > 0)
			master = (BattleUnit)spritesById.get(new Integer(objectId));

		if(master == null)
			return null;

		IconSprite icon = IconSprite.createIcon(master, pos);
		if(icon != null)
			activeEffects.put(new Integer(icon.getId()), icon);
		
		return icon;
	}

	public IconSprite createEffectOn(BattleUnit actor, int id) {
		if(actor == null)
			return null;
		
		IconSprite icon = IconSprite.createIcon(actor, id);
		if(icon != null)
			activeEffects.put(new Integer(icon.getId()), icon);

		return icon;
	}

	/**
	 * Both units are found by camp value, and nothing happens if either is missing.
	 */
	public void linkSprites(int leader, int follower) {
		BattleUnit master = getSpriteById(leader);
		BattleUnit other = getSpriteById(follower);
		if(master != null && other != null)
			master.addFollower(other);
	}
	
	public void forwardRequest(int msgId, int instId, int action, int payload) {
		RenderHelper.sendRequest(msgId, instId, action, payload);
	}
	
	/**
	 * Returns 1 on success and -1 if sending throws any exception.
	 */
	public int sendBytes(int msgId, int expect, int arg2, int arg3, byte[] data) {
		try {
			RenderHelper.sendData(msgId, expect, arg2, arg3, data);
			return 1;
		} catch(Exception e) {
			return -1;
		}
	}
	
	/**
	 * Returns count interleaved x, y pairs. Each coordinate is offset independently by r plus
	 * randomRange(0, range - r), so with x = 100, r = 10 and range = 30, every x is 110 plus
	 * randomRange(0, 20).
	 */
	public int[] randomPoints(int x, int y, int r, int range, int count) {
		int[] array = new int[count * 2];
		int base = range - r;
		for(int i = 0; i < count; i++) {
			array[i << 1] = GameUtil.randomRange(0, base) + r + x;
			array[(i << 1) + 1] = GameUtil.randomRange(0, base) + r + y;
		}
		
		return array;
	}
	
	/** A unit is done: its cached info packet is no longer replayed. */
	public static void releaseCache(int typeId, int id, int itemId, int buffTime) {
		GameUtil.packetCache.remove(GameUtil.makeKey(typeId, id));
	}

	public void releaseCache() {
		RenderHelper.flushCache();
	}
	
	/**
	 * Returns the name up to its first '|', for example "Town|2" becomes "Town", or an empty
	 * string with no map.
	 */
	public String getMapName() { 
		String currentName = ""; 
		if (currentMap != null) {
			currentName = currentMap.name; 
			int verticalPos = currentName.indexOf('|'); 
			if (verticalPos >= 0) 
				currentName = currentName.substring(0, verticalPos);
		}		
		return currentName;
	}
	
	/**
	 * Only the hero's link to its leader is cut; its own followers stay attached.
	 */
	public void detachFocus() {
		BattleUnit unit = hero;
		BattleUnit leader = unit.leader;
		if (leader != null)
			leader.removeFollower(unit);
	}
	
	/**
	 * The unit is found by camp value from unitId; removeSprite returns at once when none is
	 * found.
	 */
	public void removeSpriteById(int unitType, int unitId, boolean isImmediate) {
		BattleUnit unit = getSpriteById(unitId);
		removeSprite(unit, isImmediate, false);
	}

	public void notifyRemoved(BattleUnit unit) {
		RenderHelper.notifyRemoved(unit.getId(), unit.getCamp());
	}
	
	/**
	 * Returns -1 when either unit is missing.
	 */
	public int distanceBetween(BattleUnit src, BattleUnit dst) {
		if (src == null || dst == null) 
			return -1;
		
		int distance = Math.abs(GameUtil.distance(src.sprite.getX(), src.sprite.getY(), dst.sprite.getX(), dst.sprite.getY()));
		return distance;
	}
	
	public Vector getSprites() {
		return sprites;
	}

	/**
	 * Counts the entries in the primary panel's data vector, or 0 without a manager or data.
	 */
	public int getLoadedCount() {
		if(manager != null) {
			Vector panel = (Vector)manager.primaryPanel.dataA;
			if(panel == null)
				return 0;
			return panel.size();
		}
		return 0;
	}

	public int getMapId() {
		if(currentMap != null)
			return currentMap.mapId;
		return -1;
	}
	
	/**
	 * Without a map view the size is {0, 0}.
	 */
	public int[] getViewOffset() {
		return (mapView != null ? mapView.getMiniMapSize() : new int[]{0, 0});
	}
	
	/**
	 * Returns a new vector of the player entries in list order, so callers may change it without
	 * touching sprites.
	 */
	public Vector getNetPlayers() {
		Vector array = new Vector();
		for(int i = 0; i < sprites.size(); i++) {
			BattleUnit unit = (BattleUnit)sprites.elementAt(i);
			if(unit.getTypeId() == 1)
				array.addElement(unit);
		}
		return array;
	}
	
	/**
	 * Returns -1 when RenderHelper has no such asset.
	 */
	public int getAssetValue(int id) {
		RenderHelper asset = RenderHelper.getAsset(id, true);
		if(asset != null)
			return asset.getValue();
		
		return -1;
	}
	
	public int getCachedCount() {
		if(manager != null) {
			Vector panel = (Vector)manager.secondaryPanel.dataA;
			if(panel == null)
				return 0;
			return panel.size();
		}
		return 0;
	}
	
	public void updateResource(int msgId, int msgLen, int slotCount) {
		RenderHelper.writeResource(msgId, msgLen, slotCount);
	}
	
	/**
	 * The setting goes into slot 0 of the static display config, and the minimap is rebuilt only
	 * when a map is shown.
	 */
	public void setFrameSetting(int displayConfig) {
		MapRenderer.displayConfig[0] = displayConfig;
		if(mapView != null)
			mapView.buildMiniMap();
	}
	
	public void setFastMode(boolean showMiniMap) {
		MapRenderer.showMiniMap = showMiniMap;
	}
	
	public void setAssetState(int id, int state) {
		RenderHelper asset = RenderHelper.getAsset(id, true);
		if(asset != null)
			asset.setValue((byte)state);
	}
	
	public void setResourceData(int msgId, int var, int param) {
		RenderHelper.writeData(msgId, var, param);
	}
	
	public void configureViewport(int mapId, int wpm, int layoutId, int hpm) {
        // wpm becomes the spawn tile, layoutId offsetX and hpm offsetY.
        setMapParams(mapId, wpm, layoutId, hpm);
        // The script enters the map here: loadMap reads it through a fresh loader.
        mapLoader = new MapLoader();
        loadMap();
    }
	
	public String getAssetString(int resId, String key) {
		String value = RenderHelper.getString(resId, key);
		return value;
	}
	
	/**
	 * The clearValue, getValue and putValue methods keep script values in properties for this
	 * world instance.
	 */
	@Override
    public void clearValue(String key) {
        properties.remove(key);
    }

	public int uploadBytes(int msgId, byte[] data) {
		try {
			RenderHelper.upload(msgId, data);
			return 1;
		} catch(Exception e) {
			return -1;
		}
	}
		
	@Override
    public Object getValue(String key) {
        return properties.get(key);
    }

	@Override
	public void putValue(String key, Object param) {
		properties.put(key, param);
    }

	public void enqueueSprite(BattleUnit unit) {
		queuePendingSprite(unit);
	}
	
	/**
	 * objectMap must be set; resetWorld clears it to null.
	 */
	public boolean containsObject(int id) {
		return objectMap.get(new Integer(id)) != null;
	}
	
	/**
	 * True only when the hero has a target and that target is frozen.
	 */
	public boolean hasActiveTarget() {
		return hero.target != null && hero.target.frozen;
	}
	
	/**
	 * Returns -1 without a target.
	 */
	public int getTargetDistance() {
		if(hero.target == null)
			return -1;
		
		int distance = Math.abs(GameUtil.distance(hero.sprite.getX(), hero.sprite.getY(), hero.target.sprite.getX(), hero.target.sprite.getY()));
		return distance;
	}

	/**
	 * Ready once every scene can unload and both a map view and a hero exist.
	 */
	public boolean isReady() {
		return GameScene.canUnloadAll(true) && mapView != null && hero != null;
	}

	/**
	 * Per frame, in this order: queued removals, a player re-sort every tenth frame, the map,
	 * units, effects and tickers, then transient sprites. After that RenderHelper is flushed and
	 * the renderer ticks.
	 */
	public void update() {
		BattleUnit spr1;
		IconSprite spr2;
		ActorAction spr3;

		flushPendingSprites();
		if (GameMainCanvas.frame % 10 == 0) 
			sortUnits();		
		
		if (mapView != null) 
			mapView.update(cameraX, cameraY);		
		
		for (int i = 0; i < sprites.size(); i++) {
			spr1 = (BattleUnit)sprites.elementAt(i);
			spr1.update();
		}
		
		Enumeration enumuration = activeEffects.elements();
		while (enumuration.hasMoreElements()) {
			spr2 = (IconSprite)enumuration.nextElement();
			spr2.update();
		}

		for (int i = 0; i < tickers.size(); i++) {
			spr3 = (ActorAction)tickers.elementAt(i);
			spr3.update();
		}

		for (int i = 0; i < transientSprites.size(); i++) {
			BattleUnit spr4 = (BattleUnit)transientSprites.elementAt(i);
			spr4.update();
			if (spr4.dead) {
				spr4.playAllEffects();
				transientSprites.removeElementAt(i);
				// Stepping back keeps the next element from being skipped after the removal shifts
				// the vector.
				i--;
			}
		}

		RenderHelper.flush();
		manager.tick();
	}
	
	public void setGameSpeed(int speedTimes) {
		GameMainCanvas.gameSpeed = speedTimes;
	}
	
	/**
	 * paused and inputEnabled are static, so these setters change them for every user of the
	 * class.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * The packet is finished before MapRenderer reads its configuration from it.
	 */
	public void dispatchPacket(DataPacket packet) {
		packet.reset();
		packet.finish();
		MapRenderer.loadConfig(packet);
	}
	
	public void setInputEnabled(boolean inputEnabled) {
		this.inputEnabled = inputEnabled;
	}
	
	public void setMapDirty(boolean useCache) {
		MapRenderer.useCache = useCache;
		if(mapView != null)
			mapView.redrawPending = true;
	}
	
	/**
	 * Handles the canvas's current session packet. Id -1 carries an error text, which is re-read
	 * from the header and printed. Other known ids go to GameUtil, the scene message list,
	 * packetQueue or the tutorial, and unknown ids are ignored.
	 */
	public void handleIncomingPacket() {
		DataPacket packet = GameMainCanvas.instance.currentSession;
		short msgId = packet.id;
		if(msgId == -1) {
			packet.rewind();
			packet.readHeader();
			String logData = packet.readString();
			System.out.println("Unhandled Error found by GameWorld java: " + logData);
		} else {
			switch(msgId) {
				case 134:
					GameUtil.handleBuildPacket(packet);
					break;
				case 136:
					GameUtil.handleSpawnPacket(packet);
					break;
				case 297:
					GameUtil.handleUnitCommand(packet, true);
					break;
				case 336:
					GameUtil.handleDonePacket(packet);
					break;
				case 2382:
					SceneManager.messages.addElement(packet);
					break;
				case 114:
					GameUtil.removeUnitPacket(packet);
					break;
				case 186:
					GameUtil.handleUnitCommand(packet, false);
					break;
				case 115:
					GameUtil.handleAttribute(packet);
					break;
				case 104:
					{
						// Prints the payload length and each byte in hex.
						packet.finish();
						System.out.println("length="+packet.payload.length);
				for( int j=0; j<packet.payload.length; j++ ) {
					System.out.print("0x"+Integer.toHexString(0xff&((int)packet.payload[j])));
					System.out.print(",");
				}
				System.out.println();
					}
					break;
				case 187:
					GameUtil.handleRemoveOnPacket(packet);
					break;
				case 193:
				case 194:
				case 195:
					packetQueue.addElement(packet);
					break;
				case 190:
					GameMainCanvas.tutorial.setEnabled(true);
					break;
				case 189:
					GameMainCanvas.tutorial.handlePacket(packet);
					break;
			}
		}
	}
	
	/**
	 * Locks this and then messenger, caches this and par in the VM, and runs the "GameCommand"
	 * label with their cache indices around actionId.
	 */
	public synchronized void sendGameCommand(int actionId, Object par) {
		synchronized(messenger) {
			int[] argIds = new int[]{messenger.cacheValue(this), actionId, messenger.cacheValue(par)};
			messenger.executeLabel("GameCommand", argIds);
		}
	}
	
	/**
	 * Hands indices directly to the asset's apply.
	 */
	public void applyAssetData(RenderHelper asset, int indices[]) {
		asset.apply(indices);
	}
}
