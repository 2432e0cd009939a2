package app.scene;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import app.pager.WidgetNode;
import app.animate.ProcessRef;
import game.util.GameUtil;
import app.ui.Canvas2;
import app.ui.Display2;
import app.ui.TermSink;

public class ScriptVm implements TermSink, Display2.TapestryBridge {
    public static final byte[] kindTable = {0,1,1,1,1,1,1,1,1,1,1,1,5,6,6,0,0,1,1,1,2,2,2,2,5,6,6,5,5,2,0,0,0,3,3,3,4,1,1,5,2,2,2,2,0,0,2,0,0,1,1,5,3,2,1,1,2,1,3,1,1,5,5,3,0,13,9,3,6,6,9,6,7,5,5,};
    public static final byte[] stateDelta = {0,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,0,1,1,0,0,-1,-1,-1,0,0,0,0,0,1,1,1,-1,1,0,0,0,0,-1,-1,0,0,0,0,0,-2,0,-2,-1,-1,0,0,0,0,-2,1,1,1,-1,-3,0,-1,1,-1,-3,1,-1,1,0,3,2,2,2,2,0,1,2,-1,0,};
    
    public static final Hashtable cache = new Hashtable();
    private static int idCounter = 1;
    
    protected boolean pending;
    protected boolean halted;
    private String eventName;
    boolean dialogOpen;
    private String lastButton;    
    protected short headerFlags;
    protected short flags;
    protected int[] atoms;
    protected int[] stack;
    protected int base;
    protected int frameBase;
    protected int moduleIndex;
    protected int argCount;
    protected int dataStart;
    protected int depth;
    protected Object[] objects;
    protected short[] shortSlots;
    protected int count;
    protected int intCount;
    
    protected int objectLimit;
    protected String[] strings;
    protected byte[] byteBuffer;
    protected int[] code;
    
    protected Hashtable labels;
    protected String[] names;
    protected ScriptVm[] modules;
    public byte mode = 0;
    
    protected boolean suspended;
    protected int[] extra;
    protected int codeOffset;
    
    protected int atomCount = 5;
    
    private int[] argBuffer = new int[20];
    
    public Object backing;
    protected byte kind;
    
    static {
        new Hashtable();
    }
    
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
    
    public static byte[] toBytes(String name) {
        return GameUtil.readRecord(name, (byte) 0);
    }
    
    public static boolean matches(String channel, byte[] b) {
        return GameUtil.appendRecord(channel, b, (byte) 0);
    }
        
    public static void sendTo(Canvas2 dst, String text, int x, int y, int font) {
        dst.drawString(text, x, y, font);
    }
    
    private void log(String name) {
        GameUtil.deleteFile(name);
    }
    
    private WidgetNode lookupClass(int atom) {
        int[] ref = (int[]) resolveValue(atom);
        // Element 29 of the resolved int array holds the sprite id.
        return ref != null ? ScriptManager.getSpriteById(ref[29]) : null;
    }
      
    public static int randomRange(int x, int range) {
        // Yields a value in [x, range); when range is not above x, x is returned as is.
        return range <= x ? x : x + Math.abs(GameUtil.random.nextInt()) % (range - x);
    }
            
    // ** THE HEAP SUBROUTINES **
    
    public int put(int atom) {
        try {
            Object value = resolveValue(atom);
            if (value == null) return 0;
            // Stack references (sign bit set) and ring slots keep their entry; only a heap slot at
            // or above objectLimit is cleared before the value moves.
            if ((0x80000000 & atom) != 0 || (atom & 0xFFF) >= objectLimit) ; else {
                objects[atom & 0xFFF] = null;
            }
            int idx = allocSlot();
            objects[idx] = value;
            // The upper tag bits of the atom are kept and only the low 12-bit slot index changes.
            return ((atom & 0xFFFFF000) | idx);
        }
        catch (Exception ex) {return 0;}
    }
    
