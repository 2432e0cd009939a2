package app.scene;

import android.app.ProgressDialog;
import android.os.Build;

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
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import app.animate.AnimateCache;
import app.animate.AnimatePlayer;
import app.animate.FrameListener;
import app.animate.ParticleSystem;

import game.util.GameUtil;
import core.Request;

import net.DataPacket;

import app.atlas.BatchCanvas;

import sound.SoundPlayer;

import app.tilemap.SpriteSheet;
import app.tilemap.TileMap;

import transaction.SecureTransaction;

import ui.AlertKind;
import ui.Bitmap2;
import ui.Canvas2;
import ui.Display2;
import ui.FormItem;
import ui.FormScreen;
import ui.GameFont;
import ui.InputField;
import ui.LabelItem;
import ui.MenuCommand;
import ui.MessageAlert;
import ui.TermSink;

import app.pager.LayoutPanel;
import app.pager.PopupHolder;
import app.pager.RootNode;
import app.pager.TextInputWidget;
import app.pager.TextPager;
import app.pager.TextWidget;
import app.pager.WidgetNode;

/**
 * A stack-based script interpreter that also receives terminal and display events. Native calls
 * pass objects by integer handle: objOf turns a handle into an object, and cacheValue stores an
 * object and returns its handle.
 */
public class ScriptVm implements TermSink, Display2.TermListener {
    private static int idCounter = 1;
    boolean dialogOpen;
    protected short currentOp;
    protected int[] stack;
    protected int stackPointer;
    protected int framePointer;
    protected int programCounter;
    protected int localCount;
    protected String[] strings;
    protected Hashtable labels;
    protected ScriptVm[] modules;
    protected boolean running;
    protected int[] code;
    protected int returnValue;
    public byte mode = 0;

    /** Owner object; native calls cast it to RenderHelper or GameScene. */
    public Object backing;

