package app.scene;

import com.mmy.sanguo.R;
import com.tordetix.droid.PipActivity;
import com.tordetix.sanguo.GameMainCanvas;
import com.tordetix.sanguo.SanguoMIDlet;
import java.util.Hashtable;

import app.system.ResourceLoader;
import app.system.SystemState;

import app.ui.Canvas2;
import app.ui.Command2;
import app.ui.Display2;
import app.ui.Screen2;
import app.ui.TermSink;

// Interpreter for compiled game scripts.
public class ScriptVm implements TermSink, Display2.TermListener {

    public byte mode = 0;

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
    protected boolean suspended;
    protected int[] extra;
    protected int codeOffset;
    protected boolean pending;
    protected boolean halted;
    private String eventName;
    boolean dialogOpen;
    private String lastButton;
    protected short headerFlags;
    protected short flags;
    protected String[] strings;
    protected int[] code;
    protected Hashtable labels;
    protected String[] names;
    protected ScriptVm[] modules;
    protected int atomCount = 5;
    public Object userData;

    public static int getVersion() {
        return 47;
    }

    @Override
    public void onDialogClosed(Command2 command, Screen2 screen) {
        String okText = PipActivity.instance.getString(R.string.str_ok);
        // Only the OK button on an open dialog leads to exit. Any other button tells the main menu
        // the exit was cancelled and closes the dialog.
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
        lastButton = command.getLabel();
        Display2 d2 = GameMainCanvas.display;
        GameMainCanvas gameMainCanvas = GameMainCanvas.instance;
        d2.setCurrent(gameMainCanvas);
        if (isDone()) {
            resumeWith(1);
        }
    }

    @Override
    public void postEvent(String str) {
        eventName = str;
        resumeWith(1);
    }

    protected void fillRegion(Canvas2 canvas, int i, int i2, int i3, int i4) {
        canvas.fillRect(i, i2, i3, i4);
    }

    protected int getScreenWidth() {
        return GameMainCanvas.screenWidth;
    }

    protected int getScreenHeight() {
        return GameMainCanvas.screenHeight;
    }