    // shortSlots is a free list of slots; shortSlots[count] holds its head. Grows by half when empty.
    protected int allocSlot() {
        // A head that points back to count itself means the free list is empty.
        if (shortSlots[count] == count) {
            Object[] nwObj = new Object[objects.length + objects.length / 2];
            short[] nwSh = new short[objects.length + objects.length / 2];
            
            System.arraycopy(objects, 0, nwObj, 0, objects.length);
            System.arraycopy(shortSlots, 0, nwSh, 0, objects.length);
            
            // The new upper half is chained in order, and its last link takes the old head, so no
            // free slot is lost.
            for (int i = objects.length; i < nwSh.length; i++) {
                nwSh[i] = (short) (i + 1);
            }
            nwSh[nwSh.length - 1] = shortSlots[count];
            // The head now points at the first new slot, which is the old length.
            nwSh[count] = (short) objects.length;
            
            objects = nwObj;
            shortSlots = nwSh;
        }
        // Pop the head slot and advance the head to its successor.
        int aim = shortSlots[count] & 0xFFFF;
        shortSlots[count] = shortSlots[aim];
        return aim;
    }
    
    protected void releaseSlot(int slot) {
        // Slots below objectLimit belong to the temporary ring of cacheValue and never join the
        // free list.
        if ((slot & 0xFFF) < objectLimit) return;
        objects[slot] = null;
        short sh = shortSlots[count];
        shortSlots[count] = (short) slot;
        shortSlots[slot] = sh;
    }
    
    // ** LOAD AND PARSE BYTECODE **
    
    public void load(byte[] data) throws IOException {
        parse(data);
        base = -1;
        frameBase = -1;
        dataStart = 0;
        depth = 0;
        if (headerFlags != (short) 0) ; else {
        int sz = 128;
        objectLimit = 32;
        if (backing != null && backing instanceof RenderHelper) {
            sz = 10;
            objectLimit = 8;
        }
        
        objects = new Object[sz];
        shortSlots = new short[sz];
        // Only indices from objectLimit-1 upward form the free list; index objectLimit-1 (count)
        // acts as the head.
        for (int i = objectLimit - 1; i < sz - 1; i++) {
            shortSlots[i] = (short) (i + 1);
        }
        // The last slot links back to the head index, which marks the list end, so with sz=128 the
        // free slots are 32..127.
        shortSlots[sz - 1] = (short) (objectLimit - 1);
        count = objectLimit - 1;
        }
    }
    
    public boolean isDone() {
        return suspended;
    }
    
    public void linkSubs() {
        // Slot 0 is this VM, so module i of names sits at index i+1.
        modules = new ScriptVm[names.length + 1];
        modules[0] = this;
        for (int i = 0; i < names.length; i++) {
            modules[i + 1] = ScriptManager.getById(names[i]).getVm();
        }
    }
    
