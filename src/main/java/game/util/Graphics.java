/*
 * Everything here is static, so all engine code shares one set of fonts, keys, clocks and queues.
 * The frame loop reads the keys and drains pendingPackets. Scripts push packets through
 * sendPacket, which also wakes the network thread. stopNetwork, or a failed read or write, drops
 * the connection, so the next send opens a new one. All the clocks come from one monotonic base
 * shifted by the last ping reply.
 */
package game.util;

import app.ui.Canvas2;
import app.ui.Font;
import com.tordetix.sanguo.GameWorld;
import connection.SocketConnection;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import net.DataPacket;

/**
 * The engine runtime: the default font and its metrics, the canvas being painted, the key state,
 * the clocks, the exit flag, and the game-server connection with its packet queues.
 * <p>
 * Keys: {@link #onKeyDown}/{@link #onKeyUp} take J2ME key codes and keep two bits per key in
 * {@link #keyState}: bit 2k is "pressed since the last frame" and bit 2k+1 "held". The frame loop
 * keeps only the held bits each frame, after copying the state to {@link #lastKeyState}.
 * <p>
 * Network: the server is the System property GameServer-Host (from /jad.properties) on port
 * GameServer-Port. One thread connects through {@link SocketConnection}, writes the queued
 * outgoing packets and hands a reader thread the input; incoming packets are queued in
 * {@link #pendingPackets} for the frame loop. The framing is written in {@link DataPacket}.
 */
public class Graphics {

	public static Font defaultFont;
	public static Font font;
	/** The font text is wrapped and measured with; the same as defaultFont. */
	public static Font store;
	public static int fontHeight;
	public static int fontOffset;
	public static int fontBaseline;
	public static int cjkWidth;
	public static String defaultText = "";

	/** The canvas of the frame being painted. */
	public static Canvas2 canvas;

	/**
	 * Example: the '2' key is index 2, so it owns bits 4 and 5; the twenty keys use bits 0 to 39.
	 */
	public static long keyState;
	public static long lastKeyState;

	public static boolean exitRequested;
	public static int exitCode;