    protected boolean checkFlag(byte b, byte b2) {
        return SystemState.testFlag(b, b2 != 0);
    }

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
        // A non-array object counts as length 1, and null as 0.
        return obj == null ? 0 : 1;
    }

    protected byte[] toUtf8Bytes(String str) {
        return ResourceLoader.loadResource(str);
    }

    protected boolean isReady() {
        return !SystemState.isBusy();
    }

    protected void drawRegion(Canvas2 canvas, int i, int i2, int i3, int i4) {
        canvas.drawRect(i, i2, i3, i4);
    }

    // Returns a handle encoding the element type in the top bits and the slot index in the low 12 bits.
    protected int allocArray(byte b, int i) {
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
        // Handle layout: element type code plus 16 in bits 26 and up, slot index in the low 12
        // bits. Example: an int array (type 3) in slot 5 gives (19 << 26) | 5.
        return (b + 16) << 26 | allocSlot;
    }

    protected int readElement(int i, int i2) {
        // Takes the four bits above bit 26, so the added 16 falls away and only the array type
        // code is left. Codes above 3 are object or string arrays.
        int i3 = (i >> 26) & 15;
        if (i3 > 3) {
            // Element reads from object arrays produce a reference handle rather than a value: the
            // element index goes in bits 12 and up, and bit 25 marks it. resolveValue decodes this
            // later.
            return i | (i2 << 12) | 33554432;
        }
        Object obj = objects[i & 4095];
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
        int i4 = (i >> 26) & 15;
        Object obj = objects[i & 4095];
        boolean z = true;
        if (i4 > 3) {
            ((Object[]) obj)[i2] = resolveValue(i3);
            return;
        }
        if (i4 == 0) {
            // Any nonzero value is stored as true.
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

    public synchronized int execute(int i, int[] iArr) {
        int i2;
        try {
            // This is a reentrant call from inside a running frame. The current interpreter state
            // is saved and restored around the nested run, and the halted guard is put back.
            if (halted) {
                int[] saveState = saveState();
                halted = false;
                runFrame(i, iArr);
                int i3 = base;
                // The result is the top of the value stack after the frame, or 0 when the stack is
                // empty.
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
            // Any script failure is reported as a result of 0.
            i2 = 0;
        }
        return i2;
    }

    public synchronized int executeLabel(String str, int[] iArr) {
        int i = -1;
        for (int i2 = 0; i2 < this.modules.length; i2++) {
            Short sh = (Short) this.modules[i2].labels.get(str);
            if (sh != null) {
                // If several modules define the label, the last module in the array wins. The
                // entry point packs the module index above bit 12 and the label value in the low
                // 12 bits.
                i = (i2 << 12) + sh.shortValue();
            }
        }
        return i != -1 ? execute(i, iArr) : 0;
    }

    public void resumeWith(int i) {
        pending = true;
        int[] iArr = this.extra;
        if (iArr != null) {
            // The resume value goes in the last slot of extra, and the next runFrame with mode 3
            // reads it.
            iArr[iArr.length - 1] = i;
        }
    }

    public void releaseBuffers() {
        this.atoms = null;
        this.stack = null;
        this.objects = null;
        this.shortSlots = null;
        this.strings = null;
        this.code = null;
    }

    public synchronized void step(int i) {
        runFrame(i, null);
    }

    public synchronized void runFrame(int i, int[] iArr) {
        int i2;
        // The halted flag stops reentry on the same VM while a frame is running. It is always
        // cleared in finally.
        if (halted) {
            return;
        }
        try {
            halted = true;
            // Mode 3 either continues a pending resume or, while suspended and not pending, does
            // nothing.
            if (pending && i == 3) {
                pending = false;
                resume();
            } else if (suspended && i == 3) {
            } else {
                // Entry decoding: bits 12–15 give the module, and the low 12 bits give the
                // function, whose header takes three code words.
                int i3 = (i >> 12) & 15;
                moduleIndex = i3;
                int i4 = i & 4095;
                depth = i4;
                int i5 = i4 * 3;
                codeOffset = i5;
                if (iArr != null) {
                    // The arguments are copied to the bottom of the stack, and the header's local
                    // count is then zeroed above them.
                    System.arraycopy(iArr, 0, this.stack, 0, iArr.length);
                    i2 = 0 + iArr.length;
                } else {
                    i2 = 0;
                }
                int i6 = modules[i3].code[i5] & 65535;
                // base points at the last local slot. Example: 2 args and 3 locals give base 4.
                base = ((i2 + i6) - 1) - 0;
                frameBase = 0;
                argCount = 0;
                for (int i7 = 0; i7 < i6; i7++) {
                    stack[i2 + i7] = 0;
                }
                dataStart = modules[moduleIndex].code[codeOffset + 1];
                interpret(suspended);
            }
        } catch (Exception e) {
        } finally {
            halted = false;
        }
    }

    // Values with the sign bit set refer to string constants of a module; others refer to object slots.
    public Object resolveValue(int i) {
        if (i == 0) {
            return null;
        }
        if ((Integer.MIN_VALUE & i) != 0) {
            // Bits 16–30 select the module by its flags value, and 0 means this VM's own strings.
            // The low 16 bits index the string table. An unknown module gives null.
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
        int i3 = (i >> 26) & 31;
        // Type codes 4–19 are array handles from allocArray, so the slot holds the whole array.
        if (i3 >= 4 && i3 <= 19) {
            return this.objects[i & 4095 & 4095];
        }
        if (i3 < 20) {
            return null;
        }
        Object[] objArr = (Object[]) this.objects[i & 4095];
        // Codes 20 and up come from readElement on an object array. With bit 25 set, the 13-bit
        // field above bit 12 picks the element.
        return (i & 33554432) != 0 ? objArr[(i >> 12) & 8191] : objArr;
    }

    public void dispatchCommand(int i) {
        // Slots are released only for plain slot handles. Values with the sign bit set (strings)
        // or bit 25 set (element references) own no slot.
        if ((0x82000000 & i) == 0) {
            releaseSlot(4095 & i);
        }
    }

}