    public void parse(byte[] data) throws IOException {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        int head = dis.readInt();
        if (head == 0x45474C00 || head == 0x45474C01) ; else throw new IOException("Invalid ETF file!");
        mode = (byte) (head & 0xFF);
        headerFlags = dis.readShort();
        flags = dis.readShort();
        dis.skip(4);
        int ac = dis.readShort();
        int bc = dis.readShort();
        GameUtil.readShortString(dis);
        GameUtil.readShortString(dis);
        dis.readInt();
        short block = dis.readShort();
        String[] strings = new String[0];
        if (block != 0x5354) ; else {
            int number = dis.readShort();
            if (number <= 0) throw new IOException("Invalid ETF file!");
            strings = new String[number];
            short size = dis.readShort();
            int count = 0;
            while (size > 0) {
                String str = GameUtil.readShortString(dis);
                // Each string costs two bytes per character plus a one-byte length prefix, or a
                // two-byte prefix from 128 characters up, so a 3-character string takes 7 bytes;
                // the block size must reach exactly zero.
                size -= (str.length() < 128 ? str.length() * 2 + 1 : str.length() * 2 + 2);
                strings[count++] = str;
            }
            // Strings are read until the declared byte size is used up, so both the leftover size
            // and the string count must agree with the header.
            if (size != 0 || count != number) throw new IOException("Invalid ETF file!");
            block = dis.readShort();
        }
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
        for (int x = 0; x < nop; x++) {
            int ln = dis.readByte() & 0xFF;
            // Together with the deduction below, each entry removes its length byte, name, short,
            // int and data from the declared total, which must end at exactly zero.
            length--;
            dis.skip(ln);
            size = dis.readShort() & 0xFFFF;
            int dl = dis.readInt();
            // Each entry takes three ints: the name length in the high 16 bits with the unsigned
            // size in the low 16, then the start and the end offset of its bytes in codeBuffer.
            offsets[offset] = ln << 16 | size;
            offsets[offset + 1] = pos;
            dis.read(codeBuffer, pos, dl);
            pos += dl;
            offsets[offset + 2] = pos;
            length -= ln + 2 + 4 + dl;
            offset += 3;
        }
        if (length != 0) throw new IOException("Invalid ETF file!");
        // Only mode 1 files carry the label and module-name blocks that follow.
        if (mode != 1) ; else {
            if (dis.readShort() != 0x4342) throw new IOException("Invalid ETF file!");
            int labc = dis.readShort();
            if (labc < 0) throw new IOException("Invalid ETF file!");
            labels = new Hashtable();
            short lc = dis.readShort();
            for (int x = 0; x < labc; x++) {
                String n = GameUtil.readShortString(dis);
                // Labels are costed like strings, plus 2 bytes for each short target that follows
                // the name.
                lc -= (n.length() < 128 ? n.length() * 2 + 1 : n.length() * 2 + 2);
                int lbl = dis.readShort();
                lc -= 2;
                labels.put(n, new Short((short) lbl));
            }
            if (lc != 0) throw new IOException("Invalid ETF file!");
            // With zero headerFlags the labels are counted on top of the 5 fixed atoms; otherwise
            // they replace them.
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
        // The atom and stack arrays are only allocated when headerFlags is zero, matching the slot
        // setup in load.
        if (headerFlags == (short) 0) {
            atoms = new int[ac & 0xFFFF];
            stack = new int[bc & 0xFFFF];
        }
        this.strings = strings;
        code = offsets;
        byteBuffer = codeBuffer;
    }
    
    // Stores o in a ring of temporary slots; the high bits of the result tag the value's type.
    public synchronized int cacheValue(Object o) {
        if (o == null) return 0;
        int slot = intCount;
        objects[slot] = o;
        // The mask only wraps correctly when objectLimit is a power of two, as the 32 and 8 set in
        // load are; slots in this ring are overwritten after objectLimit further calls.
        intCount = (slot + 1) & (objectLimit - 1);
        if (o instanceof boolean[]) return 0x40000000 | slot;      
        if (o instanceof byte[]) return 0x44000000 | slot;
        if (o instanceof short[]) return 0x48000000 | slot;
        if (o instanceof int[]) return 0x4C000000 | slot;
        if (o instanceof Object[]) return 0x50000000 | slot;
        return 0x10000000 | slot;
    }
    
    protected int readEntry(int x) {
        // The sign bit picks the frame-relative stack over the global atoms; the top two bits are
        // masked off the index.
        return (0x80000000 & x) == 0 ? atoms[x & 0x3FFFFFFF] : stack[frameBase + (x & 0x3FFFFFFF)];
    }
    
    protected void writeEntry(int x, int v) {
        if ((0x80000000 & x) == 0) {
            atoms[x & 0x3FFFFFFF] = v;
            // For a RenderHelper backing, global writes are mirrored to its handle.
            if (kind == 2) GameUtil.writeGlobal(((RenderHelper) backing).handle, x, v);
        }
        else {
            stack[frameBase + (x & 0x3FFFFFFF)] = v;
        }
    }    
    
    public void finish() {
        suspended = true;
    }    
}
