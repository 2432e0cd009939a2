/*
 * Reference-counted static cache that loads TileMap animations by name, loads the SpriteSheet
 * textures they reference, and tells listeners when an animation is ready. request asks
 * GameMainCanvas.tutorial.requestResource for a missing animation and parks the listener. The
 * loader later calls loadBundle with the bytes, which requests any textures not yet bound, and
 * attachTarget delivers each texture and binds it into every animation waiting on it. Once a
 * bundle reports isDirty, promotePending moves its requesters into waiters and queues callbacks
 * that dispatchQueuedCallbacks delivers. release drops owners; when none remain it frees the
 * animation and any texture no other animation depends on, possibly deferred to flushReleaseQueue.
 */
package app.animate;

import android.util.Log;

import com.tordetix.sanguo.GameMainCanvas;

import app.tilemap.SpriteSheet;
import app.tilemap.TileMap;
import app.ui.Config;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AnimateCache {

    /**
     * Animation name to its TileMap, or to the name String itself as a placeholder while the bytes
     * are still being fetched.
     */
    private static final Hashtable animates = new Hashtable();
    /**
     * Texture id to its SpriteSheet, or to the id String as a placeholder once the texture has
     * been requested but not yet attached.
     */
    private static final Hashtable boundAnimates = new Hashtable();
    /**
     * Animation name to listeners that asked for it before it was complete; promotePending moves
     * them into waiters.
     */
    private static final Hashtable pendingRequests = new Hashtable();
    /**
     * Texture id to names of animations that need it before attachTarget has delivered it.
     */
    private static final Hashtable pendingLoads = new Hashtable();
    /**
     * Animation name to its current owners; release frees the animation only when this list
     * becomes empty.
     */
    private static final Hashtable waiters = new Hashtable();
    /**
     * Texture id to names of animations bound to it, so release can free a texture once no
     * animation uses it.
     */
    private static final Hashtable dependencies = new Hashtable();
    /**
     * Pending notifications, each an Object[] of listener, animation name and TileMap, drained by
     * dispatchQueuedCallbacks.
     */
    private static final Vector callbackQueue = new Vector();
    /**
     * Animation names whose release was deferred until flushReleaseQueue runs.
     */
    private static final Vector releaseQueue = new Vector();

    /**
     * Adds to the waiter list, creating it if none exists yet.
     */
    private static void addWaiter(ResourceListener aListener, String anAnimateName) {
        Vector vector = (Vector) waiters.get(anAnimateName);
        if (vector == null) {
            vector = new Vector();
            waiters.put(anAnimateName, vector);
        }
        // A listener already present is not added again, so one owner counts once.
        if (vector.contains(aListener)) {
            return;
        }
        vector.addElement(aListener);
    }

    private static void queueCallback(ResourceListener listener, String animateName, TileMap animate) {
        synchronized (callbackQueue) {
            // Only the enqueue is locked; the actual delivery happens later in
            // dispatchQueuedCallbacks.
            callbackQueue.addElement(new Object[]{listener, animateName, animate});
        }
    }

    public static void dispatchQueuedCallbacks() {
        int queuedCount;
        Object[][] snapshot;
        // Copying and clearing under the lock means callbacks queued while listeners run land in
        // the emptied queue and wait for the next dispatch.
        synchronized (callbackQueue) {
            queuedCount = callbackQueue.size();
            snapshot = new Object[queuedCount][];
            callbackQueue.copyInto(snapshot);
            callbackQueue.removeAllElements();
        }
        // listeners are notified outside the lock
        int i = 0;
        while (i < snapshot.length) {
            Object[] entry = snapshot[i];
            ((ResourceListener) entry[0]).addVmData((String) entry[1], (TileMap) entry[2]);
            ++i;
        }
    }

    private static void addPendingRequest(ResourceListener aListener, String anAnimateName) {
        Vector vector = (Vector) pendingRequests.get(anAnimateName);
        if (vector == null) {
            vector = new Vector();
        }
        // Repeated requests from the same listener collapse into one entry.
        if (!vector.contains(aListener)) {
            vector.addElement(aListener);
        }
        pendingRequests.put(anAnimateName, vector);
    }

    private static void addDependency(String textureId, String animateName) {
        // Expects dependencies to already hold a list for textureId, which bindTarget creates when
        // the texture is attached.
        Vector vector = (Vector) dependencies.get(textureId);
        vector.addElement(animateName);
    }

    private static void addPendingLoad(String textureId, String animateName) {
        Vector vector = (Vector) pendingLoads.get(textureId);
        if (vector == null) {
            vector = new Vector();
        }
        // Appended without a duplicate check.
        vector.addElement(animateName);
        pendingLoads.put(textureId, vector);
    }

    private static void promotePending(String animateName, TileMap animate) {
        Vector requesters = (Vector) pendingRequests.get(animateName);
        if (requesters == null) {
            return;
        }
        Vector existingWaiters = (Vector) waiters.get(animateName);
        // Removing the requests first makes a second promotion for the same name find nothing and
        // return early.
        pendingRequests.remove(animateName);
        if (existingWaiters == null) {
            existingWaiters = new Vector();
        }
        int i = 0;
        while (i < requesters.size()) {
            ResourceListener listener = (ResourceListener) requesters.elementAt(i);
            if (!existingWaiters.contains(listener)) {
                existingWaiters.add(listener);
            }
            ++i;
        }
        waiters.put(animateName, existingWaiters);
        // Every waiter, including owners registered earlier, gets a fresh callback carrying this
        // bundle.
        int j = 0;
        while (j < existingWaiters.size()) {
            queueCallback((ResourceListener) existingWaiters.elementAt(j), animateName, animate);
            ++j;
        }
    }

    public static void reset() {
        // Textures are released only when Config.bindTextures is set; the tables are cleared
        // either way.
        if (Config.bindTextures) {
            Enumeration e = boundAnimates.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                Object binding = boundAnimates.get(key);
                if (binding instanceof SpriteSheet) {
                    ((SpriteSheet) binding).releaseTexture();
                }
            }
            Enumeration e2 = animates.keys();
            while (e2.hasMoreElements()) {
                String key = (String) e2.nextElement();
                Object entry = animates.get(key);
                if (entry instanceof TileMap) {
                    TileMap animate = (TileMap) entry;
                    int j = 0;
                    while (j < animate.getTilesetCount()) {
                        animate.getTileset(j).releaseTexture();
                        System.out.println("unbind:" + key);
                        ++j;
                    }
                } else if (entry instanceof SpriteSheet) {
                    ((SpriteSheet) entry).releaseTexture();
                }
            }
        }
        animates.clear();
        boundAnimates.clear();
        pendingRequests.clear();
        pendingLoads.clear();
        waiters.clear();
        dependencies.clear();
        callbackQueue.removeAllElements();
        releaseQueue.removeAllElements();
    }

    public static void flushReleaseQueue() {
        synchronized (releaseQueue) {
            int size = releaseQueue.size();
            int i = 0;
            // release runs with immediate set, so it never re-adds to releaseQueue while this loop
            // walks it; with a null listener the animation is freed only if no owner registered
            // again in the meantime.
            while (i < size) {
                release(null, (String) releaseQueue.elementAt(i), true);
                ++i;
            }
            releaseQueue.removeAllElements();
        }
    }

    private static void bindTarget(String textureId, SpriteSheet texture) {
        // Only textures some animation is waiting for are recorded; any other id returns without
        // storing the texture.
        Vector loads = (Vector) pendingLoads.get(textureId);
        if (loads == null) {
            return;
        }
        boundAnimates.put(textureId, texture);
        if (Config.bindTextures) {
            notifyMisc(textureId, texture);
        }
        // Waiting animation names move from pendingLoads into dependencies so release can later
        // count them.
        Vector affected = (Vector) dependencies.get(textureId);
        pendingLoads.remove(textureId);
        if (affected == null) {
            affected = new Vector();
        }
        int i = 0;
        while (i < loads.size()) {
            affected.addElement(loads.elementAt(i));
            ++i;
        }
        dependencies.put(textureId, affected);
    }

    public static void loadBundle(String name, byte[] data) {
        // The TileMap replaces the String placeholder that request put in animates.
        TileMap bundle = new TileMap(null, data);
        bundle.name = name;
        animates.put(name, bundle);
        String[] refs = bundle.getUnboundNames();
        int i = 0;
        while (i < refs.length) {
            Object bound = boundAnimates.get(refs[i]);
            // Unknown texture: record the wait, mark it requested with a String placeholder and
            // ask for it once.
            if (bound == null) {
                addPendingLoad(refs[i], name);
                boundAnimates.put(refs[i], refs[i]);
                GameMainCanvas.tutorial.requestResource(refs[i]);
            } else if (bound instanceof String) {
                addPendingLoad(refs[i], name);
            } else if (bound instanceof SpriteSheet) {
                addDependency(refs[i], name);
                if (Config.bindTextures) {
                    notifyMisc(refs[i], bound);
                }
                bundle.bindTileset(refs[i], (SpriteSheet) bound);
                if (bundle.isDirty()) {
                    promotePending(name, bundle);
                }
            }
            ++i;
        }
    }

    public static void attachTarget(String textureId, SpriteSheet texture) {
        // bindTarget stores the texture and moves pending animation names into dependencies before
        // they are bound below.
        bindTarget(textureId, texture);
        if (Config.bindTextures) {
            texture.path = textureId;
            notifyMisc(textureId, texture);
        }
        Vector affected = (Vector) dependencies.get(textureId);
        if (affected == null) {
            return;
        }
        int i = 0;
        // Each dependent animation gets the tileset; any that becomes complete (isDirty) has its
        // requesters promoted.
        while (i < affected.size()) {
            String animateName = (String) affected.elementAt(i);
            TileMap bundle = (TileMap) animates.get(animateName);
            bundle.bindTileset(textureId, texture);
            if (bundle.isDirty()) {
                promotePending(animateName, bundle);
            }
            ++i;
        }
    }

    private static void notifyMisc(String name, Object object) {
        if (object instanceof SpriteSheet) {
            ((SpriteSheet) object).registerTexture("misc", name);
        }
    }

    /**
     * Drops aListener as an owner of anAnimateName; flushReleaseQueue passes a null listener with
     * immediate set to carry out a deferred release.
     */
    public static void release(ResourceListener aListener, String anAnimateName, boolean immediate) {
        Object entry = animates.get(anAnimateName);
        if (entry == null) {
            return;
        }
        // Still loading: only withdraw the listener's pending request.
        if (entry instanceof String) {
            Vector pending = (Vector) pendingRequests.get(anAnimateName);
            if (pending != null) {
                pending.removeElement(aListener);
            }
            return;
        }
        TileMap bundle = (TileMap) entry;
        String[] refs = bundle.getNames();
        Vector ownerList = (Vector) waiters.get(anAnimateName);
        // A non-null listener that owns nothing returns here; a null listener continues with an
        // empty list so the animation can be freed.
        if (ownerList == null) {
            if (aListener != null) {
                return;
            }
            ownerList = new Vector();
        }
        int removed = 0;
        // Walks backwards so removeElementAt does not skip the following element; every copy of
        // the listener is removed.
        int j = ownerList.size() - 1;
        while (j >= 0) {
            if (ownerList.elementAt(j) == aListener) {
                ownerList.removeElementAt(j);
                ++removed;
            }
            --j;
        }
        // Removing more than one copy is logged as a duplicate release, not rejected.
        if (removed > 1) {
            Log.e("mango_d", "[ANIMATE_CACHE_ERROR]CAUSE[DUP_RELEASE]ANIMATE[" + bundle.name + "]");
        }
        if (ownerList.size() == 0) {
            waiters.remove(anAnimateName);
            // Unless immediate is set or GameMainCanvas.spareCounter22 is 2, freeing is deferred
            // to flushReleaseQueue; the waiters entry is already gone by then.
            if (!immediate && GameMainCanvas.spareCounter22 != 2) {
                synchronized (releaseQueue) {
                    releaseQueue.addElement(anAnimateName);
                    return;
                }
            }
            animates.remove(anAnimateName);
            int k = 0;
            while (k < refs.length) {
                Vector deps = (Vector) dependencies.get(refs[k]);
                if (deps != null) {
                    // Rebuilds the dependency list without this animation while keeping the same
                    // Vector instance in the table.
                    Vector filtered = new Vector();
                    int m = 0;
                    while (m < deps.size()) {
                        String name = (String) deps.elementAt(m);
                        if (!name.equals(anAnimateName)) {
                            filtered.addElement(name);
                        }
                        ++m;
                    }
                    deps.removeAllElements();
                    int n = 0;
                    while (n < filtered.size()) {
                        deps.addElement(filtered.elementAt(n));
                        ++n;
                    }
                    // Last user gone: release the texture when bindTextures is set and forget it,
                    // so a later loadBundle requests it again.
                    if (deps.size() == 0) {
                        Object texture = boundAnimates.get(refs[k]);
                        if (Config.bindTextures) {
                            unbindTarget(refs[k], texture);
                        }
                        boundAnimates.remove(refs[k]);
                        dependencies.remove(refs[k]);
                    }
                }
                ++k;
            }
        }
    }

    private static void unbindTarget(String name, Object object) {
        if (object instanceof SpriteSheet) {
            ((SpriteSheet) object).releaseTexture();
        } else if (object instanceof TileMap) {
            TileMap animate = (TileMap) object;
            int i = 0;
            while (i < animate.getTilesetCount()) {
                animate.getTileset(i).releaseTexture();
                ++i;
            }
        }
    }

    public static void request(ResourceListener aListener, String anAnimateName) {
        // animates holds null (never asked), a String (loading) or a TileMap (loaded), and each
        // case is handled differently.
        Object entry = animates.get(anAnimateName);
        if (entry == null) {
            addPendingRequest(aListener, anAnimateName);
            // The name goes in as a placeholder so later requests join the pending list instead of
            // fetching again.
            animates.put(anAnimateName, anAnimateName);
            GameMainCanvas.tutorial.requestResource(anAnimateName);
        } else if (entry instanceof String) {
            addPendingRequest(aListener, anAnimateName);
        } else if (entry instanceof TileMap) {
            TileMap bundle = (TileMap) entry;
            // A complete bundle makes the listener an owner at once and queues its callback; an
            // incomplete one waits for promotePending.
            if (bundle.isDirty()) {
                addWaiter(aListener, anAnimateName);
                queueCallback(aListener, anAnimateName, bundle);
            } else {
                addPendingRequest(aListener, anAnimateName);
            }
        }
    }
}
