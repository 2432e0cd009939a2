/*
 * Handles are only keys into two tables, and the files themselves live in GameMainCanvas.tutorial.
 * A file requested by add therefore shows up in contains and get after update has passed the
 * server's answer through GameUtil.readResourcePacket. Call update each frame so queued packets do
 * not pile up.
 */
package logic;

import com.tordetix.sanguo.GameMainCanvas;
import game.util.GameUtil;
import java.util.Hashtable;
import java.util.Vector;
import net.DataPacket;

/**
 * Loads of named files the scripts wait for, by handle: {@link #add} asks the file store for the
 * file, {@link #contains} tells whether it is at hand, {@link #get} gives it (type 1: as a sprite
 * sheet, else the bytes). Resource packets (2382) that arrive while the world runs wait in
 * {@link #messages} until {@link #update} hands them to the store.
 */
public class SceneManager {

	/**
	 * Static, so packets queued from elsewhere are shared by every SceneManager instance.
	 */
	public static final Vector messages = new Vector();
	private final Hashtable names = new Hashtable();
	private final Hashtable types = new Hashtable();
	/**
	 * Handles start at 1 and only grow, so 0 is never a valid handle, and no handle is ever
	 * removed from the tables.
	 */
	private int nextHandle = 1;

	public int add(byte type, String name, Object unused) {
		int handle = nextHandle++;
		names.put(new Integer(handle), name);
		types.put(new Integer(handle), new Byte(type));
		// A file already in the classpath or downloads is not asked for again, and the handle
		// works the same either way.
		if (GameMainCanvas.tutorial.loadFile(name) == null)
			GameMainCanvas.tutorial.requestFile(name);
		return handle;
	}

	public boolean contains(int handle) {
		String name = (String) names.get(new Integer(handle));
		// An unknown handle gives false, just as a known one does while its file is still missing.
		return name != null && GameMainCanvas.tutorial.loadFile(name) != null;
	}

	public Object get(int handle) {
		String name = (String) names.get(new Integer(handle));
		if (name == null)
			return null;
		// Type 1 gets a sprite sheet that the store keeps (keep is true). Any other type gets raw
		// bytes, which are null while the file is still missing.
		if (((Byte) types.get(new Integer(handle))).byteValue() == 1)
			return GameMainCanvas.tutorial.getSpriteSheet(name, true);
		return GameMainCanvas.tutorial.loadFile(name);
	}

	public void update() {
		while (!messages.isEmpty()) {
			DataPacket packet = (DataPacket) messages.elementAt(0);
			// The packet is removed before it is handled, so one that throws is not tried again
			// next frame.
			messages.removeElementAt(0);
			GameUtil.readResourcePacket(packet);
		}
	}
}
