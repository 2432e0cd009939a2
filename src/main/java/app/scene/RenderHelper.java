/*
 * Keeps script-driven instances by id in a static table. Each instance may run its own ScriptVm
 * loaded from a gzipped .etf file. flush drives each VM: step 1 runs every frame, and step 3 gets
 * any pending redraw flags. initRender creates instances and runs step 0, and destroyAll runs step
 * 5 and then releases the VM. The send helpers write their int arguments and an optional
 * length-prefixed byte array into a DataPacket and hand it to Graphics.sendPacket. invoke carries
 * out the natives that an instance's own VM calls.
 */
package app.scene;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.tordetix.sanguo.GameMainCanvas;

import game.util.GameUtil;
import game.util.Graphics;
import net.DataPacket;

/**
 * A script instance that the server keeps by id (scripts also call it an asset or scene
 * resource): a state byte, a set of int entries, named strings, and its own ScriptVm of kind 2,
 * whose global writes ScriptVm mirrors to the server under {@link #handle}. Native codes 16384 to
 * 20479 of that VM come to {@link #invoke}: 16384 state, 16385 set state, 16386 has entry,
 * 16387 add entry, 16388 remove entry, 16389 read a named string, 16390 store a named string.
 * The static side keeps the instances and sends the world's requests for them as packets whose
 * id the caller names (sendData, upload: the first int argument).
 */
public class RenderHelper {
    /**
     * Maps Integer ids to instances. initRender adds to it, destroyAll removes from it, and the
     * static methods all read it.
     */
    private static final Hashtable instances = new Hashtable();
    private static ScriptVm worldVm;
    /**
     * Bits gathered by requestRedraw, possibly from other threads, that flush takes and clears
     * once per frame.
     */
    private static int redrawFlags;

    /**
     * The key of this instance in instances. destroyAll uses it to remove the entry.
     */
    public int handle;
    private byte value;
    /**
     * Used as a set: each key maps to Boolean.TRUE, and only the presence of a key counts.
     */
    private final Hashtable entries = new Hashtable();
    /**
     * Named strings keyed by values resolved through this instance's VM. flushCache empties them,
     * but the state and the entries stay.
     */
    private final Hashtable strings = new Hashtable();
    private ScriptVm vm;

    private RenderHelper(int handle) {
        this.handle = handle;
    }

    /** The world's VM (game_world), kept for the instances. */
    public static void setVm(ScriptVm vm) {
        worldVm = vm;
    }

    /** Drops every instance, as when the world is reset. */
    public static void refresh() {
        // Takes a snapshot first, because destroyAll removes entries from the same table this loop
        // would otherwise be walking.
        Vector all = new Vector();
        for (Enumeration e = instances.elements(); e.hasMoreElements();) {
            all.addElement(e.nextElement());
        }
        destroyAll(all);
        // Clears pending flags, so a redraw requested before the reset does not reach instances
        // created afterwards.
        redrawFlags = 0;
    }

    public static synchronized void requestRedraw(int flag) {
        redrawFlags |= flag;
    }

    /** Ticks every instance once a frame; pending redraw flags go to step 3 of each instance. */
    public static void flush() {
        int flags;
        // Reads and clears under the same lock that requestRedraw uses. A flag raised while the
        // loop runs is therefore kept for the next frame, not lost. For example, requestRedraw(1)
        // and requestRedraw(4) give flags of 5.
        synchronized (RenderHelper.class) {
            flags = redrawFlags;
            redrawFlags = 0;
        }
        for (Enumeration e = instances.elements(); e.hasMoreElements();) {
            ScriptVm instanceVm = ((RenderHelper) e.nextElement()).vm;
            // Instances whose script did not load have no VM and are skipped.
            if (instanceVm == null) continue;
            instanceVm.step(1);
            // Step 3 runs only in frames with pending flags, and receives all of them ORed
            // together as its single argument.
            if (flags != 0) instanceVm.execute(3, new int[] {flags});
        }
    }

    public static void flushCache() {
        for (Enumeration e = instances.elements(); e.hasMoreElements();) {
            ((RenderHelper) e.nextElement()).strings.clear();
        }
    }

    public static void sendRequest(int msgId, int instanceId, int action, int payload) {
        send(msgId, new int[] {instanceId, action, payload}, null);
    }

    public static void sendData(int msgId, int expect, int arg2, int arg3, byte[] data) {
        send(msgId, new int[] {expect, arg2, arg3}, data);
    }

    public static void writeResource(int msgId, int length, int slotCount) {
        send(msgId, new int[] {length, slotCount}, null);
    }

    public static void writeData(int msgId, int var, int param) {
        send(msgId, new int[] {var, param}, null);
    }

    public static void upload(int msgId, byte[] data) {
        send(msgId, new int[0], data);
    }

