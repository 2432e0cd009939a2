/*
 * Drives the game's world through its real update loop against a local GameServer that serves
 * files from a temporary folder. Each test writes files into that folder and then steps frames
 * until a condition holds. frame() mirrors one pass of the canvas loop: it updates the game, then
 * drains GameWorld.packetQueue into the GameUtil handlers. framesUntil repeats frame() under a
 * ten-second limit. The world, the scenes and the server host and port properties are static and
 * shared by every test, so startTheGame resets them before each test and stopTheGame does so after
 * it. render() and drawn() replay one GL frame through a recording GL10 to check where unit looks
 * are filled.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import app.animate.AnimatePlayer;
import app.atlas.GlyphCache;
import app.scene.GameScene;
import app.ui.Canvas2;
import app.ui.Font;
import app.ui.MIDlet;
import com.tordetix.sanguo.BattleUnit;
import com.tordetix.sanguo.GameMainCanvas;
import com.tordetix.sanguo.GameWorld;
import game.util.GameUtil;
import game.util.Graphics;
import gameserver.GameServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;
import javax.microedition.khronos.opengles.GL10;
import logic.Tutorial;
import net.DataPacket;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The world as the game loop opens it from the scripts the server sends: the hero, the map, the
 * server's units and their moves, with the game server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameWorldTest {

	/**
	 * Unit id the tests give the server's first unit; GUARD + 1 and GUARD + 2 are the other two.
	 */
	private static final int GUARD = 0x7001;
	@Rule
	public final TemporaryFolder temp = new TemporaryFolder();
	/**
	 * Folder the GameServer serves files from; write() puts each test's files here.
	 */
	private File folder;
	private GameServer server;
	/**
	 * The canvas whose updateGame() and GL renderer the frames use; it is built in startTheGame
	 * after the file store exists.
	 */
	private GameMainCanvas canvas;

	@Before
	public void startTheGame() throws Exception {
		// GlyphCache.init receives this activity, so it has to be set first.
		MIDlet.DEFAULT_ACTIVITY = Robolectric.buildActivity(Activity.class).setup().get();
		GlyphCache.init(MIDlet.DEFAULT_ACTIVITY); // as PipActivity does
		folder = temp.newFolder("world");
		server = new GameServer(folder).start();
		// The host and the server's own port go into system properties so the game's network
		// connects to this server; stopTheGame clears both.
		System.setProperty("GameServer-Host", "127.0.0.1");
		System.setProperty("GameServer-Port", String.valueOf(server.port()));
		// Scenes and the world are static and outlive a test, so both are emptied before a test as
		// well as after it.
		GameScene.clearAll();
		GameWorld.resetWorld();
		Graphics.beginFrame();
		// Both static fields get the same new Tutorial, so files fetched through one are found
		// through the other.
		GameMainCanvas.tutorial = GameMainCanvas.resourceManager = new Tutorial(); // a new store, as at a start
		canvas = new GameMainCanvas(null);
		Graphics.defaultFont = Graphics.font = Font.createFont(0, 1, 24); // as initResources does
	}

	@After
	public void stopTheGame() {
		// The game's network is stopped before the server it talks to.
		Graphics.stopNetwork();
		System.clearProperty("GameServer-Host");
		System.clearProperty("GameServer-Port");
		server.stop();
		GameScene.clearAll();
		GameWorld.resetWorld();
	}

	/**
	 * Puts a file where the server serves it; the game only sees it after asking the file store
	 * for it.
	 */
	private void write(String name, byte[] data) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
			out.write(data);
		}
	}

	/** One frame of GameMainCanvas.run: the update, then the world packets that it queued. */
	private void frame() throws Exception {
		// updateGame may queue packets; they are handled here in queue order, removing from the
		// front until the queue is empty.
		canvas.updateGame();
		while (!GameWorld.packetQueue.isEmpty()) {
			DataPacket queued = (DataPacket) GameWorld.packetQueue.remove(0);
			// Ids 193 and 194 have their own handlers; every other id is handled as a unit update.
			if (queued.id == 193)
				GameUtil.handleEventPacket(queued);
			else if (queued.id == 194)
				GameUtil.handleStatusList(queued);
			else
				GameUtil.handleUnitUpdate(queued);
		}
		// The short sleep gives the server time to answer between frames.
		Thread.sleep(10);
	}

	private void framesUntil(String what, Callable<Boolean> done) throws Exception {
		// The condition is checked before each frame, so no frame runs when it already holds; once
		// ten seconds pass, the assertion fails with the given description.
		long until = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue(what, System.currentTimeMillis() < until);
			frame();
		}
	}

	/**
	 * The start scripts' part: while the loading flag is up they fetch the files from the server,
	 * then lower it (native 4873). game_world hands over the account 4001 (native 12292), opens
	 * the unit scenes and enters map 0 at 160,160; game_panel steps aside so the map is drawn.
	 */
	private void loadTheWorld() throws Exception {
		// Step 0 hands over the account and then makes the two calls for game_role and game_npc;
		// each call takes the one value pushed just before it.
		Script world = new Script().step(0).push("4001").call(12292, 1, false);
		world.push("game_role").call(4608, 1, false).push("game_npc").call(4608, 1, false);
		// the first tick only: past the seven 5-byte instructions that enter the map
		world.step(1).load(0);
		// here() + 3 + 7 * 5 lands just past the seven skipped instructions: push(1), store(0),
		// four pushes and the four-argument call. While slot 0 reads 0, the seven run, store 1 in
		// slot 0 and enter map 0 at 160,160; later ticks jump over them.
		world.jumpIfNot0(world.here() + 3 + 7 * 5).push(1).store(0).push(0).push(0).push(160).push(160).call(21776, 4, false);
		write("game_world.etf", world.build());
		write("game_panel.etf", new Script().step(0).push(1).call(4353, 1, false).build());
		// An empty Script builds a script that does nothing; these scenes only need to exist.
		write("game_role.etf", new Script().build());
		write("game_npc.etf", new Script().build());
		write("map0.map", map());
		// A 32 x 32 tile, the tile size map() declares, in plain green and encoded as PNG for the
		// server to send.
		Bitmap tile = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		tile.eraseColor(Color.GREEN);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		tile.compress(Bitmap.CompressFormat.PNG, 100, png);
		write("tiles.png", png.toByteArray());
		// The names are taken once, so the wait below covers exactly the files written above.
		final String[] names = folder.list();
		// The flag is raised for the whole fetch and lowered only after every file is in the
		// store.
		GameMainCanvas.loadingFlag = true;
		for (String name : names)
			GameMainCanvas.tutorial.requestFile(name);
		framesUntil("the server sent the files", new Callable<Boolean>() {
			public Boolean call() {
				// The wait is not over while any file is still missing from the store.
				for (String name : names)
					if (GameMainCanvas.tutorial.loadFile(name) == null)
						return false;
				return true;
			}
		});
		GameMainCanvas.loadingFlag = false;
	}

	/** Map 0, "Field": 20 x 12 tiles of 32 pixels, all frame 0 of tiles.png, nothing on it. */
	private static byte[] map() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		out.writeUTF("Field");
		// The map is 640 pixels wide, 20 tiles of 32, and 384 pixels high, 12 tiles of 32.
		out.writeShort(640);
		out.writeShort(384);
		out.writeByte(0);
		out.writeShort(32);
		out.writeShort(32);
		// The grid has 20 columns and 12 rows, matching the pixel size above.
		out.writeShort(20);
		out.writeShort(12);
		out.writeUTF("tiles.png");
		// One tile entry, which every cell then uses.
		out.writeShort(1);
		out.writeShort(0); // frame 0, no flags
		// One zero byte per cell, 240 in all, so each cell names tile entry 0.
		out.write(new byte[20 * 12]);
		out.writeUTF("");
		out.writeLong(0); // no shapes, no ground, detail or object sprites
		out.writeByte(0); // no exits
		out.writeInt(0);
		return bytes.toByteArray();
	}

	/** The look a script gives a unit (native 20516): here a square of one colour above its feet. */
	private static void look(BattleUnit unit, final int color) {
		// advanceFrame does nothing, so the look never changes. draw fills a 16 x 16 square from x
		// - 8 to x + 8 and from y - 16 to y, so its centre sits 8 pixels above the point it is
		// drawn at; this is why the checks below test y - 8.
		unit.addAnimation(new AnimatePlayer("look") {
			@Override
			public void advanceFrame() {
			}

			@Override
			public void draw(Canvas2 g, int x, int y) {
				g.setColor(color);
				g.fillRect(x - 8, y - 16, 16, 16);
			}
		}, 64 | 128, 1);
	}

	@Test
	public void theWorldOpensOnTheMapWithTheHeroAndTheServersUnit() throws Exception {
		// GUARD and GUARD + 1 share their first two arguments, 3 and 7; GUARD + 2 differs in the
		// second, 8.
		server.addUnit(3, 7, GUARD, 1, 100, 80);
		server.addUnit(3, 7, GUARD + 1, 1, 250, 40);
		server.addUnit(3, 8, GUARD + 2, 1, 280, 40);
		// One frame before any file exists; it must not create a world.
		frame();
		assertNull("no world before its script is here", GameWorld.instance);
		loadTheWorld();
		// The server holds the guard at 100,80 and the client places it at 200,160, twice the
		// server's numbers. x reaching 200 shows that the server's update has been handled.
		framesUntil("the guard stands where the server holds it", new Callable<Boolean>() {
			public Boolean call() {
				BattleUnit guard = GameWorld.getSpriteById(GUARD);
				return guard != null && guard.sprite.getX() == 200;
			}
		});
		GameWorld world = GameWorld.instance;
		// One more frame, to check that the world is not built again once it exists.
		frame();
		assertSame("made once", world, GameMainCanvas.gameWorld);
		assertSame("the hero, under the account the scripts handed over", GameWorld.hero, GameWorld.getSpriteById(4001));
		assertEquals("Field", world.getMapName());
		BattleUnit guard = GameWorld.getSpriteById(GUARD);
		assertArrayEquals(new int[] { 160, 160 }, new int[] { GameWorld.hero.sprite.getX(), GameWorld.hero.sprite.getY() });
		assertArrayEquals(new int[] { 200, 160 }, new int[] { guard.sprite.getX(), guard.sprite.getY() });

		look(GameWorld.hero, 0xFF0000);
		look(guard, 0x0000FF);
		List<int[]> fills = render();
		// Screen position is world position minus the camera, so the hero's square has its centre
		// at 160 - cameraX, 152 - cameraY.
		int x = -GameWorld.cameraX, y = -GameWorld.cameraY;
		assertTrue("the hero is drawn", drawn(fills, 0xFF0000, x + 160, y + 160 - 8));
		assertTrue("the guard is drawn", drawn(fills, 0x0000FF, x + 200, y + 160 - 8));

		// a unit that leaves the world leaves its key too, while two other units share a key
		final BattleUnit leaving = GameWorld.getSpriteById(GUARD + 2);
		// The removal is only queued here; the wait below lets later frames carry it out.
		GameWorld.queuePendingSprite(leaving);
		framesUntil("the unit has left", new Callable<Boolean>() {
			public Boolean call() {
				return !GameWorld.sprites.contains(leaving);
			}
		});
		// The lookup uses the leaving unit's own type id and id after it has been removed.
		assertNull(GameWorld.findSpriteByKey(leaving.getTypeId(), leaving.getId()));
	}

	@Test
	public void aMoveGoesToTheServerWhoseUpdateWalksTheHeroThere() throws Exception {
		loadTheWorld();
		framesUntil("the hero stands on the map", new Callable<Boolean>() {
			public Boolean call() {
				return GameWorld.hero != null && GameWorld.hero.sprite.getX() == 160;
			}
		});
		// The move to 320,200 goes to the server, whose answering update gives the hero its route.
		GameUtil.sendMove(0, 320, 200, false);
		framesUntil("the server's update sends the hero on its way there", new Callable<Boolean>() {
			public Boolean call() {
				return GameWorld.hero.hasRoute && GameWorld.hero.sprite.mover.targetX == 320 && GameWorld.hero.sprite.mover.targetY == 200;
			}
		});
		// The server logs the target halved, 320,200 as 160,100, the same factor of two seen with
		// the guard, and answers with 195.
		assertTrue(server.log().contains("108 player " + GameWorld.hero.getId() + " at 160,100 -> 195"));
		// a scripted move of the hero ends where it leads, so the hero can be steered again
		GameWorld.hero.sprite.moveTo(200, 160, 0, 0, 120, GameWorld.hero);
		framesUntil("the hero arrives and its move ends", new Callable<Boolean>() {
			public Boolean call() {
				return GameWorld.hero.sprite.getX() == 200 && GameWorld.hero.sprite.getY() == 160 && !GameWorld.hero.sprite.mover.active;
			}
		});
	}

	@Test
	public void aFileReachesTheStoreAfterASceneReadPartOfIt() throws Exception {
		// Step 2 calls natives 137 and 120 and stores the result in slot 0. The scene runs while
		// the file is fetched, and all three bytes must still reach the store. build() output goes
		// through gunzip before startScene.
		Script reader = new Script().step(2).call(137, 0, true).call(120, 1, true).store(0);
		GameScene.startScene("reader", GameUtil.gunzip(reader.build()), (byte) 1);
		write("note.txt", new byte[] { 1, 2, 3 });
		GameMainCanvas.tutorial.requestFile("note.txt");
		framesUntil("the file is in the store", new Callable<Boolean>() {
			public Boolean call() {
				return GameMainCanvas.tutorial.loadFile("note.txt") != null;
			}
		});
		assertArrayEquals(new byte[] { 1, 2, 3 }, GameMainCanvas.tutorial.loadFile("note.txt"));
	}

	@Test
	public void theStartScriptComesFromTheServerBeforeAnyWorldRuns() throws Exception {
		// An empty start script on the server; a scene named game_init exists only once that file
		// has been fetched and started.
		write("game_init.etf", new Script().build());
		GameScene.openScene("game_init", (byte) 1, true); // as initResources does at a first start
		framesUntil("game_init arrives and runs", new Callable<Boolean>() {
			public Boolean call() {
				return GameScene.getByName("game_init") != null;
			}
		});
	}

	/** A frame as the canvas's GL renderer draws it; the fills without texture: {rgb, x0, y0, x1, y1 ...}. */
	private List<int[]> render() throws Exception {
		final List<int[]> fills = new ArrayList<int[]>();
		// The proxy GL10 records each untextured glDrawArrays as {rgb, x0, y0, ...}, using the
		// last colour and vertex buffer set. Every other call is ignored.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, new InvocationHandler() {
			int color;
			boolean textured;
			ShortBuffer vertices;

			public Object invoke(Object proxy, Method method, Object[] a) {
				String name = method.getName();
				if (name.equals("glColor4f"))
					color = Color.rgb((int) ((Float) a[0] * 255), (int) ((Float) a[1] * 255), (int) ((Float) a[2] * 255)) & 0xFFFFFF;
				else if (name.equals("glEnable") || name.equals("glDisable"))
					textured = (Integer) a[0] == GL10.GL_TEXTURE_2D ? name.equals("glEnable") : textured;
				else if (name.equals("glVertexPointer"))
					vertices = (ShortBuffer) a[3];
				else if (name.equals("glDrawArrays") && !textured) {
					// a[1] is the first vertex and a[2] the count, with two shorts per vertex. For
					// example, first 2 and count 4 read shorts 4 to 11 into fill[1..8].
					int[] fill = new int[1 + 2 * (Integer) a[2]];
					fill[0] = color;
					for (int i = 1; i < fill.length; i++)
						fill[i] = vertices.get(2 * (Integer) a[1] + i - 1);
					fills.add(fill);
				}
				// A proxy must not return null for a primitive return type, so int calls get 0,
				// boolean calls get false and all others get null.
				return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
			}
		});
		// The renderer comes from GLSurfaceView's private mRenderer field, so the frame is drawn
		// on the test thread.
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(canvas.getView());
		// The surface is created and sized before the canvas repaints and the frame is drawn, the
		// same order that GLSurfaceView's own thread uses.
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, canvas.getWidth(), canvas.getHeight());
		canvas.repaint();
		renderer.onDrawFrame(gl);
		return fills;
	}

	/** Whether a fill of the colour covers x, y (BatchCanvas sends y negated). */
	private static boolean drawn(List<int[]> fills, int rgb, int x, int y) {
		for (int[] fill : fills) {
			if (fill[0] != rgb)
				continue;
			// Builds the fill's bounding box with each y negated back; for example, y values -144
			// and -160 give top 144 and bottom 160.
			int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE, top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
			for (int i = 1; i < fill.length; i += 2) {
				left = Math.min(left, fill[i]);
				right = Math.max(right, fill[i]);
				top = Math.min(top, -fill[i + 1]);
				bottom = Math.max(bottom, -fill[i + 1]);
			}
			// Any fill of the colour whose box contains the point is enough.
			if (left <= x && x <= right && top <= y && y <= bottom)
				return true;
		}
		return false;
	}
}