	/** Key codes by key index; index k owns bits 2k and 2k+1 of keyState. */
	private static final int[] KEY_CODES = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, // '0'..'9'
			42, 35, // '*', '#'
			-1, -2, -3, -4, -5, // up, down, left, right, fire
			-6, -7, 82 }; // left soft key, right soft key, menu

	/** Input states pushed by the script layers; clipState is the top one. */
	public static int clipState;
	/**
	 * Holds up to 32 saved states; deeper pushes still set clipState but save nothing.
	 */
	private static final int[] stateStack = new int[32];
	private static int stateDepth;

	public static volatile SocketConnection connection;
	/** Incoming packets, drained by the frame loop. */
	public static final Vector pendingPackets = new Vector();
	/** Outgoing packets, written by the network thread. */
	public static final Vector outgoingPackets = new Vector();
	/** The scripts' name for the outgoing queue. */
	public static final Vector pool = outgoingPackets;
	private static Thread networkThread;
	private static volatile boolean networkStopped;

	private static final long startNanos = System.nanoTime();
	/** Server time minus local time, from the last ping reply. */
	private static long serverOffset;

	/** Monotonic milliseconds. */
	public static long frameTime() {
		// nanoTime never goes backwards, so neither does this clock.
		return (System.nanoTime() - startNanos) / 1000000L;
	}

	/** The game clock: monotonic time set to the server's by the ping replies. */
	public static long gameTime() {
		// Jumps whenever handlePing changes the offset.
		return frameTime() + serverOffset;
	}

	/**
	 * This and the other int forms below keep only the low 32 bits of gameTime.
	 */
	public static int currentTime() {
		return (int) gameTime();
	}

	public static int getTime() {
		return (int) gameTime();
	}

	public static int currentTicks() {
		return (int) gameTime();
	}

	public static int tick() {
		return (int) gameTime();
	}

	/** Ping reply 102 carries the server's clock. */
	public static void handlePing(long serverTime) {
		// Example: server time 5000 at frameTime 1200 gives an offset of 3800, so gameTime reads
		// 5100 at frameTime 1300.
		serverOffset = serverTime - frameTime();
	}

	private static int keyIndex(int keyCode) {
		// Linear search; an unknown code gives -1, which the key events ignore.
		for (int i = 0; i < KEY_CODES.length; i++)
			if (KEY_CODES[i] == keyCode)
				return i;
		return -1;
	}

	public static void onKeyDown(int keyCode) {
		int index = keyIndex(keyCode);
		// Sets both bits: pressed-since-frame and held.
		if (index >= 0)
			keyState |= 3L << (index << 1);
	}

	public static void onKeyUp(int keyCode) {
		int index = keyIndex(keyCode);
		// Clears only the held bit, so a press and release within one frame still shows as
		// pressed.
		if (index >= 0)
			keyState &= ~(2L << (index << 1));
	}

	/** A key whose release the host never passes on (menu): pressed and let go at once. */
	public static void keyPressed(int keyCode) {
		onKeyDown(keyCode);
		// Down then up leaves only the pressed bit set.
		onKeyUp(keyCode);
	}

	public static long getKeyState() {
		return keyState;
	}

	/**
	 * @param pressed true: pressed since the frame before (bit 2k of the last state); false: held now
	 */
	public static boolean isKeyDown(int index, boolean pressed) {
		// Pressed reads lastKeyState, the copy taken for the frame, while held reads the live
		// state.
		if (pressed)
			return (lastKeyState >> (index << 1) & 1L) != 0;
		return (keyState >> ((index << 1) + 1) & 1L) != 0;
	}

	/** @return the first of the key indexes that is down (see isKeyDown), else -1 */
	public static int checkPalette(int[] keys, boolean pressed) {
		for (int i = 0; i < keys.length; i++)
			if (isKeyDown(keys[i], pressed))
				return keys[i];
		return -1;
	}

	/** Forgets all keys, so nothing held carries over into a new screen. */
	public static void refresh() {
		keyState = 0L;
		lastKeyState = 0L;
	}

	public static void pushState(int mask) {
		// Example: pushState(5) at depth 0 saves the old clipState in slot 0. popState(0) brings
		// it back, and resetState(0) then sets it to 0.
		if (stateDepth < stateStack.length)
			stateStack[stateDepth++] = clipState;
		clipState = mask;
	}

	/** Returns to the state that was current when the stack had the given depth. */
	public static void popState(int level) {
		// A level at or above the current depth pops nothing.
		while (stateDepth > level && stateDepth > 0)
			clipState = stateStack[--stateDepth];
	}

	public static void resetState(int level) {
		popState(level);
		if (stateDepth == 0)
			clipState = 0;
	}

	/** Starts a client session: no packet of the old one is handled or sent, no key held. */
	public static void beginFrame() {
		pendingPackets.removeAllElements();
		outgoingPackets.removeAllElements();
		refresh();
	}

	/** Ends the connection; the next packet sent opens a new one. */
	public static void endFrame() {
		stopNetwork();
	}

	public static int getPlayerId() {
		return GameWorld.hero != null ? GameWorld.hero.getId() : 0;
	}

	public static void sendPacket(DataPacket packet) {
		// finish is called before the packet is queued; sent turns true once the network thread
		// writes it.
		packet.finish();
		packet.sent = false;
		outgoingPackets.addElement(packet);
		// Also restarts the network thread after a drop, so sending is what reconnects.
		startNetwork();
	}

	/** Sends a packet the script built; returns 1 while a connection stands. */
	public static int recyclePacket(DataPacket packet) {
		sendPacket(packet);
		// Reports only whether a connection exists right now; the first send after a drop returns
		// 0 while the new thread is still connecting.
		return connection != null ? 1 : 0;
	}

	/** Starts the network thread unless it runs or no server is set. */
	public static synchronized void startNetwork() {
		final String host = System.getProperty("GameServer-Host");
		// A live, unstopped thread is left alone; a stopped thread is replaced by a new one, even
		// if it has not ended yet.
		if (host == null || networkThread != null && networkThread.isAlive() && !networkStopped)
			return;
		// The port defaults to 7000; a non-numeric value makes parseInt throw here.
		final int port = Integer.parseInt(System.getProperty("GameServer-Port", "7000").trim());
		networkStopped = false;
		networkThread = new Thread("network") {
			@Override
			public void run() {
				runConnection(host.trim(), port);
			}
		};
		networkThread.start();
	}

	public static synchronized void stopNetwork() {
		// Setting the flag first makes the writer loop exit at its next check.
		networkStopped = true;
		closeConnection();
	}

	private static void closeConnection() {
		SocketConnection c = connection;
		// The field is cleared before close, so the loops that compare it to their own connection
		// stop.
		connection = null;
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	private static void runConnection(String host, int port) {
		SocketConnection opened = null;
		try {
			final SocketConnection c = new SocketConnection(host, port);
			opened = c;
			final DataInputStream in = new DataInputStream(c.openInputStream());
			DataOutputStream out = new DataOutputStream(c.openOutputStream());
			// Published only once both streams are open, so anyone reading connection sees a
			// usable one.
			connection = c;
			new Thread("network-in") {
				@Override
				public void run() {
					try {
						// Ends when another connection takes over the field.
						while (connection == c) {
							DataPacket packet = DataPacket.read(in);
							pendingPackets.addElement(packet);
						}
					} catch (IOException e) {
						// A stale reader must not close a newer connection.
						if (connection == c)
							closeConnection();
					}
				}
			}.start();
			while (connection == c && !networkStopped) {
				if (outgoingPackets.isEmpty()) {
					// Polls the queue every 10 ms.
					Thread.sleep(10);
					continue;
				}
				DataPacket packet = (DataPacket) outgoingPackets.elementAt(0);
				outgoingPackets.removeElementAt(0);
				packet.write(out);
				packet.sent = true;
			}
		} catch (Exception e) {
			System.out.println("game server " + host + ":" + port + ": " + e);
		} finally {
			// Closes only the connection this thread opened, never a newer one. If opening failed,
			// opened is null and this only runs when connection is null too, where closing does
			// nothing.
			if (connection == opened)
				closeConnection();
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Stops at the end of the stream, or at a read of 0 bytes.
		while ((n = in.read(buffer)) > 0)
			bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}
}
