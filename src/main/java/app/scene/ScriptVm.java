/*
 * Loads a compiled scene-script image and runs its functions on an int stack. The required order
 * is parse (through load), then linkSubs, then runFrame or execute. parse turns the image into a
 * function table, a byte buffer and string constants. load builds the object table. linkSubs binds
 * the other scenes' VMs that the code calls into. Script objects live in the objects array: low
 * slots are a ring that cacheValue overwrites in turn, and higher slots come from a free list
 * managed by allocSlot, put and releaseSlot. Globals, the stack and objects always belong to the
 * VM that runs; linked modules supply only code and constants. A native call can suspend a run
 * into extra, and resumeWith, onCommand or postEvent later mark it pending so the next runFrame
 * with id 3 continues it.
 */
package app.scene;

import android.app.ProgressDialog;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import app.animate.AnimateCache;
import app.animate.AnimatePlayer;
import app.animate.FrameListener;
import app.animate.ParticleSystem;
import app.animate.ProcessRef;
import app.atlas.BatchCanvas;
import app.pager.IconWidget;
import app.pager.ImageWidget;
import app.pager.LayoutPanel;
import app.pager.NumberWidget;
import app.pager.PageControl;
import app.pager.PageState;
import app.pager.Pageable;
import app.pager.PopupHolder;
import app.pager.RootNode;
import app.pager.TextInputWidget;
import app.pager.TextPager;
import app.pager.TextWidget;
import app.pager.UnitWidget;
import app.pager.WidgetNode;
import app.system.SystemState;
import app.tilemap.SpriteSheet2;
import app.tilemap.SpriteSheet;
import app.tilemap.TileMap;
import app.ui.AlertKind;
import app.ui.Bitmap2;
import app.ui.Canvas2;
import app.ui.AlertScreen;
import app.ui.Choice;
import app.ui.Config;
import app.ui.Display2;
import app.ui.Item;
import app.ui.Form;
import app.ui.Font;
import app.ui.StringItem;
import app.ui.MenuItem;
import app.ui.Panel;
import app.ui.TermSink;
import app.ui.TextField;
import app.ui.choice.CheckBoxList;
import app.ui.choice.RadioChoice;
import com.mmy.sanguo.R;
import com.tordetix.droid.PipActivity;
import com.tordetix.sanguo.BattleUnit;
import com.tordetix.sanguo.GameMainCanvas;
import com.tordetix.sanguo.GameWorld;
import com.tordetix.sanguo.IconSprite;
import com.tordetix.sanguo.MapRenderer;
import com.tordetix.sanguo.NetPlayer;
import com.tordetix.sanguo.NpcUnit;
import com.tordetix.sanguo.RoleUnit;
import com.tordetix.sanguo.SanguoMIDlet;
import com.tordetix.sanguo.SceneRenderer;
import com.tordetix.util.ExpiringCache;
import com.tordetix.util.IndexedMap;
import core.Request;
import game.util.GameUtil;
import game.util.Graphics;
import net.DataPacket;
import sound.SoundPlayer;
import transaction.SecureTransaction;

// Interpreter for compiled game scripts.
/**
 * A stack-based script interpreter that also receives terminal and display events. Native calls
 * pass objects by integer handle: resolveValue turns a handle into an object, and cacheValue stores an
 * object and returns its handle.
 *
 * Bytecode interpreter for scene scripts; reference values are int handles resolved through
 * resolveValue, and dispatch maps built-in opcodes onto game, UI, stream, packet and widget calls.
 */
public class ScriptVm implements TermSink, Display2.TermListener {
    /**
     * Byte length of each opcode, indexed by opcode number (0 to 74): after an instruction that
     * breaks out of the switch, interpret adds this to dataStart. Jumps, calls and returns set
     * dataStart themselves and continue past this table. The two switch opcodes 44 and 45 have
     * length 0 here because their size depends on their own tables and is added inside their
     * cases. Example: opcode 13 is 6 bytes, the opcode, a 4-byte atom index and a signed delta
     * byte.
     */
    public static final byte[] kindTable = {0,1,1,1,1,1,1,1,1,1,1,1,5,6,6,0,0,1,1,1,2,2,2,2,5,6,6,5,5,2,0,0,0,3,3,3,4,1,1,5,2,2,2,2,0,0,2,0,0,1,1,5,3,2,1,1,2,1,3,1,1,5,5,3,0,13,9,3,6,6,9,6,7,5,5,};
    /**
     * Change applied to base after each opcode that breaks, indexed like kindTable. Binary
     * operators pop one entry (-1), pushes add one, and fused pushes add two or three. Native
     * calls use 0 because their case moves base itself. Conditional jumps use -1, which pops the
     * condition when the jump is not taken; the taken path pops by hand before it continues.
     * Example: opcode 55 stores into an array from three stack values and pops all three with -3.
     */
    public static final byte[] stateDelta = {0,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,0,1,1,0,0,-1,-1,-1,0,0,0,0,0,1,1,1,-1,1,0,0,0,0,-1,-1,0,0,0,0,0,-2,0,-2,-1,-1,0,0,0,0,-2,1,1,1,-1,-3,0,-1,1,-1,-3,1,-1,1,0,3,2,2,2,2,0,1,2,-1,0,};
    
    /**
     * Table shared by every ScriptVm, keyed by Integer ids from idCounter. Natives 4616 to 4618
     * put, get and remove entries under a lock on this table, so an object can be parked here by
     * one VM and fetched by another whose handle numbers mean something else.
     */
    public static final Hashtable cache = new Hashtable();
    /**
     * Next id that native 4616 hands out; it starts at 1, only grows, and is read and incremented
     * while the cache lock is held.
     */
    private static int idCounter = 1;
    
    /**
     * Set by resumeWith; the next runFrame with id 3 clears it and continues the suspended run
     * saved in extra instead of starting a function.
     */
    protected boolean pending;
    /**
     * True while runFrame is executing a frame. A nested runFrame returns at once when it sees it,
     * and execute uses it to tell that it was called from inside a running frame and must save and
     * restore the stack.
     */
    protected boolean halted;
    /**
     * Last name given to postEvent; native 110 returns it to the script as a ring handle.
     */
    private String eventName;
    /**
     * Set when native 25856 shows the exit confirmation. onCommand reads it to treat an OK as the
     * exit choice, and clears it on any other command.
     */
    boolean dialogOpen;
    /**
     * Label of the last command onCommand received, whatever screen it came from; native 103
     * returns it.
     */
    private String lastButton;    
    /**
     * Read from the image header. When non-zero, parse keeps the existing atoms and stack and load
     * keeps the existing object table, instead of allocating new ones.
     */
    protected short headerFlags;
    /**
     * Second header short. resolveValue compares it with the module id inside a string-constant
     * handle to find which linked module's strings the handle indexes.
     */
    protected short flags;
    /**
     * Global variables, sized from the header. They are indexed by the 4-byte operands of opcodes
     * 12, 13, 14, 61 and 62, and by references with the sign bit clear in readEntry and
     * writeEntry.
     */
    protected int[] atoms;
    /**
     * Operand stack and call frames in one array. A frame holds the arguments, then the zeroed
     * locals, then four saved words (caller frameBase, caller module index, caller function index,
     * return address), then the callee's operand values.
     */
    protected int[] stack;
    /**
     * Index of the top stack entry, -1 when the stack is empty; every push writes base + 1 and
     * then raises it.
     */
    protected int base;
    /**
     * Stack index of the running function's first argument; opcodes with a local index add that
     * index to it.
     */
    protected int frameBase;
    /**
     * Position in modules of the module whose code is running; calls and returns change it, and a
     * return reads it back from the frame.
     */
    protected int moduleIndex;
    /**
     * Number of calls nested inside the function the run started with. Each call adds one and each
     * return subtracts one; a return at zero ends interpret instead of popping a frame.
     */
    protected int argCount;
    /**
     * Byte offset of the next instruction in the running module's byteBuffer; it is saved in
     * frames and snapshots as the resume point.
     */
    protected int dataStart;
    /**
     * Index of the running function in its module's function table; codeOffset is always three
     * times it after calls, returns and restoreState.
     */
    protected int depth;
    /**
     * Table behind every handle that is not a string constant. Slots below objectLimit form a ring
     * written in turn by cacheValue. Slots from objectLimit upward are handed out by allocSlot and
     * stay until released.
     */
    protected Object[] objects;
    /**
     * Free-list links, one per objects slot. The entry at index count holds the head, and the list
     * is empty when that head points back at count.
     */
    protected short[] shortSlots;
    /**
     * Index in shortSlots of the free-list head. load sets it to objectLimit - 1, so that slot's
     * link entry is never handed out by the free list.
     */
    protected int count;
    /**
     * Next ring slot cacheValue will overwrite; it wraps with a mask of objectLimit - 1.
     */
    protected int intCount;
    
    /**
     * Size of the ring of temporary slots and the first slot the free list hands out: 32, or 8 for
     * a RenderHelper owner. cacheValue wraps with objectLimit - 1 as a mask, so the value has to
     * stay a power of two.
     */
    protected int objectLimit;
    /**
     * This module's string constants, read by string-constant handles whose module id is 0.
     */
    protected String[] strings;
    /**
     * Bytecode of every function of this module packed end to end; the function table in code
     * gives each function's start and end offsets.
     */
    protected byte[] byteBuffer;
    /**
     * Function table with three ints per function. The first holds the name length in the high 16
     * bits and the frame (local) size in the low 16. The second and third are the start and
     * exclusive end offsets in byteBuffer.
     */
    protected int[] code;
    
    /**
     * Maps a label name to a Short function index within this module. It is read only for mode-1
     * images, and executeLabel looks names up here.
     */
    protected Hashtable labels;
    /**
     * Names of other scenes whose VMs linkSubs places at modules[1] onward, in this order.
     */
    protected String[] names;
    /**
     * Module table: slot 0 is this VM and later slots follow names. The top four bits of a 16-bit
     * function id select a slot, so at most 16 modules can be addressed.
     */
    protected ScriptVm[] modules;
    /**
     * Low byte of the header magic. A value of 1 means the image also carries a label block and a
     * module-name block after the code.
     */
    public byte mode = 0;
    
    /**
     * Set by finish (native 8193). An interpret run that does not ignore it stops before its next
     * instruction and saves its state into extra.
     */
    protected boolean suspended;
    /**
     * Snapshot of a suspended run in saveState's layout, or null. resume consumes it, and
     * resumeWith writes into its last entry.
     */
    protected int[] extra;
    /**
     * Index into the running module's function table of the running function's triple; the start
     * offset sits at +1 and the end offset at +2.
     */
    protected int codeOffset;
    
    /**
     * Starts at 5. It grows by the label count when parse allocates fresh arrays, and is replaced
     * by that count when the arrays are kept.
     */
    protected int atomCount = 5;
    
    /**
     * Reused buffer for native-call arguments, replaced by a larger array when a call passes more
     * than it holds. Only the first argc entries of a call are meaningful; the rest are leftovers
     * from earlier calls.
     */
    private int[] argBuffer = new int[20];
    
    /** Owner object; native calls cast it to RenderHelper or GameScene. */
    public Object backing;
    /**
     * Owner type: 1 for a ProcessRef, 2 for a RenderHelper (each global store is then also sent to
     * its handle), 0 for anything else.
     */
    protected byte kind;
    
    static {
        new Hashtable();
    }
    
    /**
     * Records the owner and derives kind from its runtime type; bytecode arrives later through
     * load, and modules through linkSubs.
     */
    public ScriptVm(Object b) {
        backing = b;
        if (b instanceof ProcessRef) {
            kind = 1;
        } else if (b instanceof RenderHelper) {
            kind = 2;
        } else {
            kind = 0;
        }
    }
    
    /**
     * Native 208; delegates to GameUtil.readRecord with the name and a record-type byte of 0.
     */
    public static byte[] toBytes(String name) {
        return GameUtil.readRecord(name, (byte) 0);
    }
    
    /**
     * Native 209; delegates to GameUtil.appendRecord with the channel, the bytes and a record-type
     * byte of 0, and returns its boolean.
     */
    public static boolean matches(String channel, byte[] b) {
        return GameUtil.appendRecord(channel, b, (byte) 0);
    }
        
    /**
     * Native 18; draws text on dst at x, y and passes the last argument through unchanged as
     * drawString's fourth parameter.
     */
    public static void sendTo(Canvas2 dst, String text, int x, int y, int font) {
        dst.drawString(text, x, y, font);
    }
    
    /**
     * Native 210; delegates to GameUtil.deleteFile with the given name.
     */
    private void log(String name) {
        GameUtil.deleteFile(name);
    }
    
    /**
     * Maps a handle to a widget. The handle must resolve to an int[], whose element 29 is the id
     * given to GameScene.getSpriteById. A handle that resolves to null gives null; a handle to any
     * other type throws ClassCastException.
     */
    private WidgetNode lookupClass(int atom) {
        int[] ref = (int[]) resolveValue(atom);
        return ref != null ? GameScene.getSpriteById(ref[29]) : null;
    }
      
    /**
     * Returns a value from x up to range - 1: x itself when range <= x, otherwise x plus a
     * remainder of the random int modulo range - x. Example: randomRange(0, 10000), used by native
     * 3, yields 0 to 9999.
     */
    public static int randomRange(int x, int range) {
        return range <= x ? x : x + Math.abs(GameUtil.random.nextInt()) % (range - x);
    }
            
    // ** THE HEAP SUBROUTINES **
    
    public int put(int atom) {
        // Moves the object behind atom into a slot from the free list so it survives the ring
        // wrapping. The handle keeps everything above its low 12 bits, such as the type tag, and
        // only the slot number changes. A null object or any exception gives 0.
        try {
            Object value = resolveValue(atom);
            if (value == null) return 0;
            // Only a ring handle has its old slot cleared: one without the sign bit (not a string
            // constant) whose slot is below objectLimit. Constants and free-list slots are left as
            // they are. Example with objectLimit 32: 0x10000005 clears objects[5] and returns
            // 0x10000000 combined with the new slot.
            if ((0x80000000 & atom) != 0 || (atom & 0xFFF) >= objectLimit) ; else {
                objects[atom & 0xFFF] = null;
            }
            int idx = allocSlot();
            objects[idx] = value;
            return ((atom & 0xFFFFF000) | idx);
        }
        catch (Exception ex) {return 0;}
    }
    
    // shortSlots is a free list of slots; shortSlots[count] holds its head. Grows by half when empty.
    protected int allocSlot() {
        // A head that points back at count means the list is empty. Both arrays then grow by half
        // and the new slots are linked in ahead of the end marker. Example with 128 slots and
        // objectLimit 32: the new size is 192, slots 128 to 190 link to their successors, slot 191
        // takes the old head value 31 (the end marker), and the head becomes 128.
        if (shortSlots[count] == count) {
            Object[] nwObj = new Object[objects.length + objects.length / 2];
            short[] nwSh = new short[objects.length + objects.length / 2];
            
            System.arraycopy(objects, 0, nwObj, 0, objects.length);
            System.arraycopy(shortSlots, 0, nwSh, 0, objects.length);
            
            for (int i = objects.length; i < nwSh.length; i++) {
                nwSh[i] = (short) (i + 1);
            }
            nwSh[nwSh.length - 1] = shortSlots[count];
            nwSh[count] = (short) objects.length;
            
            objects = nwObj;
            shortSlots = nwSh;
        }
        // Pops the head: its slot is returned and the head moves on to the slot it linked to. The
        // mask reads the short link as unsigned.
        int aim = shortSlots[count] & 0xFFFF;
        shortSlots[count] = shortSlots[aim];
        return aim;
    }
    
    /**
     * Pushes a slot back onto the free list head and clears its object. Ring slots below
     * objectLimit are ignored, since cacheValue reuses them on its own and they were never on the
     * list.
     */
    protected void releaseSlot(int slot) {
        if ((slot & 0xFFF) < objectLimit) return;
        objects[slot] = null;
        short sh = shortSlots[count];
        shortSlots[count] = (short) slot;
        shortSlots[slot] = sh;
    }
    
    // ** LOAD AND PARSE BYTECODE **
    
    public void load(byte[] data) throws IOException {
        // Parses the image, then resets the registers to an empty stack at top level (base and
        // frameBase -1, offset and function index 0).
        parse(data);
        base = -1;
        frameBase = -1;
        dataStart = 0;
        depth = 0;
        // With zero header flags a fresh object table is built: 128 slots with a 32-slot ring, or
        // 10 slots with an 8-slot ring for a RenderHelper owner. Links run from objectLimit - 1
        // upward, and the last slot links back to objectLimit - 1, which holds the head and serves
        // as the end marker. Example for 128 slots: the head in entry 31 points to 32, then 33 and
        // so on to 127, which points back to 31.
        if (headerFlags != (short) 0) ; else {
        int sz = 128;
        objectLimit = 32;
        if (backing != null && backing instanceof RenderHelper) {
            sz = 10;
            objectLimit = 8;
        }
        
        objects = new Object[sz];
        shortSlots = new short[sz];
        for (int i = objectLimit - 1; i < sz - 1; i++) {
            shortSlots[i] = (short) (i + 1);
        }
        shortSlots[sz - 1] = (short) (objectLimit - 1);
        count = objectLimit - 1;
        }
    }
    
    /**
     * Reports whether finish has suspended this VM; native 4818 asks it of another scene's VM, and
     * onCommand uses it to decide whether to resume.
     */
    public boolean isDone() {
        return suspended;
    }
    
    /**
     * Fills the module table after parse: this VM first, then the VM of each scene named in the
     * image, found through GameScene.getByName. The lookup result is used directly, so each named
     * scene has to exist already. Calls into other modules and foreign string constants need this
     * table.
     */
    public void linkSubs() {
        modules = new ScriptVm[names.length + 1];
        modules[0] = this;
        for (int i = 0; i < names.length; i++) {
            modules[i + 1] = GameScene.getByName(names[i]).getVm();
        }
    }
    
    public void parse(byte[] data) throws IOException {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        // The first int must be one of the two accepted magic values; its low byte becomes mode,
        // which decides whether the label and module blocks follow.
        int head = dis.readInt();
        if (head == 0x45474C00 || head == 0x45474C01) ; else throw new IOException("Invalid ETF file!");
        mode = (byte) (head & 0xFF);
        headerFlags = dis.readShort();
        flags = dis.readShort();
        // Skips four header bytes, then reads the atom count and stack size used for allocation at
        // the end. The two strings and the int after them are read only to move past them.
        dis.skip(4);
        int ac = dis.readShort();
        int bc = dis.readShort();
        GameUtil.readShortString(dis);
        GameUtil.readShortString(dis);
        dis.readInt();
        short block = dis.readShort();
        String[] strings = new String[0];
        // The string-constant block is optional. When the next short is not its tag, that short is
        // used as the tag of the code block instead.
        if (block != 0x5354) ; else {
            int number = dis.readShort();
            if (number <= 0) throw new IOException("Invalid ETF file!");
            strings = new String[number];
            short size = dis.readShort();
            int count = 0;
            while (size > 0) {
                String str = GameUtil.readShortString(dis);
                // Byte accounting per string: two bytes per char, plus a one-byte length below 128
                // chars or a two-byte length from 128 on. Example: "abc" subtracts 7. The declared
                // size must reach exactly 0 with exactly number strings read, or the image is
                // rejected.
                size -= (str.length() < 128 ? str.length() * 2 + 1 : str.length() * 2 + 2);
                strings[count++] = str;
            }
            if (size != 0 || count != number) throw new IOException("Invalid ETF file!");
            block = dis.readShort();
        }
        // After the optional string block, the code block tag is required.
        if (block == 0x4354) ; else {
            throw new IOException("Invalid ETF file!");
        }
        int[] offsets;
        byte[] codeBuffer;
        int nop = dis.readShort();
        if (nop <= 0) throw new IOException("Invalid ETF file!");
        offsets = new int[nop * 3];
        int length = dis.readInt();
        codeBuffer = new byte[length];
        int offset = 0, size = 0, pos = 0;
        // Each function entry holds a name-length byte, the name (skipped), a 2-byte frame size, a
        // 4-byte code length, and the code bytes, which are appended to codeBuffer. Example: a
        // 3-byte name and 10 code bytes take 1 + 3 + 2 + 4 + 10 = 20 bytes of the declared length.
        for (int x = 0; x < nop; x++) {
            int ln = dis.readByte() & 0xFF;
            length--;
            dis.skip(ln);
            size = dis.readShort() & 0xFFFF;
            int dl = dis.readInt();
            // Triple for this function: name length combined with frame size, then the start
            // offset and the exclusive end offset in codeBuffer.
            offsets[offset] = ln << 16 | size;
            offsets[offset + 1] = pos;
            dis.read(codeBuffer, pos, dl);
            pos += dl;
            offsets[offset + 2] = pos;
            length -= ln + 2 + 4 + dl;
            offset += 3;
        }
        // The entries must use up exactly the declared block length; anything left over or missing
        // rejects the image.
        if (length != 0) throw new IOException("Invalid ETF file!");
        // Mode-1 images also carry a label block and a module-name block. Each has its own tag and
        // a byte count checked the same way as the string block.
        if (mode != 1) ; else {
            if (dis.readShort() != 0x4342) throw new IOException("Invalid ETF file!");
            int labc = dis.readShort();
            if (labc < 0) throw new IOException("Invalid ETF file!");
            labels = new Hashtable();
            short lc = dis.readShort();
            for (int x = 0; x < labc; x++) {
                String n = GameUtil.readShortString(dis);
                lc -= (n.length() < 128 ? n.length() * 2 + 1 : n.length() * 2 + 2);
                // Each label costs its name bytes plus 2 for the function index stored with it;
                // the index is kept as a Short under the name.
                int lbl = dis.readShort();
                lc -= 2;
                labels.put(n, new Short((short) lbl));
            }
            if (lc != 0) throw new IOException("Invalid ETF file!");
            // A fresh load adds the labels to atomCount's initial 5; a kept-state load replaces it
            // with the label count.
            if (headerFlags == (short) 0) {
                atomCount += labels.size();
            } else {
                atomCount = labels.size();
            }
            
            if (dis.readShort() != 0x4C42) throw new IOException("Invalid ETF file!");
            int msc = dis.readShort();
            if (msc < 0) throw new IOException("Invalid ETF file!");
            names = new String[msc];
            short nameBytes = dis.readShort();
            for (int x = 0; x < msc; x++) {
                names[x] = GameUtil.readShortString(dis);
                nameBytes -= (names[x].length() < 128 ? names[x].length() * 2 + 1 : names[x].length() * 2 + 2);
            }
            if (nameBytes != 0) throw new IOException("Invalid ETF file!");
        }
        // Fresh loads size atoms and the stack from the header's counts, read as unsigned;
        // otherwise the arrays from the previous load stay, with their contents.
        if (headerFlags == (short) 0) {
            atoms = new int[ac & 0xFFFF];
            stack = new int[bc & 0xFFFF];
        }
        // The string block may be absent, which leaves an empty constant table. code receives the
        // function table, and byteBuffer the packed bytecode.
        this.strings = strings;
        code = offsets;
        byteBuffer = codeBuffer;
    }
    
    // Stores o in a ring of temporary slots; the high bits of the result tag the value's type.
    public synchronized int cacheValue(Object o) {
        // null maps to handle 0, which resolveValue turns back into null.
        if (o == null) return 0;
        // The ring slot is overwritten without any release. A handle from here therefore stays
        // valid only until objectLimit more values have been cached; a script keeps an object
        // longer with put or native 16. Example with objectLimit 32: after slot 31 is written, the
        // next value goes to slot 0.
        int slot = intCount;
        objects[slot] = o;
        intCount = (slot + 1) & (objectLimit - 1);
        // Type tag in bits 26 and up. Primitive arrays get tags 16 to 19, so (handle >> 26) & 15
        // gives 0 to 3 for readElement and writeElement. Object[] gets tag 20, which resolveValue
        // treats as an array that element handles can index. Any other object gets tag 4.
        if (o instanceof boolean[]) return 0x40000000 | slot;      
        if (o instanceof byte[]) return 0x44000000 | slot;
        if (o instanceof short[]) return 0x48000000 | slot;
        if (o instanceof int[]) return 0x4C000000 | slot;
        if (o instanceof Object[]) return 0x50000000 | slot;
        return 0x10000000 | slot;
    }
    
    /**
     * Reads through a variable reference. With the sign bit clear it is a global atom index; with
     * it set it is an offset from the current frameBase. Bit 30 is masked off in both cases.
     */
    protected int readEntry(int x) {
        return (0x80000000 & x) == 0 ? atoms[x & 0x3FFFFFFF] : stack[frameBase + (x & 0x3FFFFFFF)];
    }
    
    /**
     * Store counterpart of readEntry. A global store by a VM whose owner is a RenderHelper is also
     * sent to that owner's handle, with the index and the new value.
     */
    protected void writeEntry(int x, int v) {
        if ((0x80000000 & x) == 0) {
            atoms[x & 0x3FFFFFFF] = v;
            if (kind == 2) GameUtil.sendCommand162(((RenderHelper) backing).handle, x, v);
        }
        else {
            stack[frameBase + (x & 0x3FFFFFFF)] = v;
        }
    }    
    
    /**
     * Marks the VM suspended. Native 8193 calls this, so the interpret loop that made the call
     * stops before its next instruction and saves its state.
     */
    public void finish() {
        suspended = true;
    }    

