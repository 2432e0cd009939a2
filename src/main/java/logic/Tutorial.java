/*
 * The store looks in three places in order: the classpath, then the in-memory map, then the res
 * folder on disk. Three pending lists decide what happens when a file arrives: requested for scene
 * scripts, resourceRequests for AnimateCache, and readyResources for resources already present.
 * reset clears those lists but not the files, so a file arriving after reset is still saved but
 * delivered to nobody. For the tutorial, enabled gates hints and start, while running is what
 * getFlag reports.
 */
package logic;

import android.content.Context;
import app.animate.AnimateCache;
import app.scene.GameScene;
import app.tilemap.SpriteSheet;
import app.ui.MIDlet;
import game.util.GameUtil;
import game.util.Graphics;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.CRC32;
import net.DataPacket;

/**
 * The game's file store and its tutorial state.
 * <p>
 * Files: {@link #loadFile} looks in the classpath folder /AndroidLarge/, then among the files the
 * server sent (kept in the files folder, under res/). {@link #requestFile} asks the server for a
 * file (packet 2382, see DataPacket); its answer arrives in {@link #loadPlain} or
 * {@link #loadPacked} (GameUtil.readResourcePacket), is kept, and is handed to whoever waits for
 * it: a scene script ({@code .etf}) to GameScene.onLoadComplete, an animation bundle or texture
 * asked for by {@link #requestResource} to AnimateCache. A texture is a sprite file (PNG, or a
 * packed sheet starting with 'P'); anything else requested as a resource is a bundle. The
 * checksum of a file is the CRC32 of its unpacked bytes.
 * <p>
 * Tutorial: the server sends the level, the step and the finished lessons (packet 189: int level,
 * int step, ubyte n, n Strings); a script loads the hint texts (packet: ushort n, n pairs of
 * String key and String text); hints shown while the tutorial is enabled queue up in
 * {@link #hints}, which {@link #getState} hands to the script that draws them.
 */
public class Tutorial {

	/** Size of the package being downloaded (a .pkg file), for progress. */
	public int pkgSize;
	/**
	 * Files received this session, by name. It is consulted after the classpath and before disk,
	 * and reset never clears it.
	 */
	private final Hashtable files = new Hashtable();
	/**
	 * Names asked for through requestFile; only an arrival whose name is here can be sent to
	 * GameScene.
	 */
	private final Vector requested = new Vector();
	/**
	 * Names AnimateCache waits for; these take priority over requested when a file arrives.
	 */
	private final Vector resourceRequests = new Vector();
	private final Vector readyResources = new Vector();
	/**
	 * Sprite sheets kept by getSpriteSheet when keep is true; reset empties it.
	 */
	private final Hashtable sheets = new Hashtable();

	/**
	 * Public and returned by getState, so the drawing script works on this very vector, not a
	 * copy.
	 */
	public final Vector hints = new Vector();
	public int level;
	private int step;
	private boolean enabled;
	/**
	 * True only after start while enabled; setEnabled(false) and stop both clear it.
	 */
	private boolean running;
	/**
	 * Starts empty so setAccount can call equals on it without a null check.
	 */
	private String account = "";
	private final Hashtable texts = new Hashtable();
	/**
	 * Lesson names from packet 189, replaced in full each time one arrives.
	 */
	private final Vector done = new Vector();

	public void init() {
		reset();
	}

	/** Forgets the session: pending requests, sprite sheets, hints. Downloaded files stay. */
	public void reset() {
		requested.removeAllElements();
		resourceRequests.removeAllElements();
		readyResources.removeAllElements();
		sheets.clear();
		hints.removeAllElements();
		running = false;
	}

	/** Each frame: resources that were at hand when asked for go to AnimateCache. */
	public void update() {
		// Drains the whole queue each call, and a name whose bytes are gone by now is dropped by
		// deliverResource on null.
		while (!readyResources.isEmpty()) {
			String name = (String) readyResources.elementAt(0);
			readyResources.removeElementAt(0);
			deliverResource(name, loadFile(name));
		}
	}

	private static File downloadFile(String name) {
		Context context = MIDlet.DEFAULT_ACTIVITY;
		// Null before the activity is set. In that case loadFile skips the disk and loadPlain
		// keeps the file in memory only.
		return context == null ? null : new File(new File(context.getFilesDir(), "res"), name);
	}

	/** @return the file's bytes from the classpath or the downloads, else null */
	public byte[] loadFile(String name) {
		// The classpath wins, so a file shipped with the app shadows any downloaded copy of the
		// same name.
		byte[] data = GameUtil.loadResource(name);
		if (data == null)
			data = (byte[]) files.get(name);
		if (data == null) {
			File file = downloadFile(name);
			if (file != null && file.isFile()) {
				try (FileInputStream in = new FileInputStream(file)) {
					data = Graphics.readAll(in);
				} catch (IOException e) {
					// A read error counts as missing, so callers treat the file as absent and may
					// request it again.
					data = null;
				}
			}
		}
		return data;
	}

	public byte[] loadData(String name) {
		return loadFile(name);
	}

	public byte[] readBytes(String name) {
		return loadFile(name);
	}

	/** TileMap bytes of a bundle. */
	public byte[] resolve(String name) {
		return loadFile(name);
	}

