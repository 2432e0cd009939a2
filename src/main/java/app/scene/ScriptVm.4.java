package app.scene;

import com.mmy.sanguo.R;
import com.tordetix.droid.PipActivity;
import com.tordetix.sanguo.BattleUnit;
import com.tordetix.sanguo.GameMainCanvas;
import com.tordetix.sanguo.GameWorld;
import com.tordetix.sanguo.IconSprite;
import com.tordetix.sanguo.SanguoMIDlet;
import com.tordetix.util.IndexedMap;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import app.animate.ProcessRef;
import app.atlas.BatchCanvas;

import app.pager.IconWidget;
import app.pager.ImageWidget;
import app.pager.LayoutPanel;
import app.pager.NumberWidget;
import app.pager.PageControl;
import app.pager.PageState;
import app.pager.Pageable;
import app.pager.RootNode;
import app.pager.TextPager;
import app.pager.TextWidget;
import app.pager.UnitWidget;
import app.pager.WidgetNode;

import app.tilemap.SpriteSheet;
import app.tilemap.SpriteSheet2;
import app.tilemap.TileMap;

import game.util.GameUtil;
import game.util.Graphics;

import ui.Bitmap2;
import ui.Canvas2;
import ui.Choice;
import ui.Config;
import ui.Dialog;
import ui.Display2;
import ui.DialogButton;
import ui.Menu;
import ui.MenuItem;
import ui.MessageBox;
import ui.MessageKind;
import ui.NameValue;
import ui.TermSink;

import net.DataPacket;

/**
 * Bytecode interpreter for scene scripts; reference values are int handles resolved through
 * resolveValue, and dispatch maps built-in opcodes onto game, UI, stream, packet and widget calls.
 */
public class ScriptVm implements TermSink, Display2.TermListener {

    /**
     * Process-wide table shared by every ScriptVm; opcodes 4616 to 4618 lock on it, so a value
     * stored by one VM can be fetched by id from another.
     */
    public static final Hashtable cache = new Hashtable();
    /**
     * Next key handed out by opcode 4616; it only grows, so a removed id is never reused while the
     * counter has not wrapped.
     */
    private static int idCounter = 1;
    protected boolean pending;
    protected boolean halted;
    private String eventName;
    boolean dialogOpen;
    private String lastButton;
    protected short flags;
    protected short subFlags;
    protected int[] atoms;
    protected int[] code;
    protected int codeOffset;
    protected int base;
    protected int extra;
    protected int moduleIndex;
    protected int argCount;
    protected int cursor;
    protected Object[] objects;
    protected short[] shortSlots;
    protected int stackTop;
    protected int frameTop;
    protected int objectLimit;
    protected String[] strings;
    protected byte[] byteBuffer;
    protected int[] stack;
    protected Hashtable labels;
    protected String[] names;
    protected ScriptVm[] modules;
    protected boolean running;
    protected int[] frameBase;
    protected int hTab;
    public byte mode = 0;
    protected int atomCount = 5;
    /**
     * Reused scratch area for call arguments, sized for up to twenty values.
     */
    private int[] argBuffer = new int[20];
    public Object backing;
    protected byte kind;