    // Native call dispatcher: codes 16384..20479 go to the owner, codes below 4865 to the base set.
    protected int dispatch(short index, int[] operands) throws IOException {
        // The owner range is checked before the base range, so codes 16384..20479 never reach this
        // switch. Codes below 4865 go to dispatchBase, so only codes from 4865 up are handled
        // here. Codes from 20480 up land in this switch again.
        if (index >= 16384 && index < 20480) {
            return ((RenderHelper) backing).invoke(index, operands);
        }
        if (index < 4865) {
            return dispatchBase(index, operands);
        }

        switch (index) {
        case 12352:
            return cacheValue(new String[operands[0]]);
        case 12353:
            return cacheValue(new SpriteSheet[operands[0]]);
        case 12357:
            // Cases 12357 and 12358 differ only in the boolean passed to loadStrings.
            return GameUtil.loadStrings((String[]) objOf(operands[0]), false);
        case 12358:
            return GameUtil.loadStrings((String[]) objOf(operands[0]), true);

        case 4865: {
            GameMainCanvas.mainSheet = (SpriteSheet) objOf(operands[0]);
            Object[] event = (Object[]) objOf(operands[1]);
            // The set is cleared first, so each call replaces the previous contents instead of
            // merging with them. Each element is stored as its own key, which makes duplicates
            // collapse into one entry.
            GameMainCanvas.sharedValues.clear();
            for (int i = 0; i < event.length; i++) {
                GameMainCanvas.sharedValues.put(event[i], event[i]);
            }
            // The same int array is kept by reference, so case 4920 writing slot 5 changes the
            // array the script passed in.
            GameMainCanvas.cameraState = (int[]) objOf(operands[2]);
            // The integer set follows the same rule: it is cleared, then filled with each value
            // mapped to itself, so repeated values are kept once.
            GameMainCanvas.sharedObjects.clear();
            int[] cache = (int[]) objOf(operands[3]);
            for (int i = 0; i < cache.length; i++) {
                GameMainCanvas.sharedObjects.put(new Integer(cache[i]), new Integer(cache[i]));
            }
            // The values array must hold at least 22 entries (indices 0..21), or this throws
            // before all counters are set. The earlier assignments in this case are already in
            // effect by then.
            int[] vals = (int[]) objOf(operands[4]);
            GameMainCanvas.spareCounter0 = vals[0];
            GameMainCanvas.spareCounter1 = vals[1];
            GameMainCanvas.spareCounter2 = vals[2];
            GameMainCanvas.spareCounter3 = vals[3];
            GameMainCanvas.spareCounter4 = vals[4];
            GameMainCanvas.spareCounter5 = vals[5];
            GameMainCanvas.spareCounter6 = vals[6];
            GameMainCanvas.spareCounter7 = vals[7];
            GameMainCanvas.spareCounter8 = vals[8];
            GameMainCanvas.spareCounter9 = vals[9];
            GameMainCanvas.spareCounter10 = vals[10];
            GameMainCanvas.spareCounter11 = vals[11];
            GameMainCanvas.spareCounter12 = vals[12];
            GameMainCanvas.spareCounter13 = vals[13];
            GameMainCanvas.spareCounter14 = vals[14];
            GameMainCanvas.spareCounter15 = vals[15];
            GameMainCanvas.spareCounter16 = vals[16];
            GameMainCanvas.spareCounter17 = vals[17];
            GameMainCanvas.spareCounter18 = vals[18];
            GameMainCanvas.spareCounter19 = vals[19];
            GameMainCanvas.spareCounter20 = vals[20];
            GameMainCanvas.spareCounter21 = vals[21];
            break;
        }
        case 4866:
            return cacheValue(
                    new TileMap((SpriteSheet[]) objOf(operands[0]), (byte[]) objOf(operands[1])));
        case 4867: {
            AnimatePlayer player = new AnimatePlayer((String) objOf(operands[0]));
            player.setSprite((TileMap) objOf(operands[1]));
            return cacheValue(player);
        }
        case 4868: {
            AnimatePlayer playerB = (AnimatePlayer) objOf(operands[0]);
            // Playback starts at frame 0 with the -1 argument and the default listener. setRunning
            // follows, so the player advances after the play call.
            playerB.play(operands[1], 0, -1, GameUtil.defaultListener);
            playerB.setRunning(true);
            break;
        }
        case 4869: {
            Object[] dialog = (Object[]) objOf(operands[0]);
            // The assignment inside the call installs a fresh AnimatePlayer array, sized to the
            // source, before the copy. Every element must be an AnimatePlayer, or arraycopy throws
            // ArrayStoreException partway through.
            System.arraycopy(dialog, 0, GameMainCanvas.animations = new AnimatePlayer[dialog.length], 0, dialog.length);
            break;
        }
        case 4870:
            return GameMainCanvas.sceneManager.add((byte) operands[0],
                    (String) objOf(operands[1]), null);
        case 4871:
            // Booleans cross to scripts as 1 or 0. Flags coming in count as true only when they
            // equal 1, not for any nonzero value.
            return GameMainCanvas.sceneManager.contains(operands[0]) ? 1 : 0;
        case 4872:
            return cacheValue(GameMainCanvas.sceneManager.get(operands[0]));
        case 4873:
            GameMainCanvas.loadingFlag = operands[0] == 1;
            break;

        case 4880:
            // This indexes the array installed by case 4869, so that case must run first. The copy
            // is returned as a child, so the shared entry is not consumed.
            return cacheValue(GameMainCanvas.animations[operands[0]].copyAsChild());
        case 4881:
            return GameWorld.focusId;
        case 4882:
            return GameWorld.mapIndex;
        case 4883:
            GameMainCanvas.tutorial.showHint((String) objOf(operands[0]));
            break;
        case 4884:
            // This allocates empty overlay slots. Case 4885 must fill a slot before case 4886
            // reads it.
            GameMainCanvas.overlayAnimations = new AnimatePlayer[operands[0]];
            break;
        case 4885:
            GameMainCanvas.overlayAnimations[operands[0]] = (AnimatePlayer) objOf(operands[1]);
            break;
        case 4886: {
            // A copy is played instead of the stored template, so the template's own playback
            // state never advances.
            AnimatePlayer p = GameMainCanvas.overlayAnimations[operands[0]].copy();
            p.play(operands[1], operands[2], operands[3], (FrameListener) objOf(operands[4]));
            return cacheValue(p);
        }
        case 4887:
            ((AnimatePlayer) objOf(operands[0])).setAlpha(operands[1]);
            ((AnimatePlayer) objOf(operands[0])).setScale(operands[2]);
            break;
        case 4888:
            return cacheValue(((AnimatePlayer) objOf(operands[0])).getPixels(operands[1]));
        case 4889:
            return GameWorld.spawnTile;

        case 4897:
            GameUtil.drawColorBands((Canvas2) objOf(operands[0]), operands[1],
                    operands[2], operands[3], operands[4],
                    (int[]) objOf(operands[5]));
            break;
        case 4898:
            GameUtil.drawCorners((Canvas2) objOf(operands[0]),
                    operands[1], operands[2], operands[3], operands[4],
                    (SpriteSheet) objOf(operands[5]), operands[6]);
            break;
        case 4899:
            GameUtil.drawRepeatedX((Canvas2) objOf(operands[0]),
                    operands[1], operands[2], operands[3],
                    (SpriteSheet) objOf(operands[4]), operands[5], operands[6]);
            break;
        case 4900:
            GameUtil.drawRepeatedY((Canvas2) objOf(operands[0]),
                    operands[1], operands[2], operands[3],
                    (SpriteSheet) objOf(operands[4]), operands[5], operands[6]);
            break;
        case 4901:
            GameUtil.fillTiled((Canvas2) objOf(operands[0]),
                    operands[1], operands[2], operands[3], operands[4],
                    (SpriteSheet) objOf(operands[5]), operands[6], operands[7]);
            break;
        case 4902:
            ((AnimatePlayer) objOf(operands[0])).draw((Canvas2) objOf(operands[1]), operands[2], operands[3]);
            break;

        case 4913:
            GameMainCanvas.hasFadeFrames = false;
            GameMainCanvas.fadeBuffer = null;
            break;
        case 4914:
            GameMainCanvas.moveTrack = (int[]) objOf(operands[0]);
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
            // The overlay is read once into a local. A missing particle system turns this into a
            // no-op.
            ParticleSystem overlay = GameMainCanvas.overlay;
            if (overlay != null) {
                overlay.setAttribute(operands[0], operands[1]);
            }
            break;
        }
        case 4919:
            GameWorld.objectMap = (IndexedMap) objOf(operands[0]);
            break;
        case 4920:
            // This requires cameraState to have been set by case 4865 with at least six slots.
            GameMainCanvas.cameraState[5] = 1;
            break;
        case 4921:
            AnimateCache.flushReleaseQueue();
            break;

        case 8192:
            return cacheValue(GameUtil.splitLines((String) objOf(operands[0])));
        case 8193:
            finish();
            break;
        case 8194:
            resumeWith(operands[0]);
            break;
        case 8195:
            return cacheValue(Integer.toHexString(operands[0]));
        case 8196:
            // Milliseconds are divided down to seconds before the int cast, so the value fits in
            // 32 bits.
            return (int) (GameUtil.now() / 1000L);

        case 8208:
            return cacheValue(
                    GameUtil.splitString(
                            (String) objOf(operands[0]),
                            ((String) objOf(operands[1])).charAt(0)));
        case 8233:
            // This gives the number of whole text lines that fit below a y offset. For example,
            // height 640, offset 100 and line height 20 give 27, because integer division drops
            // the remainder.
            return (GameMainCanvas.canvasHeight - operands[0]) / Request.lineHeight;
        case 8249:
            ((Canvas2) objOf(operands[0])).setPaletteMode(operands[1] != 0);
            break;
        case 8251:
            GameUtil.drawFrame(
                    (Canvas2) objOf(operands[0]),
                    operands[1], operands[2], operands[3], operands[4]);
            break;
        case 8265: {
            String[] lines = GameUtil.wrapLines((String) objOf(operands[1]), operands[3], Request.defaultFont);
            for (int i = 0; i < lines.length; i++) {
                ((Canvas2) objOf(operands[0])).drawString(lines[i], operands[2], operands[3] + Request.lineHeight * i, 20);
            }
            break;
        }
        case 8267:
            return cacheValue(GameWorld.hero.getInfo());

        case 12289: {
            DataPacket packet = (DataPacket) objOf(operands[0]);
            // The packet is rewound and prepared before the tutorial reads it, so it is read from
            // the start even if it was read before.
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
            String uid = (String) objOf(operands[0]);
            GameUtil.sendClientInfo(uid);
            GameMainCanvas.tutorial.setAccount(uid);
            break;
        }
        case 12293:
            GameMainCanvas.setClientType(operands[0]);
            // The client type is stored before the engine is paused. Only type 1 pauses the
            // engine.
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
            GameUtil.tileCache.put(
                    GameUtil.makeKey(operands[0], operands[1]),
                    objOf(operands[2]));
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
                    (String) objOf(operands[0]), operands[1], Request.defaultFont, false));
        case 12336:
            GameUtil.drawGlyphs((Canvas2) objOf(operands[0]), (SpriteSheet) objOf(operands[1]),
                    operands[2], (String) objOf(operands[3]), operands[4], operands[5],
                    operands[6], operands[7]);
            break;
        case 12369:
            return cacheValue(GameUtil.gunzip((byte[]) objOf(operands[0])));
        case 12370:
            return Request.getPendingCount();

        case 12384:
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
            if (operands[4] > 0) {
                // A zero or negative length skips the copy. Otherwise System.arraycopy throws on
                // out-of-range offsets, and it throws ArrayStoreException if the destination is
                // not an int array.
                System.arraycopy((int[]) objOf(operands[0]), operands[1], objOf(operands[2]), operands[3], operands[4]);
            }
            break;

        case 12416: {
            GameScene scene = (GameScene) backing;
            String name = (String) objOf(operands[0]);
            // The script call receives two arguments: the integer operand, boxed, followed by the
            // object behind the second handle.
            Object[] args = new Object[2];
            args[0] = new Integer(operands[1]);
            args[1] = objOf(operands[2]);
            return scene.callScript(name, args);
        }
        case 12418:
            GameScene.closeByName((String) objOf(operands[0]));
            break;
        case 12419:
            GameScene.closeById(operands[0]);
            break;
        case 12420:
            return cacheValue(NetPlayer.createNetPlayer(operands[0], 0));
        case 12421:
            return cacheValue(GameScene.getSessions());
        case 12432: {
            RenderHelper sheet = RenderHelper.find(operands[0], false);
            // Returns 0 both when the helper is missing and when the entry is absent.
            if (sheet != null) {
                return sheet.hasEntry(operands[1]) ? 1 : 0;
            }
            return 0;
        }
        case 12433:
            return cacheValue(new StringBuffer());
        case 12434:
            ((StringBuffer) objOf(operands[0])).append((String) objOf(operands[1]));
            break;
        case 12435:
            ((StringBuffer) objOf(operands[0])).setLength(operands[1]);
            break;
        case 12436:
            return cacheValue(((StringBuffer) objOf(operands[0])).toString());

        case 20481:
            ((BattleUnit) objOf(operands[0])).bindAppearanceBank((String[]) objOf(operands[1]));
            break;
        case 20482:
            ((BattleUnit) objOf(operands[0])).setAppearanceChecked(operands[1] == 1);
            break;
        case 20483:
            ((BattleUnit) objOf(operands[0])).bufferMovement((String) objOf(operands[1]));
            break;
        case 20484:
            ((BattleUnit) objOf(operands[0])).loadFixedSprite(
                    (String) objOf(operands[1]),
                    operands[2] == 1);
            break;
        case 20485:
            ((BattleUnit) objOf(operands[0])).extractIconRing(
                    (String) objOf(operands[1]),
                    (String[]) objOf(operands[2]));
            break;
        case 20486:
            return ((BattleUnit) objOf(operands[0])).isCollisionMarked(
                    (String[]) objOf(operands[1])) ? 1 : 0;
        case 20487:
            return ((BattleUnit) objOf(operands[0])).isMovementCached((String) objOf(operands[1])) ? 1 : 0;
        case 20488:
            return cacheValue(((BattleUnit) objOf(operands[0])).getSelfSprite());
        case 20489:
            return cacheValue(((BattleUnit) objOf(operands[0])).getPrimarySprite());
        case 20496:
            ((BattleUnit) objOf(operands[0])).restoreAppearance((String) objOf(operands[1]));
            break;
        case 20497:
            return ((BattleUnit) objOf(operands[0])).getMovementRuntime();
        case 20498:
            ((BattleUnit) objOf(operands[0])).setMovementStat(operands[1]);
            break;
        case 20499:
            return ((BattleUnit) objOf(operands[0])).getActivity();
        case 20500:
            ((BattleUnit) objOf(operands[0])).setBrightness(operands[1]);
            break;
        case 20501:
            return ((BattleUnit) objOf(operands[0])).getIndexCode();
        case 20502:
            return ((BattleUnit) objOf(operands[0])).getDictField();
        case 20503:
            return ((BattleUnit) objOf(operands[0])).getPositionY();
        case 20504:
            return ((BattleUnit) objOf(operands[0])).getPositionX();
        case 20505:
            return cacheValue(((BattleUnit) objOf(operands[0])).getAppearanceBank());
        case 20512:
            ((BattleUnit) objOf(operands[0])).initDoubleCode(operands[1], operands[2]);
            break;
        case 20513:
            return ((BattleUnit) objOf(operands[0])).getAnimationState();
        case 20514:
            return ((BattleUnit) objOf(operands[0])).getActivityState();
        case 20515:
            ((BattleUnit) objOf(operands[0])).cloneBranchTable(
                    (String) objOf(operands[1]),
                    operands[2], operands[3], operands[4]);
            break;
        case 20516:
            return ((BattleUnit) objOf(operands[0])).loadFixedItems(
                    (AnimatePlayer) objOf(operands[1]),
                    operands[2], operands[3]);
        case 20517:
            ((BattleUnit) objOf(operands[0])).setRepeatLoading(operands[1] == 1);
            break;
        case 20518:
            return ((BattleUnit) objOf(operands[0])).isInRange() ? 1 : 0;
        case 20519:
            ((BattleUnit) objOf(operands[0])).setDebugScript(operands[1] == 1);
            break;
        case 20520:
            return ((BattleUnit) objOf(operands[0])).hasClassRefs() ? 1 : 0;
        case 20521:
            return cacheValue(((BattleUnit) objOf(operands[0])).getConfigData());
        case 20528:
            ((BattleUnit) objOf(operands[0])).initCode(operands[1]);
            break;
        case 20529:
            ((BattleUnit) objOf(operands[0])).applyKeyMatrix(
                    operands[1],
                    (String) objOf(operands[2]),
                    operands[3], operands[4], operands[5],
                    operands[6], operands[7], operands[8]);
            break;
        case 20530:
            ((BattleUnit) objOf(operands[0])).setupColorTable(operands[1],
                (String) objOf(operands[2]),
                operands[3], operands[4], operands[5],
                operands[6], operands[7], operands[8],
                operands[9], operands[10], operands[11],
                operands[12]);
            break;
        case 20531:
            ((BattleUnit) objOf(operands[0])).copyTiledRegion(operands[1], operands[2]);
            break;
        case 20532:
            ((BattleUnit) objOf(operands[0])).setMovementReady(operands[1] == 1);
            break;
        case 20533:
            ((BattleUnit) objOf(operands[0])).buildClusters(operands[1],
                operands[2], operands[3], operands[4],
                operands[5], operands[6]);
            break;
        case 20534:
            ((BattleUnit) objOf(operands[0])).initWorkBuffers(operands[1],
                operands[2], operands[3], operands[4],
                operands[5], operands[6]);
            break;
        case 20535:
            ((BattleUnit) objOf(operands[0])).bindAnimationFrame(
                    (String) objOf(operands[1]), operands[2],
                    objOf(operands[3]), (int[]) objOf(operands[4]));
            break;
        case 20536:
            ((BattleUnit) objOf(operands[0])).enablePairedAnimation();
            break;
        case 20537:
            ((BattleUnit) objOf(operands[0])).markHitTarget(operands[1] == 1);
            break;
        case 20544:
            ((BattleUnit) objOf(operands[0])).setSpawnMarker(operands[1] == 1);
            break;
        case 20545:
            return ((BattleUnit) objOf(operands[0])).getStatA();
        case 20546:
            return ((BattleUnit) objOf(operands[0])).getStatB();
        case 20547:
            return ((BattleUnit) objOf(operands[0])).getStatC();
        case 20548:
            return ((BattleUnit) objOf(operands[0])).getStatD();
        case 20549:
            return cacheValue(((BattleUnit) objOf(operands[0])).getStatE(
                    (String) objOf(operands[1])));
        case 20550:
            ((BattleUnit) objOf(operands[0])).storeStatE(operands[1],
                objOf(operands[2]));
            break;
        case 20551:
            return ((BattleUnit) objOf(operands[0])).moveRelative(operands[1],
                operands[2], operands[3], operands[4],
                (int[]) objOf(operands[5]), operands[6] == 1) ? 1 : 0;
        case 20552:
            return ((BattleUnit) objOf(operands[0])).followTarget(operands[1],
                operands[2], (BattleUnit) objOf(operands[3]),
                (int[]) objOf(operands[4]), operands[5] == 1) ? 1 : 0;
        case 20553:
            ((BattleUnit) objOf(operands[0])).processDispatch();
            break;
        case 20560:
            ((BattleUnit) objOf(operands[0])).setMarkerRemaining(operands[1]);
            break;
        case 20561:
            ((BattleUnit) objOf(operands[0])).scanMarkers(operands[1],
                    operands[2] == 1);
            break;
        case 20562:
            return cacheValue(((BattleUnit) objOf(operands[0])).getLastHandle());
        case 20563:
            return ((BattleUnit) objOf(operands[0])).getGoodId();
        case 20564:
            ((BattleUnit) objOf(operands[0])).setFeatureMask(operands[1]);
            break;
        case 20565:
            return ((BattleUnit) objOf(operands[0])).getLinkId();
        case 20566:
            ((BattleUnit) objOf(operands[0])).setNotifyGate(operands[1]);
            break;
        case 20567:
            ((BattleUnit) objOf(operands[0])).setGateFlag(operands[1] == 1);
            break;
        case 20568:
            return ((BattleUnit) objOf(operands[0])).getNotifyGate();
        case 20569:
            ((BattleUnit) objOf(operands[0])).syncMovementClock(operands[1]);
            break;
        case 20576:
            return ((BattleUnit) objOf(operands[0])).getUiState();
        case 20577:
            ((BattleUnit) objOf(operands[0])).setUiState(operands[1]);
            break;
        case 20578:
            return ((BattleUnit) objOf(operands[0])).isNetSelf() ? 1 : 0;
        case 20579:
            ((BattleUnit) objOf(operands[0])).setMapDisplay(operands[1] == 1);
            break;
        case 20580:
            return ((BattleUnit) objOf(operands[0])).hasMapPoint() ? 1 : 0;
        case 20581:
            return cacheValue(((BattleUnit) objOf(operands[0])).getStatF());
        case 20582:
            ((BattleUnit) objOf(operands[0])).resetPositionSnapshot();
            break;
        case 20583:
            return ((BattleUnit) objOf(operands[0])).isDeadStateValid(operands[1])
                ? 1 : 0;
        case 20584:
            ((BattleUnit) objOf(operands[0])).writeStatStem(operands[1]);
            break;
        case 20585:
            ((BattleUnit) objOf(operands[0])).setUiStateB(operands[1]);
            break;
        case 20592:
            ((BattleUnit) objOf(operands[0])).registerBattleObject();
            break;
        case 20593:
            ((BattleUnit) objOf(operands[0])).prepareAttachment(operands[1] == 1,
                operands[2], operands[3], operands[4],
                (int[]) objOf(operands[5]));
            break;
        case 20594:
            ((BattleUnit) objOf(operands[0])).makeHole();
            break;
        case 20595:
            return ((BattleUnit) objOf(operands[0])).getDeathGate();
        case 20596:
            ((BattleUnit) objOf(operands[0])).setDeathGate(operands[1]);
            break;
        case 20597:
            ((BattleUnit) objOf(operands[0])).setNamePlate(
                    (String) objOf(operands[1]));
            break;
        case 20598:
            ((BattleUnit) objOf(operands[0])).setLinkIcon(
                    (String) objOf(operands[1]), operands[2]);
            break;
        case 20599:
            ((BattleUnit) objOf(operands[0])).setDeathVfx();
            break;
        case 20600:
            return ((BattleUnit) objOf(operands[0])).isMovementLocked() ? 1 : 0;
        case 20601:
            ((BattleUnit) objOf(operands[0])).setTaskBusy(operands[1] == 1);
            break;
        case 20608:
            ((BattleUnit) objOf(operands[0])).setAttackDirty(operands[1] == 1);
            break;
        case 20609:
            return ((BattleUnit) objOf(operands[0])).isForbidden() ? 1 : 0;
        case 20610:
            ((BattleUnit) objOf(operands[0])).setSkipGate(operands[1] == 1);
            break;
        case 20611:
            ((BattleUnit) objOf(operands[0])).allocDeathWindow(
                    (String) objOf(operands[1]),
                    operands[2],
                    (int[]) objOf(operands[3]),
                    operands[4],
                    (int[]) objOf(operands[5]));
            break;
        case 20612:
            ((BattleUnit) objOf(operands[0])).printPrefix(
                    (String) objOf(operands[1]));
            break;
        case 20613:
            ((BattleUnit) objOf(operands[0])).setHurtAction((int[]) objOf(operands[1]));
            break;
        case 20614:
            ((BattleUnit) objOf(operands[0])).setTaskLock(operands[1] == 1);
            break;
        case 20615:
            return ((BattleUnit) objOf(operands[0])).getActionLock();
        case 20616:
            ((BattleUnit) objOf(operands[0])).setActionLockStatus(operands[1]);
            break;
        case 20617:
            return ((BattleUnit) objOf(operands[0])).iterateItemScripts();

        case 20737:
            GameWorld.hero.clearMovementRegistry();
            break;
        case 20738:
            GameWorld.hero.buildRuntimeContext(operands[0]);
            break;
        case 20739:
            return GameWorld.hero.getExitState();
        case 20740:
            return GameWorld.hero.getSpriteId();
        case 20741:
            return cacheValue(GameWorld.hero.getFacing());
        case 20742:
            return cacheValue(GameWorld.hero.getAnimations());
        case 20743:
            return GameWorld.hero.getPrintState();
        case 20744:
            GameWorld.hero.setAutoMove(operands[0] == 1);
            break;
        case 20745:
            return GameWorld.hero.isAutoMoving() ? 1 : 0;
        case 20746: {
            BattleUnit target = GameWorld.hero.target;
            // Returns -1 when the hero has no target.
            return target != null ? target.kind : -1;
        }
        case 20747:
            return GameWorld.hero.locked ? 1 : 0;
        case 20748: {
            // Three states: -1 for no target, 1 for a locked target, 0 for an unlocked target.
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
            // The flag is set first, so the returned route state reflects the update.
            GameWorld.hero.setTaskCompleted(operands[0] == 1);
            return GameWorld.hero.hasRoute() ? 1 : 0;
        case 20753:
            return GameWorld.hero.hasRoute() ? 1 : 0;
        case 20754:
            GameWorld.hero.setMovementLock(operands[0] == 1);
            break;
        case 20755:
            GameWorld.hero.setActionMode(operands[0] == 1);
            break;
        case 20756:
            GameWorld.hero.registerSpell();
            break;
        case 20757:
            GameWorld.hero.selectClass(operands[0]);
            break;
        case 20758:
            GameWorld.hero.setFxLayer(operands[0], operands[1],
                operands[2], operands[3], operands[4],
                operands[5], operands[6], operands[7],
                operands[8], operands[9]);
            break;
        case 20759:
            GameWorld.hero.initVision(operands[0]);
            break;
        case 20760:
            GameWorld.hero.detectIdle(operands[0]);
            break;

        case 20993:
            return cacheValue(((NpcUnit) objOf(operands[0])).getSprite());
        case 20994:
            ((NpcUnit) objOf(operands[0])).setState(operands[1]);
            break;
        case 20995:
            ((NpcUnit) objOf(operands[0])).setNumericState(operands[1]);
            break;
        case 20996:
            return ((NpcUnit) objOf(operands[0])).getCounter();
        case 20997:
            return ((NpcUnit) objOf(operands[0])).isLifetimeLimited() ? 1 : 0;
        case 20998:
            return ((NpcUnit) objOf(operands[0])).getNumericState();
        case 20999:
            ((NpcUnit) objOf(operands[0])).setActive(operands[1] == 1);
            break;

        case 21249:
            ((IconSprite) objOf(operands[0])).reset();
            break;
        case 21250:
            ((IconSprite) objOf(operands[0])).appendItem(operands[1], operands[2]);
            break;
        case 21251:
            ((IconSprite) objOf(operands[0])).setItemState(operands[1], operands[2], operands[3], operands[4]);
            break;
        case 21252:
            ((IconSprite) objOf(operands[0])).setStatus(operands[1] == 1);
            break;
        case 21253:
            ((IconSprite) objOf(operands[0])).resetLifetime(operands[1]);
            break;
        case 21254:
            ((IconSprite) objOf(operands[0])).setPaused(operands[1] == 1);
            break;
        case 21255:
            return ((IconSprite) objOf(operands[0])).getLifetime();
        case 21256:
            return cacheValue(((IconSprite) objOf(operands[0])).getBoundClass());

        case 21505:
            ((NetPlayer) objOf(operands[0])).setActive(operands[1] == 1);
            break;
        case 21506:
            return ((NetPlayer) objOf(operands[0])).isInactive() ? 1 : 0;
        case 21507:
            return ((NetPlayer) objOf(operands[0])).isPeerReady() ? 1 : 0;

        case 21761:
            return cacheValue(GameWorld.instance.createEffect(operands[0], operands[1], operands[2]));
        case 21762:
            GameWorld.instance.applyAssetData((RenderHelper) objOf(operands[0]), (int[]) objOf(operands[1]));
            break;
        case 21763:
            return cacheValue(GameWorld.instance.createEffectOn((BattleUnit) objOf(operands[0]), operands[1]));
        case 21766:
            GameWorld.instance.dispatchPacket((DataPacket) objOf(operands[0]));
            break;
        case 21767:
            GameWorld.instance.setFastMode(operands[0] == 1);
            break;
        case 21768:
            return cacheValue(GameWorld.instance.snapshotState());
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
            GameWorld.instance.notifyRemoved((BattleUnit) objOf(operands[0]));
            break;
        case 21783:
            GameWorld.instance.enqueueSprite((BattleUnit) objOf(operands[0]));
            break;
        case 21784:
            return cacheValue(GameWorld.instance.getMapName());
        case 21785:
            return GameWorld.instance.getLoadedCount();
        case 21792:
            return GameWorld.instance.getCachedCount();
        case 21793:
            return GameWorld.instance.distanceBetween((BattleUnit) objOf(operands[0]), (BattleUnit) objOf(operands[1]));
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
            return GameWorld.instance.sendBytes(operands[0], operands[1], operands[2], operands[3], (byte[]) objOf(operands[4]));
        case 21800:
            GameWorld.instance.forwardRequest(operands[0], operands[1], operands[2], operands[3]);
            break;
        case 21801:
            GameWorld.instance.updateResource(operands[0], operands[1], operands[2]);
            break;
        case 21808:
            return GameWorld.instance.uploadBytes(operands[0], (byte[]) objOf(operands[1]));
        case 21809:
            GameWorld.instance.setResourceData(operands[0], operands[1], operands[2]);
            break;
        case 21810:
            return cacheValue(GameWorld.instance.getAssetString(operands[0], (String) objOf(operands[1])));
        case 21811:
            GameWorld.instance.setAssetState(operands[0], operands[1]);
            break;
        case 21812:
            return GameWorld.instance.getAssetValue(operands[0]);
        case 21813:
            GameWorld.instance.releaseCache();
            break;
        case 21814:
            return cacheValue(GameWorld.broadcastNamed(operands[0], objOf(operands[1]), (String) objOf(operands[2]), (String) objOf(operands[3])));
        case 21815:
            return cacheValue(GameWorld.broadcastToTargets(operands[0], objOf(operands[1]), (String[]) objOf(operands[2]), (String) objOf(operands[3])));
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
            GameUtil.sendPosition(GameWorld.hero.sprite.getId(), GameWorld.hero.sprite.getX(), GameWorld.hero.sprite.getY(), GameWorld.hero.direction);
            break;
        case 21829:
            GameMainCanvas.maxSlots = operands[0];
            GameMainCanvas.slotStep = operands[1];
            break;
        case 21830: {
            MapRenderer mapRend = GameWorld.mapView;
            if (mapRend != null) {
                mapRend.releaseBuffers();
            }
            break;
        }
        case 21831: {
            MapRenderer mapRend = GameWorld.mapView;
            if (mapRend != null) {
                mapRend.rebuildIfDirty();
            }
            break;
        }
        case 21832:
            GameMainCanvas.redrawOverlay = operands[0] == 1;
            break;

        case 22017:
            GameWorld.manager.setState(operands[0]);
            break;
        case 22018:
            return GameWorld.manager.addImageSet((SpriteSheet) objOf(operands[0]));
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
            GameWorld.manager.setNodeValue(operands[0], operands[1]);
            break;
        case 22039:
            return GameWorld.manager.addMovingImage(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5], operands[6], operands[7], operands[8], operands[9]);
        case 22040:
            return GameWorld.manager.addTimedSequence(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5], operands[6], (int[]) objOf(operands[7]));
        case 22041:
            return GameWorld.manager.addSequence(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5], operands[6], operands[7]);
        case 22048:
            GameWorld.manager.setTargetNode(operands[0]);
            break;
        case 22049:
            return GameWorld.manager.addIconWithFrame(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5], operands[6], operands[7], operands[8], operands[9]);
        case 22050:
            GameWorld.manager.setCounter(operands[0], operands[1], operands[2]);
            break;
        case 22051:
            return GameWorld.manager.addCounterLabel(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5], operands[6], operands[7]);
        case 22052:
            GameWorld.manager.addText(operands[0], operands[1], operands[2], (String) objOf(operands[3]), operands[4]);
            break;
        case 22053:
            GameWorld.manager.addCountdown(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5]);
            break;
        case 22054:
            return GameWorld.manager.addStaticPanel(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5], operands[6]);
        case 22056:
            return GameWorld.manager.addBottomPanel(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5], operands[6]);
        case 22064:
            GameWorld.manager.addPrimaryEntries(operands[0], (String) objOf(operands[1]), operands[2], operands[3]);
            break;
        case 22065:
            GameWorld.manager.addSecondaryEntries(operands[0], (String) objOf(operands[1]), operands[2], operands[3]);
            break;
        case 22066:
            GameWorld.manager.setStatusLine(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5]);
            break;
        case 22067:
            return GameWorld.manager.addLabel((String) objOf(operands[0]), operands[1], operands[2], operands[3], operands[4], operands[5], operands[6], operands[7], operands[8], operands[9]);
        case 22068:
            GameWorld.manager.removeCounter(operands[0]);
            break;
        case 22069:
            return GameWorld.manager.addBlinker(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5]);
        case 22070:
            return GameWorld.manager.createGroup();
        case 22071:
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
                objOf(operands[11]),
                objOf(operands[12]),
                operands[13],
                operands[14]);
            break;
        case 22072:
            return GameWorld.manager.instantiateGroup(operands[0], (short) operands[1], (short) operands[2], (int[]) objOf(operands[3]), (Object[]) objOf(operands[4]));
        case 22073:
            GameWorld.manager.updateGroup(operands[0], operands[1], (short) operands[2], (short) operands[3], (int[]) objOf(operands[4]), (Object[]) objOf(operands[5]));
            break;
        case 22074:
            GameWorld.manager.removeGroupNodes(operands[0], operands[1]);
            break;
        case 22075:
            GameWorld.manager.setNodePosition(operands[0], (short) operands[1], (short) operands[2]);
            break;
        case 22076:
            GameWorld.manager.fillArray((int[]) objOf(operands[0]), operands[1]);
            break;
        case 22077:
            GameScene.unloadScene((String) objOf(operands[0]));
            break;
        case 22078:
            GameWorld.manager.setPrimaryImage(operands[0]);
            break;
        case 22079:
            GameWorld.manager.setSecondaryImage(operands[0]);
            break;
        case 22080:
            ((TextWidget) lookupClass(operands[0])).setScrollWrap(operands[1] == 1);
            break;
        case 22081:
            return GameWorld.manager.addFrame(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5], operands[6]);
        case 22082:
            return cacheValue(GameWorld.manager.getNodeBounds(operands[0]));
        case 22083:
            return GameWorld.manager.hitTest(operands[0], operands[1], (int[]) objOf(operands[2])) ? 1 : 0;
        case 22084: {
            SceneRenderer sm = GameWorld.manager;
            if (sm != null) {
                // With no scene renderer, effect calls are ignored. Case 22085 does the same.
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
                // Returns -1 instead of a size when no map view exists. The same holds for the
                // height in case 22097.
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
            return cacheValue(GameUtil.joinLines((Vector) objOf(operands[0])));
        case 22273:
            return cacheValue(GameWorld.manager.getSecondaryStore());
        case 22274:
            return cacheValue(GameWorld.manager.getPrimaryStore());
        case 22275: {
            // High word in operands[1], low word in operands[0]
            long val = (long) operands[1] << 32 | (operands[0] & 0xFFFFFFFFL);
            return cacheValue(new Long(val));
        }
        case 22276: {
            // Auto-unboxing throws NullPointerException if the handle resolves to null, and
            // ClassCastException if it holds anything other than a Long.
            long longVal = (Long) objOf(operands[0]);
            // This reverses case 22275. The low word comes first and the high word second, so
            // passing the pair back in the same order rebuilds the same long. The cast to int
            // keeps only the low 32 bits, and the shift by 32 brings down the high word with its
            // sign.
            return cacheValue(new int[]{(int) longVal, (int) (longVal >> 32)});
        }
        case 22277:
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
            return cacheValue(((WidgetNode) objOf(operands[0])).state);
        case 22288:
            ((RootNode) objOf(operands[0])).advanceState();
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
                WidgetNode scrollBar = layout.getScrollBar();
                if (scrollBar != null) {
                    return cacheValue(scrollBar.state);
                }
            }
            // Returns 0 when the panel or its scroll bar is missing.
            return 0;
        }
        case 22296: {
            WidgetNode hs = lookupClass(operands[0]);
            // Returns 1 only when the widget exists and is a LayoutPanel.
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
                // The widget's bounds are refreshed into its own array, and that same array is
                // handed out. Later refreshes change what the script holds.
                hs.copyInto(hs.bounds);
                return cacheValue(hs.bounds);
            }
            return 0;
        }
        case 22299:
            // Integer square root, narrowed to int for the script stack.
            return (int) GameUtil.isqrt(operands[0]);
        case 22300:
            return Math.abs(operands[0]);
        case 22301:
            ((Canvas2) objOf(operands[0]))
                .fillArc(operands[1], operands[2], operands[3], operands[4], operands[5], operands[6]);
            break;
        case 22302: {
            Canvas2 canvas = (Canvas2) objOf(operands[0]);
            if (canvas != null) {
                // The clip is returned as a new four-entry array: x, y, width, height. A missing
                // canvas returns 0.
                return cacheValue(new int[]{canvas.getClipX(), canvas.getClipY(), canvas.getClipWidth(), canvas.getClipHeight()});
            }
            return 0;
        }
        case 22303:
            ((LayoutPanel) lookupClass(operands[0])).scrollable = operands[1] == 1;
            break;
        case 22304:
            GameUtil.drawTileGrid(
                (SpriteSheet) objOf(operands[0]),
                (Vector) objOf(operands[1]),
                (Vector) objOf(operands[2]),
                operands[3], operands[4],
                (Canvas2) objOf(operands[5]));
            break;
        case 22305:
            GameUtil.drawMapTiles(
                (SpriteSheet) objOf(operands[0]),
                (Vector) objOf(operands[1]),
                (Vector) objOf(operands[2]),
                operands[3], operands[4],
                operands[5], operands[6], operands[7],
                operands[8],
                (Canvas2) objOf(operands[9]));
            break;
        case 22307:
            return cacheValue(GameMainCanvas.tutorial.getText((String) objOf(operands[0])));
        case 22308:
            // Only slots 0 and 1 are written, and any other slot is ignored. Reads in case 22309
            // treat every nonzero slot as slot 1.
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
            return ((GameFont) objOf(operands[0])).getHeight();
        case 22353:
            return ((GameFont) objOf(operands[1])).stringWidth((String) objOf(operands[0]));
        case 22354: {
            String[] lines = GameUtil.wrapLines((String) objOf(operands[1]), operands[3], (GameFont) objOf(operands[5]));
            for (int i = 0; i < lines.length; i++) {
                ((Canvas2) objOf(operands[0])).drawString(lines[i], operands[2],
                        operands[3] + ((GameFont) objOf(operands[5])).getHeight() * i, 20);
            }
            break;
        }
        case 22355:
            return cacheValue(GameUtil.wrapText(
                (String) objOf(operands[0]), operands[1], (GameFont) objOf(operands[2])));
        case 22356:
            ((Canvas2) objOf(operands[0])).setFont((GameFont) objOf(operands[1]));
            break;
        case 22357:
            // Font size depends on the screen size
            if (GameMainCanvas.viewWidth != 960 && GameMainCanvas.viewHeight != 640) {
                if (GameMainCanvas.viewWidth == 480 && GameMainCanvas.viewHeight == 320) {
                    // Sizes are scaled by integer arithmetic, so results truncate. At 480x320 a
                    // size of 10 becomes 16. On the other scaled screens 10 becomes 14 and 11
                    // becomes 15. The unscaled branch is taken when the width is 960 or the height
                    // is 640, because the test uses &&.
                    return cacheValue(GameFont.create(operands[0], operands[1], operands[2] * 16 / 10));
                }
                return cacheValue(GameFont.create(operands[0], operands[1], operands[2] * 7 / 5));
            }
            return cacheValue(GameFont.create(operands[0], operands[1], operands[2]));
        case 22358:
            ((Canvas2) objOf(operands[0])).setFont(Request.defaultFont);
            break;
        case 22359:
            lookupClass(operands[0]).setFont((GameFont) objOf(operands[1]));
            break;
        case 22360:
            return cacheValue(lookupClass(operands[0]).getFont());
        case 22361:
            return cacheValue(((Canvas2) objOf(operands[1])).getFont());
        case 22362:
            return GameWorld.manager.addRichLabel((String) objOf(operands[0]), operands[1], operands[2], operands[3], operands[4], operands[5], operands[6], operands[7], operands[8], operands[9], (GameFont) objOf(operands[1]));
        case 22363:
            GameWorld.manager.nameFont = (GameFont) objOf(operands[0]);
            break;
        case 22364:
            GameWorld.manager.hpFont = (GameFont) objOf(operands[0]);
            break;
        case 22365:
            GameWorld.manager.titleFont = (GameFont) objOf(operands[0]);
            break;
        case 22366:
            // The focus width is not set on the "AndroidSmall" model, while the focus height in
            // case 22367 is always set.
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
            return new TextInputWidget((GameScene) backing, operands[0],
                (int[]) objOf(operands[0]),
                (String) objOf(operands[1])).state[33];
        case 22369:
            ((TextInputWidget) lookupClass(operands[0])).setText((String) objOf(operands[1]));
            break;
        case 22370:
            return cacheValue(((TextInputWidget) lookupClass(operands[0])).getText());
        case 22371:
            return ((TextInputWidget) lookupClass(operands[0])).getProgress();
        case 22372: {
            // Units are looked up by kind 3. If no unit is found, this is a no-op.
            BattleUnit unit = GameWorld.findUnit((byte) 3, operands[0]);
            if (unit != null) {
                unit.initCodeByLabel((String) objOf(operands[1]), operands[2]);
            }
            break;
        }
        case 22386:
            GameWorld.manager.addTextWithIcon(operands[0], operands[1], operands[2], (String) objOf(operands[3]), operands[4], operands[5], operands[6], operands[7]);
            break;
        case 22388:
            return cacheValue(GameUtil.getImei());
        case 22404: {
            FormScreen form = (FormScreen) objOf(operands[0]);
            String text = (String) objOf(operands[1]);
            form.append(new LabelItem(null, text));
            break;
        }
        case 22405: {
            FormItem item = ((FormScreen) objOf(operands[0])).get(operands[1]);
            // Labels get new text and input fields get a new value. Any other item gets its label
            // changed instead. The break after each branch keeps this order exclusive.
            if (item instanceof LabelItem) {
                ((LabelItem) item).setText((String) objOf(operands[2]));
                break;
            }
            if (item instanceof InputField) {
                ((InputField) item).setValue((String) objOf(operands[2]));
                break;
            }
            item.setLabel((String) objOf(operands[2]));
            break;
        }

        case 24592:
            return cacheValue(new SoundPlayer((String) objOf(operands[0])));
        case 24593:
            // Success is reported as 1. Any exception from the cast or the setters is printed and
            // reported as 0 instead of propagating. The play, stop and release cases below follow
            // the same rule.
            try {
                SoundPlayer setupEntity = (SoundPlayer) objOf(operands[0]);
                setupEntity.setStartTime(operands[2]);
                setupEntity.setLooping(operands[3] == 1);
                return 1;
            } catch (Exception setupEx) {
                System.out.println(setupEx);
                return 0;
            }
        case 24594:
            ((SoundPlayer) objOf(operands[0])).setStartTime(operands[1]);
            break;
        case 24595:
            try {
                ((SoundPlayer) objOf(operands[0])).play();
                return 1;
            } catch (Exception playEx) {
                System.out.println(playEx);
                return 0;
            }
        case 24596:
            try {
                ((SoundPlayer) objOf(operands[0])).stop();
                return 1;
            } catch (Exception stopEx) {
                System.out.println(stopEx);
                return 0;
            }
        case 24597:
            try {
                ((SoundPlayer) objOf(operands[0])).release();
                return 1;
            } catch (Exception releaseEx) {
                System.out.println(releaseEx);
                return 0;
            }
        case 24598:
            ((SoundPlayer) objOf(operands[0])).pause();
            break;
        case 24599:
            return ((SoundPlayer) objOf(operands[0])).isPlaying() ? 1 : 0;
        case 24600:
            return ((SoundPlayer) objOf(operands[0])).isStopped() ? 1 : 0;
        case 24601:
            ((SoundPlayer) objOf(operands[0])).resume();
            break;
        case 24602:
            ((SoundPlayer) objOf(operands[0])).setVolume(operands[0]);
            break;
        case 24603:
            return ((SoundPlayer) objOf(operands[0])).getDuration();
        case 24604:
            return ((SoundPlayer) objOf(operands[0])).getLoadProgress();
        case 24605:
            SoundPlayer.releaseAll();
            break;
        case 24662:
            return ((PopupHolder) lookupClass(operands[0])).isPopup() ? 1 : 0;
        case 24663:
            ((PopupHolder) lookupClass(operands[0])).decrementAndClear();
            break;
        case 24677: {
            BattleUnit monsterUnit = NpcUnit.create((byte) operands[0],
                    operands[1], operands[2], operands[3]);
            monsterUnit.setName((String) objOf(operands[4]));
            // The unit's group is read and stored under two property keys, so both keys start with
            // the same value.
            int group = monsterUnit.getGroup();
            monsterUnit.setProperty(10005, new Integer(group));
            int group1 = monsterUnit.getGroup();
            monsterUnit.setProperty(10010, new Integer(group1));
            // The sprite is reset before it is made visible, so it does not appear in a stale
            // state.
            monsterUnit.sprite.reset();
            monsterUnit.sprite.setVisible(true);
            return cacheValue(monsterUnit);
        }
        case 24678:
            ((BattleUnit) objOf(operands[0])).sprite
                    .playAction((String) objOf(operands[1]), operands[2]);
            break;
        case 24679: {
            RoleUnit hObj = GameWorld.hero;
            if (hObj != null) {
                // With no hero loaded, this does nothing.
                hObj.reportLevel();
            }
            break;
        }
        case 24691:
            return cacheValue(Build.MODEL);
        case 24692:
            return GameWorld.mapView.placeSprite((TileMap) objOf(operands[0]),
                (SpriteSheet) objOf(operands[1]), operands[2], operands[3],
                operands[4], operands[5], operands[6]);
        case 24693:
            GameWorld.mapView.drawLiftLines(operands[0]);
            break;
        case 24694:
            GameWorld.mapView.updateCells();
            break;
        case 24704: {
            RoleUnit hObj = GameWorld.hero;
            // A missing hero caches null instead of an id.
            return cacheValue(hObj != null ? hObj.getHeroId() : null);
        }
        case 24705:
            GameMainCanvas.spareCounter24 = operands[0];
            break;
        case 24707:
            return cacheValue("");
        case 24712: {
            String productId = (String) objOf(operands[0]);
            String orderId = (String) objOf(operands[1]);
            return cacheValue(new SecureTransaction(productId, orderId));
        }
        case 24713:
            System.out.println("call SecureTransaction_Finish");
            System.out.println("transaction = " + objOf(operands[0]));
            try {
                // If finishing throws, the trace is printed and control falls to break, so the
                // script receives 0.
                return cacheValue(((SecureTransaction) objOf(operands[0]))
                        .finish((String) objOf(operands[1]), operands[2]));
            } catch (Exception secEx) {
                secEx.printStackTrace();
            }
            break;
        case 24876:
            return GameWorld.manager.addPanel(operands[0], operands[1],
                operands[2], operands[3], operands[4], operands[5], operands[6], (byte) operands[7]);
        case 24877: {
            IconSprite icon = (IconSprite) objOf(operands[0]);
            if (icon != null) {
                // A missing icon draws nothing.
                icon.draw((Canvas2) objOf(operands[1]), operands[2], operands[3]);
            }
            break;
        }
        case 24878:
            return GameWorld.manager.countEntries(operands[0]);
        case 24879:
            return cacheValue(toUtf8Bytes((String) objOf(operands[0])));
        case 24880:
            MapRenderer.overlayEnabled = operands[0] != 0;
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
            // The canvas is released before the reference is cleared. Case 24929 returns the
            // cleared reference until a new canvas is assigned.
            MapRenderer.offscreenCanvas.release();
            MapRenderer.offscreenCanvas = null;
            break;
        case 24888:
            return cacheValue(GameUtil.tintImage((Bitmap2) objOf(operands[0]), operands[1]));
        case 24889:
            return GameMainCanvas.tutorial.getFlag();
        case 24915: {
            Object obj = objOf(operands[0]);
            // A sprite sheet releases its own texture and a tile map releases the texture of every
            // tileset. Other objects, including null, are ignored.
            if (obj instanceof SpriteSheet) {
                ((SpriteSheet) obj).releaseTexture();
                break;
            }
            if (obj instanceof TileMap) {
                TileMap tm = (TileMap) obj;
                // Each tileset's texture is released, from index 0 up to the tileset count.
                for (int i = 0; i < tm.getTilesetCount(); i++) {
                    tm.getTileset(i).releaseTexture();
                }
            }
            break;
        }
        case 24916:
            MapRenderer.zoomNumerator = operands[0];
            // These ratio parts feed the zoom division in case 24931.
            MapRenderer.zoomDenominator = operands[1];
            break;
        case 24917:
            MapRenderer.overlayMode = operands[0];
            break;
        case 24918:
            lookupClass(operands[0]).setClipping(operands[1] == 1);
            break;
        case 24919: {
            BatchCanvas bcObj = (BatchCanvas) objOf(operands[0]);
            if (bcObj != null) {
                // A null canvas is ignored.
                bcObj.release();
            }
            break;
        }
        case 24929:
            return cacheValue(MapRenderer.offscreenCanvas);
        case 24930: {
            MapRenderer mapRenderer1 = GameWorld.mapView;
            if (mapRenderer1 != null) {
                mapRenderer1.rebuildBuffer();
            }
            break;
        }
        case 24931: {
            BatchCanvas offBuf = (BatchCanvas) objOf(operands[0]);
            BatchCanvas tar1 = (BatchCanvas) objOf(operands[1]);
            if (offBuf != null && tar1 != null) {
                // Offsets are divided by the zoom ratio. With numerator 3 and denominator 2, zoom
                // is 1.5 and an offset of 300 draws at 200. The float cast keeps ratios such as
                // 3/2 from truncating to 1.
                float zoom = (float) MapRenderer.zoomNumerator / MapRenderer.zoomDenominator;
                // The current clip is saved here and restored after drawing, so the temporary map
                // clip does not leak into later drawing on the same canvas.
                int bkX = offBuf.getClipX();
                int bkY = offBuf.getClipY();
                int bkW = offBuf.getClipWidth();
                int bkH = offBuf.getClipHeight();
                float lastScale = GameMainCanvas.getScaleX();
                // Once the layout is ready, the stored map clip is in unscaled units and is
                // multiplied by the current scale. Before that, it is applied as is.
                if (GameMainCanvas.isLayoutReady()) {
                    // Scaled values are truncated toward zero by the int casts.
                    offBuf.setClip((int) (MapRenderer.clipX * lastScale),
                            (int) (MapRenderer.clipY * lastScale),
                            (int) (MapRenderer.clipWidth * lastScale),
                            (int) (MapRenderer.clipHeight * lastScale));
                } else {
                    offBuf.setClip(MapRenderer.clipX, MapRenderer.clipY, MapRenderer.clipWidth, MapRenderer.clipHeight);
                }
                offBuf.drawCanvas(MapRenderer.offscreenCanvas, (int) (operands[2] / zoom), (int) (operands[3] / zoom));
                offBuf.setClip(bkX, bkY, bkW, bkH);
            }
            break;
        }
        case 24932: {
            String msg = (String) objOf(operands[0]);
            if (msg != null) {
                // invokeAndWait blocks the script thread until the dialog exists on the UI thread,
                // so a later dismiss in case 24933 finds it. msg is captured by the inner class,
                // so it must stay effectively final.
                javax.microedition.midlet.a_2.DEFAULT_MIDLET.invokeAndWait(new Runnable() {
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
            // Dismissing with no dialog shown does nothing.
            if (pd != null) {
                pd.dismiss();
            }
            break;
        }
        case 24937: {
            WidgetNode hstrState = lookupClass(operands[0]);
            if (hstrState != null) {
                hstrState.registerHandler((int[]) objOf(operands[1]));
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
                haState.dispatchEvent((int[]) objOf(operands[1]), operands[2], operands[3]);
            }
            break;
        }
        case 24951:
            return GameWorld.hero.getDestination();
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
                (SpriteSheet) objOf(operands[0]),
                (Vector) objOf(operands[1]),
                (Vector) objOf(operands[2]),
                operands[3], operands[4],
                (Canvas2) objOf(operands[5]), operands[6], operands[7]);
            break;
        case 24964:
            ((SpriteSheet) objOf(operands[0])).drawRegion(
                (Canvas2) objOf(operands[1]),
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
            RenderHelper.initRender((int[]) objOf(operands[0]), (String) objOf(operands[1]), (Vector) objOf(operands[2]), this);
            break;
        case 24968:
            return GameMainCanvas.tutorial.level;
        case 24969:
            return GameWorld.loadPhase;
        case 24970: {
            Vector vecToDestroy = (Vector) objOf(operands[0]);
            if (vecToDestroy != null) {
                RenderHelper.destroyAll(vecToDestroy);
            }
            break;
        }
        case 24971:
            GameWorld.hero.resetPlayData();
            break;
        case 24972:
            PipActivity.instance.onSystemLog(this, (String) objOf(operands[6]));
            // Always returns 0 after logging.
            return 0;
        case 24974:
            // The angle is operands[2] * PI / operands[3] in radians. For example, center 100,
            // radius 50, 1 and 2 give PI/2, cos 0, so the result is 100. A zero divisor makes the
            // angle infinite or NaN, and (int) NaN is 0, so the center comes back unchanged.
            return operands[0] + (int) (operands[1] * Math.cos(operands[2] * Math.PI / operands[3]));
        case 24975:
            // This is the sine counterpart of case 24974, with the same angle formula. For
            // example, 100, 50, 1 and 2 give 100 + 50 = 150.
            return operands[0] + (int) (operands[1] * Math.sin(operands[2] * Math.PI / operands[3]));
        case 24976: {
            // Screen offsets are turned into world coordinates by both scale factors and then
            // shifted by the camera. The move itself follows case 20551, with the target point
            // replaced.
            int targetX = GameWorld.cameraX + (int) (operands[2] * GameMainCanvas.getScaleX() * GameMainCanvas.getScaleB());
            int targetY = GameWorld.cameraY + (int) (operands[3] * GameMainCanvas.getScaleX() * GameMainCanvas.getScaleB());
            return ((BattleUnit) objOf(operands[0])).moveRelative(operands[1],
                targetX, targetY,
                operands[4], (int[]) objOf(operands[5]), operands[6] == 1) ? 1 : 0;
        }
        case 24977:
            ((BatchCanvas) objOf(operands[0])).setScale(
                    (float) operands[1] / operands[2]);
            break;
        case 24978: {
            String name = (String) objOf(operands[0]);
            if (name != null) {
                // A null name counts as not done.
                return GameMainCanvas.tutorial.isDone(name) ? 1 : 0;
            }
            return 0;
        }
        case 24986:
            SanguoMIDlet.display.openEditor(operands[0], (String) objOf(operands[1]),
                    this, operands[3], operands[4],
                    (int) (operands[5] * GameMainCanvas.getScaleX()),
                    (int) (operands[6] * GameMainCanvas.getScaleX()),
                    (int) (operands[7] * GameMainCanvas.getScaleX()),
                    (int) (operands[8] * GameMainCanvas.getScaleX()),
                    operands[2]);
            // Always reports 1 once the editor is requested.
            return 1;
        case 24987: {
            String networkType = PipActivity.instance.getNetworkType();
            System.out.println("networkType:" + networkType);
            return cacheValue(networkType);
        }
        case 24989:
            return cacheValue(((String) objOf(operands[0])).replace((String) objOf(operands[1]), (String) objOf(operands[2])));
        case 24990: {
            IndexedMap list1 = (IndexedMap) objOf(operands[0]);
            String text = (String) objOf(operands[1]);
            // Keys are applied in map order, so a later key can match text produced by an earlier
            // replacement. Every occurrence of a key is replaced.
            for (int i = 0; i < list1.size(); i++) {
                String key = (String) list1.getKey(i);
                if (text.indexOf(key) != -1) {
                    text = text.replace(key, (String) list1.get(key));
                }
            }
            return cacheValue(text);
        }
        case 25105:
            PipActivity.instance.logByLevel(operands[0], (String) objOf(operands[1]), (String) objOf(operands[2]));
            break;
        case 25117:
            return cacheValue(GameUtil.md5Hex((String) objOf(operands[0])));
        case 25145:
            GameMainCanvas.spareCounter25 = operands[0];
            break;
        case 25171:
            return cacheValue(GameUtil.getSignatureSha1(PipActivity.instance));
        case 25172:
            return GameUtil.hasZipEntry(PipActivity.instance,
                    (String) objOf(operands[0])) ? 1 : 0;
        case 25175:
            return cacheValue(GameWorld.instance.createEffectAt(operands[0], operands[1], operands[2], operands[3]));
        case 25176:
            GameWorld.hero.setInfoLength(operands[0]);
            break;
        case 25177:
            PipActivity.instance.notifyEngineReady(operands[0] == 1);
            break;
        case 25184:
            PipActivity.instance.startPurchase((String) objOf(operands[0]));
            break;
        case 25185:
            GameWorld.focusSpriteId = operands[0];
            break;
        case 25186:
            return GameWorld.focusSpriteId;
        case 25187:
            ((BattleUnit) objOf(operands[0])).updatesEnabled = operands[1] == 1;
            break;
        case 25188:
            return ((BattleUnit) objOf(operands[0])).updatesEnabled ? 1 : 0;
        case 25189:
            GameMainCanvas.presetIndex = operands[0];
            // The layout is recomputed right after the preset changes, so the new index takes
            // effect at once.
            GameMainCanvas.computeLayout();
            break;
        case 25190:
            return ((BattleUnit) objOf(operands[0])).isSpriteMoving() ? 1 : 0;
        case 25856:
            // Ask for confirmation before ending the game, unless a dialog is already shown
            if (!(GameMainCanvas.display.getCurrent() instanceof MessageAlert)) {
                // The lock makes the dialogOpen flag and the display change one step for other
                // code that synchronizes on this VM.
                synchronized (this) {
                    dialogOpen = true;
                    String titleTxt = PipActivity.instance.getString(R.string.str_end);
                    String tipTxt = PipActivity.instance.getString(R.string.str_tip);
                    AlertKind style2 = AlertKind.standard;
                    MessageAlert s = new MessageAlert(titleTxt, tipTxt, null, style2);
                    // This VM receives the command chosen in the alert. The ok and cancel commands
                    // are told apart by their codes, 6 and 2.
                    s.setListener(this);
                    String okStr = PipActivity.instance.getString(R.string.str_ok);
                    s.addCommand(new MenuCommand(okStr, 6, 0));
                    String cancel = PipActivity.instance.getString(R.string.str_cancel);
                    s.addCommand(new MenuCommand(cancel, 2, 0));
                    GameMainCanvas.display.setCurrent(s);
                }
            }
            break;
        case 28672:
            return getVersion();

        case 8210:
            Request.stopped = true;
            break;
        case 8211:
            Request.reset();
            break;
        case 8212:
            ((Request) objOf(operands[0])).callback = null;
            break;
        case 8215:
            SanguoMIDlet.instance.platformRequest((String) objOf(operands[0]));
            break;
        case 8216: {
            Request request = new Request((String) objOf(operands[0]), 1, this, false);
            // Each request runs on its own thread, with this VM passed as its sink, so the call
            // returns before the network work finishes.
            new Thread(request).start();
            break;
        }
        case 8217: {
            String path = (String) objOf(operands[0]);
            // With flag 1 the path gets a "p" prefix. Any other value sends it unchanged.
            String target = operands[1] == 1 ? "p" + path : path;
            Request request = new Request(target, 0, this, false);
            request.params = (IndexedMap) objOf(operands[2]);
            request.body = (byte[]) objOf(operands[3]);
            new Thread(request).start();
            // The request handle is returned so the script can poll case 8227 for status and case
            // 8218 for the response. Case 8216 starts a request without returning a handle.
            return cacheValue(request);
        }
        case 8218:
            return cacheValue(((Request) objOf(operands[0])).response);
        case 8219: {
            String path = (String) objOf(operands[0]);
            String target = operands[1] == 1 ? "p" + path : path;
            // This is the same as case 8217 except for the final constructor flag.
            Request request = new Request(target, 0, this, true);
            request.params = (IndexedMap) objOf(operands[2]);
            request.body = (byte[]) objOf(operands[3]);
            new Thread(request).start();
            return cacheValue(request);
        }
        case 8220:
            return GameMainCanvas.runState;
        case 8221:
            // Bitwise complement, for example ~5 = -6 and ~0 = -1.
            return ~operands[0];
        case 8222:
            ((Canvas2) objOf(operands[0])).fillRect(operands[1], operands[2], operands[3], operands[4]);
            break;
        case 8223:
            ((Canvas2) objOf(operands[0]))
                    .drawArc(operands[1], operands[2], operands[3], operands[4], operands[5],
                    operands[6]);
            break;
        case 8224:
            GameUtil.drawOutlinedString((Canvas2) objOf(operands[0]), (String) objOf(operands[1]),
                    operands[2], operands[3], operands[4], operands[5], operands[6]);
            break;
        case 8225:
            GameUtil.drawShadowedString((Canvas2) objOf(operands[0]), (String) objOf(operands[1]),
                    operands[2], operands[3], operands[4], operands[5], operands[6]);
            break;
        case 8226: {
            // The two strings are joined with a newline into one request target.
            Request request = new Request((String) objOf(operands[0]) + "\n"
                    + (String) objOf(operands[1]), 2, this, false);
            new Thread(request).start();
            break;
        }
        case 8227:
            return ((Request) objOf(operands[0])).status;
        }
        // Unknown codes return 0, and so do cases that end in break. Scripts cannot tell a void
        // call from a result of 0.
        return 0;
    }
}