	/**
	 * Executes instructions from dataStart until the running function's end, a return at nesting
	 * zero, or a suspension; with ignoreSuspend true, suspension is not checked.
	 */
	public void interpret(boolean ignoreSuspend) {
		// Code and byte buffer come from the running module and change on calls and returns, but
		// the stack and atoms used below are always this VM's fields.
		ScriptVm vm = modules[moduleIndex];
		int[] codeArr = vm.code;
		byte[] buf = vm.byteBuffer;
		// limit is the end offset of the running function. Reaching it returns without saving
		// state, the same as a return at nesting zero.
		int limit = codeArr[codeOffset + 2];
		while (true) {
			if (dataStart >= limit) {
				return;
			}
			// When ignoreSuspend is false, a finish done by a native call stops the loop before
			// the next instruction, and the break leads to the saveState after the loop.
			if (!ignoreSuspend && suspended) {
				break;
			}

			byte opcode = buf[dataStart];
			int result = 0;

			switch (opcode) {
				case 1:
					// Binary operators combine the two top entries into base - 1; stateDelta then
					// pops one.
					stack[base - 1] += stack[base];
					break;
				case 2:
					stack[base - 1] -= stack[base];
					break;
				case 3:
					stack[base - 1] *= stack[base];
					break;
				case 4:
					// Division and remainder follow Java int rules, truncating toward zero. A zero
					// divisor throws ArithmeticException out of interpret, to the catch in
					// runFrame or resume.
					stack[base - 1] /= stack[base];
					break;
				case 5:
					stack[base - 1] = stack[base - 1] % stack[base];
					break;
				case 6:
					// Logical and/or produce 0 or 1. Both operands were already computed on the
					// stack, so neither side is skipped.
					stack[base - 1] = (stack[base - 1] != 0 && stack[base] != 0) ? 1 : 0;
					break;

				case 7:
					stack[base - 1] = (stack[base - 1] != 0 || stack[base] != 0) ? 1 : 0;
					break;

				case 8:
					stack[base - 1] &= stack[base];
					break;
				case 9:
					stack[base - 1] |= stack[base];
					break;
				case 10:
					stack[base - 1] = stack[base - 1] << stack[base];
					break;
				case 11:
					// >> is arithmetic, so negative values keep their sign; Java uses only the low
					// 5 bits of the shift count.
					stack[base - 1] = stack[base - 1] >> stack[base];
					break;
				case 12:
					// Increments a global in place; the 4-byte big-endian operand is the atom
					// index.
					atoms[GameUtil.readIntBE(buf, dataStart + 1)]++;
					if (kind == 2) {
						// When kind is 2 each atom change is also sent to the backing's handle; this
						// cast fails unless backing is a RenderHelper.
						GameUtil.sendCommand162(((RenderHelper) backing).handle, GameUtil.readIntBE(buf, dataStart + 1), atoms[GameUtil.readIntBE(buf, dataStart + 1)]);
					}
					break;
				case 13:
					// Pushes a global plus a signed immediate byte; opcode 14 subtracts it
					// instead. Example: an atom holding 10 with byte 3 pushes 13 here and 7 in
					// opcode 14.
					stack[base + 1] = atoms[GameUtil.readIntBE(buf, dataStart + 1)] + buf[dataStart + 5];
					break;
				case 14:
					stack[base + 1] = atoms[GameUtil.readIntBE(buf, dataStart + 1)] - buf[dataStart + 5];
					break;
				case 17:
					// Signed comparisons replace the two operands by 1 or 0.
					stack[base - 1] = stack[base - 1] == stack[base] ? 1 : 0;
					break;
				case 18:
					stack[base - 1] = stack[base - 1] > stack[base] ? 1 : 0;
					break;
				case 19:
					stack[base - 1] = stack[base - 1] < stack[base] ? 1 : 0;
					break;
				case 20:
					// Compares the top entry with a signed immediate byte in place, so the stack
					// depth does not change (stateDelta 0).
					stack[base] = (stack[base] == buf[dataStart + 1]) ? 1 : 0;
					break;
				case 21:
					stack[base] = (stack[base] > buf[dataStart + 1]) ? 1 : 0;
					break;
				case 22:
					stack[base] = (stack[base] < buf[dataStart + 1]) ? 1 : 0;
					break;
				case 23:
					stack[base] = (stack[base] != buf[dataStart + 1]) ? 1 : 0;
					break;
				case 24:
					// Local-slot versions of opcodes 12 to 14 and a plain local load: the 4-byte
					// operand is an offset from frameBase.
					stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)]++;
					break;
				case 25:
					stack[base + 1] = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)] + buf[dataStart + 5];
					break;
				case 26:
					stack[base + 1] = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)] - buf[dataStart + 5];
					break;
				case 27:
					stack[base + 1] = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)];
					break;
				case 28:
					// Stores the top into a local; stateDelta -1 pops it.
					stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)] = stack[base];
					break;
				case 29:
					// Pushes a copy of the entry n places below the top, with n from the immediate
					// byte; 0 duplicates the top.
					stack[base + 1] = stack[base - buf[dataStart + 1]];
					break;
				case 33:
					// Jump targets are unsigned 16-bit offsets from the start of the running
					// function's code, not from the jump itself. continue skips the length and
					// stack updates.
					dataStart = codeArr[codeOffset + 1] + (GameUtil.readShortBE(buf, dataStart + 1) & 0xffff);
					continue;
				case 34:
					// Conditional jumps pop the condition on both paths: here by hand when the
					// jump is taken, through stateDelta when it is not. Opcode 34 jumps on
					// non-zero, 35 on zero.
					if (stack[base] != 0) {
						dataStart = codeArr[codeOffset + 1] + (GameUtil.readShortBE(buf, dataStart + 1) & 0xffff);
						base--;
						continue;
					}
					break;
				case 35:
					if (stack[base] == 0) {
						dataStart = codeArr[codeOffset + 1] + (GameUtil.readShortBE(buf, dataStart + 1) & 0xffff);
						base--;
						continue;
					}
					break;
				// Call: the high nibble of the function index names the module,
				// the caller's frame is saved above the callee's locals.
				case 36:
				case 46: {
					// Opcode 36 carries the function id as an immediate short after the
					// argument-count byte. Opcode 46 takes the id from the stack top and pops it,
					// so the callee is chosen at run time.
					int callArgc = buf[dataStart + 1] & 0xff;
					int callModuleIdx;
					int enc;
					if (opcode == 36) {
						enc = GameUtil.readShortBE(buf, dataStart + 2) & 0xffff;
					} else {
						enc = stack[base] & 0xffff;
						base--;
					}
					// A non-zero module nibble selects another module. For opcode 36 running
					// outside module 0, the nibble indexes the running module's own table, which
					// must be linked. It is translated to that VM's position in this table, and
					// stays unchanged if no slot matches.
					int top4 = enc & 0xf000;
					if (top4 != 0) {
						callModuleIdx = top4 >> 12;
						if (moduleIndex != 0 && opcode == 36) {
							ScriptVm raw = modules[moduleIndex].modules[callModuleIdx];
							for (int idx = 0; idx < modules.length; idx++) {
								if (raw == modules[idx]) {
									callModuleIdx = idx;
									break;
								}
							}
						}
						vm = modules[callModuleIdx];
						codeArr = vm.code;
						buf = vm.byteBuffer;
						enc &= 0xfff;
					} else if (opcode == 36) {
						callModuleIdx = moduleIndex;
					} else {
						callModuleIdx = 0;
						vm = modules[0];
						codeArr = vm.code;
						buf = vm.byteBuffer;
					}

					// The arguments already on the stack become the callee's first locals.
					// Example: base 10 with 2 arguments gives frameBase 9; with frame size 3,
					// slots 11 to 13 are zeroed, the saved words fill 14 to 17, and base ends at
					// 17.
					int calleeFrameBase = base - callArgc + 1;
					// Frame size is the low 16 bits of the first entry of the callee's triple,
					// read from the callee module's table.
					int frameSize = codeArr[enc * 3] & 0xffff;
					for (int slot = base + 1; slot <= base + frameSize; slot++) {
						stack[slot] = 0;
					}
					base += frameSize;
					stack[base + 1] = frameBase;
					stack[base + 2] = moduleIndex;
					stack[base + 3] = depth;
					// The return address points past the whole call instruction: 4 bytes for
					// opcode 36, 2 for opcode 46.
					if (opcode == 36) {
						stack[base + 4] = dataStart + 4;
					} else {
						stack[base + 4] = dataStart + 2;
					}
					base += 4;
					frameBase = calleeFrameBase;
					moduleIndex = callModuleIdx;
					// argCount counts nested calls, so a later return can tell whether it is
					// leaving a callee or the entry function.
					argCount++;
					depth = enc;
					codeOffset = enc * 3;
					dataStart = codeArr[codeOffset + 1];
					limit = codeArr[codeOffset + 2];
					continue;
				}
				// Return without a value
				case 37: {
					// At nesting zero a return ends this interpret run and leaves the stack as it
					// is.
					if (argCount == 0) {
						return;
					}
					// With no value, base must be on the saved return address, meaning the
					// callee's operand stack is empty. The saved words are read back in reverse
					// order of the call.
					dataStart = stack[base];
					depth = stack[base - 1];
					moduleIndex = stack[base - 2];
					vm = modules[moduleIndex];
					codeArr = vm.code;
					buf = vm.byteBuffer;
					int prev = frameBase;
					frameBase = stack[base - 3];
					argCount--;
					// base drops to just below the callee's first argument, so the arguments are
					// popped along with the frame.
					base = prev - 1;
					limit = codeArr[(codeOffset = depth * 3) + 2];
					continue;
				}
				// Return with the value on top of the stack
				case 38: {
					if (argCount == 0) {
						return;
					}
					// The value sits above the saved words, so they are one entry lower than in
					// opcode 37. The value is written into the callee's first argument slot, which
					// becomes the caller's new top. With no arguments that slot is the first free
					// entry above the caller's stack.
					int retVal = stack[base];
					dataStart = stack[base - 1];
					depth = stack[base - 2];
					moduleIndex = stack[base - 3];
					vm = modules[moduleIndex];
					codeArr = vm.code;
					buf = vm.byteBuffer;
					int prev2 = frameBase;
					frameBase = stack[base - 4];
					argCount--;
					base = prev2;
					stack[prev2] = retVal;
					limit = codeArr[(codeOffset = depth * 3) + 2];
					continue;
				}
				case 39:
				case 70: {
					// Native call layout after the opcode: a 2-byte id, an argument-count byte and
					// a result-flag byte. Opcode 70 adds a 4-byte local index that receives the
					// result instead of the stack.
					short nativeId = GameUtil.readShortBE(buf, dataStart + 1);
					int nativeArgc = buf[dataStart + 3] & 0xff;
					boolean hasResult = buf[dataStart + 4] == 1;
					if (argBuffer.length < nativeArgc) {
						argBuffer = new int[nativeArgc];
					}
					// Arguments are copied in push order, so operands[0] is the deepest one, and
					// they are popped before the call runs.
					System.arraycopy(stack, base - nativeArgc + 1, argBuffer, 0, nativeArgc);
					base -= nativeArgc;
					// Any exception from the native is dropped. result then stays 0 and is still
					// delivered when the instruction declares a result.
					try {
						result = dispatch(nativeId, argBuffer);
					} catch (Throwable ignored) {
					}
					if (hasResult) {
						if (opcode == 70) {
							stack[frameBase + GameUtil.readIntBE(buf, dataStart + 5)] = result;
							// The result goes straight into the named local, and the stack stays
							// as it was after the arguments were popped.
							break;
						}
						stack[base + 1] = result;
						base = base + 1;
					}
					break;
				}
				case 40:
					// Reads an element at an immediate index from the array handle on top and
					// replaces the handle with it. For Object and String arrays readElement
					// returns an element handle rather than the element.
					stack[base] = readElement(stack[base], buf[dataStart + 1]);
					break;
				case 41:
					// Stores stack[base - 1] into the array on top at an immediate index;
					// stateDelta -2 pops both.
					writeElement(stack[base], buf[dataStart + 1], stack[base - 1]);
					break;
				case 42: {
					// Opcodes 42 and 43 require an int[] and skip readElement's type dispatch; the
					// index is a signed immediate byte.
					int[] arr = (int[]) resolveValue(stack[base]);
					stack[base] = arr[buf[dataStart + 1]];
					break;
				}
				case 43:
					((int[]) resolveValue(stack[base]))[buf[dataStart + 1] & 0x3fffffff] = stack[base - 1];
					break;
				// Table switch over a contiguous key range
				case 44: {
					// Layout after the opcode: a 2-byte default offset, 4-byte low and high keys,
					// then one 2-byte offset per key. Offsets count from the end of the
					// instruction, which skip measures. Example: lo 1 and hi 3 give skip 17; key 2
					// reads the entry 13 bytes in, and 65535 there means the default.
					int lo = GameUtil.readIntBE(buf, dataStart + 3);
					int hi = GameUtil.readIntBE(buf, dataStart + 7);
					int key = stack[base];
					int skip = (hi - lo + 1) * 2 + 11;
					if (key >= lo && key <= hi) {
						int off = GameUtil.readShortBE(buf, dataStart + 11 + (key - lo) * 2) & 0xffff;
						if (off == 65535) {
							dataStart += (GameUtil.readShortBE(buf, dataStart + 1) & 0xffff);
						} else {
							dataStart += off;
						}
					} else {
						dataStart += (GameUtil.readShortBE(buf, dataStart + 1) & 0xffff);
					}
					// kindTable is 0 for this opcode, so the instruction size is added here;
					// stateDelta -1 then pops the key.
					dataStart += skip;
					break;
				}
				// Lookup switch over sorted keys
				case 45: {
					// Layout after the opcode: a 2-byte default offset, a 2-byte key count and a
					// 1-byte key width, then count entries of a width-byte key and a 2-byte
					// offset, keys sorted ascending. Offsets count from the end of the
					// instruction. Example: width 1 with 3 keys gives size 15.
					short keyCount = GameUtil.readShortBE(buf, dataStart + 3);
					byte width = buf[dataStart + 5];
					int key = stack[base];
					int size = (width + 2) * keyCount + 6;
					int off = binarySearch(buf, dataStart + 6, keyCount, width, key);
					// binarySearch returns -1 for a missing key, and the default offset is then
					// used.
					if (off >= 0) {
						dataStart += off;
					} else {
						dataStart += (GameUtil.readShortBE(buf, dataStart + 1) & 0xffff);
					}
					dataStart += size;
					break;
				}
				case 49:
					// Replaces the variable reference on top with the value it refers to (see
					// readEntry).
					stack[base] = readEntry(stack[base]);
					break;
				case 50:
					// Stores stack[base - 1] through the reference on top, then pops both.
					writeEntry(stack[base], stack[base - 1]);
					break;
				case 51:
					// Pushes a 4-byte immediate; opcode 52 pushes a signed 2-byte one and 53 a
					// signed byte.
					stack[base + 1] = GameUtil.readIntBE(buf, dataStart + 1);
					break;
				case 52:
					stack[base + 1] = GameUtil.readShortBE(buf, dataStart + 1);
					break;
				case 53:
					stack[base + 1] = buf[dataStart + 1];
					break;
				case 54:
					// Array read with a computed index: array handle below, index on top; the
					// handle's entry receives the element.
					stack[base - 1] = readElement(stack[base - 1], stack[base]);
					break;
				case 55:
					// Array write with value, array and index from bottom to top; all three are
					// popped.
					writeElement(stack[base - 1], stack[base], stack[base - 2]);
					break;
				case 56:
					// Replaces the length on top with a handle to a new array whose type is given
					// by the immediate byte (see allocArray); the slot comes from the free list,
					// not the ring.
					stack[base] = allocArray(buf[dataStart + 1], stack[base]);
					break;
				case 57:
					// Frees the slot of the handle on top, then pops it.
					dispatchCommand(stack[base]);
					break;
				case 58:
					// Pushes a ring handle to a new int[] of the immediate size, so it is
					// overwritten once the ring wraps unless kept.
					stack[base + 1] = cacheValue(new int[GameUtil.readShortBE(buf, dataStart + 1)]);
					break;
				case 59: {
					int[] arr = (int[]) resolveValue(stack[base - 1]);
					// int[] access with an index taken from the stack; bits 30 and 31 of the index
					// are masked off.
					stack[base - 1] = arr[0x3fffffff & stack[base]];
					break;
				}
				case 60: {
					int[] arr = (int[]) resolveValue(stack[base - 1]);
					arr[0x3fffffff & stack[base]] = stack[base - 2];
					break;
				}
				case 61:
					// Pushes a global. Opcode 62 stores the top into one and pops it, sending the
					// write to the RenderHelper owner when kind is 2.
					stack[base + 1] = atoms[GameUtil.readIntBE(buf, dataStart + 1)];
					break;
				case 62:
					atoms[GameUtil.readIntBE(buf, dataStart + 1)] = stack[base];
					if (kind == 2) {
						GameUtil.sendCommand162(((RenderHelper) backing).handle, GameUtil.readIntBE(buf, dataStart + 1), stack[base]);
					}
					break;
				// Function reference: remap its module nibble to this module table
				case 63: {
					// Inside module 0 the nibble already uses this table's numbering. Example:
					// running in module 2, nibble 1 names that module's own slot 1; if that VM
					// sits at 3 in this table, the pushed value carries nibble 3.
					short constant = GameUtil.readShortBE(buf, dataStart + 1);
					int callerMod = moduleIndex;
					if (callerMod != 0) {
						int targetSlot = (0xf000 & constant) >> 12;
						ScriptVm target2 = modules[callerMod].modules[targetSlot];
						for (int idx = 0; idx < modules.length; idx++) {
							if (target2 == modules[idx]) {
								targetSlot = idx;
								break;
							}
						}
						constant = (short) (constant & 0xfff | targetSlot << 12);
					}
					stack[base + 1] = constant;
					break;
				}
				case 65:
					// Opcodes 65 to 69 push several locals or immediate bytes at once, and their
					// kindTable lengths cover all the operands.
					stack[base + 1] = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)];
					stack[base + 2] = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 5)];
					stack[base + 3] = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 9)];
					break;
				case 66:
					stack[base + 1] = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)];
					stack[base + 2] = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 5)];
					break;
				case 67:
					stack[base + 1] = buf[dataStart + 1];
					stack[base + 2] = buf[dataStart + 2];
					break;
				case 68:
					stack[base + 1] = buf[dataStart + 1];
					stack[base + 2] = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 2)];
					break;
				case 69:
					stack[base + 1] = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)];
					stack[base + 2] = buf[dataStart + 5];
					break;
				case 71: {
					// Pushes element n of the int[] held in a local, with n a signed immediate
					// byte; opcode 72 pushes an immediate byte first.
					int[] arr = (int[]) resolveValue(stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)]);
					stack[base + 1] = arr[buf[dataStart + 5]];
					break;
				}
				case 72: {
					stack[base + 1] = buf[dataStart + 1];
					int[] arr = (int[]) resolveValue(stack[frameBase + GameUtil.readIntBE(buf, dataStart + 2)]);
					stack[base + 2] = arr[buf[dataStart + 6]];
					break;
				}
				case 73: {
					// The index is the top value plus a local. The array handle lies below it, and
					// that entry receives the element while the index is popped.
					int index = stack[base] + stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)];
					stack[base - 1] = readElement(stack[base - 1], index);
					break;
				}
				case 74: {
					int index = stack[frameBase + GameUtil.readIntBE(buf, dataStart + 1)];
					stack[base] = readElement(stack[base], index);
					break;
				}
				default:
					break;
			}
			// Shared tail for every opcode that breaks: adjust the stack by stateDelta and move
			// past the instruction by kindTable.
			base += stateDelta[opcode & 0xff];
			dataStart += kindTable[opcode & 0xff];
		}

		// Suspended: keep the frame and stack so resume() can continue from here
		extra = saveState();
	}

	/**
	 * Reverses saveState: restores the five registers, then copies the saved entries back into
	 * stack[0..base], and rebuilds codeOffset from depth. Example: a 9-int state holds four stack
	 * entries, so base becomes 3.
	 */
	protected void restoreState(int[] state) {
		frameBase = state[0];
		moduleIndex = state[1];
		dataStart = state[2];
		depth = state[3];
		argCount = state[4];
		codeOffset = depth * 3;
		base = state.length - 6;
		if (base >= 0) {
			System.arraycopy(state, 5, stack, 0, base + 1);
		}
	}

	/**
	 * Continues a run that finish suspended. suspended is cleared first so the loop does not stop
	 * at once, and extra is cleared before running so a new suspension can store its own state.
	 * Exceptions are dropped.
	 */
	protected void resume() {
		suspended = false;

		int[] state = extra;
		if (state != null) {
			extra = null;

			restoreState(state);
			try {
				interpret(false);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Snapshot layout: frameBase, moduleIndex, dataStart, depth, argCount, then stack[0..base].
	 * With a non-empty stack the last entry is the top of the stack, which resumeWith overwrites.
	 * Example: base 3 gives a 9-int array.
	 */
	protected int[] saveState() {
		int cap = base;
		int[] state = new int[cap + 6];

		state[0] = frameBase;
		state[1] = moduleIndex;
		state[2] = dataStart;
		state[3] = depth;
		state[4] = argCount;
		if (cap >= 0) {
			System.arraycopy(stack, 0, state, 5, cap + 1);
		}

		return state;
	}

	/**
	 * Searches count fixed-size entries made of a width-byte key (1 or 2 bytes, any other width
	 * read as 4) followed by a 2-byte offset. Keys compare as signed values. Returns the matching
	 * entry's offset as a signed short, or -1.
	 */
	protected int binarySearch(byte[] data, int offset, int count, int width, int key) {

		int lo = 0;
		int hi = count - 1;
		while (lo <= hi) {
			// Each entry is width + 2 bytes long, so entry mid starts at offset + (width + 2) *
			// mid.
			int mid = (lo + hi) >> 1;
			int addr = offset + (2 + width) * mid;
			int value;
			if (width == 1) {
				value = data[addr];
			} else if (width == 2) {
				value = GameUtil.readShortBE(data, addr);
			} else {
				value = GameUtil.readIntBE(data, addr);
			}

			if (value == key) {
				return GameUtil.readShortBE(data, addr + width);
			}
			if (value < key) {
				lo = mid + 1;
			} else {
				hi = mid - 1;
			}
		}

		return -1;
	}

    // Native call dispatcher: codes 16384..20479 go to the owner, codes below 4865 to the base set.
    protected int dispatch(short index, int[] operands) throws IOException {
        // Ids are shorts, so they never exceed 32767. The 16384 range needs a RenderHelper owner,
        // since the cast is not checked.
        if (index >= 16384 && index < 20480) {
            return ((RenderHelper) backing).invoke(index, operands);
        }
        if (index < 4865) {
            return dispatchBase(index, operands);
        }

        switch (index) {
        case 12352:
            // Natives 12352 and 12353 make arrays of length operands[0]. Their handles carry the
            // Object[] tag, so readElement yields element handles into them.
            return cacheValue(new String[operands[0]]);
        case 12353:
            return cacheValue(new SpriteSheet[operands[0]]);
        case 12357:
            return GameUtil.loadStrings((String[]) resolveValue(operands[0]), false);
        case 12358:
            return GameUtil.loadStrings((String[]) resolveValue(operands[0]), true);

        case 4865: {
            // Installs shared main-canvas state: a sprite sheet, a set built from an object array
            // (each entry used as its own key), a camera array, a set of Integer ids, and 22 frame
            // values. The frame values come from an int[] that must hold at least 22 entries.
            GameMainCanvas.mainSheet = (SpriteSheet) resolveValue(operands[0]);
            Object[] event = (Object[]) resolveValue(operands[1]);
            GameMainCanvas.sharedValues.clear();
            for (int i = 0; i < event.length; i++) {
                GameMainCanvas.sharedValues.put(event[i], event[i]);
            }
            GameMainCanvas.cameraState = (int[]) resolveValue(operands[2]);
            GameMainCanvas.sharedObjects.clear();
            int[] cache = (int[]) resolveValue(operands[3]);
            for (int i = 0; i < cache.length; i++) {
                GameMainCanvas.sharedObjects.put(new Integer(cache[i]), new Integer(cache[i]));
            }
            int[] vals = (int[]) resolveValue(operands[4]);
            GameMainCanvas.frame0 = vals[0];
            GameMainCanvas.frame1 = vals[1];
            GameMainCanvas.frame2 = vals[2];
            GameMainCanvas.frame3 = vals[3];
            GameMainCanvas.frame4 = vals[4];
            GameMainCanvas.frame5 = vals[5];
            GameMainCanvas.frame6 = vals[6];
            GameMainCanvas.frame7 = vals[7];
            GameMainCanvas.frame8 = vals[8];
            GameMainCanvas.frame9 = vals[9];
            GameMainCanvas.frame10 = vals[10];
            GameMainCanvas.frame11 = vals[11];
            GameMainCanvas.frame12 = vals[12];
            GameMainCanvas.frame13 = vals[13];
            GameMainCanvas.frame14 = vals[14];
            GameMainCanvas.frame15 = vals[15];
            GameMainCanvas.frame16 = vals[16];
            GameMainCanvas.frame17 = vals[17];
            GameMainCanvas.frame18 = vals[18];
            GameMainCanvas.frame19 = vals[19];
            GameMainCanvas.frame20 = vals[20];
            GameMainCanvas.frame21 = vals[21];
            break;
        }
        case 4866:
            return cacheValue(
                    new TileMap((SpriteSheet[]) resolveValue(operands[0]), (byte[]) resolveValue(operands[1])));
        case 4867: {
            AnimatePlayer player = new AnimatePlayer((String) resolveValue(operands[0]));
            player.setSprite((TileMap) resolveValue(operands[1]));
            return cacheValue(player);
        }
        case 4868: {
            AnimatePlayer playerB = (AnimatePlayer) resolveValue(operands[0]);
            playerB.play(operands[1], 0, -1, GameUtil.nullListener);
            playerB.setRunning(true);
            break;
        }
        case 4869: {
            Object[] dialog = (Object[]) resolveValue(operands[0]);
            // Copies the object array into a new AnimatePlayer[]; every element must be an
            // AnimatePlayer or null, or System.arraycopy throws ArrayStoreException.
            System.arraycopy(dialog, 0, GameMainCanvas.animations = new AnimatePlayer[dialog.length], 0, dialog.length);
            break;
        }
        case 4870:
            // Adds a scene-manager entry from a type byte and a name, and returns add's int as is
            // rather than as a handle.
            return GameMainCanvas.sceneManager.add((byte) operands[0],
                    (String) resolveValue(operands[1]), null);
        case 4871:
            return GameMainCanvas.sceneManager.contains(operands[0]) ? 1 : 0;
        case 4872:
            return cacheValue(GameMainCanvas.sceneManager.get(operands[0]));
        case 4873:
            GameMainCanvas.loadingFlag = operands[0] == 1;
            break;

        case 4880:
            // Handle to a child copy of the stored animation at the given index; the stored one is
            // not changed.
            return cacheValue(GameMainCanvas.animations[operands[0]].copyAsChild());
        case 4881:
            return GameWorld.focusId;
        case 4882:
            return GameWorld.mapIndex;
        case 4883:
            GameMainCanvas.tutorial.showHint((String) resolveValue(operands[0]));
            break;
        case 4884:
            GameMainCanvas.overlayAnimations = new AnimatePlayer[operands[0]];
            break;
        case 4885:
            GameMainCanvas.overlayAnimations[operands[0]] = (AnimatePlayer) resolveValue(operands[1]);
            break;
        case 4886: {
            // Plays a copy of an overlay animation, so the stored player stays as it was;
            // operands[4] must be a FrameListener handle.
            AnimatePlayer p = GameMainCanvas.overlayAnimations[operands[0]].copy();
            p.play(operands[1], operands[2], operands[3], (FrameListener) resolveValue(operands[4]));
            return cacheValue(p);
        }
        case 4887:
            ((AnimatePlayer) resolveValue(operands[0])).setAlpha(operands[1]);
            ((AnimatePlayer) resolveValue(operands[0])).setScale(operands[2]);
            break;
        case 4888:
            return cacheValue(((AnimatePlayer) resolveValue(operands[0])).getPixels(operands[1]));
        case 4889:
            return GameWorld.spawnTile;

        case 4897:
            // Natives 4897 to 4902 pass a canvas, coordinates and a sprite sheet or animation
            // straight to GameUtil or AnimatePlayer drawing routines.
            GameUtil.drawColorBands((Canvas2) resolveValue(operands[0]), operands[1],
                    operands[2], operands[3], operands[4],
                    (int[]) resolveValue(operands[5]));
            break;
        case 4898:
            GameUtil.drawCorners((Canvas2) resolveValue(operands[0]),
                    operands[1], operands[2], operands[3], operands[4],
                    (SpriteSheet) resolveValue(operands[5]), operands[6]);
            break;
        case 4899:
            GameUtil.drawRepeatedX((Canvas2) resolveValue(operands[0]),
                    operands[1], operands[2], operands[3],
                    (SpriteSheet) resolveValue(operands[4]), operands[5], operands[6]);
            break;
        case 4900:
            GameUtil.drawRepeatedY((Canvas2) resolveValue(operands[0]),
                    operands[1], operands[2], operands[3],
                    (SpriteSheet) resolveValue(operands[4]), operands[5], operands[6]);
            break;
        case 4901:
            GameUtil.fillTiled((Canvas2) resolveValue(operands[0]),
                    operands[1], operands[2], operands[3], operands[4],
                    (SpriteSheet) resolveValue(operands[5]), operands[6], operands[7]);
            break;
        case 4902:
            ((AnimatePlayer) resolveValue(operands[0])).draw((Canvas2) resolveValue(operands[1]), operands[2], operands[3]);
            break;

        case 4913:
            // Native 4913 drops the fade buffer. 4914 starts a move track and resets its frame and
            // loop counters; 4915 stops it and drops the track.
            GameMainCanvas.hasFadeFrames = false;
            GameMainCanvas.fadeBuffer = null;
            break;
        case 4914:
            GameMainCanvas.moveTrack = (int[]) resolveValue(operands[0]);
            GameMainCanvas.blinkInterval = operands[1];
            GameMainCanvas.maxLoops = operands[2];
            GameMainCanvas.frameIndex = 0;
            GameMainCanvas.loopCount = 0;
            GameMainCanvas.hasMoveTrack = true;
            break;
        case 4915:
            GameMainCanvas.hasMoveTrack = false;
            GameMainCanvas.moveTrack = null;
            break;
        case 4916:
            // Native 4916 replaces the main-canvas overlay with a ParticleSystem built from ten
            // int operands. 4917 removes it, and 4918 sets an attribute only while one exists.
            GameMainCanvas.overlay =
                new ParticleSystem(operands[0], operands[1],
                        operands[2], operands[3],
                        operands[4], operands[5],
                        operands[6], operands[7],
                        operands[8], operands[9]);
            break;
        case 4917:
            GameMainCanvas.overlay = null;
            break;
        case 4918: {
            ParticleSystem overlay = GameMainCanvas.overlay;
            if (overlay != null) {
                overlay.setAttribute(operands[0], operands[1]);
            }
            break;
        }
        case 4919:
            GameWorld.objectMap = (IndexedMap) resolveValue(operands[0]);
            break;
        case 4920:
            GameMainCanvas.cameraState[5] = 1;
            break;
        case 4921:
            AnimateCache.flushReleaseQueue();
            break;

        case 8192:
            // Splits a string into lines and returns a handle to whatever splitLines gives.
            return cacheValue(GameUtil.splitLines((String) resolveValue(operands[0])));
        case 8193:
            // Suspends the VM: the interpret loop stops after this call and saves its state. A
            // later resumeWith followed by runFrame with id 3 continues it.
            finish();
            break;
        case 8194:
            // Marks the VM pending and writes operands[0] into the top of the suspended stack,
            // where the suspended code reads it on resume.
            resumeWith(operands[0]);
            break;
        case 8195:
            return cacheValue(Integer.toHexString(operands[0]));
        case 8196:
            return (int) (GameUtil.now() / 1000L);

        case 8208:
            // Splits on the first character of the separator string; the rest of that string is
            // ignored.
            return cacheValue(
                    GameUtil.splitString(
                            (String) resolveValue(operands[0]),
                            ((String) resolveValue(operands[1])).charAt(0)));
        case 8233:
            // Number of font-height rows that fit in the canvas height less operands[0], rounded
            // down. Example: height 320, operands[0] 20 and font height 20 give 15.
            return (GameMainCanvas.height - operands[0]) / Graphics.fontHeight;
        case 8249:
            ((Canvas2) resolveValue(operands[0])).setPaletteMode(operands[1] != 0);
            break;
        case 8251:
            GameUtil.drawFrame(
                    (Canvas2) resolveValue(operands[0]),
                    operands[1], operands[2], operands[3], operands[4]);
            break;
        case 8265: {
            // operands[3] is passed to wrapLines and is also the y of the first line; each further
            // line is one font height lower, drawn with anchor value 20.
            String[] lines = GameUtil.wrapLines((String) resolveValue(operands[1]), operands[3], Graphics.font);
            for (int i = 0; i < lines.length; i++) {
                ((Canvas2) resolveValue(operands[0])).drawString(lines[i], operands[2], operands[3] + Graphics.fontHeight * i, 20);
            }
            break;
        }
        case 8267:
            return cacheValue(GameWorld.hero.selectTargetAndReturn());

        case 12289: {
            // Rewinds and prepares the packet before the tutorial reads it, so its earlier read
            // position does not matter.
            DataPacket packet = (DataPacket) resolveValue(operands[0]);
            packet.rewind();
            packet.prepare();
            GameMainCanvas.tutorial.load(packet);
            break;
        }
        case 12290:
            return cacheValue(GameMainCanvas.tutorial.getState());
        case 12291:
            GameMainCanvas.setPaused(operands[0] == 1);
            break;
        case 12292: {
            String uid = (String) resolveValue(operands[0]);
            // sendClientInfo and setAccount run before parseInt, so a non-numeric id still reaches
            // both. The NumberFormatException that follows is dropped by interpret.
            GameUtil.sendClientInfo(uid);
            GameMainCanvas.tutorial.setAccount(uid);
            // The account is the player the server knows: the hero is made under its id.
            GameMainCanvas.localId = Integer.parseInt(uid);
            break;
        }
        case 12293:
            // Client type 1 also pauses the engine through the activity.
            GameMainCanvas.setClientType(operands[0]);
            if (operands[0] == 1) {
                PipActivity.instance.pauseEngine();
            }
            break;
        case 12294:
            return GameMainCanvas.tutorial.getStep();
        case 12295:
            GameMainCanvas.tutorial.setEnabled(operands[0] == 1);
            break;
        case 12296:
            return GameMainCanvas.clientType;
        case 12297:
            GameMainCanvas.tutorial.start();
            break;
        case 12298:
            // Natives 12298 to 12301 manage GameUtil.tileCache under keys made by makeKey from two
            // ints; 12299 removes entries by code through GameUtil.
            GameUtil.tileCache.put(
                    GameUtil.makeKey(operands[0], operands[1]),
                    resolveValue(operands[2]));
            break;
        case 12299:
            GameUtil.removeEntriesByCode(operands[0]);
            break;
        case 12300:
            GameUtil.tileCache.remove(
                    GameUtil.makeKey(operands[0], operands[1]));
            break;
        case 12301:
            GameUtil.tileCache.clear();
            break;
        case 12302:
            GameMainCanvas.tutorial.stop();
            break;
        case 12316:
            return cacheValue(GameUtil.parseMarkup(
                    (String) resolveValue(operands[0]), operands[1], Graphics.font, false));
        case 12336:
            GameUtil.drawDigits((Canvas2) resolveValue(operands[0]), (SpriteSheet) resolveValue(operands[1]),
                    operands[2], (String) resolveValue(operands[3]), operands[4], operands[5],
                    operands[6], operands[7]);
            break;
        case 12369:
            return cacheValue(GameUtil.gunzip((byte[]) resolveValue(operands[0])));
        case 12370:
            return Request.getPendingCount();

        case 12384:
            // Natives 12384 to 12388 wrap ExpiringCache and pass plain ints both ways, so no
            // handles are involved.
            return ExpiringCache.create(operands[0]);
        case 12385:
            return ExpiringCache.getRemainingSeconds(operands[0]);
        case 12386:
            return ExpiringCache.getRemainingMillis(operands[0]);
        case 12387:
            ExpiringCache.remove(operands[0]);
            break;
        case 12388:
            ExpiringCache.clear();
            break;

        case 12400:
            // Copies elements between two arrays and skips lengths of 0 or less. The source must
            // be an int[]; the destination is passed as resolved, and System.arraycopy checks that
            // its type matches.
            if (operands[4] > 0) {
                System.arraycopy((int[]) resolveValue(operands[0]), operands[1], resolveValue(operands[2]), operands[3], operands[4]);
            }
            break;

        case 12416: {
            // Calls a named script on the owner scene with an Integer and a resolved object, so
            // handles from this VM do not leak into the other script. The owner must be a
            // GameScene.
            GameScene scene = (GameScene) backing;
            String name = (String) resolveValue(operands[0]);
            Object[] args = new Object[2];
            args[0] = new Integer(operands[1]);
            args[1] = resolveValue(operands[2]);
            return scene.callScript(name, args);
        }
        case 12418:
            GameScene.closeByName((String) resolveValue(operands[0]));
            break;
        case 12419:
            GameScene.closeById(operands[0]);
            break;
        case 12420:
            return cacheValue(NetPlayer.createNetPlayer(operands[0], 0));
        case 12421:
            return cacheValue(GameScene.getSessions());
        case 12432: {
            // Looks up a RenderHelper with false as the second argument and reports whether it has
            // the entry; 0 when none is found.
            RenderHelper sheet = RenderHelper.find(operands[0], false);
            if (sheet != null) {
                return sheet.hasEntry(operands[1]) ? 1 : 0;
            }
            return 0;
        }
        case 12433:
            // Natives 12433 to 12436 give scripts a StringBuffer: create, append a string, set the
            // length, and read the text back as a new string handle.
            return cacheValue(new StringBuffer());
        case 12434:
            ((StringBuffer) resolveValue(operands[0])).append((String) resolveValue(operands[1]));
            break;
        case 12435:
            ((StringBuffer) resolveValue(operands[0])).setLength(operands[1]);
            break;
        case 12436:
            return cacheValue(((StringBuffer) resolveValue(operands[0])).toString());

        // Natives 20481 to 20617 forward to the BattleUnit behind operands[0]. Boolean inputs
        // count only 1 as true, and boolean results come back as 1 or 0.
        case 20481:
            ((BattleUnit) resolveValue(operands[0])).removeSprites((String[]) resolveValue(operands[1]));
            break;
        case 20482:
            ((BattleUnit) resolveValue(operands[0])).setLooping(operands[1] == 1);
            break;
        case 20483:
            ((BattleUnit) resolveValue(operands[0])).playSprite((String) resolveValue(operands[1]));
            break;
        case 20484:
            ((BattleUnit) resolveValue(operands[0])).setSpriteLoop(
                    (String) resolveValue(operands[1]),
                    operands[2] == 1);
            break;
        case 20485:
            ((BattleUnit) resolveValue(operands[0])).addSpriteTags(
                    (String) resolveValue(operands[1]),
                    (String[]) resolveValue(operands[2]));
            break;
        case 20486:
            return ((BattleUnit) resolveValue(operands[0])).allSpritesExist(
                    (String[]) resolveValue(operands[1])) ? 1 : 0;
        case 20487:
            return ((BattleUnit) resolveValue(operands[0])).hasTag((String) resolveValue(operands[1])) ? 1 : 0;
        case 20488:
            return cacheValue(((BattleUnit) resolveValue(operands[0])).getName());
        case 20489:
            return cacheValue(((BattleUnit) resolveValue(operands[0])).getDisplayNameText());
        case 20496:
            ((BattleUnit) resolveValue(operands[0])).selectSprite((String) resolveValue(operands[1]));
            break;
        case 20497:
            return ((BattleUnit) resolveValue(operands[0])).getGroupMark();
        case 20498:
            ((BattleUnit) resolveValue(operands[0])).setGroupId(operands[1]);
            break;
        case 20499:
            return ((BattleUnit) resolveValue(operands[0])).getLockedFlag();
        case 20500:
            ((BattleUnit) resolveValue(operands[0])).setLocked(operands[1]);
            break;
        case 20501:
            return ((BattleUnit) resolveValue(operands[0])).getTypeId();
        case 20502:
            return ((BattleUnit) resolveValue(operands[0])).getId();
        case 20503:
            return ((BattleUnit) resolveValue(operands[0])).getCamp();
        case 20504:
            return ((BattleUnit) resolveValue(operands[0])).getLevel();
        case 20505:
            return cacheValue(((BattleUnit) resolveValue(operands[0])).getNameTokens());
        case 20512:
            ((BattleUnit) resolveValue(operands[0])).setSpritePosition(operands[1], operands[2]);
            break;
        case 20513:
            return ((BattleUnit) resolveValue(operands[0])).getFrameCount();
        case 20514:
            return ((BattleUnit) resolveValue(operands[0])).getSpriteFacing();
        case 20515:
            ((BattleUnit) resolveValue(operands[0])).showText(
                    (String) resolveValue(operands[1]),
                    operands[2], operands[3], operands[4]);
            break;
        case 20516:
            // Returns addAnimation's int as is rather than as a handle.
            return ((BattleUnit) resolveValue(operands[0])).addAnimation(
                    (AnimatePlayer) resolveValue(operands[1]),
                    operands[2], operands[3]);
        case 20517:
            ((BattleUnit) resolveValue(operands[0])).setVisible(operands[1] == 1);
            break;
        case 20518:
            return ((BattleUnit) resolveValue(operands[0])).isHidden() ? 1 : 0;
        case 20519:
            ((BattleUnit) resolveValue(operands[0])).setHidden(operands[1] == 1);
            break;
        case 20520:
            return ((BattleUnit) resolveValue(operands[0])).isDead() ? 1 : 0;
        case 20521:
            return cacheValue(((BattleUnit) resolveValue(operands[0])).getStateArray());
        case 20528:
            ((BattleUnit) resolveValue(operands[0])).setSpriteFacing(operands[1]);
            break;
        case 20529:
            ((BattleUnit) resolveValue(operands[0])).showSprite(
                    operands[1],
                    (String) resolveValue(operands[2]),
                    operands[3], operands[4], operands[5],
                    operands[6], operands[7], operands[8]);
            break;
        case 20530:
            ((BattleUnit) resolveValue(operands[0])).showEffect(operands[1],
                (String) resolveValue(operands[2]),
                operands[3], operands[4], operands[5],
                operands[6], operands[7], operands[8],
                operands[9], operands[10], operands[11],
                operands[12]);
            break;
        case 20531:
            ((BattleUnit) resolveValue(operands[0])).setDirection(operands[1], operands[2]);
            break;
        case 20532:
            ((BattleUnit) resolveValue(operands[0])).setRunning(operands[1] == 1);
            break;
        case 20533:
            ((BattleUnit) resolveValue(operands[0])).setSpriteBounds(operands[1],
                operands[2], operands[3], operands[4],
                operands[5], operands[6]);
            break;
        case 20534:
            ((BattleUnit) resolveValue(operands[0])).setStats(operands[1],
                operands[2], operands[3], operands[4],
                operands[5], operands[6]);
            break;
        case 20535:
            ((BattleUnit) resolveValue(operands[0])).playSpriteWith(
                    (String) resolveValue(operands[1]), operands[2],
                    resolveValue(operands[3]), (int[]) resolveValue(operands[4]));
            break;
        case 20536:
            ((BattleUnit) resolveValue(operands[0])).playAllEffects();
            break;
        case 20537:
            ((BattleUnit) resolveValue(operands[0])).setTargeting(operands[1] == 1);
            break;
        case 20544:
            ((BattleUnit) resolveValue(operands[0])).setSpriteFlag(operands[1] == 1);
            break;
        case 20545:
            return ((BattleUnit) resolveValue(operands[0])).getHp();
        case 20546:
            return ((BattleUnit) resolveValue(operands[0])).getMp();
        case 20547:
            return ((BattleUnit) resolveValue(operands[0])).getMaxMp();
        case 20548:
            return ((BattleUnit) resolveValue(operands[0])).getMaxHp();
        case 20549:
            return cacheValue(((BattleUnit) resolveValue(operands[0])).getValue(
                    (String) resolveValue(operands[1])));
        case 20550:
            ((BattleUnit) resolveValue(operands[0])).sendCommand(operands[1],
                resolveValue(operands[2]));
            break;
        case 20551:
            // Move calls return 1 when moveTo or moveToUnit reports true; the path array is passed
            // as resolved, and only 1 in the last operand counts as true.
            return ((BattleUnit) resolveValue(operands[0])).moveTo(operands[1],
                operands[2], operands[3], operands[4],
                (int[]) resolveValue(operands[5]), operands[6] == 1) ? 1 : 0;
        case 20552:
            return ((BattleUnit) resolveValue(operands[0])).moveToUnit(operands[1],
                operands[2], (BattleUnit) resolveValue(operands[3]),
                (int[]) resolveValue(operands[4]), operands[5] == 1) ? 1 : 0;
        case 20553:
            ((BattleUnit) resolveValue(operands[0])).stopMoving();
            break;
        case 20560:
            ((BattleUnit) resolveValue(operands[0])).setLevel(operands[1]);
            break;
        case 20561:
            ((BattleUnit) resolveValue(operands[0])).followUnit(operands[1],
                    operands[2] == 1);
            break;
        case 20562:
            return cacheValue(((BattleUnit) resolveValue(operands[0])).getLeader());
        case 20563:
            return ((BattleUnit) resolveValue(operands[0])).getSelectedInt();
        case 20564:
            ((BattleUnit) resolveValue(operands[0])).setSpriteAlpha(operands[1]);
            break;
        case 20565:
            return ((BattleUnit) resolveValue(operands[0])).getMoveSpeed();
        case 20566:
            ((BattleUnit) resolveValue(operands[0])).setSpriteLayer(operands[1]);
            break;
        case 20567:
            ((BattleUnit) resolveValue(operands[0])).refreshFlags(operands[1] == 1);
            break;
        case 20568:
            return ((BattleUnit) resolveValue(operands[0])).getSpriteLayer();
        case 20569:
            ((BattleUnit) resolveValue(operands[0])).removeAnimation(operands[1]);
            break;
        case 20576:
            return ((BattleUnit) resolveValue(operands[0])).getSpriteDirection();
        case 20577:
            ((BattleUnit) resolveValue(operands[0])).setSpriteDirection(operands[1]);
            break;
        case 20578:
            return ((BattleUnit) resolveValue(operands[0])).isMarked() ? 1 : 0;
        case 20579:
            ((BattleUnit) resolveValue(operands[0])).setMarked(operands[1] == 1);
            break;
        case 20580:
            return ((BattleUnit) resolveValue(operands[0])).canAct() ? 1 : 0;
        case 20581:
            return cacheValue(((BattleUnit) resolveValue(operands[0])).getPosition());
        case 20582:
            ((BattleUnit) resolveValue(operands[0])).clearBuffs();
            break;
        case 20583:
            return ((BattleUnit) resolveValue(operands[0])).hasBuff(operands[1])
                ? 1 : 0;
        case 20584:
            ((BattleUnit) resolveValue(operands[0])).addBuff(operands[1]);
            break;
        case 20585:
            ((BattleUnit) resolveValue(operands[0])).removeBuff(operands[1]);
            break;
        case 20592:
            ((BattleUnit) resolveValue(operands[0])).clearPath();
            break;
        case 20593:
            ((BattleUnit) resolveValue(operands[0])).setPath(operands[1] == 1,
                operands[2], operands[3], operands[4],
                (int[]) resolveValue(operands[5]));
            break;
        case 20594:
            ((BattleUnit) resolveValue(operands[0])).finishPath();
            break;
        case 20595:
            return ((BattleUnit) resolveValue(operands[0])).getSpriteSpeed();
        case 20596:
            ((BattleUnit) resolveValue(operands[0])).setSpriteSpeed(operands[1]);
            break;
        case 20597:
            ((BattleUnit) resolveValue(operands[0])).setDisplayName(
                    (String) resolveValue(operands[1]));
            break;
        case 20598:
            ((BattleUnit) resolveValue(operands[0])).setSpriteTag(
                    (String) resolveValue(operands[1]), operands[2]);
            break;
        case 20599:
            ((BattleUnit) resolveValue(operands[0])).resetAnimation();
            break;
        case 20600:
            return ((BattleUnit) resolveValue(operands[0])).isUpdatesEnabled() ? 1 : 0;
        case 20601:
            ((BattleUnit) resolveValue(operands[0])).setUpdates(operands[1] == 1);
            break;
        case 20608:
            ((BattleUnit) resolveValue(operands[0])).setWasMoved(operands[1] == 1);
            break;
        case 20609:
            return ((BattleUnit) resolveValue(operands[0])).isFrozen() ? 1 : 0;
        case 20610:
            ((BattleUnit) resolveValue(operands[0])).setFrozen(operands[1] == 1);
            break;
        case 20611:
            ((BattleUnit) resolveValue(operands[0])).playSounds(
                    (String) resolveValue(operands[1]),
                    operands[2],
                    (int[]) resolveValue(operands[3]),
                    operands[4],
                    (int[]) resolveValue(operands[5]));
            break;
        case 20612:
            ((BattleUnit) resolveValue(operands[0])).removeVmData(
                    (String) resolveValue(operands[1]));
            break;
        case 20613:
            ((BattleUnit) resolveValue(operands[0])).setStatsArray((int[]) resolveValue(operands[1]));
            break;
        case 20614:
            ((BattleUnit) resolveValue(operands[0])).setPaused(operands[1] == 1);
            break;
        case 20615:
            return ((BattleUnit) resolveValue(operands[0])).getFactionId();
        case 20616:
            ((BattleUnit) resolveValue(operands[0])).setFaction(operands[1]);
            break;
        case 20617:
            return ((BattleUnit) resolveValue(operands[0])).getAction();

        case 20737:
            // Natives 20737 to 20760 act on GameWorld.hero directly instead of taking a unit
            // handle.
            GameWorld.hero.autoSelectTarget();
            break;
        case 20738:
            GameWorld.hero.setPriority(operands[0]);
            break;
        case 20739:
            return GameWorld.hero.getAutoSelectMode();
        case 20740:
            return GameWorld.hero.getTargetId();
        case 20741:
            return cacheValue(GameWorld.hero.getTarget());
        case 20742:
            return cacheValue(GameWorld.hero.getTargetName());
        case 20743:
            return GameWorld.hero.getTargetCamp();
        case 20744:
            GameWorld.hero.setAutoMove(operands[0] == 1);
            break;
        case 20745:
            return GameWorld.hero.isAutoMove() ? 1 : 0;
        case 20746: {
            // Type id of the hero's current target, or -1 when it has none.
            BattleUnit target = GameWorld.hero.target;
            return target != null ? target.getTypeId() : -1;
        }
        case 20747:
            return GameWorld.hero.locked ? 1 : 0;
        case 20748: {
            // Target state as three values: -1 without a target, 1 when the target is locked, 0
            // otherwise.
            int touch = 0;
            BattleUnit target = GameWorld.hero.target;
            if (target == null) {
                touch = -1;
            } else if (target.locked) {
                touch = 1;
            }
            return touch;
        }
        case 20752:
            // Sets the task flag, then reports whether the hero has a route, so one call does
            // both.
            GameWorld.hero.setTaskCompleted(operands[0] == 1);
            return GameWorld.hero.hasRoute() ? 1 : 0;
        case 20753:
            return GameWorld.hero.hasRoute() ? 1 : 0;
        case 20754:
            GameWorld.hero.setForceAttack(operands[0] == 1);
            break;
        case 20755:
            GameWorld.hero.setLooping(operands[0] == 1);
            break;
        case 20756:
            GameWorld.hero.releaseTarget();
            break;
        case 20757:
            GameWorld.hero.setAutoSelectMode(operands[0]);
            break;
        case 20758:
            GameWorld.hero.setCombatParams(operands[0], operands[1],
                operands[2], operands[3], operands[4],
                operands[5], operands[6], operands[7],
                operands[8], operands[9]);
            break;
        case 20759:
            GameWorld.hero.selectTargetById(operands[0]);
            break;
        case 20760:
            GameWorld.hero.setRetargetDelay(operands[0]);
            break;

        case 20993:
            // Natives 20993 to 20999 forward to the NpcUnit behind operands[0].
            return cacheValue(((NpcUnit) resolveValue(operands[0])).getModelFile());
        case 20994:
            ((NpcUnit) resolveValue(operands[0])).setModelId(operands[1]);
            break;
        case 20995:
            ((NpcUnit) resolveValue(operands[0])).setLevel2(operands[1]);
            break;
        case 20996:
            return ((NpcUnit) resolveValue(operands[0])).getModelSize();
        case 20997:
            return ((NpcUnit) resolveValue(operands[0])).isLoaded() ? 1 : 0;
        case 20998:
            return ((NpcUnit) resolveValue(operands[0])).getLevel2();
        case 20999:
            ((NpcUnit) resolveValue(operands[0])).setSelectable(operands[1] == 1);
            break;

        // Natives 21249 to 21256 forward to the IconSprite behind operands[0]; 21256 returns a
        // handle to its source sprite.
        case 21249:
            ((IconSprite) resolveValue(operands[0])).unregister();
            break;
        case 21250:
            ((IconSprite) resolveValue(operands[0])).setPosition(operands[1], operands[2]);
            break;
        case 21251:
            ((IconSprite) resolveValue(operands[0])).setClipRect(operands[1], operands[2], operands[3], operands[4]);
            break;
        case 21252:
            ((IconSprite) resolveValue(operands[0])).setKeepAlive(operands[1] == 1);
            break;
        case 21253:
            ((IconSprite) resolveValue(operands[0])).setFrame2(operands[1]);
            break;
        case 21254:
            ((IconSprite) resolveValue(operands[0])).setPaused(operands[1] == 1);
            break;
        case 21255:
            return ((IconSprite) resolveValue(operands[0])).getId2();
        case 21256:
            return cacheValue(((IconSprite) resolveValue(operands[0])).getSourceSprite());

        // Natives 21505 to 21507 pause or query the NetPlayer behind operands[0].
        case 21505:
            ((NetPlayer) resolveValue(operands[0])).setPaused(operands[1] == 1);
            break;
        case 21506:
            return ((NetPlayer) resolveValue(operands[0])).isPaused() ? 1 : 0;
        case 21507:
            return ((NetPlayer) resolveValue(operands[0])).isReady() ? 1 : 0;

        case 21761:
            // Natives 21761 to 21832 go to the world instance: objects and lists come back as ring
            // handles, counts and ids as plain ints.
            return cacheValue(GameWorld.instance.createEffect(operands[0], operands[1], operands[2]));
        case 21762:
            GameWorld.instance.applyAssetData((RenderHelper) resolveValue(operands[0]), (int[]) resolveValue(operands[1]));
            break;
        case 21763:
            return cacheValue(GameWorld.instance.createEffectOn((BattleUnit) resolveValue(operands[0]), operands[1]));
        case 21766:
            GameWorld.instance.dispatchPacket((DataPacket) resolveValue(operands[0]));
            break;
        case 21767:
            GameWorld.instance.setFastMode(operands[0] == 1);
            break;
        case 21768:
            return cacheValue(GameWorld.instance.getNetPlayers());
        case 21769:
            return GameWorld.instance.getTargetDistance();
        case 21776:
            GameWorld.instance.configureViewport(operands[0], operands[1], operands[2], operands[3]);
            break;
        case 21777:
            GameWorld.instance.linkSprites(operands[0], operands[1]);
            break;
        case 21778:
            GameWorld.instance.detachFocus();
            break;
        case 21779:
            return GameWorld.instance.hasActiveTarget() ? 1 : 0;
        case 21780:
            return cacheValue(GameWorld.instance.getSprites());
        case 21781:
            return GameWorld.instance.getMapId();
        case 21782:
            GameWorld.instance.notifyRemoved((BattleUnit) resolveValue(operands[0]));
            break;
        case 21783:
            GameWorld.instance.enqueueSprite((BattleUnit) resolveValue(operands[0]));
            break;
        case 21784:
            return cacheValue(GameWorld.instance.getMapName());
        case 21785:
            return GameWorld.instance.getLoadedCount();
        case 21792:
            return GameWorld.instance.getCachedCount();
        case 21793:
            return GameWorld.instance.distanceBetween((BattleUnit) resolveValue(operands[0]), (BattleUnit) resolveValue(operands[1]));
        case 21794:
            GameWorld.instance.removeSpriteById(operands[0], operands[1], operands[2] == 1);
            break;
        case 21795:
            GameWorld.instance.setPaused(operands[0] == 1);
            break;
        case 21796:
            GameWorld.instance.setInputEnabled(operands[0] == 1);
            break;
        case 21797:
            return cacheValue(GameWorld.instance.getViewOffset());
        case 21798:
            return GameWorld.instance.containsObject(operands[0]) ? 1 : 0;
        case 21799:
            return GameWorld.instance.sendBytes(operands[0], operands[1], operands[2], operands[3], (byte[]) resolveValue(operands[4]));
        case 21800:
            GameWorld.instance.forwardRequest(operands[0], operands[1], operands[2], operands[3]);
            break;
        case 21801:
            GameWorld.instance.updateResource(operands[0], operands[1], operands[2]);
            break;
        case 21808:
            return GameWorld.instance.uploadBytes(operands[0], (byte[]) resolveValue(operands[1]));
        case 21809:
            GameWorld.instance.setResourceData(operands[0], operands[1], operands[2]);
            break;
        case 21810:
            return cacheValue(GameWorld.instance.getAssetString(operands[0], (String) resolveValue(operands[1])));
        case 21811:
            GameWorld.instance.setAssetState(operands[0], operands[1]);
            break;
        case 21812:
            return GameWorld.instance.getAssetValue(operands[0]);
        case 21813:
            GameWorld.instance.releaseCache();
            break;
        case 21814:
            // Broadcast results are wrapped as handles, while the payload and names are passed as
            // resolved objects.
            return cacheValue(GameWorld.broadcastNamed(operands[0], resolveValue(operands[1]), (String) resolveValue(operands[2]), (String) resolveValue(operands[3])));
        case 21815:
            return cacheValue(GameWorld.broadcastToTargets(operands[0], resolveValue(operands[1]), (String[]) resolveValue(operands[2]), (String) resolveValue(operands[3])));
        case 21816:
            return cacheValue(GameWorld.instance.randomPoints(operands[0], operands[1], operands[2], operands[3], operands[4]));
        case 21817:
            GameMainCanvas.lastTarget = operands[0];
            break;
        case 21824:
            return GameWorld.instance.isReady() ? 1 : 0;
        case 21825:
            GameWorld.instance.setMapDirty(operands[0] == 1);
            break;
        case 21826:
            GameWorld.instance.setGameSpeed(operands[0]);
            break;
        case 21827:
            GameWorld.instance.setFrameSetting(operands[0]);
            break;
        case 21828:
            // Sends the hero sprite's id, x, y and facing in one call.
            GameUtil.sendPosition(GameWorld.hero.sprite.getId(), GameWorld.hero.sprite.getX(), GameWorld.hero.sprite.getY(), GameWorld.hero.getSpriteDirection());
            break;
        case 21829:
            GameMainCanvas.maxSlots = operands[0];
            GameMainCanvas.slotStep = operands[1];
            break;
        case 21830: {
            MapRenderer mapRend = GameWorld.mapView;
            // These two map-view calls do nothing while no map view exists.
            if (mapRend != null) {
                mapRend.release();
            }
            break;
        }
        case 21831: {
            MapRenderer mapRend = GameWorld.mapView;
            if (mapRend != null) {
                mapRend.restore();
            }
            break;
        }
        case 21832:
            GameMainCanvas.redrawOverlay = operands[0] == 1;
            break;

        case 22017:
            // Natives 22017 to 22087 build and edit nodes through GameWorld.manager; add calls
            // return the manager's int result directly rather than a handle.
            GameWorld.manager.setState(operands[0]);
            break;
        case 22018:
            return GameWorld.manager.addImageSet((SpriteSheet) resolveValue(operands[0]));
        case 22019:
            GameWorld.manager.clearImage(operands[0]);
            break;
        case 22020:
            return GameWorld.manager.addEmpty(operands[0], operands[1]);
        case 22021:
            return GameWorld.manager.addSprite(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5]);
        case 22022:
            return GameWorld.manager.addImage(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5], operands[6]);
        case 22023:
            GameWorld.manager.updateNode(operands[0], operands[1], operands[2], operands[3], operands[4]);
            break;
        case 22024:
            return GameWorld.manager.addRectangle(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5]);
        case 22025:
            return GameWorld.manager.addLineRect(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5]);
        case 22032:
            return GameWorld.manager.addLine(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5]);
        case 22033:
            return GameWorld.manager.addProgressBar(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5]);
        case 22034:
            GameWorld.manager.setNodeProgress(operands[0], operands[1], operands[2]);
            break;
        case 22035:
            GameWorld.manager.dropNode(operands[0]);
            break;
        case 22036:
            GameWorld.manager.clear();
            break;
        case 22037:
            return GameWorld.manager.addNumber(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5], operands[6], operands[7]);
        case 22038:
            GameWorld.manager.setNodeText(operands[0], operands[1]);
            break;
        case 22039:
            return GameWorld.manager.addMovingImage(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5], operands[6], operands[7], operands[8], operands[9]);
        case 22040:
            return GameWorld.manager.addTimedSequence(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5], operands[6], (int[]) resolveValue(operands[7]));
        case 22041:
            return GameWorld.manager.addSequence(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5], operands[6], operands[7]);
        case 22048:
            GameWorld.manager.setTypeTenTarget(operands[0]);
            break;
        case 22049:
            return GameWorld.manager.addIconWithFrame(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5], operands[6], operands[7], operands[8], operands[9]);
        case 22050:
            GameWorld.manager.setCounter(operands[0], operands[1], operands[2]);
            break;
        case 22051:
            return GameWorld.manager.addCounterLabel(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5], operands[6], operands[7]);
        case 22052:
            GameWorld.manager.addText(operands[0], operands[1], operands[2], (String) resolveValue(operands[3]), operands[4]);
            break;
        case 22053:
            GameWorld.manager.addCountdown(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5]);
            break;
        case 22054:
            return GameWorld.manager.addStaticPanel(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5], operands[6]);
        case 22056:
            return GameWorld.manager.addBottomPanel(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5], operands[6]);
        case 22064:
            GameWorld.manager.addPrimaryEntries(operands[0], (String) resolveValue(operands[1]), operands[2], operands[3]);
            break;
        case 22065:
            GameWorld.manager.addSecondaryEntries(operands[0], (String) resolveValue(operands[1]), operands[2], operands[3]);
            break;
        case 22066:
            GameWorld.manager.setStatusLine(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5]);
            break;
        case 22067:
            return GameWorld.manager.addLabel((String) resolveValue(operands[0]), operands[1], operands[2], operands[3], operands[4], operands[5], operands[6], operands[7], operands[8], operands[9]);
        case 22068:
            GameWorld.manager.removeCounter(operands[0]);
            break;
        case 22069:
            return GameWorld.manager.addBlinker(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5]);
        case 22070:
            return GameWorld.manager.createGroup();
        case 22071:
            // The narrowing casts keep only the low 8 or 16 bits of the operands the template
            // takes as byte or short. Example: 300 passed as a byte becomes 44.
            GameWorld.manager.addNodeFromTemplate(operands[0],
                (byte) operands[1],
                operands[2],
                (byte) operands[3],
                (byte) operands[4],
                (short) operands[5],
                (short) operands[6],
                (short) operands[7],
                (short) operands[8],
                operands[9],
                operands[10],
                resolveValue(operands[11]),
                resolveValue(operands[12]),
                operands[13],
                operands[14]);
            break;
        case 22072:
            return GameWorld.manager.instantiateGroup(operands[0], (short) operands[1], (short) operands[2], (int[]) resolveValue(operands[3]), (Object[]) resolveValue(operands[4]));
        case 22073:
            GameWorld.manager.updateGroup(operands[0], operands[1], (short) operands[2], (short) operands[3], (int[]) resolveValue(operands[4]), (Object[]) resolveValue(operands[5]));
            break;
        case 22074:
            GameWorld.manager.removeGroupNodes(operands[0], operands[1]);
            break;
        case 22075:
            GameWorld.manager.setNodePosition(operands[0], (short) operands[1], (short) operands[2]);
            break;
        case 22076:
            GameWorld.manager.fillArray((int[]) resolveValue(operands[0]), operands[1]);
            break;
        case 22077:
            GameScene.unloadScene((String) resolveValue(operands[0]));
            break;
        case 22078:
            GameWorld.manager.setPrimaryImage(operands[0]);
            break;
        case 22079:
            GameWorld.manager.setSecondaryImage(operands[0]);
            break;
        // Widget natives find their target through lookupClass, so operands[0] here is a handle to
        // the widget's int[] state, not to the widget object.
        case 22080:
            ((TextWidget) lookupClass(operands[0])).setScrollWrap(operands[1] == 1);
            break;
        case 22081:
            return GameWorld.manager.addFrame(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5], operands[6]);
        case 22082:
            return cacheValue(GameWorld.manager.getNodeBounds(operands[0]));
        case 22083:
            return GameWorld.manager.hitTest(operands[0], operands[1], (int[]) resolveValue(operands[2])) ? 1 : 0;
        case 22084: {
            SceneRenderer sm = GameWorld.manager;
            if (sm != null) {
                // Natives 22084 and 22085 do nothing while GameWorld.manager is null.
                sm.addEffect(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5] == 1, operands[6], operands[7]);
            }
            break;
        }
        case 22085: {
            SceneRenderer sm = GameWorld.manager;
            if (sm != null) {
                sm.removeInstructions(operands[0]);
            }
            break;
        }
        case 22086:
            GameWorld.manager.refreshInstructions(operands[0], operands[1] == 1);
            break;
        case 22087:
            GameWorld.manager.clearEffects();
            break;
        case 22088:
            return GameWorld.cameraX;
        case 22089:
            return GameWorld.cameraY;
        case 22096: {
            MapRenderer mapRenderer = GameWorld.mapView;
            if (mapRenderer != null) {
                // Width of the map data, or -1 when no map view exists; 22097 does the same for
                // height.
                return mapRenderer.mapData.width;
            }
            return -1;
        }
        case 22097: {
            MapRenderer mapRenderer = GameWorld.mapView;
            if (mapRenderer != null) {
                return mapRenderer.mapData.height;
            }
            return -1;
        }

        case 22272:
            return cacheValue(GameUtil.joinLines((Vector) resolveValue(operands[0])));
        case 22273:
            return cacheValue(GameWorld.manager.getSecondaryStore());
        case 22274:
            return cacheValue(GameWorld.manager.getPrimaryStore());
        // Packs two ints into a Long object. The mask keeps the low word from sign-extending.
        // Example: operands -1 and 1 give 0x1FFFFFFFF.
        case 22275: {
            // High word in operands[1], low word in operands[0]
            long val = (long) operands[1] << 32 | (operands[0] & 0xFFFFFFFFL);
            return cacheValue(new Long(val));
        }
        case 22276: {
            // Splits a Long back into a new int[2], low word first; the handle must resolve to a
            // Long.
            long longVal = (Long) resolveValue(operands[0]);
            return cacheValue(new int[]{(int) longVal, (int) (longVal >> 32)});
        }
        case 22277:
            // Natives 22277 to 22285 read and write static RootNode coordinates and the paused
            // flag, which all scenes share.
            RootNode.lastX = operands[0];
            break;
        case 22278:
            RootNode.lastY = operands[0];
            break;
        case 22279:
            return RootNode.lastX;
        case 22280:
            return RootNode.lastY;
        case 22281:
            RootNode.startX = operands[0];
            break;
        case 22282:
            RootNode.startY = operands[0];
            break;
        case 22283:
            return RootNode.startX;
        case 22284:
            return RootNode.startY;
        case 22285:
            RootNode.paused = operands[0] == 1;
            break;
        case 22286:
            return cacheValue(GameScene.findActiveScene());
        case 22287:
            // Handle to the widget's state array; unlike lookupClass users, 22287 takes a handle
            // to the widget object itself.
            return cacheValue(((WidgetNode) resolveValue(operands[0])).state);
        case 22288:
            ((RootNode) resolveValue(operands[0])).advanceState();
            break;
        case 22289:
            ((RootNode) lookupClass(operands[0])).needsRelayout = operands[1] == 1;
            break;
        case 22290:
            return ((RootNode) lookupClass(operands[0])).needsRelayout ? 1 : 0;
        case 22291:
            ((TextWidget) lookupClass(operands[0])).setForceClip(operands[1] == 1);
            break;
        case 22292:
            ((TextWidget) lookupClass(operands[0])).textHeight = operands[1];
            break;
        case 22293:
            ((TextPager) lookupClass(operands[0])).pageSize = operands[1];
            break;
        case 22294:
            GameWorld.manager.clearGroup(operands[0], operands[1]);
            break;
        case 22295: {
            LayoutPanel layout = (LayoutPanel) lookupClass(operands[0]);
            if (layout != null) {
                // Handle to the scroll bar's state array, or 0 when the widget or its scroll bar
                // is missing.
                WidgetNode scrollBar = layout.getScrollBar();
                if (scrollBar != null) {
                    return cacheValue(scrollBar.state);
                }
            }
            return 0;
        }
        case 22296: {
            WidgetNode hs = lookupClass(operands[0]);
            // Type tests through lookupClass: 1 when the widget exists and is a LayoutPanel
            // (22296) or a RootNode (22297).
            if (hs != null && hs instanceof LayoutPanel) {
                return 1;
            }
            return 0;
        }
        case 22297: {
            WidgetNode hs = lookupClass(operands[0]);
            if (hs != null && hs instanceof RootNode) {
                return 1;
            }
            return 0;
        }
        case 22298: {
            WidgetNode hs = lookupClass(operands[0]);
            if (hs != null) {
                // Refreshes the widget's bounds array, then hands out a handle to that same array,
                // so later refreshes change what the script holds.
                hs.fillBounds(hs.bounds);
                return cacheValue(hs.bounds);
            }
            return 0;
        }
        case 22299:
            // Integer square root from GameUtil.isqrt, narrowed to int.
            return (int) GameUtil.isqrt(operands[0]);
        case 22300:
            return Math.abs(operands[0]);
        case 22301:
            ((Canvas2) resolveValue(operands[0]))
                .fillArc(operands[1], operands[2], operands[3], operands[4], operands[5], operands[6]);
            break;
        case 22302: {
            Canvas2 canvas = (Canvas2) resolveValue(operands[0]);
            if (canvas != null) {
                // Current clip of the canvas as x, y, width and height in a new int[], or 0 for a
                // null canvas.
                return cacheValue(new int[]{canvas.getClipX(), canvas.getClipY(), canvas.getClipWidth(), canvas.getClipHeight()});
            }
            return 0;
        }
        case 22303:
            ((LayoutPanel) lookupClass(operands[0])).scrollable = operands[1] == 1;
            break;
        case 22304:
            GameUtil.drawTileGrid(
                (SpriteSheet) resolveValue(operands[0]),
                (Vector) resolveValue(operands[1]),
                (Vector) resolveValue(operands[2]),
                operands[3], operands[4],
                (Canvas2) resolveValue(operands[5]));
            break;
        case 22305:
            GameUtil.drawMapTiles(
                (SpriteSheet) resolveValue(operands[0]),
                (Vector) resolveValue(operands[1]),
                (Vector) resolveValue(operands[2]),
                operands[3], operands[4],
                operands[5], operands[6], operands[7],
                operands[8],
                (Canvas2) resolveValue(operands[9]));
            break;
        case 22307:
            return cacheValue(GameMainCanvas.tutorial.getText((String) resolveValue(operands[0])));
        case 22308:
            // Two spare flags chosen by operands[0]: 0 for the first and 1 for the second. Setting
            // ignores other selectors, while reading treats any non-zero selector as the second.
            if (operands[0] == 0) {
                GameMainCanvas.spareFlag1 = operands[1] == 1;
            } else if (operands[0] == 1) {
                GameMainCanvas.spareFlag2 = operands[1] == 1;
            }
            break;
        case 22309:
            if (operands[0] != 0) {
                return GameMainCanvas.spareFlag2 ? 1 : 0;
            }
            return GameMainCanvas.spareFlag1 ? 1 : 0;
        case 22310:
            return SoundPlayer.paused ? 1 : 0;
        case 22311:
            return SoundPlayer.released ? 1 : 0;
        case 22352:
            return ((Font) resolveValue(operands[0])).getHeight();
        case 22353:
            // The string is operands[0] and the font operands[1], the reverse of most natives
            // here.
            return ((Font) resolveValue(operands[1])).stringWidth((String) resolveValue(operands[0]));
        case 22354: {
            // Same as 8265 but with an explicit font: lines wrap to width operands[4] and are
            // spaced by that font's height.
            String[] lines = GameUtil.wrapLines((String) resolveValue(operands[1]), operands[4], (Font) resolveValue(operands[5]));
            for (int i = 0; i < lines.length; i++) {
                ((Canvas2) resolveValue(operands[0])).drawString(lines[i], operands[2],
                        operands[3] + ((Font) resolveValue(operands[5])).getHeight() * i, 20);
            }
            break;
        }
        case 22355:
            return cacheValue(GameUtil.wrapText(
                (String) resolveValue(operands[0]), operands[1], (Font) resolveValue(operands[2])));
        case 22356:
            ((Canvas2) resolveValue(operands[0])).setFont((Font) resolveValue(operands[1]));
            break;
        // Example for size 10: a 480x320 view gives 16; a view neither 960 wide nor 640 high gives
        // 14; any view with width 960 or height 640 keeps 10.
        case 22357:
            // Font size depends on the screen size
            if (GameMainCanvas.viewWidth != 960 && GameMainCanvas.viewHeight != 640) {
                if (GameMainCanvas.viewWidth == 480 && GameMainCanvas.viewHeight == 320) {
                    return cacheValue(Font.create(operands[0], operands[1], operands[2] * 16 / 10));
                }
                return cacheValue(Font.create(operands[0], operands[1], operands[2] * 7 / 5));
            }
            return cacheValue(Font.create(operands[0], operands[1], operands[2]));
        case 22358:
            ((Canvas2) resolveValue(operands[0])).setFont(Graphics.font);
            break;
        case 22359:
            lookupClass(operands[0]).setStyle((Font) resolveValue(operands[1]));
            break;
        case 22360:
            return cacheValue(lookupClass(operands[0]).getStyle());
        case 22361:
            return cacheValue(((Canvas2) resolveValue(operands[1])).getFont());
        case 22362:
            return GameWorld.manager.addRichLabel((String) resolveValue(operands[0]), operands[1], operands[2], operands[3], operands[4], operands[5], operands[6], operands[7], operands[8], operands[9], (Font) resolveValue(operands[10]));
        case 22363:
            GameWorld.manager.nameFont = (Font) resolveValue(operands[0]);
            break;
        case 22364:
            GameWorld.manager.hpFont = (Font) resolveValue(operands[0]);
            break;
        case 22365:
            GameWorld.manager.titleFont = (Font) resolveValue(operands[0]);
            break;
        case 22366:
            // On the AndroidSmall UI model the focus width is left unchanged; native 22367 sets
            // the height without that check.
            if (!GameMainCanvas.getUiModel().equals("AndroidSmall")) {
                MapRenderer mapRenderer = GameWorld.mapView;
                if (mapRenderer != null) {
                    mapRenderer.focusWidth = operands[0];
                }
            }
            break;
        case 22367: {
            MapRenderer mapRenderer = GameWorld.mapView;
            if (mapRenderer != null) {
                mapRenderer.focusHeight = operands[0];
            }
            break;
        }
        case 22368:
            // Creates a text input widget on the owner scene and returns element 33 of its state
            // as a plain int, not a handle; the owner must be a GameScene.
            return new TextInputWidget((GameScene) backing, operands[0],
                (int[]) resolveValue(operands[0]),
                (String) resolveValue(operands[1])).state[33];
        case 22369:
            ((TextInputWidget) lookupClass(operands[0])).setText((String) resolveValue(operands[1]));
            break;
        case 22370:
            return cacheValue(((TextInputWidget) lookupClass(operands[0])).getText());
        case 22371:
            return ((TextInputWidget) lookupClass(operands[0])).getSelectionStart();
        case 22372: {
            BattleUnit unit = GameWorld.getFixedSpriteByKey((byte) 3, operands[0]);
            if (unit != null) {
                unit.setPendingCommand((String) resolveValue(operands[1]), operands[2]);
            }
            break;
        }
        case 22386:
            GameWorld.manager.addTextWithIcon(operands[0], operands[1], operands[2], (String) resolveValue(operands[3]), operands[4], operands[5], operands[6], operands[7]);
            break;
        case 22388:
            return cacheValue(GameUtil.getImei());
        case 22404: {
            Form form = (Form) resolveValue(operands[0]);
            String text = (String) resolveValue(operands[1]);
            // Adds a StringItem without a label. Native 22405 then updates an item in place, using
            // setText, setValue or setLabel according to its type.
            form.addItem(new StringItem(null, text));
            break;
        }
        case 22405: {
            Item item = ((Form) resolveValue(operands[0])).getItem(operands[1]);
            if (item instanceof StringItem) {
                ((StringItem) item).setText((String) resolveValue(operands[2]));
                break;
            }
            if (item instanceof TextField) {
                ((TextField) item).setValue((String) resolveValue(operands[2]));
                break;
            }
            item.setLabel((String) resolveValue(operands[2]));
            break;
        }

        case 24592:
            // Natives 24592 to 24605 drive SoundPlayer objects. Calls wrapped in try return 1 on
            // success, or 0 after printing the exception.
            return cacheValue(new SoundPlayer((String) resolveValue(operands[0])));
        case 24593:
            try {
                SoundPlayer setupEntity = (SoundPlayer) resolveValue(operands[0]);
                // operands[2] is the seek position and operands[3] the loop flag.
                setupEntity.seekTo(operands[2]);
                setupEntity.setLooping(operands[3] == 1);
                return 1;
            } catch (Exception setupEx) {
                System.out.println(setupEx);
                return 0;
            }
        case 24594:
            ((SoundPlayer) resolveValue(operands[0])).seekTo(operands[1]);
            break;
        case 24595:
            try {
                ((SoundPlayer) resolveValue(operands[0])).play();
                return 1;
            } catch (Exception playEx) {
                System.out.println(playEx);
                return 0;
            }
        case 24596:
            try {
                ((SoundPlayer) resolveValue(operands[0])).stop();
                return 1;
            } catch (Exception stopEx) {
                System.out.println(stopEx);
                return 0;
            }
        case 24597:
            try {
                ((SoundPlayer) resolveValue(operands[0])).close();
                return 1;
            } catch (Exception releaseEx) {
                System.out.println(releaseEx);
                return 0;
            }
        case 24598:
            ((SoundPlayer) resolveValue(operands[0])).pause();
            break;
        case 24599:
            return ((SoundPlayer) resolveValue(operands[0])).isPlaying() ? 1 : 0;
        // Native 24600 is the negation of 24599: 1 while not playing.
        case 24600:
            return ((SoundPlayer) resolveValue(operands[0])).isPlaying() ? 0 : 1;
        case 24601:
            ((SoundPlayer) resolveValue(operands[0])).resume();
            break;
        case 24602:
            ((SoundPlayer) resolveValue(operands[0])).setVolume(operands[1]);
            break;
        case 24603:
            return ((SoundPlayer) resolveValue(operands[0])).getDuration();
        case 24604:
            return ((SoundPlayer) resolveValue(operands[0])).getLoadProgress();
        case 24605:
            SoundPlayer.playerStop();
            break;
        case 24662:
            return ((PopupHolder) lookupClass(operands[0])).isVisible() ? 1 : 0;
        case 24663:
            ((PopupHolder) lookupClass(operands[0])).dismissPopup();
            break;
        case 24677: {
            // Creates an NPC from a type byte and three ints, and sets its name. It then sends
            // commands 10005 and 10010, each with the group mark read just before, and resets and
            // shows the sprite.
            BattleUnit monsterUnit = NpcUnit.createNpc((byte) operands[0],
                    operands[1], operands[2], operands[3]);
            monsterUnit.setNameAndTokens((String) resolveValue(operands[4]));
            int group = monsterUnit.getGroupMark();
            monsterUnit.sendCommand(10005, new Integer(group));
            int group1 = monsterUnit.getGroupMark();
            monsterUnit.sendCommand(10010, new Integer(group1));
            monsterUnit.sprite.reset();
            monsterUnit.sprite.setVisible(true);
            return cacheValue(monsterUnit);
        }
        case 24678:
            ((BattleUnit) resolveValue(operands[0])).sprite
                    .setActionValue((String) resolveValue(operands[1]), operands[2]);
            break;
        case 24679: {
            RoleUnit hObj = GameWorld.hero;
            if (hObj != null) {
                hObj.selectNearestTarget();
            }
            break;
        }
        case 24691:
            // Device model string from the Android platform.
            return cacheValue(Build.MODEL);
        case 24692:
            return GameWorld.mapView.addCallback((TileMap) resolveValue(operands[0]),
                (SpriteSheet) resolveValue(operands[1]), operands[2], operands[3],
                operands[4], operands[5], operands[6]);
        case 24693:
            GameWorld.mapView.removeCallback(operands[0]);
            break;
        case 24694:
            GameWorld.mapView.clearCallbacks();
            break;
        case 24704: {
            RoleUnit hObj = GameWorld.hero;
            // Handle to the hero's id object; 0 without a hero, since null caches as 0.
            return cacheValue(hObj != null ? hObj.getId() : null);
        }
        case 24705:
            GameMainCanvas.spareCounter24 = operands[0];
            break;
        case 24707:
            return cacheValue("");
        case 24712: {
            // Native 24712 creates a transaction from a product id and an order id. 24713 finishes
            // one and returns a handle to the result, or 0 after printing the exception.
            String productId = (String) resolveValue(operands[0]);
            String orderId = (String) resolveValue(operands[1]);
            return cacheValue(new SecureTransaction(productId, orderId));
        }
        case 24713:
            System.out.println("call SecureTransaction_Finish");
            System.out.println("transaction = " + resolveValue(operands[0]));
            try {
                return cacheValue(((SecureTransaction) resolveValue(operands[0]))
                        .finishTransaction((String) resolveValue(operands[1]), operands[2]));
            } catch (Exception secEx) {
                secEx.printStackTrace();
            }
            break;
        case 24876:
            return GameWorld.manager.addPanel(operands[0], operands[1],
                operands[2], operands[3], operands[4], operands[5], operands[6], (byte) operands[7]);
        case 24877: {
            IconSprite icon = (IconSprite) resolveValue(operands[0]);
            if (icon != null) {
                icon.paint((Canvas2) resolveValue(operands[1]), operands[2], operands[3]);
            }
            break;
        }
        case 24878:
            return GameWorld.manager.countEntries(operands[0]);
        case 24879:
            return cacheValue(loadResource((String) resolveValue(operands[0])));
        case 24880:
            // Natives 24880 to 24883, 24916 and 24917 set static MapRenderer fields; 24883
            // releases the full-map canvas and clears the reference.
            MapRenderer.useAndroidMiniMap = operands[0] != 0;
            break;
        case 24881:
            MapRenderer.clipX = operands[0];
            MapRenderer.clipY = operands[1];
            MapRenderer.clipWidth = operands[2];
            MapRenderer.clipHeight = operands[3];
            break;
        case 24882:
            MapRenderer.counterA = operands[0];
            MapRenderer.counterB = operands[1];
            break;
        case 24883:
            MapRenderer.fullMapCanvas.release();
            MapRenderer.fullMapCanvas = null;
            break;
        case 24888:
            return cacheValue(GameUtil.tintImage((Bitmap2) resolveValue(operands[0]), operands[1]));
        case 24889:
            return GameMainCanvas.tutorial.getFlag();
        case 24915: {
            // Releases the texture of a sprite sheet, or of every tileset in a tile map; other
            // objects are left alone.
            Object obj = resolveValue(operands[0]);
            if (obj instanceof SpriteSheet) {
                ((SpriteSheet) obj).releaseTexture();
                break;
            }
            if (obj instanceof TileMap) {
                TileMap tm = (TileMap) obj;
                for (int i = 0; i < tm.getTilesetCount(); i++) {
                    tm.getTileset(i).releaseTexture();
                }
            }
            break;
        }
        case 24916:
            MapRenderer.scaleNumerator = operands[0];
            MapRenderer.scaleDenominator = operands[1];
            break;
        case 24917:
            MapRenderer.themeIndex = operands[0];
            break;
        case 24918:
            lookupClass(operands[0]).setClipping(operands[1] == 1);
            break;
        case 24919: {
            BatchCanvas bcObj = (BatchCanvas) resolveValue(operands[0]);
            if (bcObj != null) {
                bcObj.release();
            }
            break;
        }
        case 24929:
            return cacheValue(MapRenderer.fullMapCanvas);
        case 24930: {
            MapRenderer mapRenderer1 = GameWorld.mapView;
            if (mapRenderer1 != null) {
                mapRenderer1.buildFullMapCanvas();
            }
            break;
        }
        case 24931: {
            BatchCanvas offBuf = (BatchCanvas) resolveValue(operands[0]);
            BatchCanvas tar1 = (BatchCanvas) resolveValue(operands[1]);
            if (offBuf != null && tar1 != null) {
                // Draws the full-map canvas into offBuf at the operands divided by zoom
                // (scaleNumerator over scaleDenominator). The MapRenderer clip is applied first,
                // scaled by the canvas scale once layout is ready, and the original clip is put
                // back afterward. Example: zoom 2/1 with operands 100 and 60 draws at 50, 30.
                float zoom = (float) MapRenderer.scaleNumerator / MapRenderer.scaleDenominator;
                int bkX = offBuf.getClipX();
                int bkY = offBuf.getClipY();
                int bkW = offBuf.getClipWidth();
                int bkH = offBuf.getClipHeight();
                float lastScale = GameMainCanvas.getScaleX();
                if (GameMainCanvas.isLayoutReady()) {
                    offBuf.setClip((int) (MapRenderer.clipX * lastScale),
                            (int) (MapRenderer.clipY * lastScale),
                            (int) (MapRenderer.clipWidth * lastScale),
                            (int) (MapRenderer.clipHeight * lastScale));
                } else {
                    offBuf.setClip(MapRenderer.clipX, MapRenderer.clipY, MapRenderer.clipWidth, MapRenderer.clipHeight);
                }
                offBuf.appendWithClip(MapRenderer.fullMapCanvas, (int) (operands[2] / zoom), (int) (operands[3] / zoom));
                offBuf.setClip(bkX, bkY, bkW, bkH);
            }
            break;
        }
        case 24932: {
            String msg = (String) resolveValue(operands[0]);
            if (msg != null) {
                // The progress dialog is created inside a Runnable passed to invokeAndWait with
                // the given message; 24933 dismisses it when one is set.
                app.ui.MIDlet.DEFAULT_MIDLET.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        PipActivity.progressDialog = ProgressDialog.show(
                            PipActivity.instance, "", msg, true);
                    }
                });
            }
            break;
        }
        case 24933: {
            ProgressDialog pd = PipActivity.progressDialog;
            if (pd != null) {
                pd.dismiss();
            }
            break;
        }
        case 24937: {
            // Widget-hook natives do nothing when lookupClass finds no widget.
            WidgetNode hstrState = lookupClass(operands[0]);
            if (hstrState != null) {
                hstrState.registerHandler((int[]) resolveValue(operands[1]));
            }
            break;
        }
        case 24944: {
            WidgetNode hstrState = lookupClass(operands[0]);
            if (hstrState != null) {
                return cacheValue(hstrState.getRegisteredState(operands[1], operands[2]));
            }
        }
        // falls through when no widget was found
        case 24945: {
            WidgetNode hstrState = lookupClass(operands[0]);
            if (hstrState != null) {
                hstrState.notifyListener(operands[1], operands[2]);
            }
            break;
        }
        case 24946: {
            WidgetNode haState = lookupClass(operands[0]);
            if (haState != null) {
                haState.dispatchEvent((int[]) resolveValue(operands[1]), operands[2], operands[3]);
            }
            break;
        }
        case 24951:
            return GameWorld.hero.getTargetType();
        case 24952:
            ((TextWidget) lookupClass(operands[0])).setTruncatedText(operands[1] == 1, operands[2]);
            break;
        case 24953: {
            WidgetNode haState = lookupClass(operands[0]);
            if (haState != null) {
                return cacheValue(haState.getStateAt(operands[1], operands[2]));
            }
            break;
        }
        case 24962:
            return cacheValue(GameWorld.tickers);
        case 24963:
            GameUtil.drawTileGridRaw(
                (SpriteSheet) resolveValue(operands[0]),
                (Vector) resolveValue(operands[1]),
                (Vector) resolveValue(operands[2]),
                operands[3], operands[4],
                (Canvas2) resolveValue(operands[5]), operands[6], operands[7]);
            break;
        case 24964:
            ((SpriteSheet) resolveValue(operands[0])).drawFrameScaled(
                (Canvas2) resolveValue(operands[1]),
                operands[2], operands[3],
                operands[4], operands[5],
                operands[6], operands[7],
                operands[8]);
            break;
        case 24965:
            return GameMainCanvas.viewWidth;
        case 24966:
            return GameMainCanvas.viewHeight;
        case 24967:
            // Hands this VM to RenderHelper.initRender together with the resolved int[], string
            // and Vector.
            RenderHelper.initRender((int[]) resolveValue(operands[0]), (String) resolveValue(operands[1]), (Vector) resolveValue(operands[2]), this);
            break;
        case 24968:
            return GameMainCanvas.tutorial.level;
        case 24969:
            return GameWorld.loadPhase;
        case 24970: {
            Vector vecToDestroy = (Vector) resolveValue(operands[0]);
            if (vecToDestroy != null) {
                RenderHelper.destroyAll(vecToDestroy);
            }
            break;
        }
        case 24971:
            GameWorld.hero.restoreAutoSelect();
            break;
        case 24972:
            // Only operands[6] is read, as the log text, and this VM is passed as the source; the
            // result is always 0.
            PipActivity.instance.onSystemLog(this, (String) resolveValue(operands[6]));
            return 0;
        case 24974:
            // x plus r times the cosine of operands[2] / operands[3] of PI, truncated toward zero.
            // Example: (100, 50, 1, 2) gives 100 here and 150 in 24975.
            return operands[0] + (int) (operands[1] * Math.cos(operands[2] * Math.PI / operands[3]));
        case 24975:
            return operands[0] + (int) (operands[1] * Math.sin(operands[2] * Math.PI / operands[3]));
        case 24976: {
            // Turns a screen offset into world coordinates with both canvas scales and the camera
            // position, then moves the unit as 20551 does.
            int targetX = GameWorld.cameraX + (int) (operands[2] * GameMainCanvas.getScaleX() * GameMainCanvas.getScaleB());
            int targetY = GameWorld.cameraY + (int) (operands[3] * GameMainCanvas.getScaleX() * GameMainCanvas.getScaleB());
            return ((BattleUnit) resolveValue(operands[0])).moveTo(operands[1],
                targetX, targetY,
                operands[4], (int[]) resolveValue(operands[5]), operands[6] == 1) ? 1 : 0;
        }
        case 24977:
            ((BatchCanvas) resolveValue(operands[0])).setScale(
                    (float) operands[1] / operands[2]);
            break;
        case 24978: {
            String name = (String) resolveValue(operands[0]);
            if (name != null) {
                return GameMainCanvas.tutorial.isDone(name) ? 1 : 0;
            }
            return 0;
        }
        case 24986:
            // Opens a text editor with this VM as listener; the four rectangle values are scaled
            // by the canvas X scale, and operands[2] is passed last.
            SanguoMIDlet.display.openEditor(operands[0], (String) resolveValue(operands[1]),
                    this, operands[3], operands[4],
                    (int) (operands[5] * GameMainCanvas.getScaleX()),
                    (int) (operands[6] * GameMainCanvas.getScaleX()),
                    (int) (operands[7] * GameMainCanvas.getScaleX()),
                    (int) (operands[8] * GameMainCanvas.getScaleX()),
                    operands[2]);
            return 1;
        case 24987: {
            String networkType = PipActivity.instance.getNetworkType();
            System.out.println("networkType:" + networkType);
            return cacheValue(networkType);
        }
        case 24989:
            return cacheValue(((String) resolveValue(operands[0])).replace((String) resolveValue(operands[1]), (String) resolveValue(operands[2])));
        case 24990: {
            IndexedMap list1 = (IndexedMap) resolveValue(operands[0]);
            String text = (String) resolveValue(operands[1]);
            // Replaces each map key found in the text by its value, in index order, so later keys
            // see the text already changed. Example: keys a to b then b to c turn "a" into "c".
            for (int i = 0; i < list1.size(); i++) {
                String key = (String) list1.getKey(i);
                if (text.indexOf(key) != -1) {
                    text = text.replace(key, (String) list1.get(key));
                }
            }
            return cacheValue(text);
        }
        case 25105:
            PipActivity.instance.logByLevel(operands[0], (String) resolveValue(operands[1]), (String) resolveValue(operands[2]));
            break;
        case 25117:
            // Native 25117 returns the md5Hex text of a string; 25171 returns a signature hash
            // string, and 25172 asks whether the package contains an entry.
            return cacheValue(GameUtil.md5Hex((String) resolveValue(operands[0])));
        case 25145:
            GameMainCanvas.spareCounter25 = operands[0];
            break;
        case 25171:
            return cacheValue(GameUtil.getSignatureSha1(PipActivity.instance));
        case 25172:
            return GameUtil.apkContainsEntry(PipActivity.instance,
                    (String) resolveValue(operands[0])) ? 1 : 0;
        case 25175:
            return cacheValue(GameWorld.instance.createEffectAt(operands[0], operands[1], operands[2], operands[3]));
        case 25176:
            GameWorld.hero.selectUnitById(operands[0]);
            break;
        case 25177:
            PipActivity.instance.notifyEngineReady(operands[0] == 1);
            break;
        case 25184:
            PipActivity.instance.startPurchase((String) resolveValue(operands[0]));
            break;
        case 25185:
            GameWorld.focusSpriteId = operands[0];
            break;
        case 25186:
            return GameWorld.focusSpriteId;
        case 25187:
            ((BattleUnit) resolveValue(operands[0])).updatesEnabled = operands[1] == 1;
            break;
        case 25188:
            return ((BattleUnit) resolveValue(operands[0])).updatesEnabled ? 1 : 0;
        case 25189:
            GameMainCanvas.presetIndex = operands[0];
            // Changes the layout preset and recomputes the main-canvas layout at once.
            GameMainCanvas.computeLayout();
            break;
        case 25190:
            return ((BattleUnit) resolveValue(operands[0])).isSpriteVisible() ? 1 : 0;
        case 25856:
            // Ask for confirmation before ending the game, unless a dialog is already shown
            if (!(GameMainCanvas.display.getCurrent() instanceof AlertScreen)) {
                // dialogOpen is set while holding the VM lock; onCommand later treats an OK from
                // this alert as the exit choice.
                synchronized (this) {
                    dialogOpen = true;
                    String titleTxt = PipActivity.instance.getString(R.string.str_end);
                    String tipTxt = PipActivity.instance.getString(R.string.str_tip);
                    AlertKind style2 = AlertKind.DEFAULT;
                    AlertScreen s = new AlertScreen(titleTxt, tipTxt, null, style2);
                    s.setCommandListener(this);
                    String okStr = PipActivity.instance.getString(R.string.str_ok);
                    s.addCommand(new MenuItem(okStr, 6, 0));
                    String cancel = PipActivity.instance.getString(R.string.str_cancel);
                    s.addCommand(new MenuItem(cancel, 2, 0));
                    GameMainCanvas.display.setCurrent(s);
                }
            }
            break;
        case 28672:
            // Reports the fixed VM version from getVersion.
            return getVersion();

        case 8210:
            // Natives 8210 and 8211 act on Request as a whole; 8212 clears the callback of one
            // request.
            Request.stopped = true;
            break;
        case 8211:
            Request.reset();
            break;
        case 8212:
            ((Request) resolveValue(operands[0])).callback = null;
            break;
        case 8215:
            SanguoMIDlet.instance.platformRequest((String) resolveValue(operands[0]));
            break;
        case 8216: {
            // Each request runs on its own new thread with this VM passed to its constructor; the
            // int and boolean arguments differ between natives 8216, 8217, 8219 and 8226.
            Request request = new Request((String) resolveValue(operands[0]), 1, this, false);
            new Thread(request).start();
            break;
        }
        case 8217: {
            String path = (String) resolveValue(operands[0]);
            // A 1 in operands[1] prefixes the path with "p". The request comes back as a ring
            // handle, so a script that polls it through 8218 or 8227 after many more cached values
            // has to keep it with put or native 16.
            String target = operands[1] == 1 ? "p" + path : path;
            Request request = new Request(target, 0, this, false);
            request.params = (IndexedMap) resolveValue(operands[2]);
            request.body = (byte[]) resolveValue(operands[3]);
            new Thread(request).start();
            return cacheValue(request);
        }
        case 8218:
            return cacheValue(((Request) resolveValue(operands[0])).response);
        case 8219: {
            String path = (String) resolveValue(operands[0]);
            String target = operands[1] == 1 ? "p" + path : path;
            Request request = new Request(target, 0, this, true);
            request.params = (IndexedMap) resolveValue(operands[2]);
            request.body = (byte[]) resolveValue(operands[3]);
            new Thread(request).start();
            return cacheValue(request);
        }
        case 8220:
            return GameMainCanvas.runState;
        case 8221:
            // Bitwise complement. Example: 5 gives -6.
            return ~operands[0];
        case 8222:
            ((Canvas2) resolveValue(operands[0])).fillRect(operands[1], operands[2], operands[3], operands[4]);
            break;
        case 8223:
            ((Canvas2) resolveValue(operands[0]))
                    .drawArc(operands[1], operands[2], operands[3], operands[4], operands[5],
                    operands[6]);
            break;
        case 8224:
            GameUtil.drawOutline((Canvas2) resolveValue(operands[0]), (String) resolveValue(operands[1]),
                    operands[2], operands[3], operands[4], operands[5], operands[6]);
            break;
        case 8225:
            GameUtil.drawShadowText((Canvas2) resolveValue(operands[0]), (String) resolveValue(operands[1]),
                    operands[2], operands[3], operands[4], operands[5], operands[6]);
            break;
        case 8226: {
            // Joins the two strings with a newline into a single request target.
            Request request = new Request((String) resolveValue(operands[0]) + "\n"
                    + (String) resolveValue(operands[1]), 2, this, false);
            new Thread(request).start();
            break;
        }
        case 8227:
            return ((Request) resolveValue(operands[0])).status;
        }
        // Ids without a case return 0.
        return 0;
    }

    // Runs one built-in opcode; object arguments and object results travel as handles into the object table.
    protected int dispatchBase(short opcode, int[] args) throws IOException {
        switch (opcode) {
            case 1:
                // Natives 1 and 2 test a system flag and readiness through the overridable
                // checkFlag and isReady.
                return checkFlag((byte) args[0], (byte) args[1]) ? 1 : 0;
            case 2:
                return isReady() ? 1 : 0;
            case 3:
                // A random number from 0 to 9999.
                return randomRange(0, 10000);
            case 4:
                return Graphics.tick();
            case 5:
                try {
                    // Parses a string as decimal, or as hexadecimal after a leading "u". Example:
                    // "u1F" gives 31 and "42" gives 42; anything that fails, including a null
                    // string, gives 0.
                    String levelS = (String) resolveValue(args[0]);
                    if (levelS.startsWith("u")) {
                        return Integer.parseInt(levelS.substring(1), 16);
                    }
                    return Integer.parseInt(levelS);
                } catch (Exception e11) {
                    return 0;
                }
            case 14:
                // 1 when the handle resolves to null, 0 otherwise.
                return resolveValue(args[0]) != null ? 0 : 1;
            case 15:
                // Decimal text of the int as a new string handle.
                return cacheValue(String.valueOf(args[0]));
            case 16: {
                // Same steps as put. Example: ring handle 0x10000003 clears objects[3] and, when
                // slot 32 is the free-list head, returns 0x10000020.
                Object value = resolveValue(args[0]);
                if (value == null) {
                    return 0;
                }
                // the low 12 bits index the object table; a plain handle inside the table frees its old slot
                if ((args[0] & Integer.MIN_VALUE) == 0 && (args[0] & 4095) < objectLimit) {
                    objects[args[0] & 4095] = null;
                }
                int slot = allocSlot();
                objects[slot] = value;
                return (args[0] & -4096) | slot;
            }
            // Natives 17 to 24 draw on a canvas or report the screen size. 20 and 21 go through
            // fillRegion and drawRegion, and 21 skips anything that is not a Canvas2.
            case 17:
                ((Canvas2) resolveValue(args[0])).fillRect(args[1], args[2], args[3], args[4]);
                break;
            case 18:
                sendTo((Canvas2) resolveValue(args[0]), (String) resolveValue(args[1]), args[2], args[3], args[4]);
                break;
            case 19:
                ((Canvas2) resolveValue(args[0])).setColor(args[1]);
                break;
            case 20:
                fillRegion((Canvas2) resolveValue(args[0]), args[1], args[2], args[3], args[4]);
                break;
            case 21: {
                Object canvas = resolveValue(args[0]);
                if (canvas instanceof Canvas2) {
                    drawRegion((Canvas2) canvas, args[1], args[2], args[3], args[4]);
                }
                break;
            }
            case 22:
                return getScreenHeight();
            case 23:
                return getScreenWidth();
            case 24:
                ((Canvas2) resolveValue(args[0])).fillTriangle(args[1], args[2], args[3], args[4], args[5], args[6]);
                break;
            case 25:
                return cacheValue(Graphics.defaultText);
            case 26:
                // Native 26 makes an offscreen target: a BatchCanvas when Config.debug is set,
                // otherwise a Bitmap2 of width args[0] and height args[1]. Native 27 returns the
                // BatchCanvas itself or the Bitmap2's graphics, so either works as a canvas
                // handle.
                return Config.debug ? cacheValue(new BatchCanvas()) : cacheValue(Bitmap2.create(args[0], args[1]));
            case 27: {
                Object bitmap = resolveValue(args[0]);
                return bitmap instanceof BatchCanvas ? cacheValue(bitmap) : cacheValue(((Bitmap2) bitmap).getGraphics());
            }
            case 28:
                return Graphics.exitCode;
            case 29:
                return Graphics.store.stringWidth((String) resolveValue(args[0]));
            case 30: {
                // Draws args[1] onto args[0]. A BatchCanvas source is appended to a BatchCanvas
                // target at an offset; a Bitmap2 is drawn with args[4] as the last drawImage
                // argument.
                Object target = resolveValue(args[1]);
                if (target instanceof BatchCanvas) {
                    ((BatchCanvas) resolveValue(args[0])).appendWithOffset((BatchCanvas) target, args[2], args[3]);
                } else {
                    ((Canvas2) resolveValue(args[0])).drawImage((Bitmap2) target, args[2], args[3], args[4]);
                }
                break;
            }
            case 31: {
                String utf = (String) resolveValue(args[0]);
                // writeUTF prefixes a 2-byte length, which is cut off, leaving only the encoded
                // bytes. Example: "AB" writes 00 02 41 42 and returns 41 42.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                dos.writeUTF(utf);
                dos.flush();
                byte[] full = bos.toByteArray();
                byte[] stripped = new byte[full.length - 2];
                System.arraycopy(full, 2, stripped, 0, full.length - 2);
                return cacheValue(stripped);
            }
            case 32:
                return Graphics.clipState;
            case 33:
                // Caches the same object again in a new ring slot, giving a fresh handle; a string
                // constant becomes a ring object this way.
                return cacheValue(resolveValue(args[0]));
            case 34:
                return cacheValue(((String) resolveValue(args[0])) + ((String) resolveValue(args[1])));
            case 35:
                return ((String) resolveValue(args[0])).length();
            case 36: {
                String self = (String) resolveValue(args[0]);
                // Substring by start and length, not by start and end. Example: ("hello", 1, 3)
                // gives "ell".
                return cacheValue(self.substring(args[1], args[1] + args[2]));
            }
            case 37:
                // indexOf searching from args[2]; -1 when absent.
                return ((String) resolveValue(args[0])).indexOf((String) resolveValue(args[1]), args[2]);
            case 38:
                return cacheValue(((String) resolveValue(args[0])) + args[1]);
            case 39:
                return ((String) resolveValue(args[0])).equals(resolveValue(args[1])) ? 1 : 0;
            case 40:
                // Returns the char code at the index.
                return ((String) resolveValue(args[0])).charAt(args[1]);
            case 41:
                return cacheValue(((String) resolveValue(args[0])).trim());
            case 42:
                // Decodes the bytes with the charset named by args[1].
                return cacheValue(new String((byte[]) resolveValue(args[0]), (String) resolveValue(args[1])));
            case 43: {
                String src = (String) resolveValue(args[0]);
                // Replaces every occurrence of one character by another, each taken as the first
                // char of its string.
                return cacheValue(src.replace(((String) resolveValue(args[1])).charAt(0), ((String) resolveValue(args[2])).charAt(0)));
            }
            case 44:
                return cacheValue(((String) resolveValue(args[0])) + ((char) args[1]));
            case 45: {
                String self = (String) resolveValue(args[0]);
                // Inserts args[2] at index args[1]. Example: ("abef", 2, "cd") gives "abcdef".
                return cacheValue(self.substring(0, args[1]) + ((String) resolveValue(args[2])) + self.substring(args[1], self.length()));
            }
            case 46:
                return ((String) resolveValue(args[0])).startsWith((String) resolveValue(args[1])) ? 1 : 0;
            case 47:
                return cacheValue(GameUtil.joinStrings((Vector) resolveValue(args[0])));
            case 48:
                return ((String) resolveValue(args[0])).endsWith((String) resolveValue(args[1])) ? 1 : 0;
            case 49: {
                // Builds a TileMap from an Object[] of sprite sheets and from the tutorial data
                // resolved by section name, and names it after the section. Every element must be
                // a SpriteSheet for the copy into SpriteSheet[] to succeed.
                Object[] stages = (Object[]) resolveValue(args[0]);
                SpriteSheet[] sheets = new SpriteSheet[stages.length];
                System.arraycopy(stages, 0, sheets, 0, stages.length);
                String tutorialSection = (String) resolveValue(args[1]);
                TileMap tileMap = new TileMap(sheets, GameMainCanvas.tutorial.resolve(tutorialSection));
                tileMap.name = tutorialSection;
                return cacheValue(tileMap);
            }
            case 50:
                ((TileMap) resolveValue(args[0])).drawTile((Canvas2) resolveValue(args[1]), args[2], args[3], args[4]);
                break;
            case 51:
                ((TileMap) resolveValue(args[0])).drawSegment((Canvas2) resolveValue(args[1]), args[2], args[3], args[4], args[5]);
                break;
            case 52:
                return ((TileMap) resolveValue(args[0])).getSegmentDuration(args[1]);
            case 53: {
                Object[] arr = (Object[]) resolveValue(args[0]);
                SpriteSheet[] ss = new SpriteSheet[arr.length];
                System.arraycopy(arr, 0, ss, 0, arr.length);
                byte[] buf = (byte[]) resolveValue(args[1]);
                return cacheValue(new TileMap(ss, buf));
            }
            case 54: {
                // Gives fillBounds a fresh 4-int buffer and the index, and caches whatever
                // fillBounds returns.
                int[] fillBuf = new int[4];
                return cacheValue(((TileMap) resolveValue(args[0])).fillBounds(fillBuf, args[1]));
            }
            case 65:
                try {
                    // Natives 65 to 68 load a sprite sheet from a path, a path and two ints, or
                    // bytes. Failures return 0, and in debug builds the texture is registered
                    // under "misc".
                    String fname = (String) resolveValue(args[0]);
                    SpriteSheet ss = new SpriteSheet(fname);
                    ss.path = fname;
                    if (ss.decoder != null) {
                        ss.decoder.label = fname;
                    }
                    if (Config.debug) {
                        ss.registerTexture("misc", fname);
                    }
                    return cacheValue(ss);
                } catch (Exception e2) {
                    return 0;
                }
            case 66:
                try {
                    return cacheValue(new SpriteSheet((String) resolveValue(args[0]), args[1], args[2]));
                } catch (Exception e3) {
                    return 0;
                }
            case 67:
                try {
                    String fpath = (String) resolveValue(args[0]);
                    SpriteSheet mo = new SpriteSheet(fpath);
                    mo.path = fpath;
                    if (Config.debug) {
                        mo.registerTexture("misc", fpath);
                    }
                    return cacheValue(mo);
                } catch (Exception e4) {
                    return 0;
                }
            case 68:
                try {
                    SpriteSheet mo2 = new SpriteSheet((byte[]) resolveValue(args[0]));
                    if (Config.debug) {
                        mo2.registerTexture("misc", String.valueOf(System.currentTimeMillis()));
                    }
                    return cacheValue(mo2);
                } catch (Exception e5) {
                    return 0;
                }
            case 69:
                ((SpriteSheet) resolveValue(args[0])).drawFrameAnchored((Canvas2) resolveValue(args[1]), args[2], args[3], args[4], 0, args[5]);
                break;
            case 70:
                return ((SpriteSheet) resolveValue(args[0])).getFrameWidth(args[1]);
            case 71:
                return ((SpriteSheet) resolveValue(args[0])).getFrameHeight(args[1]);
            case 72: {
                // Natives 72 to 75 apply a colour effect only when the sheet has a decoder; a
                // sheet without one is left as it is.
                SpriteSheet2 dec = ((SpriteSheet) resolveValue(args[0])).decoder;
                if (dec != null) {
                    dec.setGrayscale();
                }
                break;
            }
            case 73: {
                SpriteSheet2 dec2 = ((SpriteSheet) resolveValue(args[0])).decoder;
                if (dec2 != null) {
                    dec2.setLighten(args[1]);
                }
                break;
            }
            case 74: {
                SpriteSheet2 dec3 = ((SpriteSheet) resolveValue(args[0])).decoder;
                if (dec3 != null) {
                    dec3.setShade(args[1]);
                }
                break;
            }
            case 75: {
                SpriteSheet2 dec4 = ((SpriteSheet) resolveValue(args[0])).decoder;
                if (dec4 != null) {
                    dec4.setTint(args[1]);
                }
                break;
            }
            case 76:
                ((SpriteSheet) resolveValue(args[0])).drawFrameAnchored((Canvas2) resolveValue(args[1]), args[2], args[3], args[4], args[5], args[6]);
                break;
            case 79:
                // Natives 79 to 87 read big-endian values from a DataInputStream handle; 81 wraps
                // a byte array in a buffered input stream.
                return ((DataInputStream) resolveValue(args[0])).readUnsignedByte();
            case 80:
                return ((DataInputStream) resolveValue(args[0])).readUnsignedShort();
            case 81: {
                DataInputStream dis = new DataInputStream(new BufferedInputStream(new ByteArrayInputStream((byte[]) resolveValue(args[0]))));
                return cacheValue(dis);
            }
            case 82:
                return cacheValue(new ByteArrayOutputStream());
            case 83:
                return ((DataInputStream) resolveValue(args[0])).readInt();
            case 84:
                return ((DataInputStream) resolveValue(args[0])).readShort();
            case 85:
                return ((DataInputStream) resolveValue(args[0])).readByte();
            case 86:
                return ((DataInputStream) resolveValue(args[0])).readBoolean() ? 1 : 0;
            case 87:
                return cacheValue(((DataInputStream) resolveValue(args[0])).readUTF());
            case 88:
                // Natives 88 to 92 and 96 write into a ByteArrayOutputStream through a new
                // DataOutputStream each time. DataOutputStream passes bytes straight through, so
                // they land in the target at once.
                new DataOutputStream((ByteArrayOutputStream) resolveValue(args[0])).writeInt(args[1]);
                break;
            case 89:
                new DataOutputStream((ByteArrayOutputStream) resolveValue(args[0])).writeShort((short) args[1]);
                break;
            case 90:
                new DataOutputStream((ByteArrayOutputStream) resolveValue(args[0])).writeUTF((String) resolveValue(args[1]));
                break;
            case 91:
                new DataOutputStream((ByteArrayOutputStream) resolveValue(args[0])).writeByte((byte) args[1]);
                break;
            case 92:
                new DataOutputStream((ByteArrayOutputStream) resolveValue(args[0])).writeBoolean(args[1] != 0);
                break;
            case 93:
                return ((ByteArrayOutputStream) resolveValue(args[0])).size();
            case 94:
                return cacheValue(((ByteArrayOutputStream) resolveValue(args[0])).toByteArray());
            case 95: {
                DataInputStream dis2 = (DataInputStream) resolveValue(args[0]);
                // readFully fills the whole target array or throws EOFException.
                dis2.readFully((byte[]) resolveValue(args[1]));
                break;
            }
            case 96: {
                ByteArrayOutputStream bos = (ByteArrayOutputStream) resolveValue(args[0]);
                new DataOutputStream(bos).write((byte[]) resolveValue(args[1]));
                break;
            }
            case 97: {
                // Natives 97 to 107 build forms; every form created here reports its commands to
                // onCommand.
                Form dlg = new Form((String) resolveValue(args[0]));
                dlg.setCommandListener(this);
                return cacheValue(dlg);
            }
            case 98: {
                Form menu = (Form) resolveValue(args[0]);
                String subCode = (String) resolveValue(args[1]);
                String menuLabel = (String) resolveValue(args[2]);
                menu.addItem(new TextField(subCode, menuLabel, args[3], args[4]));
                break;
            }
            case 99: {
                Form menu2 = (Form) resolveValue(args[0]);
                String btnLabel = (String) resolveValue(args[1]);
                menu2.addCommand(new MenuItem(btnLabel, args[2], args[3]));
                break;
            }
            case 100: {
                Form menu3 = (Form) resolveValue(args[0]);
                GameMainCanvas.display.setCurrent(menu3);
                break;
            }
            case 101: {
                Form menu4 = (Form) resolveValue(args[0]);
                TextField menuItem = (TextField) menu4.getItem(args[1]);
                // The text field's content, with null replaced by an empty string.
                String label = menuItem.getString();
                if (label == null) {
                    label = "";
                }
                return cacheValue(label);
            }
            case 102: {
                TextField targetItem = (TextField) ((Form) resolveValue(args[0])).getItem(args[1]);
                String newVal = (String) resolveValue(args[2]);
                // A null value leaves the field unchanged.
                if (newVal != null) {
                    targetItem.setValue(newVal);
                }
                break;
            }
            case 103:
                return cacheValue(lastButton);
            case 104: {
                Form menu5 = (Form) resolveValue(args[0]);
                String choiceVal = (String) resolveValue(args[1]);
                String[] choices = (String[]) resolveValue(args[3]);
                // The lcdui choice type: 2 (MULTIPLE) is a list of check boxes, the others pick one.
                menu5.addItem(args[2] == 2 ? new CheckBoxList(choiceVal, choices, null)
                        : new RadioChoice(choiceVal, choices, null));
                break;
            }
            case 105: {
                Form menu6 = (Form) resolveValue(args[0]);
                Choice choice = (Choice) menu6.getItem(args[1]);
                boolean[] cells = (boolean[]) resolveValue(args[2]);
                choice.setSelection(cells);
                break;
            }
            case 106: {
                Form menu7 = (Form) resolveValue(args[0]);
                Choice foundChoice = (Choice) menu7.getItem(args[1]);
                // The choice's selection flags, in a new boolean[] sized to the choice.
                boolean[] result = new boolean[foundChoice.size()];
                foundChoice.getSelection(result);
                return cacheValue(result);
            }
            case 107: {
                Form menu8 = (Form) resolveValue(args[0]);
                String keyVal = (String) resolveValue(args[2]);
                String textVal = (String) resolveValue(args[3]);
                // Inserts a StringItem at position args[1].
                menu8.insertItem(args[1], new StringItem(keyVal, textVal));
                break;
            }
            case 108: {
                // Shows a message box with one OK command; pressing it reaches onCommand like any
                // other command.
                AlertScreen mb = new AlertScreen((String) resolveValue(args[0]), (String) resolveValue(args[1]), null, AlertKind.DEFAULT);
                mb.setType(args[2]);
                mb.setCommandListener(this);
                mb.addCommand(new MenuItem(PipActivity.instance.getString(R.string.str_ok), 6, 0));
                GameMainCanvas.display.setCurrent(mb);
                break;
            }
            case 109: {
                String dialogText = (String) resolveValue(args[1]);
                // Shows a prompt with this VM passed as the listener, and returns 1 straight away.
                SanguoMIDlet.display.showPrompt(args[0], dialogText, args[2], this);
                return 1;
            }
            case 110:
                return cacheValue(eventName);
            case 112: {
                Form pollMenu = (Form) resolveValue(args[0]);
                TextField activeItem = (TextField) pollMenu.getItem(args[1]);
                return activeItem.getCaretPosition();
            }
            case 113: {
                boolean keepAlive = args[1] == 1;
                // Natives 113 to 143 create and inspect DataPacket objects: arrays and names come
                // back as handles, sizes and ids as ints.
                return cacheValue(new DataPacket((short) args[0], keepAlive));
            }
            case 114:
                return ((DataPacket) resolveValue(args[0])).id;
            case 115: {
                DataPacket pkt = (DataPacket) resolveValue(args[0]);
                pkt.close();
                break;
            }
            case 116:
                return ((DataPacket) resolveValue(args[0])).getLength();
            case 117:
                return ((DataPacket) resolveValue(args[0])).getCapacity();
            case 118:
                return ((DataPacket) resolveValue(args[0])).getOffset();
            case 119:
                return ((DataPacket) resolveValue(args[0])).isValid() ? 1 : 0;
            case 120:
                return cacheValue(((DataPacket) resolveValue(args[0])).getName());
            case 121: {
                DataPacket pkt = (DataPacket) resolveValue(args[0]);
                pkt.setOffset(args[1]);
                break;
            }
            case 122: {
                DataPacket pkt = (DataPacket) resolveValue(args[0]);
                pkt.setId((short) args[1]);
                break;
            }
            case 123: {
                DataPacket pkt = (DataPacket) resolveValue(args[0]);
                pkt.setName((String) resolveValue(args[1]));
                break;
            }
            case 124: {
                DataPacket pkt = (DataPacket) resolveValue(args[0]);
                pkt.setKind((byte) args[1]);
                break;
            }
            case 125: {
                DataPacket pkt = (DataPacket) resolveValue(args[0]);
                pkt.setFlag(args[1] != 0);
                break;
            }
            case 126:
                return cacheValue(((DataPacket) resolveValue(args[0])).getPosition());
            case 127:
                return cacheValue(((DataPacket) resolveValue(args[0])).getSize());
            case 128:
                return cacheValue(((DataPacket) resolveValue(args[0])).getBuffer());
            case 129:
                return cacheValue(((DataPacket) resolveValue(args[0])).getKind());
            case 130:
                return cacheValue(((DataPacket) resolveValue(args[0])).getChecksum());
            case 131: {
                DataPacket pkt = (DataPacket) resolveValue(args[0]);
                int[] intData = (int[]) resolveValue(args[1]);
                pkt.setInts(intData);
                break;
            }
            case 132: {
                DataPacket pkt = (DataPacket) resolveValue(args[0]);
                pkt.setShorts((short[]) resolveValue(args[1]));
                break;
            }
            case 133: {
                Object[] strSrc = (Object[]) resolveValue(args[1]);
                // Copies an Object[] into a String[] before giving it to the packet; every element
                // must be a String or null, or the copy throws ArrayStoreException.
                String[] strArr = new String[strSrc.length];
                System.arraycopy(strSrc, 0, strArr, 0, strSrc.length);
                DataPacket pkt = (DataPacket) resolveValue(args[0]);
                pkt.setStrings(strArr);
                break;
            }
            case 134: {
                DataPacket pkt = (DataPacket) resolveValue(args[0]);
                pkt.setFlags((boolean[]) resolveValue(args[1]));
                break;
            }
            case 135: {
                DataPacket pkt = (DataPacket) resolveValue(args[0]);
                pkt.setBytes((byte[]) resolveValue(args[1]));
                break;
            }
            case 136: {
                DataPacket pkt = (DataPacket) resolveValue(args[0]);
                // Native 136 flushes the packet and returns whatever Graphics.recyclePacket gives;
                // 139 flushes it and adds it to Graphics.pool.
                pkt.flush();
                return Graphics.recyclePacket(pkt);
            }
            case 137:
                return cacheValue(GameMainCanvas.instance.currentSession);
            case 138: {
                DataPacket pkt = (DataPacket) resolveValue(args[0]);
                pkt.locked = args[1] == 1;
                break;
            }
            case 139: {
                DataPacket pkt = (DataPacket) resolveValue(args[0]);
                pkt.flush();
                Graphics.pool.addElement(pkt);
                break;
            }
            case 140:
                return ((DataPacket) resolveValue(args[0])).length;
            case 141: {
                DataPacket pkt = (DataPacket) resolveValue(args[0]);
                pkt.ready = args[1] == 1;
                break;
            }
            case 142:
                return ((DataPacket) resolveValue(args[0])).getTag();
            case 143:
                return ((DataPacket) resolveValue(args[0])).getMode();
            case 145:
                // Natives 145 to 152 wrap Vector. Elements go in as resolved objects and come out
                // as fresh ring handles.
                return cacheValue(new Vector());
            case 146:
                return ((Vector) resolveValue(args[0])).size();
            case 147:
                ((Vector) resolveValue(args[0])).addElement(resolveValue(args[1]));
                break;
            case 148:
                ((Vector) resolveValue(args[0])).removeElementAt(args[1]);
                break;
            case 149:
                return cacheValue(((Vector) resolveValue(args[0])).elementAt(args[1]));
            case 150: {
                Vector vec = (Vector) resolveValue(args[0]);
                if (vec != null) {
                    vec.removeAllElements();
                }
                break;
            }
            case 151:
                ((Vector) resolveValue(args[0])).insertElementAt(resolveValue(args[1]), args[2]);
                break;
            case 152: {
                Vector vec2 = (Vector) resolveValue(args[0]);
                if (vec2 != null) {
                    int sz = vec2.size();
                    // Copies the vector into a new Object[]; a null vector gives handle 0.
                    Object[] snapshot = new Object[sz];
                    for (int i = 0; i < sz; i++) {
                        snapshot[i] = vec2.elementAt(i);
                    }
                    return cacheValue(snapshot);
                }
                return cacheValue((Object) null);
            }
            case 160: {
                // Natives 160 to 169 wrap IndexedMap, with the same rule of resolving on the way
                // in and caching on the way out.
                IndexedMap map = (IndexedMap) resolveValue(args[0]);
                map.clear();
                break;
            }
            case 161:
                return cacheValue(new IndexedMap());
            case 162:
                ((IndexedMap) resolveValue(args[0])).put(resolveValue(args[1]), resolveValue(args[2]));
                break;
            case 163:
                return cacheValue(((IndexedMap) resolveValue(args[0])).get(resolveValue(args[1])));
            case 164: {
                IndexedMap map = (IndexedMap) resolveValue(args[0]);
                map.remove(resolveValue(args[1]));
                break;
            }
            case 165:
                return cacheValue(((IndexedMap) resolveValue(args[0])).getKeys());
            case 166:
                return cacheValue(((IndexedMap) resolveValue(args[0])).getValues());
            case 167:
                return ((IndexedMap) resolveValue(args[0])).size();
            case 168:
                return cacheValue(((IndexedMap) resolveValue(args[0])).getKey(args[1]));
            case 169:
                return cacheValue(((IndexedMap) resolveValue(args[0])).getValue(args[1]));
            case 177:
                // Native 177 prints an int and 178 the text of an object.
                System.out.println(args[0]);
                break;
            case 178:
                System.out.println(resolveValue(args[0]).toString());
                break;
            case 179:
                return cacheValue(new Integer(args[0]));
            case 180:
                return GameWorld.hero.getId();
            case 181:
                return cacheValue(GameWorld.hero.getName());
            case 182:
                return GameWorld.hero.level;
            case 183: {
                // Clears every ring slot from objectLimit - 1 down to 0, so every ring handle now
                // resolves to null; free-list slots are untouched.
                int idx = objectLimit - 1;
                while (idx >= 0) {
                    objects[idx] = null;
                    idx--;
                }
                System.gc();
                break;
            }
            case 184:
                return cacheValue(GameWorld.hero);
            case 185:
                return cacheValue(GameWorld.instance.getValue("game_role_infor"));
            case 194:
                // Element count for an array handle, 1 for any other object, 0 for null (see
                // lengthOf).
                return lengthOf(resolveValue(args[0]));
            case 195:
                // The handle must resolve to an Integer, which is unboxed.
                return (Integer) resolveValue(args[0]);
            case 197:
                return cacheValue(loadResource((String) resolveValue(args[0])));
            case 199:
                return cacheValue(GameUtil.wrapText((String) resolveValue(args[0]), args[1], Graphics.store));
            case 206:
                GameUtil.drawBorderFrame((Canvas2) resolveValue(args[0]), args[1], args[2], args[3], args[4], args[5], 0);
                break;
            case 207:
                Graphics.refresh();
                break;
            case 208:
                // Natives 208 to 210 go through toBytes, matches and log.
                return cacheValue(toBytes((String) resolveValue(args[0])));
            case 209:
                return matches((String) resolveValue(args[0]), (byte[]) resolveValue(args[1])) ? 1 : 0;
            case 210:
                log((String) resolveValue(args[0]));
                break;
            case 224:
                return Graphics.checkPalette((int[]) resolveValue(args[0]), args[1] == 1);
            case 225:
                return cacheValue(PipActivity.getNetworkExtraInfo());
            case 4096:
                // Natives 4096 to 4102 read and write key-value storage through GameUtil by string
                // key.
                GameUtil.removeObject((String) resolveValue(args[0]));
                break;
            case 4097:
                GameUtil.putInt((String) resolveValue(args[0]), args[1]);
                break;
            case 4098:
                GameUtil.putObject((String) resolveValue(args[0]), (String) resolveValue(args[1]));
                break;
            case 4099:
                return GameUtil.getInt((String) resolveValue(args[0]));
            case 4100:
                return cacheValue(GameUtil.getString((String) resolveValue(args[0])));
            case 4101:
                return cacheValue(GameUtil.getObject((String) resolveValue(args[0])));
            case 4102:
                GameUtil.putObject((String) resolveValue(args[0]), resolveValue(args[1]));
                break;
            case 4103: {
                // Runs the label GameWorldGetVMGame in the world scene's VM with args[0], holding
                // that VM's lock; 0 when no world scene is open.
                GameScene worldScene = GameScene.getById(GameScene.worldHandle);
                if (worldScene != null) {
                    ScriptVm vm = worldScene.getVm();
                    synchronized (vm) {
                        return vm.executeLabel("GameWorldGetVMGame", new int[]{args[0]});
                    }
                }
                return 0;
            }
            case 4104:
                return cacheValue(System.getProperty((String) resolveValue(args[0])));
            case 4105:
                return cacheValue(SanguoMIDlet.instance.getAppProperty((String) resolveValue(args[0])));
            // Natives 4352 to 4356 act on the owner, which must be a GameScene.
            case 4352:
                ((GameScene) backing).setPersistent(args[0] == 1);
                break;
            case 4353:
                ((GameScene) backing).setSuspended(args[0] == 1);
                break;
            case 4354:
                ((GameScene) backing).close();
                break;
            // Natives 4355 to 4360 look scenes up by handle, id or name and return handles or 1/0
            // flags.
            case 4355: {
                Object scene = resolveValue(args[0]);
                return cacheValue(((GameScene) scene).getName());
            }
            case 4356:
                ((GameScene) backing).setReady(args[0] == 1);
                break;
            case 4357:
                return cacheValue(GameScene.getById(args[0]));
            case 4358:
                return cacheValue(GameScene.getByName((String) resolveValue(args[0])));
            case 4359: {
                GameScene worldScene = GameScene.getById(GameScene.worldHandle);
                if (worldScene != null) {
                    ScriptVm vm = worldScene.getVm();
                    synchronized (vm) {
                        // The string and object are resolved here and cached again in the world
                        // VM, because a handle only means something in the VM whose table made it.
                        return vm.executeLabel("GameWorldAddGameEvent",
                            new int[]{vm.cacheValue((String) resolveValue(args[0])), args[1],
                                vm.cacheValue(resolveValue(args[2]))});
                    }
                }
                return 0;
            }
            case 4360:
                return ((GameScene) resolveValue(args[0])).isReady() ? 1 : 0;
            case 4361:
                return GameScene.nextId();
            case 4362:
                // Opens a scene by name with mode byte 1 and returns the result; native 4608 uses
                // mode 0 and drops the result.
                return GameScene.openScene((String) resolveValue(args[0]), (byte) 1, args[1] == 1);
            case 4363:
                GameScene.hideOthers((GameScene) backing, args[0]);
                break;
            case 4364:
                // Distance and rectangle tests come from GameUtil and return ints or 1/0.
                return GameUtil.distance(args[0], args[1], args[2], args[3]);
            case 4365:
                return cacheValue(RenderHelper.find(args[0], true));
            case 4608:
                GameScene.openScene((String) resolveValue(args[0]), (byte) 0, true);
                break;
            case 4609:
                GameScene.releaseScene((String) resolveValue(args[0]));
                break;
            case 4610:
                return cacheValue(GameWorld.instance);
            case 4611:
                // Selector -100 finds a sprite by id, -2 the manager, -1 the world, 0 the hero,
                // and 100 an active effect by key; any other selector goes to findSpriteByKey with
                // args[1].
                switch (args[0]) {
                    case -100:
                        return cacheValue(GameWorld.getSpriteById(args[1]));
                    case -2:
                        return cacheValue(GameWorld.manager);
                    case -1:
                        return cacheValue(GameWorld.instance);
                    case 0:
                        return cacheValue(GameWorld.hero);
                    case 100:
                        return cacheValue(GameWorld.activeEffects.get(new Integer(args[1])));
                    default:
                        return cacheValue(GameWorld.findSpriteByKey(args[0], args[1]));
                }
            case 4613: {
                ProcessRef ref = (ProcessRef) resolveValue(args[0]);
                // A DataPacket read from a ProcessRef is flushed and closed before its handle is
                // returned; 4614 and 4620 do the same.
                Object data = ref.getValue((String) resolveValue(args[1]));
                if (data instanceof DataPacket) {
                    DataPacket pkt = (DataPacket) data;
                    pkt.flush();
                    pkt.close();
                }
                return cacheValue(data);
            }
            case 4614: {
                Object val = resolveValue(args[2]);
                if (val instanceof DataPacket) {
                    DataPacket pkt = (DataPacket) val;
                    pkt.flush();
                    pkt.close();
                }
                ProcessRef ref = (ProcessRef) resolveValue(args[0]);
                ref.putValue((String) resolveValue(args[1]), val);
                break;
            }
            case 4615: {
                ProcessRef ref = (ProcessRef) resolveValue(args[0]);
                ref.clearValue((String) resolveValue(args[1]));
                break;
            }
            case 4616:
                // Stores an object in the shared cache and returns its new id; ids come from
                // idCounter, which only grows.
                synchronized (cache) {
                    cache.put(new Integer(idCounter), resolveValue(args[0]));
                    return idCounter++;
                }
            case 4617:
                synchronized (cache) {
                    return cacheValue(cache.get(new Integer(args[0])));
                }
            case 4618:
                synchronized (cache) {
                    cache.remove(new Integer(args[0]));
                }
                break;
            case 4619:
                ((IconSprite) resolveValue(args[0])).paint((Canvas2) resolveValue(args[1]), 0, 0);
                break;
            case 4620: {
                Object storedVal = GameWorld.instance.getValue((String) resolveValue(args[0]));
                if (storedVal instanceof DataPacket) {
                    DataPacket pkt = (DataPacket) storedVal;
                    pkt.flush();
                    pkt.close();
                }
                return cacheValue(storedVal);
            }
            case 4622:
                GameUtil.drawRichText((Canvas2) resolveValue(args[0]), (String) resolveValue(args[1]), args[2], args[3], args[4], 0, args[5] == 1, args[6]);
                break;
            case 4623:
                GameUtil.drawRichText((Canvas2) resolveValue(args[0]), (String) resolveValue(args[1]), args[2], args[3], args[4], args[5], true, args[6]);
                break;
            case 4624:
                return GameUtil.drawRichText(null, (String) resolveValue(args[0]), 0, 0, 0, 0, true, 0);
            case 4625:
                // Native 4625 takes the pending value for a name; 4626 loads a scene with a
                // resolved data object and returns the int result.
                return cacheValue(GameScene.takePending((String) resolveValue(args[0])));
            case 4626:
                return GameScene.loadWithData((String) resolveValue(args[0]), resolveValue(args[1]));
            // Natives 4627 to 4640 set or clear one of four owner fields, numbered 1 to 4, for a
            // root widget found by lookupClass.
            case 4627:
                ((GameScene) backing).setSpriteField(1, (RootNode) lookupClass(args[0]), (String) resolveValue(args[1]));
                break;
            case 4628:
                ((GameScene) backing).setSpriteField(3, (RootNode) lookupClass(args[0]), (String) resolveValue(args[1]));
                break;
            case 4629:
                ((GameScene) backing).setSpriteField(4, (RootNode) lookupClass(args[0]), (String) resolveValue(args[1]));
                break;
            case 4630:
                ((GameScene) backing).setSpriteField(2, (RootNode) lookupClass(args[0]), (String) resolveValue(args[1]));
                break;
            case 4631:
                ((GameScene) backing).clearSpriteField(1, (RootNode) lookupClass(args[0]));
                break;
            case 4632:
                ((GameScene) backing).clearSpriteField(3, (RootNode) lookupClass(args[0]));
                break;
            case 4633:
                ((GameScene) backing).clearSpriteField(4, (RootNode) lookupClass(args[0]));
                break;
            case 4640:
                ((GameScene) backing).clearSpriteField(2, (RootNode) lookupClass(args[0]));
                break;
            case 4656: {
                GameScene sceneHolder = (GameScene) backing;
                int[] recipe = (int[]) resolveValue(args[0]);
                // Widget creators build on the owner GameScene from a recipe int[] and a name, and
                // return element 33 of the new state as a plain int, not a handle.
                return sceneHolder.createSprite(args[0], recipe, args[1] == 1, (String) resolveValue(args[2])).state[33];
            }
            case 4657:
                ((GameScene) backing).removeLayerSprite((RootNode) lookupClass(args[0]));
                break;
            case 4658:
                ((GameScene) backing).activateSprite((RootNode) lookupClass(args[0]));
                break;
            case 4659: {
                GameScene sceneHolder = (GameScene) backing;
                int[] recipe = (int[]) resolveValue(args[0]);
                LayoutPanel root = new LayoutPanel(sceneHolder, args[0], recipe, (String) resolveValue(args[1]));
                return root.state[33];
            }
            case 4660:
                ((GameScene) backing).addSpriteToLayer((LayoutPanel) lookupClass(args[0]), lookupClass(args[1]));
                break;
            case 4661:
                ((GameScene) backing).removeSpriteFromLayer((LayoutPanel) lookupClass(args[0]), lookupClass(args[1]));
                break;
            case 4662:
                ((GameScene) backing).resetSprite((RootNode) lookupClass(args[0]));
                break;
            case 4663: {
                GameScene sceneHolder = (GameScene) backing;
                int[] recipe = (int[]) resolveValue(args[0]);
                WidgetNode root = new WidgetNode(sceneHolder, args[0], recipe, (String) resolveValue(args[1]));
                return root.state[33];
            }
            case 4664:
                ((GameScene) backing).moveSpriteInLayer((LayoutPanel) lookupClass(args[0]), lookupClass(args[1]), args[2]);
                break;
            case 4665: {
                WidgetNode sprite = lookupClass(args[0]);
                sprite.setBounds(args[1], args[2], args[3], args[4]);
                break;
            }
            case 4666: {
                WidgetNode sprite = lookupClass(args[0]);
                sprite.setMargins(args[1], args[2], args[3], args[4]);
                break;
            }
            case 4667: {
                LayoutPanel sprite = (LayoutPanel) lookupClass(args[0]);
                sprite.setLayoutParams(args[1], args[2], args[3], args[4], args[5], args[6]);
                break;
            }
            case 4668: {
                LayoutPanel layout = (LayoutPanel) lookupClass(args[0]);
                layout.performLayout();
                break;
            }
            case 4669:
                lookupClass(args[0]).setEnabled(args[1] == 1);
                break;
            case 4670: {
                GameScene sceneHolder = (GameScene) backing;
                int[] recipe = (int[]) resolveValue(args[0]);
                return new IconWidget(sceneHolder, args[0], recipe, (String) resolveValue(args[1])).state[33];
            }
            case 4671:
                ((IconWidget) lookupClass(args[0])).setIcon((int[]) resolveValue(args[1]), (String) resolveValue(args[2]), args[3]);
                break;
            case 4672: {
                WidgetNode sprite = (WidgetNode) resolveValue(args[0]);
                // An inline LayoutPanel refreshes its tree and a PageControl is drawn; other
                // widgets are left alone. Here args[0] is a handle to the widget object, not to
                // its state.
                if (sprite instanceof LayoutPanel) {
                    LayoutPanel layout2 = (LayoutPanel) sprite;
                    if (layout2.inlineChildren) {
                        layout2.updateTree();
                        break;
                    }
                }
                if (sprite instanceof PageControl) {
                    PageControl page = (PageControl) sprite;
                    page.draw();
                }
                break;
            }
            case 4673: {
                GameScene sceneHolder = (GameScene) backing;
                int[] recipe = (int[]) resolveValue(args[0]);
                return new ImageWidget(sceneHolder, args[0], recipe, (String) resolveValue(args[1])).state[33];
            }
            case 4674:
                ((ImageWidget) lookupClass(args[0])).setImage((int[]) resolveValue(args[1]), (String) resolveValue(args[2]), args[3], args[4], args[5]);
                break;
            case 4675: {
                GameScene sceneHolder = (GameScene) backing;
                int[] recipe = (int[]) resolveValue(args[0]);
                return new TextWidget(sceneHolder, args[0], recipe, (String) resolveValue(args[1])).state[33];
            }
            case 4676:
                ((TextWidget) lookupClass(args[0])).setText((String) resolveValue(args[1]), args[2] == 1, args[3], args[4], args[5]);
                break;
            case 4677: {
                Object paged = resolveValue(args[0]);
                ((PageState) paged).reset();
                break;
            }
            case 4678:
                ((LayoutPanel) lookupClass(args[0])).onDetach();
                break;
            case 4679: {
                WidgetNode sprite = (WidgetNode) resolveValue(args[0]);
                return sprite != null ? cacheValue(sprite.state) : 0;
            }
            case 4680:
                ((TextWidget) lookupClass(args[0])).setBackground((int[]) resolveValue(args[1]), (String) resolveValue(args[2]), args[3]);
                break;
            case 4681:
                // Identity test: 1 when both handles resolve to the same object, including when
                // both are null.
                return resolveValue(args[0]) != resolveValue(args[1]) ? 0 : 1;
            case 4682:
                lookupClass(args[0]).setHidden(args[1] == 1);
                break;
            case 4683:
                ((RootNode) lookupClass(args[0])).setFocusedChild(lookupClass(args[1]));
                break;
            case 4684: {
                // Element 33 of the root widget's state, or 0 when there is no root.
                WidgetNode root = lookupClass(args[0]).findRoot();
                return root != null ? root.state[33] : 0;
            }
            case 4685:
                return lookupClass(args[0]).getFocused() ? 1 : 0;
            case 4686:
                lookupClass(args[0]).setActive(args[1] == 1);
                break;
            case 4687: {
                TextWidget text = (TextWidget) lookupClass(args[0]);
                String content = text.getText();
                return cacheValue(content);
            }
            case 4688: {
                TextWidget textWidget = (TextWidget) lookupClass(args[0]);
                textWidget.setTextTruncated((String) resolveValue(args[1]));
                break;
            }
            case 4689: {
                Pageable page = (Pageable) lookupClass(args[0]);
                page.setDirty(args[1] == 1);
                break;
            }
            case 4690: {
                Pageable pager = (Pageable) lookupClass(args[0]);
                pager.onLayout(args[1]);
                break;
            }
            case 4691: {
                TextWidget tw = (TextWidget) lookupClass(args[0]);
                tw.setScrollWrap(args[1] == 1);
                break;
            }
            case 4692: {
                LayoutPanel layout = (LayoutPanel) lookupClass(args[0]);
                PageState ps = (PageState) lookupClass(args[1]);
                layout.setScrollBar(ps);
                break;
            }
            case 4693: {
                WidgetNode target = lookupClass(args[0]);
                int ox = args[1];
                int oy = args[2];
                target.setOffset(ox, oy);
                break;
            }
            case 4694: {
                GameScene sceneHolder = (GameScene) backing;
                int[] recipe = (int[]) resolveValue(args[0]);
                WidgetNode state = new PageState(sceneHolder, args[0], recipe, (String) resolveValue(args[1]));
                return state.state[33];
            }
            case 4695: {
                PageState page = (PageState) lookupClass(args[0]);
                return page.getContentHeight();
            }
            case 4696: {
                PageState psState = (PageState) lookupClass(args[0]);
                return psState.getOffset();
            }
            case 4697: {
                PageState paged = (PageState) lookupClass(args[0]);
                return paged.getCount();
            }
            case 4698: {
                // lookupClass is called twice, so the null check guards only the first result.
                if (lookupClass(args[0]) == null) {
                    return 0;
                }
                WidgetNode parent = lookupClass(args[0]).parent;
                return parent != null ? parent.state[33] : 0;
            }
            case 4699: {
                PageState page = (PageState) lookupClass(args[0]);
                page.setAnchor(args[1]);
                break;
            }
            case 4700: {
                LayoutPanel layout = (LayoutPanel) lookupClass(args[0]);
                layout.scrollNext();
                break;
            }
            case 4701: {
                LayoutPanel layout = (LayoutPanel) lookupClass(args[0]);
                layout.scrollPrevious();
                break;
            }
            case 4702:
                ((LayoutPanel) lookupClass(args[0])).scrollReset();
                break;
            case 4703: {
                TextPager pager = (TextPager) lookupClass(args[0]);
                String str = (String) resolveValue(args[1]);
                int w = args[2];
                boolean flag = args[3] == 1;
                pager.setStyle(str, w, flag);
                break;
            }
            case 4704: {
                TextPager textPager = (TextPager) lookupClass(args[0]);
                textPager.setText((String) resolveValue(args[1]));
                break;
            }
            case 4705: {
                TextPager textPager = (TextPager) lookupClass(args[0]);
                return cacheValue(textPager.getText());
            }
            case 4706: {
                GameScene sceneHolder = (GameScene) backing;
                int[] recipe = (int[]) resolveValue(args[0]);
                WidgetNode state = new TextPager(sceneHolder, args[0], recipe, (String) resolveValue(args[1]));
                return state.state[33];
            }
            case 4707: {
                TextPager pager = (TextPager) lookupClass(args[0]);
                return pager.getPageCount();
            }
            case 4708: {
                TextPager pager = (TextPager) lookupClass(args[0]);
                return pager.getPageStart(args[1]);
            }
            case 4709: {
                LayoutPanel panel = (LayoutPanel) lookupClass(args[0]);
                if (panel != null) {
                    return panel.scrollable ? 1 : 0;
                }
                return 0;
            }
            case 4710:
                ((PageState) lookupClass(args[0])).setOffset(args[1]);
                break;
            case 4711:
                ((PageState) lookupClass(args[0])).setContentHeight(args[1]);
                break;
            case 4712: {
                LayoutPanel lp = (LayoutPanel) lookupClass(args[0]);
                lp.setInlineChildren(args[1] == 1);
                break;
            }
            case 4713: {
                ImageWidget iw = (ImageWidget) lookupClass(args[0]);
                int alpha = args[1];
                iw.setFrame(alpha);
                break;
            }
            case 4714: {
                ImageWidget iw = (ImageWidget) lookupClass(args[0]);
                iw.setOverlay((String) resolveValue(args[1]), args[2], args[3], args[4], args[5]);
                break;
            }
            case 4715: {
                ImageWidget iw = (ImageWidget) lookupClass(args[0]);
                int opacity = args[1];
                iw.setBadgeNumber(opacity);
                break;
            }
            case 4716: {
                LayoutPanel lp = (LayoutPanel) lookupClass(args[0]);
                lp.setSpacing(args[1], args[2]);
                break;
            }
            case 4717: {
                TextPager tp = (TextPager) lookupClass(args[0]);
                return tp.wrapCount;
            }
            case 4718: {
                WidgetNode sprite = lookupClass(args[0]);
                sprite.setParams(args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8]);
                break;
            }
            case 4719: {
                LayoutPanel lp = (LayoutPanel) lookupClass(args[0]);
                lp.layoutCells();
                break;
            }
            case 4720: {
                LayoutPanel lp = (LayoutPanel) lookupClass(args[0]);
                lp.refreshLayout();
                break;
            }
            case 4721: {
                LayoutPanel lp = (LayoutPanel) lookupClass(args[0]);
                int align = args[1];
                lp.setAlignment(align);
                break;
            }
            case 4722: {
                // RootNode.mouseOver is static, so every scene shares the hovered widget; 4722
                // returns its state and 4734 the widget itself.
                WidgetNode hovered = RootNode.mouseOver;
                return hovered != null ? cacheValue(hovered.state) : 0;
            }
            case 4723: {
                GameScene sceneHolder = (GameScene) backing;
                int[] recipe = (int[]) resolveValue(args[0]);
                WidgetNode state = new NumberWidget(sceneHolder, args[0], recipe, (String) resolveValue(args[1]));
                return state.state[33];
            }
            case 4724: {
                NumberWidget nw = (NumberWidget) lookupClass(args[0]);
                String pattern = (String) resolveValue(args[1]);
                boolean flip = args[2] == 1;
                int spacing = args[3];
                int charW = args[4];
                int charH = args[5];
                int maxLen = args[6];
                nw.setStyle(pattern, flip, spacing, charW, charH, maxLen);
                break;
            }
            case 4725: {
                NumberWidget nw = (NumberWidget) lookupClass(args[0]);
                nw.setValue((String) resolveValue(args[1]));
                break;
            }
            case 4726: {
                ImageWidget iw = (ImageWidget) lookupClass(args[0]);
                iw.setEffect(args[1] == 1, args[2]);
                break;
            }
            case 4727: {
                ImageWidget iw = (ImageWidget) lookupClass(args[0]);
                iw.setImageData((int[]) resolveValue(args[1]));
                break;
            }
            case 4728: {
                WidgetNode selected = GameScene.findSelectedSprite();
                return selected != null ? cacheValue(selected.state) : 0;
            }
            case 4729: {
                WidgetNode found = GameScene.findSpriteIn((RootNode) lookupClass(args[0]), args[1], args[2]);
                return found != null ? cacheValue(found.state) : 0;
            }
            case 4730: {
                int x = args[0];
                int y = args[1];
                WidgetNode found = GameScene.findSpriteByPos(x, y);
                return found != null ? cacheValue(found.state) : 0;
            }
            case 4731:
                RootNode.mouseOver = lookupClass(args[0]);
                break;
            case 4732: {
                RootNode root = (RootNode) lookupClass(args[0]);
                return root != null ? cacheValue(root.getEngine()) : 0;
            }
            case 4733: {
                ScriptVm vm = ((GameScene) resolveValue(args[0])).getVm();
                WidgetNode widget = lookupClass(args[1]);
                // Runs the widget's handler, state[23], in that scene's VM when it is positive.
                // The three objects are cached again in that VM so its handles resolve there.
                if (widget != null && widget.state[23] > 0) {
                    synchronized (vm) {
                        int[] state = widget.state;
                        vm.execute(state[23],
                            new int[]{state[33], args[2], args[3],
                                vm.cacheValue(resolveValue(args[4])),
                                vm.cacheValue(resolveValue(args[5])),
                                vm.cacheValue(resolveValue(args[6]))});
                    }
                }
                break;
            }
            case 4734: {
                WidgetNode hovered = RootNode.mouseOver;
                return hovered != null ? cacheValue(hovered) : 0;
            }
            case 4735:
                return GameUtil.containsPoint(args[0], args[1], args[2], args[3], args[4], args[5]) ? 1 : 0;
            case 4736: {
                GameScene gs = (GameScene) resolveValue(args[0]);
                return cacheValue(gs.getLayers());
            }
            case 4737: {
                RootNode rn = (RootNode) lookupClass(args[0]);
                return !rn.modal ? 1 : 0;
            }
            case 4738: {
                TextPager tp = (TextPager) lookupClass(args[0]);
                int[] rect = (int[]) resolveValue(args[1]);
                tp.setImage(rect, (String) resolveValue(args[2]), args[3]);
                break;
            }
            case 4739: {
                LayoutPanel lp = (LayoutPanel) lookupClass(args[0]);
                lp.updateChildBounds();
                break;
            }
            case 4740:
                return lookupClass(args[0]).getAbsoluteX();
            case 4741:
                return lookupClass(args[0]).getAbsoluteY();
            case 4742: {
                TextPager tp = (TextPager) lookupClass(args[0]);
                int page = args[1];
                tp.gotoPage(page);
                break;
            }
            case 4743: {
                LayoutPanel lp = (LayoutPanel) lookupClass(args[0]);
                boolean vertical = args[1] == 1;
                lp.verticalScroll = vertical;
                break;
            }
            case 4744: {
                WidgetNode widget = lookupClass(args[0]);
                int px = args[1];
                int py = args[2];
                widget.setPivot(px, py);
                break;
            }
            case 4745:
                return lookupClass(args[0]).getPivotX();
            case 4746:
                return lookupClass(args[0]).getPivotY();
            case 4747: {
                WidgetNode widget = lookupClass(args[0]);
                int dx = args[1];
                int dy = args[2];
                widget.translate(dx, dy);
                break;
            }
            case 4748: {
                GameScene sceneHolder = (GameScene) backing;
                int[] recipe = (int[]) resolveValue(args[0]);
                WidgetNode state = new UnitWidget(sceneHolder, args[0], recipe, (String) resolveValue(args[1]));
                return state.state[33];
            }
            case 4749: {
                UnitWidget uw = (UnitWidget) lookupClass(args[0]);
                int slot = args[1];
                int col = args[2];
                int row = args[3];
                uw.setUnitAt(slot, col, row);
                break;
            }
            case 4750: {
                UnitWidget uw = (UnitWidget) lookupClass(args[0]);
                Object unitObj = resolveValue(args[1]);
                int slot = args[2];
                uw.bindUnit((BattleUnit) unitObj, slot);
                break;
            }
            case 4751: {
                UnitWidget uw = (UnitWidget) lookupClass(args[0]);
                return cacheValue(uw.getUnit());
            }
            case 4752: {
                UnitWidget uw = (UnitWidget) lookupClass(args[0]);
                boolean vis = args[1] == 1;
                uw.setVisible(vis);
                break;
            }
            case 4753: {
                GameScene gs = (GameScene) resolveValue(args[0]);
                ScriptVm vm = gs.getVm();
                // Resolves args[1] in another scene's VM and caches the object here, translating a
                // handle from one VM to another.
                return cacheValue(vm.resolveValue(args[1]));
            }
            case 4754: {
                RootNode rn = (RootNode) lookupClass(args[0]);
                rn.clearHooks();
                break;
            }
            case 4755: {
                RootNode rn = (RootNode) lookupClass(args[0]);
                boolean modal = args[1] == 1;
                rn.modal = modal;
                break;
            }
            case 4756:
                return RootNode.dragging ? 1 : 0;
            case 4757: {
                boolean dragging = args[0] == 1;
                RootNode.dragging = dragging;
                break;
            }
            case 4758:
                return GameUtil.overlaps(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7]) ? 1 : 0;
            case 4759:
                return GameUtil.containsRect(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7]) ? 1 : 0;
            case 4760: {
                WidgetNode dragSrc = RootNode.mouseDown;
                return dragSrc != null ? dragSrc.state[33] : 0;
            }
            case 4761: {
                WidgetNode dragSrc = RootNode.mouseDown;
                return dragSrc != null ? cacheValue(dragSrc) : 0;
            }
            case 4762:
                RootNode.mouseDown = lookupClass(args[0]);
                break;
            case 4763: {
                WidgetNode node = lookupClass(args[0]);
                // Copies the widget into the owner scene and returns element 33 of the copy's
                // state.
                WidgetNode cloned = node.copy((GameScene) backing);
                return cloned.state[33];
            }
            case 4764: {
                LayoutPanel panel = (LayoutPanel) lookupClass(args[0]);
                return cacheValue(panel.getChildDataArray());
            }
            case 4765: {
                LayoutPanel panel = (LayoutPanel) lookupClass(args[0]);
                int index = args[1];
                return cacheValue(panel.getChildData(index));
            }
            case 4766: {
                LayoutPanel panel = (LayoutPanel) lookupClass(args[0]);
                Vector children = panel.children;
                return children.size();
            }
            case 4767: {
                LayoutPanel panel = (LayoutPanel) lookupClass(args[0]);
                WidgetNode child = lookupClass(args[1]);
                int pos = args[2];
                panel.insertChild(child, pos);
                break;
            }
            case 4768: {
                LayoutPanel panel = (LayoutPanel) lookupClass(args[0]);
                Vector children = panel.children;
                return cacheValue(children);
            }
            case 4769: {
                WidgetNode source = lookupClass(args[0]);
                int count = args[1];
                return cacheValue(WidgetNode.cloneArray((GameScene) backing, source, count));
            }
            case 4770: {
                LayoutPanel panel = (LayoutPanel) lookupClass(args[0]);
                return cacheValue(panel.getChildrenArray());
            }
            case 4771: {
                LayoutPanel panel = (LayoutPanel) lookupClass(args[0]);
                int index = args[1];
                return cacheValue(panel.getChild(index));
            }
            case 4772: {
                RootNode rn = (RootNode) lookupClass(args[0]);
                WidgetNode focused = rn.focusedChild;
                return focused != null ? cacheValue(focused.state) : 0;
            }
            case 4773: {
                RootNode rn = (RootNode) lookupClass(args[0]);
                return cacheValue(rn.focusedChild);
            }
            case 4774: {
                RootNode rn = (RootNode) lookupClass(args[0]);
                WidgetNode node = lookupClass(args[1]);
                return rn.isInFocusPath(node) ? 1 : 0;
            }
            case 4775:
                return cacheValue(GameScene.getActiveName());
            case 4776:
                return lookupClass(args[0]).getVisible() ? 1 : 0;
            case 4777: {
                WidgetNode node = lookupClass(args[0]);
                boolean vis = args[1] == 1;
                node.setVisible(vis);
                break;
            }
            case 4778: {
                int mask = args[0];
                // Natives 4778 to 4780 push, pop and reset Graphics state by mask or level.
                Graphics.pushState(mask);
                break;
            }
            case 4779: {
                int level = args[0];
                Graphics.popState(level);
                break;
            }
            case 4780: {
                int level = args[0];
                Graphics.resetState(level);
                break;
            }
            case 4781: {
                WidgetNode widget = lookupClass(args[0]);
                if (widget != null) {
                    // Before the widget is released, its handler in state[22] runs in this VM with
                    // the widget's element 33. The widget is then released and removed from the
                    // owner scene.
                    if (widget.state[22] > 0) {
                        synchronized (this) {
                            int[] state = widget.state;
                            execute(state[22], new int[]{state[33]});
                        }
                    }
                    widget.release();
                    ((GameScene) backing).removeSprite(widget);
                }
                break;
            }
            case 4782:
                return cacheValue(lookupClass(args[0]));
            case 4783: {
                RootNode rn = (RootNode) lookupClass(args[0]);
                boolean needs = args[1] == 1;
                rn.needsRefresh = needs;
                break;
            }
            case 4784: {
                TextWidget text = (TextWidget) lookupClass(args[0]);
                int slot = args[1];
                text.setSlot(slot);
                break;
            }
            case 4785: {
                TextWidget text = (TextWidget) lookupClass(args[0]);
                int borderIdx = args[1];
                text.iconFrame = borderIdx;
                break;
            }
            case 4786: {
                TextWidget text = (TextWidget) lookupClass(args[0]);
                return text.getLineCount();
            }
            case 4787: {
                int x = args[0];
                int y = args[1];
                WidgetNode match = GameScene.findSpriteAt(x, y);
                return match != null ? cacheValue(match.state) : 0;
            }
            case 4788: {
                LayoutPanel panel = (LayoutPanel) lookupClass(args[0]);
                WidgetNode child = lookupClass(args[1]);
                int pos = args[2];
                panel.insertChild(child, pos);
                break;
            }
            case 4789: {
                LayoutPanel panel = (LayoutPanel) lookupClass(args[0]);
                int margin = args[1];
                int z = args[2];
                panel.setSpacing2(margin, z);
                break;
            }
            case 4790: {
                LayoutPanel panel = (LayoutPanel) lookupClass(args[0]);
                int align = args[1];
                int z = args[2];
                panel.setCellLayout(align, z);
                break;
            }
            case 4791: {
                LayoutPanel panel = (LayoutPanel) lookupClass(args[0]);
                int gap = args[1];
                int z = args[2];
                panel.setGap(gap, z);
                break;
            }
            case 4792: {
                LayoutPanel panel = (LayoutPanel) lookupClass(args[0]);
                int pad = args[1];
                int top = args[2];
                int right = args[3];
                panel.setMargins(pad, top, right, args[4]);
                break;
            }
            case 4793: {
                LayoutPanel panel = (LayoutPanel) lookupClass(args[0]);
                int align = args[1];
                int z = args[2];
                panel.setFixedCellLayout(align, z);
                break;
            }
            case 4794: {
                LayoutPanel panel = (LayoutPanel) lookupClass(args[0]);
                int dir = args[1];
                int z = args[2];
                int wrap = args[3];
                panel.setGridLayout(dir, z, wrap, args[4]);
                break;
            }
            case 4795: {
                TextWidget text = (TextWidget) lookupClass(args[0]);
                boolean mode = args[1] == 1;
                text.bold = mode;
                break;
            }
            case 4796: {
                TextWidget text = (TextWidget) lookupClass(args[0]);
                int color = args[1];
                text.textColor = color;
                break;
            }
            case 4797: {
                TextWidget text = (TextWidget) lookupClass(args[0]);
                int size = args[1];
                text.fontSize = size;
                break;
            }
            case 4798: {
                TextWidget text = (TextWidget) lookupClass(args[0]);
                int align = args[1];
                text.alignment = align;
                break;
            }
            case 4799: {
                TextWidget text = (TextWidget) lookupClass(args[0]);
                int[] area = (int[]) resolveValue(args[1]);
                text.background = area;
                break;
            }
            case 4800: {
                TextWidget text = (TextWidget) lookupClass(args[0]);
                int pad = args[1];
                text.padding = pad;
                break;
            }
            case 4801: {
                TextPager pager = (TextPager) lookupClass(args[0]);
                int cols = args[1];
                pager.columns = cols;
                break;
            }
            case 4802: {
                TextPager pager = (TextPager) lookupClass(args[0]);
                boolean flag = args[1] == 1;
                pager.wrap = flag;
                break;
            }
            case 4803: {
                TextPager pager = (TextPager) lookupClass(args[0]);
                return pager.style.getHeight();
            }
            case 4804: {
                TextPager pager = (TextPager) lookupClass(args[0]);
                return pager.lineTotal;
            }
            case 4805: {
                TextPager pager = (TextPager) lookupClass(args[0]);
                return pager.linesPerPage;
            }
            case 4806: {
                TextPager pager = (TextPager) lookupClass(args[0]);
                return pager.lineIndex;
            }
            case 4807: {
                TextPager pager = (TextPager) lookupClass(args[0]);
                return pager.measureWidth();
            }
            case 4808: {
                TextPager pager = (TextPager) lookupClass(args[0]);
                // Measures height for the width left after subtracting state[9] and state[11] from
                // state[5].
                return pager.measureHeight(pager.state[5] - pager.state[9] - pager.state[11]);
            }
            case 4809: {
                TextPager pager = (TextPager) lookupClass(args[0]);
                int[] colors = (int[]) resolveValue(args[1]);
                pager.setImage(colors, null, 0);
                break;
            }
            case 4810: {
                TextPager pager = (TextPager) lookupClass(args[0]);
                int border = args[1];
                pager.imageIndex = border;
                break;
            }
            case 4811:
                return cacheValue(lookupClass(args[0]).engine);
            case 4812:
                return cacheValue(lookupClass(args[0]).tag);
            case 4813: {
                ImageWidget iw = (ImageWidget) lookupClass(args[0]);
                int height = args[1];
                iw.drawHeight = height;
                break;
            }
            case 4814: {
                ImageWidget iw = (ImageWidget) lookupClass(args[0]);
                int top = args[1];
                iw.drawTop = top;
                break;
            }
            case 4815: {
                LayoutPanel panel = (LayoutPanel) lookupClass(args[0]);
                int z = args[1];
                panel.setDepth(z);
                break;
            }
            case 4816: {
                WidgetNode node = lookupClass(args[1]);
                if (node != null) {
                    // Position of the second widget among the first's children, or -1 when the
                    // second is not found.
                    return ((LayoutPanel) lookupClass(args[0])).indexOfChild(node);
                }
                return -1;
            }
            case 4817:
                // Handle to the owner object itself.
                return cacheValue(backing);
            case 4818:
                return ((GameScene) resolveValue(args[0])).vm.isDone() ? 1 : 0;
            case 4819: {
                RootNode rn = (RootNode) lookupClass(args[0]);
                boolean layout = args[1] == 1;
                rn.needsLayout = layout;
                break;
            }
            case 4820: {
                RootNode rn = (RootNode) lookupClass(args[0]);
                return rn.needsLayout ? 1 : 0;
            }
            case 4821: {
                ImageWidget iw = (ImageWidget) lookupClass(args[0]);
                return iw.anchorX;
            }
            case 4822: {
                ImageWidget iw = (ImageWidget) lookupClass(args[0]);
                return iw.anchorY;
            }
            case 4823: {
                ImageWidget iw = (ImageWidget) lookupClass(args[0]);
                return iw.state[14];
            }
            case 4824: {
                ImageWidget iw = (ImageWidget) lookupClass(args[0]);
                return iw.state[16];
            }
            case 4825: {
                ImageWidget iw = (ImageWidget) lookupClass(args[0]);
                return iw.getFrameCount();
            }
            case 4826: {
                ImageWidget iw = (ImageWidget) lookupClass(args[0]);
                return iw.frame;
            }
            case 4827: {
                ImageWidget iw = (ImageWidget) lookupClass(args[0]);
                return iw.visible ? 1 : 0;
            }
            case 4828: {
                LayoutPanel panel = (LayoutPanel) lookupClass(args[0]);
                return panel.scrollX;
            }
            case 4829: {
                LayoutPanel panel = (LayoutPanel) lookupClass(args[0]);
                // Offset of the panel's scroll bar, or 0 without one.
                return panel.getScrollBar() != null ? panel.getScrollBar().getOffset() : 0;
            }
        }
        // Ids without a case return 0.
        return 0;
    }

    /**
     * Fixed version number that scripts read through native 28672.
     */
    public static int getVersion() {
        return 47;
    }

    /**
     * Receives commands from every alert and form that set this VM as listener. An OK while the
     * exit confirmation is open exits when no ui_mainmenu scene exists or the active scene is
     * ui_update, and otherwise runs NotifyExit in the main menu's VM. Any other command runs
     * NotifyExitBack there and clears dialogOpen.
     */
    @Override
    public void onCommand(MenuItem command, Panel screen) {
        String okText = PipActivity.instance.getString(R.string.str_ok);
        if (dialogOpen && okText.equals(command.getLabel())) {
            GameScene gameScene = GameScene.getByName("ui_mainmenu");
            String str = GameScene.getActiveName();
            if (gameScene == null || str.equals("ui_update")) {
                SanguoMIDlet.exit();
            } else {
                gameScene.getVm().executeLabel("NotifyExit", new int[0]);
            }
        } else {
            GameScene gameScene2 = GameScene.getByName("ui_mainmenu");
            if (gameScene2 != null) {
                gameScene2.getVm().executeLabel("NotifyExitBack", new int[0]);
            }
            dialogOpen = false;
        }
        // Whatever was pressed, the label is kept for native 103 and the main canvas is shown
        // again. A suspended script is given 1 as its stack top, to resume on the next runFrame
        // with id 3.
        lastButton = command.getLabel();
        Display2 d2 = GameMainCanvas.display;
        GameMainCanvas gameMainCanvas = GameMainCanvas.instance;
        d2.setCurrent(gameMainCanvas);
        if (isDone()) {
            resumeWith(1);
        }
    }

    /**
     * Keeps the event name for native 110 and marks the VM pending with 1 on the saved stack top.
     */
    @Override
    public void postEvent(String str) {
        eventName = str;
        resumeWith(1);
    }

    /**
     * Native 20; protected so a subclass can replace how a region is filled.
     */
    protected void fillRegion(Canvas2 canvas, int i, int i2, int i3, int i4) {
        canvas.fillRect(i, i2, i3, i4);
    }

    /**
     * Natives 23 and 22 read the screen width and height through these two methods.
     */
    protected int getScreenWidth() {
        return GameMainCanvas.width;
    }

    protected int getScreenHeight() {
        return GameMainCanvas.height;
    }

    /**
     * Native 1: the second byte is passed on as a boolean, non-zero meaning true.
     */
    protected boolean checkFlag(byte b, byte b2) {
        return SystemState.testFlag(b, b2 != 0);
    }

    /**
     * Native 194: element count of any array type, 1 for any other object, 0 for null.
     */
    protected int lengthOf(Object obj) {
        if (obj instanceof boolean[]) {
            return ((boolean[]) obj).length;
        }
        if (obj instanceof byte[]) {
            return ((byte[]) obj).length;
        }
        if (obj instanceof short[]) {
            return ((short[]) obj).length;
        }
        if (obj instanceof int[]) {
            return ((int[]) obj).length;
        }
        if (obj instanceof Object[]) {
            return ((Object[]) obj).length;
        }
        return obj == null ? 0 : 1;
    }

    /**
     * Natives 197 and 24879 read resource bytes through this method.
     */
    protected byte[] loadResource(String name) {
        return GameUtil.loadResource(name);
    }

    /**
     * Native 2: ready means the system is not busy.
     */
    protected boolean isReady() {
        return !SystemState.isBusy();
    }

    /**
     * Native 21: outlines the rectangle instead of filling it.
     */
    protected void drawRegion(Canvas2 canvas, int i, int i2, int i3, int i4) {
        canvas.drawRect(i, i2, i3, i4);
    }

    // Returns a handle encoding the element type in the top bits and the slot index in the low 12 bits.
    protected int allocArray(byte b, int i) {
        // Type codes: 0 boolean, 1 byte, 2 short, 3 int, 11 String, anything else Object. The tag
        // is b + 16, so (handle >> 26) & 15 in readElement gives back b for these codes. Example:
        // b 3 in slot 40 gives 0x4C000028. The slot comes from the free list, so the array lasts
        // until opcode 57 frees it.
        int allocSlot = allocSlot();
        if (b == 0) {
            objects[allocSlot] = new boolean[i];
        } else if (b == 1) {
            objects[allocSlot] = new byte[i];
        } else if (b == 2) {
            objects[allocSlot] = new short[i];
        } else if (b != 3) {
            if (b != 11) {
                objects[allocSlot] = new Object[i];
            } else {
                objects[allocSlot] = new String[i];
            }
        } else {
            objects[allocSlot] = new int[i];
        }
        return (b + 16) << 26 | allocSlot;
    }

    protected int readElement(int i, int i2) {
        // Tags above 3 (Object and String arrays) are not read here. A derived handle is returned
        // instead, with the index in bits 12 to 24 and bit 25 set, which resolveValue follows to
        // the element. Example: array handle 0x50000005 and index 2 give 0x52002005.
        int i3 = (i >> 26) & 15;
        if (i3 > 3) {
            return i | (i2 << 12) | 33554432;
        }
        Object obj = objects[i & 4095];
        // Primitive elements come back as ints: booleans as 1 or 0, bytes and shorts
        // sign-extended.
        if (i3 == 0) {
            return ((boolean[]) obj)[i2] ? 1 : 0;
        }
        if (i3 == 1) {
            return ((byte[]) obj)[i2];
        }
        if (i3 == 2) {
            return ((short[]) obj)[i2];
        }
        if (i3 != 3) {
            return 0;
        }
        return ((int[]) obj)[i2];
    }

    protected void writeElement(int i, int i2, int i3) {
        // Object-array stores put the resolved object, not the handle, so the array keeps the
        // object reachable after its ring slot is reused.
        int i4 = (i >> 26) & 15;
        Object obj = objects[i & 4095];
        boolean z = true;
        if (i4 > 3) {
            ((Object[]) obj)[i2] = resolveValue(i3);
            return;
        }
        // Boolean stores treat any non-zero value as true; byte and short stores keep the low 8 or
        // 16 bits.
        if (i4 == 0) {
            if (i3 == 0) {
                z = false;
            }
            ((boolean[]) obj)[i2] = z;
            return;
        }
        if (i4 == 1) {
            ((byte[]) obj)[i2] = (byte) i3;
            return;
        }
        if (i4 == 2) {
            ((short[]) obj)[i2] = (short) i3;
        } else if (i4 != 3) {
        } else {
            ((int[]) obj)[i2] = i3;
        }
    }

    /**
     * Runs function id i with the given arguments and returns the top stack value afterward; an
     * empty stack or an exception gives 0.
     */
    public synchronized int execute(int i, int[] iArr) {
        int i2;
        try {
            // halted means this call came from inside a running frame, such as a native running a
            // widget handler. The current stack and registers are saved, the guard is lifted so
            // runFrame will run, and everything is restored with the guard set again. The nested
            // run starts at stack[0] and overwrites the outer entries until the restore.
            if (halted) {
                int[] saveState = saveState();
                halted = false;
                runFrame(i, iArr);
                int i3 = base;
                i2 = i3 >= 0 ? stack[i3] : 0;
                restoreState(saveState);
                halted = true;
            } else {
                runFrame(i, iArr);
                int i4 = base;
                i2 = i4 >= 0 ? stack[i4] : 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            i2 = 0;
        }
        return i2;
    }

    /**
     * Turns a label into a function id, with the module in the high nibble and the label value in
     * the low 12 bits, and runs it. Every module is searched, and a later module's label replaces
     * an earlier match. Each module needs a label table, which parse reads only in mode 1. Unknown
     * labels return 0. Example: value 5 in module 2 gives id 0x2005.
     */
    public synchronized int executeLabel(String str, int[] iArr) {
        int i = -1;
        for (int i2 = 0; i2 < this.modules.length; i2++) {
            Short sh = (Short) this.modules[i2].labels.get(str);
            if (sh != null) {
                i = (i2 << 12) + sh.shortValue();
            }
        }
        return i != -1 ? execute(i, iArr) : 0;
    }

    /**
     * Marks a resume as pending and, when a suspended state exists, writes i into its last entry,
     * the saved stack top. The resume itself happens only on the next runFrame with id 3.
     */
    public void resumeWith(int i) {
        pending = true;
        int[] iArr = this.extra;
        if (iArr != null) {
            iArr[iArr.length - 1] = i;
        }
    }

    /**
     * Drops the globals, stack, object table, constants and function table; the VM has to be
     * loaded again before it can run.
     */
    public void releaseBuffers() {
        this.atoms = null;
        this.stack = null;
        this.objects = null;
        this.shortSlots = null;
        this.strings = null;
        this.code = null;
    }

    /**
     * runFrame with no arguments.
     */
    public synchronized void step(int i) {
        runFrame(i, null);
    }

    /**
     * Starts a run or continues a suspended one, guarded against re-entry by halted.
     */
    public synchronized void runFrame(int i, int[] iArr) {
        int i2;
        if (halted) {
            return;
        }
        try {
            halted = true;
            // Id 3 has two extra roles. When a resume is pending it continues the suspended run
            // instead of starting function 3, and while suspended without a pending resume it does
            // nothing. Any other id, or 3 when neither case holds, starts that function fresh.
            if (pending && i == 3) {
                pending = false;
                resume();
            } else if (suspended && i == 3) {
            } else {
                // A function id packs the module in bits 12 to 15 and the function index in the
                // low 12 bits. Example: 0x2005 starts function 5 of modules[2].
                int i3 = (i >> 12) & 15;
                moduleIndex = i3;
                int i4 = i & 4095;
                depth = i4;
                int i5 = i4 * 3;
                codeOffset = i5;
                // Arguments go to stack[0] onward and the function's locals are zeroed after them;
                // frameBase 0 makes them locals 0 onward. Example: 2 arguments and frame size 3
                // give base 4.
                if (iArr != null) {
                    System.arraycopy(iArr, 0, this.stack, 0, iArr.length);
                    i2 = 0 + iArr.length;
                } else {
                    i2 = 0;
                }
                int i6 = modules[i3].code[i5] & 65535;
                base = ((i2 + i6) - 1) - 0;
                frameBase = 0;
                argCount = 0;
                for (int i7 = 0; i7 < i6; i7++) {
                    stack[i2 + i7] = 0;
                }
                dataStart = modules[moduleIndex].code[codeOffset + 1];
                // Passing suspended lets a fresh run finish on a VM that is already suspended,
                // while a run that starts unsuspended stops as soon as a native suspends it.
                interpret(suspended);
            }
        } catch (Exception e) {
        } finally {
            // The guard is lifted even after an exception, which the empty catch drops.
            halted = false;
        }
    }

    // Values with the sign bit set refer to string constants of a module; others refer to object slots.
    public Object resolveValue(int i) {
        // Handle 0 is null.
        if (i == 0) {
            return null;
        }
        // String constants: bits 16 to 30 hold a module id matched against each linked module's
        // flags, with 0 meaning this module, and the low 16 bits hold the string index. An id that
        // matches no module gives null.
        if ((Integer.MIN_VALUE & i) != 0) {
            short s = (short) (32767 & (i >> 16));
            if (s == 0) {
                return this.strings[i & 65535];
            }
            for (int i2 = 1; i2 < this.modules.length; i2++) {
                if (s == this.modules[i2].flags) {
                    return this.modules[i2].strings[i & 65535];
                }
            }
            return null;
        }
        // Tags 4 to 19 are plain slots, covering cacheValue's objects and primitive arrays. Tags 0
        // to 3 are plain ints and give null. Tag 20 and up are object arrays.
        int i3 = (i >> 26) & 31;
        if (i3 >= 4 && i3 <= 19) {
            return this.objects[i & 4095 & 4095];
        }
        if (i3 < 20) {
            return null;
        }
        // Bit 25 marks an element handle from readElement; the element at the index in bits 12 to
        // 24 is returned instead of the array.
        Object[] objArr = (Object[]) this.objects[i & 4095];
        return (i & 33554432) != 0 ? objArr[(i >> 12) & 8191] : objArr;
    }

    /**
     * Opcode 57: frees a handle's slot unless it is a string constant (sign bit) or an element
     * handle (bit 25); releaseSlot itself skips ring slots.
     */
    public void dispatchCommand(int i) {
        if ((0x82000000 & i) == 0) {
            releaseSlot(4095 & i);
        }
    }
}