	/**
	 * Without keep, each call builds a fresh sheet unless an earlier kept one exists. A failed
	 * load returns null and caches nothing.
	 */
	public SpriteSheet getSpriteSheet(String name, boolean keep) {
		SpriteSheet sheet = (SpriteSheet) sheets.get(name);
		if (sheet == null) {
			try {
				sheet = new SpriteSheet(name);
			} catch (IOException e) {
				return null;
			}
			if (keep)
				sheets.put(name, sheet);
		}
		return sheet;
	}

	/** Asks the server for a file; the answer comes as packet 2382. */
	public void requestFile(String name) {
		// The name is remembered once, but a packet goes out on every call, so repeated calls ask
		// the server repeatedly.
		if (!requested.contains(name))
			requested.addElement(name);
		DataPacket packet = new DataPacket(2382);
		try {
			packet.writeString(name);
		} catch (IOException e) {
			return;
		}
		Graphics.sendPacket(packet);
	}

	/** An animation bundle or texture for AnimateCache: handed over next frame if at hand, else asked for. */
	public void requestResource(String name) {
		// Even a file that is present is queued rather than delivered here, so AnimateCache always
		// receives it from update, never from inside this call.
		if (loadFile(name) != null) {
			readyResources.addElement(name);
		} else {
			if (!resourceRequests.contains(name))
				resourceRequests.addElement(name);
			requestFile(name);
		}
	}

	private void deliverResource(String name, byte[] data) {
		if (data == null)
			return;
		// The first byte picks the kind: 0x89 (the start of a PNG) or 'P' means a texture built as
		// a SpriteSheet from the name, and anything else is a bundle given the bytes. The data
		// must hold at least one byte.
		if ((data[0] & 0xff) == 0x89 || data[0] == 'P') {
			try {
				AnimateCache.attachTarget(name, new SpriteSheet(name));
			} catch (IOException e) {
				System.out.println("texture " + name + ": " + e);
			}
		} else {
			AnimateCache.loadBundle(name, data);
		}
	}

	public void loadPacked(String name, int checksum, byte[] data, int size, int flags) {
		try {
			// Unpacks with GameUtil.gunzip and hands the result to loadPlain for the check and
			// storage. Any exception, such as a bad gzip stream, is printed and the file dropped.
			loadPlain(name, checksum, GameUtil.gunzip(data));
		} catch (Exception e) {
			System.out.println("resource " + name + ": " + e);
		}
	}

	/** A file from the server: kept, then handed to whoever waits for it. */
	public void loadPlain(String name, int checksum, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		// The CRC32 is cut to its low 32 bits to compare with the signed int from the packet. For
		// example, a CRC of 0xFFFFFFFF matches a checksum of -1. On a mismatch nothing is stored
		// and no waiter is told.
		if ((int) crc.getValue() != checksum) {
			System.out.println("resource " + name + ": checksum mismatch");
			return;
		}
		// Stored in memory first, so the file is at hand even if the disk write below fails.
		files.put(name, data);
		File file = downloadFile(name);
		if (file != null) {
			// Creates the res folder, and any folders within the name, before writing.
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(data);
			} catch (IOException e) {
				System.out.println("resource " + name + ": " + e);
			}
		}
		// Both lists drop the name before delivery. A file in resourceRequests goes only to
		// AnimateCache, even if it was also requested. A script goes to GameScene with .etf cut
		// off, so town.etf arrives as town.
		boolean wanted = requested.removeElement(name);
		if (resourceRequests.removeElement(name))
			deliverResource(name, data);
		else if (wanted && name.endsWith(".etf"))
			GameScene.onLoadComplete(name.substring(0, name.length() - 4), data);
	}

	/** Tutorial state from the server (packet 189). */
	public void handlePacket(DataPacket packet) {
		// Fields must be read in the server's order: int level, int step, an unsigned byte count,
		// then that many strings.
		level = packet.readInt();
		step = packet.readInt();
		done.removeAllElements();
		for (int n = packet.readUnsignedByte(); n > 0; n--)
			done.addElement(packet.readString());
		packet.consumed = true;
	}

	/** Hint texts from a script's packet. */
	public void load(DataPacket packet) {
		// Each pair is read as key then text, and a repeated key keeps the later text.
		for (int n = packet.readUnsignedShort(); n > 0; n--)
			texts.put(packet.readString(), packet.readString());
	}

	public String getText(String key) {
		return (String) texts.get(key);
	}

	public void showHint(String text) {
		// Hints are dropped while disabled, and also when the text is null, as getText gives for
		// an unknown key.
		if (enabled && text != null)
			hints.addElement(text);
	}

	public Vector getState() {
		return hints;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled)
			running = false;
	}

	/** A new account has its own lessons; the server sends them (189). */
	public void setAccount(String uid) {
		// The old account is compared before the new one is stored. A null uid therefore counts as
		// new against a non-empty account, clears the lessons, and is kept as empty.
		if (!account.equals(uid))
			done.removeAllElements();
		account = uid == null ? "" : uid;
	}

	public void start() {
		// Starting while disabled leaves running false.
		running = enabled;
	}

	public void stop() {
		running = false;
		// Unlike setEnabled(false), this also drops the queued hints.
		hints.removeAllElements();
	}

	public int getStep() {
		return step;
	}

	public int getFlag() {
		return running ? 1 : 0;
	}

	public boolean isDone(String name) {
		return done.contains(name);
	}
}