    /**
     * Writes the ints in order, then the data's length as an int, then each byte. For example,
     * sendData with a 3-byte array writes 3 ints, the int 3 and the 3 bytes. If a write fails, the
     * packet is not sent and the stack trace is printed.
     */
    private static void send(int msgId, int[] ints, byte[] data) {
        DataPacket packet = new DataPacket(msgId);
        try {
            for (int i = 0; i < ints.length; i++) {
                packet.writeInt(ints[i]);
            }
            if (data != null) {
                packet.writeInt(data.length);
                for (int i = 0; i < data.length; i++) {
                    packet.writeByte(data[i]);
                }
            }
            Graphics.sendPacket(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The world has removed unit id (of side camp); its instance ends with it. */
    public static void notifyRemoved(int id, int camp) {
        // An id without an instance is ignored, and a known one goes through the same destroy path
        // as a reset.
        RenderHelper removed = find(id, false);
        if (removed == null) return;
        Vector one = new Vector();
        one.addElement(removed);
        destroyAll(one);
    }

    /**
     * Instance by id; with started set, only one whose script runs (a VM was loaded for it).
     */
    public static RenderHelper find(int id, boolean started) {
        RenderHelper found = (RenderHelper) instances.get(new Integer(id));
        // Boxing the id gives a key that equals the stored Integer. For example, find(7, true)
        // returns null for an instance 7 whose script did not load, while find(7, false) returns
        // that instance.
        return found == null || (started && found.vm == null) ? null : found;
    }

    public static RenderHelper getAsset(int id, boolean started) {
        return find(id, started);
    }

    public static String getString(int id, String key) {
        RenderHelper found = find(id, false);
        return found == null ? null : (String) found.strings.get(key);
    }

    /**
     * Creates one instance per id, each running its own copy of the script named, and adds them to
     * out; an id already present is reused. caller is the VM that asked, told nothing here.
     */
    public static void initRender(int[] ids, String scriptName, Vector out, ScriptVm caller) {
        // The script is read and unzipped once and shared by every id. If it is missing or cannot
        // be read, the instances are still created, but without a VM.
        byte[] script = null;
        try {
            byte[] raw = GameMainCanvas.tutorial.loadFile(scriptName + ".etf");
            if (raw != null) script = GameUtil.gunzip(raw);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < ids.length; i++) {
            // An id that already exists keeps its VM and state and is not run again, but it is
            // still added to out.
            RenderHelper instance = find(ids[i], false);
            if (instance == null) {
                instance = new RenderHelper(ids[i]);
                // Registered before its VM is built, so the instance stays in the table even when
                // loading the script fails.
                instances.put(new Integer(ids[i]), instance);
                if (script != null) {
                    try {
                        ScriptVm instanceVm = new ScriptVm(instance);
                        instanceVm.load(script);
                        instanceVm.linkSubs();
                        // The VM is assigned before step 0, because natives 16389 and 16390 go
                        // through this.vm and the script may call them in its first step.
                        instance.vm = instanceVm;
                        instanceVm.step(0);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (out != null) out.addElement(instance);
        }
    }

    /** Runs the destroy step of each instance in the vector and forgets it. */
    public static void destroyAll(Vector list) {
        for (int i = 0; i < list.size(); i++) {
            RenderHelper instance = (RenderHelper) list.elementAt(i);
            // Removed first, so during its own destroy step find no longer returns this instance.
            instances.remove(new Integer(instance.handle));
            if (instance.vm != null) {
                instance.vm.step(5);
                instance.vm.releaseBuffers();
                // Clearing vm makes flush skip the instance and keeps a second destroy from
                // running step 5 again.
                instance.vm = null;
            }
        }
    }

    public int invoke(short index, int[] args) {
        switch (index) {
            case 16384:
                // The state is a byte, so it comes back sign-extended. For example, a script that
                // stores 200 reads back -56.
                return value;
            case 16385:
                // Only the low 8 bits of the argument are kept.
                setValue((byte) args[0]);
                break;
            case 16386:
                return hasEntry(args[0]) ? 1 : 0;
            case 16387:
                entries.put(new Integer(args[0]), Boolean.TRUE);
                break;
            case 16388:
                entries.remove(new Integer(args[0]));
                break;
            case 16389:
                // The key is resolved from a VM value, and the string found is handed back to the
                // VM through cacheValue. A missing key passes null to it.
                return vm.cacheValue(strings.get(vm.resolveValue(args[0])));
            case 16390:
                strings.put(vm.resolveValue(args[0]), vm.resolveValue(args[1]));
                break;
        }
        // Setters and unknown codes all return 0.
        return 0;
    }

    public int getValue() {
        return value;
    }

    public void setValue(byte state) {
        value = state;
    }

    public boolean hasEntry(int entry) {
        return entries.containsKey(new Integer(entry));
    }

    /**
     * Adds every index as an entry, just as native 16387 would, and a duplicate index changes
     * nothing.
     */
    public void apply(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            entries.put(new Integer(indices[i]), Boolean.TRUE);
        }
    }
}