    // Runs one built-in opcode; object arguments and object results travel as handles into the object table.
    int dispatch(short opcode, int[] args) throws IOException {
        switch (opcode) {
            case 1:
                return checkFlag((byte) args[0], (byte) args[1]) ? 1 : 0;
            case 2:
                return isReady() ? 1 : 0;
            case 3:
                return randomRange(0, 10000);
            case 4:
                return Graphics.tick();
            case 5:
                try {
                    // Accepts a decimal string, or a "u" prefix followed by hex digits, e.g. "u1F"
                    // gives 31 and "42" gives 42. Any parse or cast failure, including a null
                    // string, yields 0.
                    String levelS = (String) resolveValue(args[0]);
                    if (levelS.startsWith("u")) {
                        return Integer.parseInt(levelS.substring(1), 16);
                    }
                    return Integer.parseInt(levelS);
                } catch (Exception e11) {
                    return 0;
                }
            case 14:
                // Returns 1 when the handle resolves to null, the inverse of an ordinary truth
                // test.
                return resolveValue(args[0]) != null ? 0 : 1;
            case 15:
                return cacheValue(String.valueOf(args[0]));
            case 16: {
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
                // In debug builds a BatchCanvas stands in for the bitmap and the size arguments
                // are ignored.
                return Config.debug ? cacheValue(new BatchCanvas()) : cacheValue(Bitmap2.create(args[0], args[1]));
            case 27: {
                Object bitmap = resolveValue(args[0]);
                // A BatchCanvas is returned as itself, while a real bitmap yields its pixel data.
                return bitmap instanceof BatchCanvas ? cacheValue(bitmap) : cacheValue(((Bitmap2) bitmap).getBitmapData());
            }
            case 28:
                return Graphics.exitCode;
            case 29:
                return Graphics.store.lookup((String) resolveValue(args[0]));
            case 30: {
                Object target = resolveValue(args[1]);
                // The target's type decides the path: a BatchCanvas is appended at an offset and
                // args[4] is unused, otherwise a bitmap is drawn with args[4].
                if (target instanceof BatchCanvas) {
                    ((BatchCanvas) resolveValue(args[0])).appendWithOffset((BatchCanvas) target, args[2], args[3]);
                } else {
                    ((Canvas2) resolveValue(args[0])).drawBitmap((Bitmap2) target, args[2], args[3], args[4]);
                }
                break;
            }
            case 31: {
                String utf = (String) resolveValue(args[0]);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                // writeUTF prefixes a two-byte length, which the copy below drops to leave only
                // the modified-UTF-8 body. For "ab" that is 4 bytes written and 2 kept.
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
                return cacheValue(resolveValue(args[0]));
            case 34:
                return cacheValue(((String) resolveValue(args[0])) + ((String) resolveValue(args[1])));
            case 35:
                return ((String) resolveValue(args[0])).length();
            case 36: {
                String self = (String) resolveValue(args[0]);
                // The arguments are start and length, not start and end; "hello" with 1 and 3
                // gives "ell".
                return cacheValue(self.substring(args[1], args[1] + args[2]));
            }
            case 37:
                return ((String) resolveValue(args[0])).indexOf((String) resolveValue(args[1]), args[2]);
            case 38:
                return cacheValue(((String) resolveValue(args[0])) + args[1]);
            case 39:
                return ((String) resolveValue(args[0])).equals(resolveValue(args[1])) ? 1 : 0;
            case 40:
                return ((String) resolveValue(args[0])).charAt(args[1]);
            case 41:
                return cacheValue(((String) resolveValue(args[0])).trim());
            case 42:
                return cacheValue(new String((byte[]) resolveValue(args[0]), (String) resolveValue(args[1])));
            case 43: {
                String src = (String) resolveValue(args[0]);
                // Only the first character of each argument string is used, so an empty string
                // throws.
                return cacheValue(src.replace(((String) resolveValue(args[1])).charAt(0), ((String) resolveValue(args[2])).charAt(0)));
            }
            case 44:
                return cacheValue(((String) resolveValue(args[0])) + ((char) args[1]));
            case 45: {
                String self = (String) resolveValue(args[0]);
                // Inserts the second string at index args[1]; "abcd" with 2 and "X" gives "abXcd".
                return cacheValue(self.substring(0, args[1]) + ((String) resolveValue(args[2])) + self.substring(args[1], self.length()));
            }
            case 46:
                return ((String) resolveValue(args[0])).startsWith((String) resolveValue(args[1])) ? 1 : 0;
            case 47:
                return cacheValue(GameUtil.joinStrings((Vector) resolveValue(args[0])));
            case 48:
                return ((String) resolveValue(args[0])).endsWith((String) resolveValue(args[1])) ? 1 : 0;
            case 49: {
                Object[] stages = (Object[]) resolveValue(args[0]);
                SpriteSheet[] sheets = new SpriteSheet[stages.length];
                // System.arraycopy throws ArrayStoreException if any element is not a SpriteSheet.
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
                return ((TileMap) resolveValue(args[0])).getWidth(args[1]);
            case 53: {
                Object[] arr = (Object[]) resolveValue(args[0]);
                SpriteSheet[] ss = new SpriteSheet[arr.length];
                System.arraycopy(arr, 0, ss, 0, arr.length);
                byte[] buf = (byte[]) resolveValue(args[1]);
                return cacheValue(new TileMap(ss, buf));
            }
            case 54: {
                int[] fillBuf = new int[4];
                return cacheValue(((TileMap) resolveValue(args[0])).fillBounds(fillBuf, args[1]));
            }
            case 65:
                try {
                    String fname = (String) resolveValue(args[0]);
                    SpriteSheet ss = new SpriteSheet(fname);
                    ss.path = fname;
                    // The decoder can be null, so the label is set only when one exists.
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
                        // A byte-backed sheet has no file name, so the current time serves as the
                        // texture key.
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
                SpriteSheet2 dec = ((SpriteSheet) resolveValue(args[0])).decoder;
                if (dec != null) {
                    dec.restart();
                }
                break;
            }
            case 73: {
                SpriteSheet2 dec2 = ((SpriteSheet) resolveValue(args[0])).decoder;
                if (dec2 != null) {
                    dec2.play(args[1]);
                }
                break;
            }
            case 74: {
                SpriteSheet2 dec3 = ((SpriteSheet) resolveValue(args[0])).decoder;
                if (dec3 != null) {
                    dec3.setFrame(args[1]);
                }
                break;
            }
            case 75: {
                SpriteSheet2 dec4 = ((SpriteSheet) resolveValue(args[0])).decoder;
                if (dec4 != null) {
                    dec4.setSpeed(args[1]);
                }
                break;
            }
            case 76:
                ((SpriteSheet) resolveValue(args[0])).drawFrameAnchored((Canvas2) resolveValue(args[1]), args[2], args[3], args[4], args[5], args[6]);
                break;
            case 79:
                return ((DataInputStream) resolveValue(args[0])).readUnsignedByte();
            case 80:
                return ((DataInputStream) resolveValue(args[0])).readUnsignedShort();
            case 81: {
                // Each call wraps the resolved array in a fresh stream positioned at its start.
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
                // A new DataOutputStream wrapper is built per write. It buffers nothing, so each
                // value lands in the byte stream at once.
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
                dis2.readFully((byte[]) resolveValue(args[1]));
                break;
            }
            case 96: {
                ByteArrayOutputStream bos = (ByteArrayOutputStream) resolveValue(args[0]);
                new DataOutputStream(bos).write((byte[]) resolveValue(args[1]));
                break;
            }
            case 97: {
                Dialog dlg = new Menu((String) resolveValue(args[0]));
                // The dialog reports back to this VM, which is how lastButton and eventName get
                // filled.
                dlg.attach(this);
                return cacheValue(dlg);
            }
            case 98: {
                Menu menu = (Menu) resolveValue(args[0]);
                String subCode = (String) resolveValue(args[1]);
                String menuLabel = (String) resolveValue(args[2]);
                menu.addItem(new MenuItem(subCode, menuLabel, args[3], args[4]));
                break;
            }
            case 99: {
                Dialog menu2 = (Menu) resolveValue(args[0]);
                String btnLabel = (String) resolveValue(args[1]);
                menu2.addButton(new DialogButton(btnLabel, args[2], args[3]));
                break;
            }
            case 100: {
                Menu menu3 = (Menu) resolveValue(args[0]);
                GameMainCanvas.display.showDialog(menu3);
                break;
            }
            case 101: {
                Menu menu4 = (Menu) resolveValue(args[0]);
                MenuItem menuItem = (MenuItem) menu4.getItem(args[1]);
                String label = menuItem.getText();
                if (label == null) {
                    label = "";
                }
                return cacheValue(label);
            }
            case 102: {
                MenuItem targetItem = (MenuItem) ((Menu) resolveValue(args[0])).getItem(args[1]);
                String newVal = (String) resolveValue(args[2]);
                if (newVal != null) {
                    targetItem.setValue(newVal);
                }
                break;
            }
            case 103:
                return cacheValue(lastButton);
            case 104: {
                Menu menu5 = (Menu) resolveValue(args[0]);
                String choiceVal = (String) resolveValue(args[1]);
                String[] choices = (String[]) resolveValue(args[3]);
                menu5.addItem(new Choice(choiceVal, args[2], choices, null));
                break;
            }
            case 105: {
                Menu menu6 = (Menu) resolveValue(args[0]);
                Choice choice = (Choice) menu6.getItem(args[1]);
                boolean[] cells = (boolean[]) resolveValue(args[2]);
                choice.setSelected(cells);
                break;
            }
            case 106: {
                Menu menu7 = (Menu) resolveValue(args[0]);
                Choice foundChoice = (Choice) menu7.getItem(args[1]);
                boolean[] result = new boolean[foundChoice.size()];
                foundChoice.getSelected(result);
                return cacheValue(result);
            }
            case 107: {
                Menu menu8 = (Menu) resolveValue(args[0]);
                String keyVal = (String) resolveValue(args[2]);
                String textVal = (String) resolveValue(args[3]);
                menu8.insertItem(args[1], new NameValue(keyVal, textVal));
                break;
            }
            case 108: {
                MessageBox mb = new MessageBox((String) resolveValue(args[0]), (String) resolveValue(args[1]), null, MessageKind.DEFAULT);
                mb.setType(args[2]);
                mb.attach(this);
                // Every message box gets a single OK button carrying the localized label.
                mb.addButton(new DialogButton(PipActivity.instance.getString(R.string.str_ok), 6, 0));
                GameMainCanvas.display.showDialog(mb);
                break;
            }
            case 109: {
                String dialogText = (String) resolveValue(args[1]);
                SanguoMIDlet.display.showPrompt(args[0], dialogText, args[2], this);
                // Always returns 1, regardless of what the user later chooses.
                return 1;
            }
            case 110:
                return cacheValue(eventName);
            case 112: {
                Menu pollMenu = (Menu) resolveValue(args[0]);
                MenuItem activeItem = (MenuItem) pollMenu.getItem(args[1]);
                return activeItem.getIndex();
            }
            case 113: {
                boolean keepAlive = args[1] == 1;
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
                pkt.flush();
                // The packet is flushed before it is handed to recyclePacket, and that result is
                // returned.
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
                // Unlike 136, the packet is flushed and pooled directly, and 0 is returned.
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
                // A null vector is tolerated here. Other vector opcodes throw on it.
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
                    // Takes an element-by-element copy, so later changes to the vector do not show
                    // in the array. A null vector caches null.
                    Object[] snapshot = new Object[sz];
                    for (int i = 0; i < sz; i++) {
                        snapshot[i] = vec2.elementAt(i);
                    }
                    return cacheValue(snapshot);
                }
                return cacheValue((Object) null);
            }
            case 160: {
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
                System.out.println(args[0]);
                break;
            case 178:
                System.out.println(resolveValue(args[0]).toString());
                break;
            case 179:
                return cacheValue(new Integer(args[0]));
            case 180:
                return GameWorld.player.getId();
            case 181:
                return cacheValue(GameWorld.player.getName());
            case 182:
                return GameWorld.player.level;
            case 183: {
                // Clears every object-table slot below objectLimit, dropping all handles this VM
                // holds, then asks for a collection.
                int idx = objectLimit - 1;
                while (idx >= 0) {
                    objects[idx] = null;
                    idx--;
                }
                System.gc();
                break;
            }
            case 184:
                return cacheValue(GameWorld.player);
            case 185:
                return cacheValue(GameWorld.store.lookup("game_role_infor"));
            case 194:
                return lengthOf(resolveValue(args[0]));
            case 195:
                // Unboxes the Integer. A null value throws NullPointerException.
                return (Integer) resolveValue(args[0]);
            case 197:
                return cacheValue(toUtf8Bytes((String) resolveValue(args[0])));
            case 199:
                return cacheValue(GameUtil.wrapText((String) resolveValue(args[0]), args[1], Graphics.store));
            case 206:
                GameUtil.drawPanel((Canvas2) resolveValue(args[0]), args[1], args[2], args[3], args[4], args[5]);
                break;
            case 207:
                Graphics.refresh();
                break;
            case 208:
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
                GameUtil.removeObject((String) resolveValue(args[0]));
                break;
            case 4097:
                GameUtil.putInt((String) resolveValue(args[0]), args[1]);
                break;
            case 4098:
                GameUtil.putString((String) resolveValue(args[0]), (String) resolveValue(args[1]));
                break;
            case 4099:
                return GameUtil.getFlag((String) resolveValue(args[0]));
            case 4100:
                return cacheValue(GameUtil.getString((String) resolveValue(args[0])));
            case 4101:
                return cacheValue(GameUtil.getObject((String) resolveValue(args[0])));
            case 4102:
                GameUtil.putObject((String) resolveValue(args[0]), resolveValue(args[1]));
                break;
            case 4103: {
                GameScene worldScene = GameScene.getById(GameScene.worldHandle);
                if (worldScene != null) {
                    ScriptVm vm = worldScene.getVm();
                    // The call runs on the world scene's VM, so it is locked to keep other threads
                    // from entering it at the same time.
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
            case 4352:
                ((GameScene) backing).setPersistent(args[0] == 1);
                break;
            case 4353:
                ((GameScene) backing).setSuspended(args[0] == 1);
                break;
            case 4354:
                ((GameScene) backing).close();
                break;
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
                return GameScene.openScene((String) resolveValue(args[0]), (byte) 1, args[1] == 1);
            case 4363:
                GameScene.hideOthers((GameScene) backing, args[0]);
                break;
            case 4364:
                return GameUtil.distance(args[0], args[1], args[2], args[3]);
            case 4365:
                return cacheValue(SceneResources.get(args[0], true));
            case 4608:
                GameScene.openScene((String) resolveValue(args[0]), (byte) 0, true);
                break;
            case 4609:
                GameScene.releaseScene((String) resolveValue(args[0]));
                break;
            case 4610:
                return cacheValue(GameWorld.store);
            case 4611:
                // -100, -2, -1, 0 and 100 pick fixed world objects or lookups. Any other value is
                // a sprite key passed on together with args[1].
                switch (args[0]) {
                    case -100:
                        return cacheValue(GameWorld.findByIndex(args[1]));
                    case -2:
                        return cacheValue(GameWorld.manager);
                    case -1:
                        return cacheValue(GameWorld.store);
                    case 0:
                        return cacheValue(GameWorld.player);
                    case 100:
                        return cacheValue(GameWorld.activeEffects.get(new Integer(args[1])));
                    default:
                        return cacheValue(GameWorld.findSpriteByKey(args[0], args[1]));
                }
            case 4613: {
                ProcessRef ref = (ProcessRef) resolveValue(args[0]);
                Object data = ref.lookup((String) resolveValue(args[1]));
                if (data instanceof DataPacket) {
                    // A packet fetched by this path is flushed and closed before its handle is
                    // returned.
                    DataPacket pkt = (DataPacket) data;
                    pkt.flush();
                    pkt.close();
                }
                return cacheValue(data);
            }
            case 4614: {
                Object val = resolveValue(args[2]);
                if (val instanceof DataPacket) {
                    // A packet is flushed and closed before it is stored.
                    DataPacket pkt = (DataPacket) val;
                    pkt.flush();
                    pkt.close();
                }
                ProcessRef ref = (ProcessRef) resolveValue(args[0]);
                ref.store((String) resolveValue(args[1]), val);
                break;
            }
            case 4615: {
                ProcessRef ref = (ProcessRef) resolveValue(args[0]);
                ref.discard((String) resolveValue(args[1]));
                break;
            }
            case 4616:
                // The shared table is locked so the put and the counter read and increment happen
                // together. The returned id is the key just used.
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
                ((IconSprite) resolveValue(args[0])).draw((Canvas2) resolveValue(args[1]), 0, 0);
                break;
            case 4620: {
                Object storedVal = GameWorld.store.lookup((String) resolveValue(args[0]));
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
                // Called with a null canvas, only the returned measurement is used and nothing is
                // drawn.
                return GameUtil.drawRichText(null, (String) resolveValue(args[0]), 0, 0, 0, 0, true, 0);
            case 4625:
                return cacheValue(GameScene.takePending((String) resolveValue(args[0])));
            case 4626:
                return GameScene.loadWithData((String) resolveValue(args[0]), resolveValue(args[1]));
            case 4627:
                ((GameScene) backing).setSpriteField(1, (RootNode) vmRef(args[0]), (String) resolveValue(args[1]));
                break;
            case 4628:
                ((GameScene) backing).setSpriteField(3, (RootNode) vmRef(args[0]), (String) resolveValue(args[1]));
                break;
            case 4629:
                ((GameScene) backing).setSpriteField(4, (RootNode) vmRef(args[0]), (String) resolveValue(args[1]));
                break;
            case 4630:
                ((GameScene) backing).setSpriteField(2, (RootNode) vmRef(args[0]), (String) resolveValue(args[1]));
                break;
            case 4631:
                ((GameScene) backing).clearSpriteField(1, (RootNode) vmRef(args[0]));
                break;
            case 4632:
                ((GameScene) backing).clearSpriteField(3, (RootNode) vmRef(args[0]));
                break;
            case 4633:
                ((GameScene) backing).clearSpriteField(4, (RootNode) vmRef(args[0]));
                break;
            case 4640:
                ((GameScene) backing).clearSpriteField(2, (RootNode) vmRef(args[0]));
                break;
            case 4656: {
                GameScene sceneHolder = (GameScene) backing;
                int[] recipe = (int[]) resolveValue(args[0]);
                // args[0] is passed as the handle and also resolved as the recipe array. The
                // result is the new widget's state[33], which other opcodes pass back through
                // vmRef.
                return sceneHolder.createSprite(args[0], recipe, args[1] == 1, (String) resolveValue(args[2])).state[33];
            }
            case 4657:
                ((GameScene) backing).removeLayerSprite((RootNode) vmRef(args[0]));
                break;
            case 4658:
                ((GameScene) backing).activateSprite((RootNode) vmRef(args[0]));
                break;
            case 4659: {
                GameScene sceneHolder = (GameScene) backing;
                int[] recipe = (int[]) resolveValue(args[0]);
                LayoutPanel root = new LayoutPanel(sceneHolder, args[0], recipe, (String) resolveValue(args[1]));
                return root.state[33];
            }
            case 4660:
                ((GameScene) backing).addSpriteToLayer((LayoutPanel) vmRef(args[0]), vmRef(args[1]));
                break;
            case 4661:
                ((GameScene) backing).removeSpriteFromLayer((LayoutPanel) vmRef(args[0]), vmRef(args[1]));
                break;
            case 4662:
                ((GameScene) backing).resetSprite((RootNode) vmRef(args[0]));
                break;
            case 4663: {
                GameScene sceneHolder = (GameScene) backing;
                int[] recipe = (int[]) resolveValue(args[0]);
                WidgetNode root = new WidgetNode(sceneHolder, args[0], recipe, (String) resolveValue(args[1]));
                return root.state[33];
            }
            case 4664:
                ((GameScene) backing).moveSpriteInLayer((LayoutPanel) vmRef(args[0]), vmRef(args[1]), args[2]);
                break;
            case 4665: {
                WidgetNode sprite = vmRef(args[0]);
                sprite.setBounds(args[1], args[2], args[3], args[4]);
                break;
            }
            case 4666: {
                WidgetNode sprite = vmRef(args[0]);
                sprite.setMargins(args[1], args[2], args[3], args[4]);
                break;
            }
            case 4667: {
                LayoutPanel sprite = (LayoutPanel) vmRef(args[0]);
                sprite.setLayoutParams(args[1], args[2], args[3], args[4], args[5], args[6]);
                break;
            }
            case 4668: {
                LayoutPanel layout = (LayoutPanel) vmRef(args[0]);
                layout.relayout();
                break;
            }
            case 4669:
                vmRef(args[0]).setEnabled(args[1] == 1);
                break;
            case 4670: {
                GameScene sceneHolder = (GameScene) backing;
                int[] recipe = (int[]) resolveValue(args[0]);
                return new IconWidget(sceneHolder, args[0], recipe, (String) resolveValue(args[1])).state[33];
            }
            case 4671:
                ((IconWidget) vmRef(args[0])).setIcon((int[]) resolveValue(args[1]), (String) resolveValue(args[2]), args[3]);
                break;
            case 4672: {
                WidgetNode sprite = (WidgetNode) resolveValue(args[0]);
                if (sprite instanceof LayoutPanel) {
                    LayoutPanel layout2 = (LayoutPanel) sprite;
                    // A panel with inline children updates its whole tree and skips the
                    // page-control refresh.
                    if (layout2.inlineChildren) {
                        layout2.updateTree();
                        break;
                    }
                }
                if (sprite instanceof PageControl) {
                    PageControl page = (PageControl) sprite;
                    page.refresh();
                }
                break;
            }
            case 4673: {
                GameScene sceneHolder = (GameScene) backing;
                int[] recipe = (int[]) resolveValue(args[0]);
                return new ImageWidget(sceneHolder, args[0], recipe, (String) resolveValue(args[1])).state[33];
            }
            case 4674:
                ((ImageWidget) vmRef(args[0])).setImage((int[]) resolveValue(args[1]), (String) resolveValue(args[2]), args[3], args[4], args[5]);
                break;
            case 4675: {
                GameScene sceneHolder = (GameScene) backing;
                int[] recipe = (int[]) resolveValue(args[0]);
                return new TextWidget(sceneHolder, args[0], recipe, (String) resolveValue(args[1])).state[33];
            }
            case 4676:
                ((TextWidget) vmRef(args[0])).setText((String) resolveValue(args[1]), args[2] == 1, args[3], args[4], args[5]);
                break;
            case 4677: {
                Object paged = resolveValue(args[0]);
                ((Pageable) paged).reset();
                break;
            }
            case 4678:
                ((LayoutPanel) vmRef(args[0])).onDetach();
                break;
            case 4679: {
                WidgetNode sprite = (WidgetNode) resolveValue(args[0]);
                return sprite != null ? cacheValue(sprite.state) : 0;
            }
            case 4680:
                ((TextWidget) vmRef(args[0])).setTextStyle((int[]) resolveValue(args[1]), (String) resolveValue(args[2]), args[3]);
                break;
            case 4681:
                // Compares identity, not equality; 1 means the same object.
                return resolveValue(args[0]) != resolveValue(args[1]) ? 0 : 1;
            case 4682:
                vmRef(args[0]).setHidden(args[1] == 1);
                break;
            case 4683:
                ((RootNode) vmRef(args[0])).attach(vmRef(args[1]));
                break;
            case 4684: {
                WidgetNode root = vmRef(args[0]).findRoot();
                return root != null ? root.state[33] : 0;
            }
            case 4685:
                return vmRef(args[0]).getFocused() ? 1 : 0;
            case 4686:
                vmRef(args[0]).setActive(args[1] == 1);
                break;
            case 4687: {
                TextWidget text = (TextWidget) vmRef(args[0]);
                String content = text.getText();
                return cacheValue(content);
            }
            case 4688: {
                TextWidget textWidget = (TextWidget) vmRef(args[0]);
                textWidget.appendText((String) resolveValue(args[1]));
                break;
            }
            case 4689: {
                Pageable page = (Pageable) vmRef(args[0]);
                page.setLooping(args[1] == 1);
                break;
            }
            case 4690: {
                Pageable pager = (Pageable) vmRef(args[0]);
                pager.setCurrent(args[1]);
                break;
            }
            case 4691: {
                TextWidget tw = (TextWidget) vmRef(args[0]);
                tw.setWrap(args[1] == 1);
                break;
            }
            case 4692: {
                LayoutPanel layout = (LayoutPanel) vmRef(args[0]);
                PageState ps = (PageState) vmRef(args[1]);
                layout.setPageState(ps);
                break;
            }
            case 4693: {
                WidgetNode target = vmRef(args[0]);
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
                PageState page = (PageState) vmRef(args[0]);
                return page.getContentHeight();
            }
            case 4696: {
                PageState psState = (PageState) vmRef(args[0]);
                return psState.getOffset();
            }
            case 4697: {
                PageState paged = (PageState) vmRef(args[0]);
                return paged.getCount();
            }
            case 4698: {
                // vmRef is called twice, so the null check guards only the first result.
                if (vmRef(args[0]) == null) {
                    return 0;
                }
                WidgetNode parent = vmRef(args[0]).parent;
                return parent != null ? parent.state[33] : 0;
            }
            case 4699: {
                PageState page = (PageState) vmRef(args[0]);
                page.setAnchor(args[1]);
                break;
            }
            case 4700: {
                LayoutPanel layout = (LayoutPanel) vmRef(args[0]);
                layout.scrollNext();
                break;
            }
            case 4701: {
                LayoutPanel layout = (LayoutPanel) vmRef(args[0]);
                layout.scrollPrevious();
                break;
            }
            case 4702:
                ((LayoutPanel) vmRef(args[0])).scrollReset();
                break;
            case 4703: {
                TextPager pager = (TextPager) vmRef(args[0]);
                String str = (String) resolveValue(args[1]);
                int w = args[2];
                boolean flag = args[3] == 1;
                pager.addLine(str, w, flag);
                break;
            }
            case 4704: {
                TextPager textPager = (TextPager) vmRef(args[0]);
                textPager.setContent((String) resolveValue(args[1]));
                break;
            }
            case 4705: {
                TextPager textPager = (TextPager) vmRef(args[0]);
                return cacheValue(textPager.getContent());
            }
            case 4706: {
                GameScene sceneHolder = (GameScene) backing;
                int[] recipe = (int[]) resolveValue(args[0]);
                WidgetNode state = new TextPager(sceneHolder, args[0], recipe, (String) resolveValue(args[1]));
                return state.state[33];
            }
            case 4707: {
                TextPager pager = (TextPager) vmRef(args[0]);
                return pager.getPageCount();
            }
            case 4708: {
                TextPager pager = (TextPager) vmRef(args[0]);
                return pager.getPageStart(args[1]);
            }
            case 4709: {
                LayoutPanel panel = (LayoutPanel) vmRef(args[0]);
                if (panel != null) {
                    return panel.scrollable ? 1 : 0;
                }
                return 0;
            }
            case 4710:
                ((PageState) vmRef(args[0])).setStart(args[1]);
                break;
            case 4711:
                ((PageState) vmRef(args[0])).setEnd(args[1]);
                break;
            case 4712: {
                LayoutPanel lp = (LayoutPanel) vmRef(args[0]);
                lp.setInlineChildren(args[1] == 1);
                break;
            }
            case 4713: {
                ImageWidget iw = (ImageWidget) vmRef(args[0]);
                int alpha = args[1];
                iw.setAlpha(alpha);
                break;
            }
            case 4714: {
                ImageWidget iw = (ImageWidget) vmRef(args[0]);
                iw.setLabel((String) resolveValue(args[1]), args[2], args[3], args[4], args[5]);
                break;
            }
            case 4715: {
                ImageWidget iw = (ImageWidget) vmRef(args[0]);
                int opacity = args[1];
                iw.setOpacity(opacity);
                break;
            }
            case 4716: {
                LayoutPanel lp = (LayoutPanel) vmRef(args[0]);
                lp.setSpacing(args[1], args[2]);
                break;
            }
            case 4717: {
                TextPager tp = (TextPager) vmRef(args[0]);
                return tp.currentPage;
            }
            case 4718: {
                WidgetNode sprite = vmRef(args[0]);
                sprite.setPadding(args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8]);
                break;
            }
            case 4719: {
                LayoutPanel lp = (LayoutPanel) vmRef(args[0]);
                lp.rebuild();
                break;
            }
            case 4720: {
                LayoutPanel lp = (LayoutPanel) vmRef(args[0]);
                lp.refreshLayout();
                break;
            }
            case 4721: {
                LayoutPanel lp = (LayoutPanel) vmRef(args[0]);
                int align = args[1];
                lp.setAlignment(align);
                break;
            }
            case 4722: {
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
                NumberWidget nw = (NumberWidget) vmRef(args[0]);
                String pattern = (String) resolveValue(args[1]);
                boolean flip = args[2] == 1;
                int spacing = args[3];
                int charW = args[4];
                int charH = args[5];
                int maxLen = args[6];
                nw.setFormat(pattern, flip, spacing, charW, charH, maxLen);
                break;
            }
            case 4725: {
                NumberWidget nw = (NumberWidget) vmRef(args[0]);
                nw.setValue((String) resolveValue(args[1]));
                break;
            }
            case 4726: {
                ImageWidget iw = (ImageWidget) vmRef(args[0]);
                iw.setMirror(args[1] == 1, args[2]);
                break;
            }
            case 4727: {
                ImageWidget iw = (ImageWidget) vmRef(args[0]);
                iw.setFrames((int[]) resolveValue(args[1]));
                break;
            }
            case 4728: {
                WidgetNode selected = GameScene.findSelectedSprite();
                return selected != null ? cacheValue(selected.state) : 0;
            }
            case 4729: {
                WidgetNode found = GameScene.findSpriteIn((RootNode) vmRef(args[0]), args[1], args[2]);
                return found != null ? cacheValue(found.state) : 0;
            }
            case 4730: {
                int x = args[0];
                int y = args[1];
                WidgetNode found = GameScene.findSpriteByPos(x, y);
                return found != null ? cacheValue(found.state) : 0;
            }
            case 4731:
                RootNode.mouseOver = vmRef(args[0]);
                break;
            case 4732: {
                RootNode root = (RootNode) vmRef(args[0]);
                return root != null ? cacheValue(root.getEngine()) : 0;
            }
            case 4733: {
                ScriptVm vm = ((GameScene) resolveValue(args[0])).getVm();
                WidgetNode widget = vmRef(args[1]);
                // A positive state[23] is a handler entry. It runs on the target scene's VM with
                // the widget handle, two ints and three values cached in that VM's table.
                if (widget != null && widget.state[23] > 0) {
                    synchronized (vm) {
                        int[] state = widget.state;
                        vm.runFrame(state[23],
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
                RootNode rn = (RootNode) vmRef(args[0]);
                return !rn.blocked ? 1 : 0;
            }
            case 4738: {
                TextPager tp = (TextPager) vmRef(args[0]);
                int[] rect = (int[]) resolveValue(args[1]);
                tp.setStyle(rect, (String) resolveValue(args[2]), args[3]);
                break;
            }
            case 4739: {
                LayoutPanel lp = (LayoutPanel) vmRef(args[0]);
                lp.updateChildBounds();
                break;
            }
            case 4740:
                return vmRef(args[0]).getAbsoluteX();
            case 4741:
                return vmRef(args[0]).getAbsoluteY();
            case 4742: {
                TextPager tp = (TextPager) vmRef(args[0]);
                int page = args[1];
                tp.gotoPage(page);
                break;
            }
            case 4743: {
                LayoutPanel lp = (LayoutPanel) vmRef(args[0]);
                boolean vertical = args[1] == 1;
                lp.verticalScroll = vertical;
                break;
            }
            case 4744: {
                WidgetNode widget = vmRef(args[0]);
                int px = args[1];
                int py = args[2];
                widget.setPivot(px, py);
                break;
            }
            case 4745:
                return vmRef(args[0]).getPivotX();
            case 4746:
                return vmRef(args[0]).getPivotY();
            case 4747: {
                WidgetNode widget = vmRef(args[0]);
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
                UnitWidget uw = (UnitWidget) vmRef(args[0]);
                int slot = args[1];
                int col = args[2];
                int row = args[3];
                uw.setUnitAt(slot, col, row);
                break;
            }
            case 4750: {
                UnitWidget uw = (UnitWidget) vmRef(args[0]);
                Object unitObj = resolveValue(args[1]);
                int slot = args[2];
                uw.bindUnit((BattleUnit) unitObj, slot);
                break;
            }
            case 4751: {
                UnitWidget uw = (UnitWidget) vmRef(args[0]);
                return cacheValue(uw.getUnit());
            }
            case 4752: {
                UnitWidget uw = (UnitWidget) vmRef(args[0]);
                boolean vis = args[1] == 1;
                uw.setVisible(vis);
                break;
            }
            case 4753: {
                GameScene gs = (GameScene) resolveValue(args[0]);
                ScriptVm vm = gs.getVm();
                return cacheValue(vm.resolveValue(args[1]));
            }
            case 4754: {
                RootNode rn = (RootNode) vmRef(args[0]);
                rn.clearHooks();
                break;
            }
            case 4755: {
                RootNode rn = (RootNode) vmRef(args[0]);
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
                RootNode.mouseDown = vmRef(args[0]);
                break;
            case 4763: {
                WidgetNode node = vmRef(args[0]);
                WidgetNode cloned = node.copy((GameScene) backing);
                return cloned.state[33];
            }
            case 4764: {
                LayoutPanel panel = (LayoutPanel) vmRef(args[0]);
                return cacheValue(panel.getChildDataArray());
            }
            case 4765: {
                LayoutPanel panel = (LayoutPanel) vmRef(args[0]);
                int index = args[1];
                return cacheValue(panel.getChildData(index));
            }
            case 4766: {
                LayoutPanel panel = (LayoutPanel) vmRef(args[0]);
                Vector children = panel.children;
                return children.size();
            }
            case 4767: {
                LayoutPanel panel = (LayoutPanel) vmRef(args[0]);
                WidgetNode child = vmRef(args[1]);
                int pos = args[2];
                panel.insertChild(child, pos);
                break;
            }
            case 4768: {
                LayoutPanel panel = (LayoutPanel) vmRef(args[0]);
                Vector children = panel.children;
                return cacheValue(children);
            }
            case 4769: {
                WidgetNode source = vmRef(args[0]);
                int count = args[1];
                return cacheValue(WidgetNode.cloneArray((GameScene) backing, source, count));
            }
            case 4770: {
                LayoutPanel panel = (LayoutPanel) vmRef(args[0]);
                return cacheValue(panel.getChildArray());
            }
            case 4771: {
                LayoutPanel panel = (LayoutPanel) vmRef(args[0]);
                int index = args[1];
                return cacheValue(panel.getChildAt(index));
            }
            case 4772: {
                RootNode rn = (RootNode) vmRef(args[0]);
                WidgetNode focused = rn.focusedChild;
                return focused != null ? cacheValue(focused.state) : 0;
            }
            case 4773: {
                RootNode rn = (RootNode) vmRef(args[0]);
                return cacheValue(rn.focusedChild);
            }
            case 4774: {
                RootNode rn = (RootNode) vmRef(args[0]);
                WidgetNode node = vmRef(args[1]);
                return rn.isInFocusPath(node) ? 1 : 0;
            }
            case 4775:
                return cacheValue(GameScene.getActiveName());
            case 4776:
                return vmRef(args[0]).getVisible() ? 1 : 0;
            case 4777: {
                WidgetNode node = vmRef(args[0]);
                boolean vis = args[1] == 1;
                node.setVisible(vis);
                break;
            }
            case 4778: {
                int mask = args[0];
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
                WidgetNode widget = vmRef(args[0]);
                if (widget != null) {
                    if (widget.state[22] > 0) {
                        // A positive state[22] runs a handler before release. Release and removal
                        // from the scene follow whether or not a handler ran.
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
                return cacheValue(vmRef(args[0]));
            case 4783: {
                RootNode rn = (RootNode) vmRef(args[0]);
                boolean needs = args[1] == 1;
                rn.needsRefresh = needs;
                break;
            }
            case 4784: {
                TextWidget text = (TextWidget) vmRef(args[0]);
                int slot = args[1];
                text.setSlot(slot);
                break;
            }
            case 4785: {
                TextWidget text = (TextWidget) vmRef(args[0]);
                int borderIdx = args[1];
                text.setBorder(borderIdx);
                break;
            }
            case 4786: {
                TextWidget text = (TextWidget) vmRef(args[0]);
                return text.getLineCount();
            }
            case 4787: {
                int x = args[0];
                int y = args[1];
                WidgetNode match = GameScene.findSpriteAt(x, y);
                return match != null ? cacheValue(match.state) : 0;
            }
            case 4788: {
                LayoutPanel panel = (LayoutPanel) vmRef(args[0]);
                WidgetNode child = vmRef(args[1]);
                int pos = args[2];
                panel.addChildAt(child, pos);
                break;
            }
            case 4789: {
                LayoutPanel panel = (LayoutPanel) vmRef(args[0]);
                int margin = args[1];
                int z = args[2];
                panel.setMargin(margin, z);
                break;
            }
            case 4790: {
                LayoutPanel panel = (LayoutPanel) vmRef(args[0]);
                int align = args[1];
                int z = args[2];
                panel.setChildAlign(align, z);
                break;
            }
            case 4791: {
                LayoutPanel panel = (LayoutPanel) vmRef(args[0]);
                int gap = args[1];
                int z = args[2];
                panel.setGap(gap, z);
                break;
            }
            case 4792: {
                LayoutPanel panel = (LayoutPanel) vmRef(args[0]);
                int pad = args[1];
                int top = args[2];
                int right = args[3];
                panel.setInsets(pad, top, right, args[4]);
                break;
            }
            case 4793: {
                LayoutPanel panel = (LayoutPanel) vmRef(args[0]);
                int align = args[1];
                int z = args[2];
                panel.setItemAlign(align, z);
                break;
            }
            case 4794: {
                LayoutPanel panel = (LayoutPanel) vmRef(args[0]);
                int dir = args[1];
                int z = args[2];
                int wrap = args[3];
                panel.setFlow(dir, z, wrap, args[4]);
                break;
            }
            case 4795: {
                TextWidget text = (TextWidget) vmRef(args[0]);
                boolean mode = args[1] == 1;
                text.bold = mode;
                break;
            }
            case 4796: {
                TextWidget text = (TextWidget) vmRef(args[0]);
                int color = args[1];
                text.color = color;
                break;
            }
            case 4797: {
                TextWidget text = (TextWidget) vmRef(args[0]);
                int size = args[1];
                text.fontSize = size;
                break;
            }
            case 4798: {
                TextWidget text = (TextWidget) vmRef(args[0]);
                int align = args[1];
                text.align = align;
                break;
            }
            case 4799: {
                TextWidget text = (TextWidget) vmRef(args[0]);
                int[] area = (int[]) resolveValue(args[1]);
                text.area = area;
                break;
            }
            case 4800: {
                TextWidget text = (TextWidget) vmRef(args[0]);
                int pad = args[1];
                text.padding = pad;
                break;
            }
            case 4801: {
                TextPager pager = (TextPager) vmRef(args[0]);
                int cols = args[1];
                pager.columns = cols;
                break;
            }
            case 4802: {
                TextPager pager = (TextPager) vmRef(args[0]);
                boolean flag = args[1] == 1;
                pager.wrap = flag;
                break;
            }
            case 4803: {
                TextPager pager = (TextPager) vmRef(args[0]);
                return pager.lineHeight;
            }
            case 4804: {
                TextPager pager = (TextPager) vmRef(args[0]);
                return pager.lineCount;
            }
            case 4805: {
                TextPager pager = (TextPager) vmRef(args[0]);
                return pager.visibleLines;
            }
            case 4806: {
                TextPager pager = (TextPager) vmRef(args[0]);
                return pager.firstLine;
            }
            case 4807: {
                TextPager pager = (TextPager) vmRef(args[0]);
                return pager.textWidth;
            }
            case 4808: {
                TextPager pager = (TextPager) vmRef(args[0]);
                return pager.textHeight;
            }
            case 4809: {
                TextPager pager = (TextPager) vmRef(args[0]);
                int[] colors = (int[]) resolveValue(args[1]);
                pager.colors = colors;
                break;
            }
            case 4810: {
                TextPager pager = (TextPager) vmRef(args[0]);
                int border = args[1];
                pager.border = border;
                break;
            }
            case 4811:
                return cacheValue(vmRef(args[0]).owner);
            case 4812:
                return cacheValue(vmRef(args[0]).tag);
            case 4813: {
                ImageWidget iw = (ImageWidget) vmRef(args[0]);
                int height = args[1];
                iw.drawHeight = height;
                break;
            }
            case 4814: {
                ImageWidget iw = (ImageWidget) vmRef(args[0]);
                int top = args[1];
                iw.drawTop = top;
                break;
            }
            case 4815: {
                LayoutPanel panel = (LayoutPanel) vmRef(args[0]);
                int z = args[1];
                panel.setDepth(z);
                break;
            }
            case 4816: {
                WidgetNode node = vmRef(args[1]);
                if (node != null) {
                    return ((LayoutPanel) vmRef(args[0])).indexOfChild(node);
                }
                return -1;
            }
            case 4817:
                return cacheValue(backing);
            case 4818:
                // Reads the target scene's VM field directly, not through getVm.
                return ((GameScene) resolveValue(args[0])).vm.isDone() ? 1 : 0;
            case 4819: {
                RootNode rn = (RootNode) vmRef(args[0]);
                boolean layout = args[1] == 1;
                rn.needsLayout = layout;
                break;
            }
            case 4820: {
                RootNode rn = (RootNode) vmRef(args[0]);
                return rn.needsLayout ? 1 : 0;
            }
            case 4821: {
                ImageWidget iw = (ImageWidget) vmRef(args[0]);
                return iw.frameX;
            }
            case 4822: {
                ImageWidget iw = (ImageWidget) vmRef(args[0]);
                return iw.frameY;
            }
            case 4823: {
                ImageWidget iw = (ImageWidget) vmRef(args[0]);
                return iw.frameWidth;
            }
            case 4824: {
                ImageWidget iw = (ImageWidget) vmRef(args[0]);
                return iw.frameHeight;
            }
            case 4825: {
                ImageWidget iw = (ImageWidget) vmRef(args[0]);
                return iw.frameCount;
            }
            case 4826: {
                ImageWidget iw = (ImageWidget) vmRef(args[0]);
                return iw.currentFrame;
            }
            case 4827: {
                ImageWidget iw = (ImageWidget) vmRef(args[0]);
                return iw.visible ? 1 : 0;
            }
            case 4828: {
                LayoutPanel panel = (LayoutPanel) vmRef(args[0]);
                return panel.scrollX;
            }
            case 4829: {
                LayoutPanel panel = (LayoutPanel) vmRef(args[0]);
                return panel.scrollY;
            }
        }
        // Shared fall-through for opcodes that return no value and for unknown opcodes.
        return 0;
    }

}
