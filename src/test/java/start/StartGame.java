/*
 * Runs the whole start of the game under Robolectric as one test. Local SDK and game servers are
 * started, system properties point the game at them, and the launcher activity is followed into
 * PipActivity and the game canvas. run() drives the canvas's GL renderer by hand with SoftwareGl,
 * a proxy GL10 that paints each draw call into a Bitmap. ShadowGlUtils sends texture uploads to
 * that same instance through the static current. The last frame drawn is saved as
 * target/start-screen.png; with -Dstart=true, say() prints each step and logcat() saves the log.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import app.scene.GameScene;
import com.pelvodex.paymentuserinfo.JurisdictionActivity;
import com.tordetix.droid.InitActivity;
import com.tordetix.droid.PipActivity;
import com.tordetix.sanguo.BattleUnit;
import com.tordetix.sanguo.GameMainCanvas;
import com.tordetix.sanguo.GameWorld;
import com.tordetix.sanguo.SanguoMIDlet;
import game.util.Graphics;
import gameserver.GameServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.microedition.khronos.opengles.GL10;
import logic.Tutorial;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import sdkserver.SdkCalls;
import sdkserver.SdkServer;
import splash.SplashLogo;

/**
 * The start: the launcher under Robolectric as the host, with the SDK server and the game server
 * stand-ins on 127.0.0.1 and the settings pointing at them, followed into PipActivity, the
 * MIDlet, the splash and the game canvas. The test thread is the UI thread and also the GL
 * thread: it calls the canvas's renderer with a GL10 that draws the frames in software, and saves
 * the screen as it stands at the end as target/start-screen.png. It gives Robolectric's
 * MediaPlayer every medium it is asked to play, and its game server a guard on the map; once the
 * world is open it runs 150 more frames. With -Dstart=true it prints each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = StartGame.ShadowGlUtils.class)
public class StartGame {

	private static final PrintStream out = System.out;
	/** The NPC that the game server stand-in holds on its map. */
	private static final int GUARD = 0x7001;
	private static final boolean verbose = Boolean.getBoolean("start");
	/**
	 * The SoftwareGl in use, set in run(); ShadowGlUtils uploads into it and does nothing while it
	 * is null.
	 */
	private static SoftwareGl current;
	/**
	 * The time the game server started, compared with the game clock after the ping.
	 */
	private long serverStart;

	private static void say(String line) {
		if (verbose)
			out.println("start: " + line);
	}

	@Test
	public void launcherStartsTheGameOnItsCanvas() throws Exception {
		SdkServer sdk = SdkCalls.startServer();
		File served = new File(System.getProperty("gameserver.files", "target/gameserver-files"));
		served.mkdirs();
		serverStart = System.currentTimeMillis();
		GameServer game = new GameServer(served).start();
		// The server holds the guard at 280,180; the message below gives it as 560,360, twice
		// those numbers, where the game places it.
		game.addUnit(3, 7, GUARD, 1, 280, 180);
		// The host's part for sound: Robolectric's MediaPlayer plays only media that the host knows.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The finally block saves the log before the MIDlet exits, and stops both servers even
		// when the run fails.
		try {
			System.setProperty("sdk.server", sdk.url());
			System.setProperty("GameServer-Host", "127.0.0.1");
			System.setProperty("GameServer-Port", String.valueOf(game.port()));
			say("SDK server stand-in at " + sdk.url() + ", game server stand-in at 127.0.0.1:" + game.port()
					+ " serving " + served + ", its map holding a guard (NPC kind 3, id " + GUARD + ") at 560,360");
			run(game);
		} finally {
			if (verbose)
				logcat();
			SanguoMIDlet.exit();
			game.stop();
			sdk.stop();
		}
	}

	private void run(GameServer game) throws Exception {
		// setup() creates, starts and resumes the launcher; one second of main-looper time lets
		// its delayed start of PipActivity fire.
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		say("InitActivity (launcher) shows layout antlogo");
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
		Intent next = shadowOf(init).getNextStartedActivity();
		assertEquals(PipActivity.class.getName(), next.getComponent().getClassName());
		say("after 1 s InitActivity starts PipActivity and finishes: " + init.isFinishing());

		// PipActivity is built from the launcher's own intent.
		PipActivity pip = Robolectric.buildActivity(PipActivity.class, next).setup().get();
		say("PipActivity created: SDK PaymentCenter " + (pip.engine != null ? "started" : "missing")
				+ ", MIDlet " + System.getProperty("MIDlet-Class") + " from /jad.properties");
		// Building PipActivity must already have built the canvas, which is read from its static
		// instance.
		GameMainCanvas canvas = GameMainCanvas.instance;
		assertNotNull("the MIDlet built the game canvas", canvas);
		say("SanguoMIDlet.startApp: GameMainCanvas " + canvas.getWidth() + "x" + canvas.getHeight()
				+ ", splash " + (SplashLogo.current != null ? "running" : "missing") + ", game thread started");

		View view = canvas.getView();
		// The renderer is taken from GLSurfaceView's private field and called on the test thread,
		// which acts as the GL thread.
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(view);
		// Idling first lets layout give the view its size. A size of 0 becomes 1, since a Bitmap
		// cannot be 0 pixels wide or high.
		shadowOf(Looper.getMainLooper()).idle();
		int width = Math.max(view.getWidth(), 1), height = Math.max(view.getHeight(), 1);
		SoftwareGl gl = current = new SoftwareGl(width, height);
		renderer.onSurfaceCreated(gl.gl, null);
		renderer.onSurfaceChanged(gl.gl, width, height);
		say("GL surface " + width + "x" + height + " (the canvas view is in the content: "
				+ contains(pip.getWindow().getDecorView(), view) + ")");

		int splashFrames = 0, gameFrames = 0, worldFrames = 0;
		// The loop ends after 30 s, or once there are at least 25 frames past the splash, the ping
		// is answered and either no world is open or it has run 150 frames. For example, at 40
		// frames with the ping answered and no world, it stops; with a world open for 30 frames,
		// it runs 120 more.
		long until = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < until
				&& (gameFrames < 25 || !answered(game, "101") || worldFrames > 0 && worldFrames < 150)) {
			shadowOf(Looper.getMainLooper()).idle();
			renderer.onDrawFrame(gl.gl);
			// Frames while SplashLogo.current is set count as splash frames; the first frame
			// without it is reported once.
			if (SplashLogo.current != null) {
				splashFrames++;
			} else if (gameFrames++ == 0) {
				say("splash logo shown for " + splashFrames + " GL frames; it ends, the game loop runs");
			}
			// worldFrames starts at the first frame with a world and from then on keeps the loop
			// going to 150.
			if (GameMainCanvas.gameWorld != null && worldFrames++ == 0)
				say("the world opens (game_world.etf is in the file store)");
			Thread.sleep(10);
		}
		assertTrue("the splash ended and the game loop ran", gameFrames > 0 && GameMainCanvas.frame > 0);
		// PipActivity's sceneState must hold the very canvas the MIDlet built.
		assertSame("the game canvas is the host's scene", canvas, pip.sceneState);
		say("game canvas shown by Display2.setCurrent; " + GameMainCanvas.frame + " game frames, "
				+ gameFrames + " GL frames after the splash");

		Intent started;
		// Drains every activity PipActivity started; the permission screen is built to show
		// whether it finishes on its own.
		while ((started = shadowOf(pip).getNextStartedActivity()) != null) {
			say("PipActivity started " + started.getComponent().getShortClassName());
			if (started.getComponent().getClassName().equals(JurisdictionActivity.class.getName()))
				say("  first launch: the SDK's permission screen (stand-in) closes at once: finishing "
						+ Robolectric.buildActivity(JurisdictionActivity.class, started).setup().get().isFinishing());
		}
		int positions = 0;
		String first = null, last = null;
		// Position lines (starting with 105) are counted, and only the first and last are printed;
		// every other server line is printed as it is.
		for (String line : game.log()) {
			if (!line.startsWith("105 ")) {
				say("game server: " + line);
				continue;
			}
			positions++;
			first = first == null ? line : first;
			last = line;
		}
		if (positions > 0)
			say("game server: " + positions + " positions of the hero (105), each answered with its update (195): first \""
					+ first + "\", last \"" + last + "\"");
		assertTrue("the game server answered the ping", answered(game, "101"));
		// The server's clock is taken as the time since serverStart; after the ping reply, the
		// game clock must be within 10 s of it.
		long offset = Math.abs(Graphics.gameTime() - (System.currentTimeMillis() - serverStart));
		assertTrue("the ping reply set the game clock to the server's", offset < 10000);
		say("the ping reply set the game clock to the server's: " + offset + " ms from the server's clock");
		if (game.clientInfo().isEmpty())
			say("no client info (2381): the scripts send it, and none run");

		// The world is described before the frame is saved; the PNG is the bitmap as the last
		// onDrawFrame left it.
		world();
		File png = new File("target/start-screen.png");
		try (FileOutputStream file = new FileOutputStream(png)) {
			gl.frame.compress(Bitmap.CompressFormat.PNG, 100, file);
		}
		say("saved " + png + ": the screen as the GL renderer last drew it");

		Tutorial files = GameMainCanvas.tutorial;
		// There are three outcomes: the scene runs; the file is in the store but no scene started;
		// or the file is nowhere.
		byte[] script = files.loadFile("game_init.etf");
		if (GameScene.getByName("game_init") != null)
			say("the start script game_init runs");
		else if (script != null)
			say("stops here: game_init.etf (" + script.length + " bytes) is at hand but its scene did not start");
		else
			say("stops here: the start script game_init.etf is neither in /AndroidLarge/ nor on the game server."
					+ " GameScene.openScene asks for it; no scene runs, nothing clears GameMainCanvas.loadingFlag and"
					+ " the world never opens: the game loop paints black frames and waits for the file");
	}

	/** Says what the world holds: its map, the hero and the other units. */
	private static void world() {
		if (GameMainCanvas.gameWorld == null)
			return;
		// Without a hero there is no position or map to report, so it stops after saying so.
		if (GameWorld.hero == null) {
			say("no hero: RoleUnit.createRole sends the hero's commands to the scene game_role, and no script opened"
					+ " one; the map, which the scripts enter on the hero (native 21776), is not loaded");
			return;
		}
		say("the hero (RoleUnit, id " + GameWorld.hero.getId() + ") stands at " + GameWorld.hero.sprite.getX() + ","
				+ GameWorld.hero.sprite.getY() + " on map \"" + GameWorld.instance.getMapName() + "\"");
		// Every sprite except the hero is cast to BattleUnit for its camp and position.
		for (Object unit : GameWorld.sprites)
			if (unit != GameWorld.hero)
				say("  with " + unit.getClass().getSimpleName() + " " + ((BattleUnit) unit).getCamp() + " at "
						+ ((BattleUnit) unit).sprite.getX() + "," + ((BattleUnit) unit).sprite.getY());
	}

	/** Saves the program's log as target/start-logcat.txt and names each exception it printed. */
	private static void logcat() throws Exception {
		List<ShadowLog.LogItem> items = ShadowLog.getLogs();
		try (PrintStream file = new PrintStream("target/start-logcat.txt")) {
			for (int i = 0; i < items.size(); i++) {
				ShadowLog.LogItem item = items.get(i);
				file.println(item.tag + ": " + item.msg);
				// A System.err line that does not start with a tab is taken as an exception's
				// first line, and the next item is printed with it. The i + 1 check keeps the last
				// item from reading past the end.
				if (item.tag.equals("System.err") && !item.msg.startsWith("\t") && i + 1 < items.size())
					say("the program printed " + item.msg + " " + items.get(i + 1).msg.trim());
			}
		}
		say("its log: target/start-logcat.txt");
	}

	private static boolean answered(GameServer game, String request) {
		// A request counts as answered once any server log line starts with its code, for example
		// 101 for the ping.
		for (String line : game.log())
			if (line.startsWith(request))
				return true;
		return false;
	}

	/**
	 * Depth-first search of the view tree for the same view object.
	 */
	private static boolean contains(View root, View view) {
		if (root == view)
			return true;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (contains(((ViewGroup) root).getChildAt(i), view))
					return true;
		return false;
	}

	/** GLUtils uploads bitmaps into the bound texture of the software GL. */
	@Implements(GLUtils.class)
	public static class ShadowGlUtils {
		/**
		 * Runs in place of GLUtils.texSubImage2D; it draws the bitmap at x, y into the texture
		 * bound in the current SoftwareGl.
		 */
		@Implementation
		protected static void texSubImage2D(int target, int level, int x, int y, Bitmap bitmap) {
			if (current != null)
				current.upload(x, y, bitmap);
		}
	}

	/**
	 * A GL10 that draws what the batch renderer sends (textures, colour, triangle lists, line
	 * strips, clear) into a Bitmap, for the PNG of the screen.
	 */
	static class SoftwareGl implements InvocationHandler {
		/**
		 * The proxy sends every GL10 call to invoke on this object.
		 */
		final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
		final Bitmap frame;
		private final Canvas canvas;
		/**
		 * Texture bitmaps keyed by the ids that glGenTextures handed out; bound is the id that
		 * texture calls act on.
		 */
		private final Map<Integer, Bitmap> textures = new HashMap<Integer, Bitmap>();
		/**
		 * color applies to every later draw; clear is the glClearColor colour that glClear fills
		 * the frame with.
		 */
		private int nextId, bound, color = Color.WHITE, clear = Color.BLACK;
		private boolean textured;
		private ShortBuffer vertices;
		/**
		 * True while GL_MODELVIEW is the matrix mode; glLoadIdentity then resets scale and move,
		 * and otherwise resets the projection bounds.
		 */
		private boolean modelView;
		/** The model-view matrix (scale, then translation) and the projection (glOrthof) and viewport. */
		private float scaleX = 1, scaleY = 1, moveX, moveY;
		/**
		 * Projection bounds start at -1..1, so an identity projection leaves vertices unchanged.
		 */
		private float left = -1, right = 1, bottom = -1, top = 1;
		/**
		 * The viewport starts as the full frame until glViewport replaces it.
		 */
		private int viewX, viewY, viewWidth, viewHeight;
		/**
		 * draw turns these back into floats with Float.intBitsToFloat.
		 */
		private java.nio.IntBuffer texCoords;

		SoftwareGl(int width, int height) {
			frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			viewWidth = width;
			viewHeight = height;
			canvas = new Canvas(frame);
		}

		/**
		 * SRC mode replaces the texture's pixels, alpha included, instead of blending the upload
		 * over them. With no texture created under the bound id, the upload is dropped.
		 */
		void upload(int x, int y, Bitmap bitmap) {
			Bitmap texture = textures.get(bound);
			if (texture == null)
				return;
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			new Canvas(texture).drawBitmap(bitmap, x, y, paint);
		}

		private static int channel(Object value) {
			// Maps a 0..1 float channel to 0..255; 0.5 gives 128 after rounding.
			return Math.round((Float) value * 255);
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] a) {
			switch (method.getName()) {
			case "glGenTextures":
				// Ids count up from 1 and are written into the array from offset a[2]; after three
				// earlier ids, generating two gives 4 and 5.
				for (int i = 0; i < (Integer) a[0]; i++)
					((int[]) a[1])[(Integer) a[2] + i] = ++nextId;
				break;
			case "glBindTexture":
				bound = (Integer) a[1];
				break;
			case "glTexImage2D":
				// a[3] is the width, a[4] the height and a[8] the pixels. A new blank bitmap
				// replaces any texture under the bound id and is filled only when pixels are
				// given.
				textures.put(bound, Bitmap.createBitmap((Integer) a[3], (Integer) a[4], Bitmap.Config.ARGB_8888));
				if (a[8] != null)
					pixels(0, 0, (Integer) a[3], (Integer) a[4], (Buffer) a[8]);
				break;
			case "glTexSubImage2D":
				pixels((Integer) a[2], (Integer) a[3], (Integer) a[4], (Integer) a[5], (Buffer) a[8]);
				break;
			case "glEnable":
			case "glDisable":
				// Only GL_TEXTURE_2D matters here; other capabilities are ignored.
				if ((Integer) a[0] == GL10.GL_TEXTURE_2D)
					textured = method.getName().equals("glEnable");
				break;
			case "glColor4f":
				color = Color.argb(channel(a[3]), channel(a[0]), channel(a[1]), channel(a[2]));
				break;
			case "glClearColor":
				clear = Color.argb(channel(a[3]), channel(a[0]), channel(a[1]), channel(a[2]));
				break;
			case "glClear":
				frame.eraseColor(clear);
				break;
			case "glMatrixMode":
				modelView = (Integer) a[0] == GL10.GL_MODELVIEW;
				break;
			case "glLoadIdentity":
				if (modelView) {
					scaleX = scaleY = 1;
					moveX = moveY = 0;
				} else {
					left = bottom = -1;
					right = top = 1;
				}
				break;
			case "glScalef":
				scaleX *= (Float) a[0];
				scaleY *= (Float) a[1];
				break;
			case "glTranslatef":
				// The translation is multiplied by the scale set so far, so glScalef followed by
				// glTranslatef moves in scaled units: scale 2 and translate 10 move 20.
				moveX += scaleX * (Float) a[0];
				moveY += scaleY * (Float) a[1];
				break;
			case "glOrthof":
				left = (Float) a[0];
				right = (Float) a[1];
				bottom = (Float) a[2];
				top = (Float) a[3];
				break;
			case "glViewport":
				viewX = (Integer) a[0];
				viewY = (Integer) a[1];
				viewWidth = (Integer) a[2];
				viewHeight = (Integer) a[3];
				break;
			case "glVertexPointer":
				vertices = (ShortBuffer) a[3];
				break;
			case "glTexCoordPointer":
				texCoords = (java.nio.IntBuffer) a[3]; // float bits, as IntMesh keeps them
				break;
			case "glDrawArrays":
				draw((Integer) a[0], (Integer) a[1], (Integer) a[2]);
				break;
			}
			// A proxy must not return null for a primitive type, so int calls get 0 and boolean
			// calls get false; all others get null.
			Class<?> type = method.getReturnType();
			return type == int.class ? 0 : type == boolean.class ? false : null;
		}

		private void pixels(int x, int y, int w, int h, Buffer data) {
			Bitmap texture = textures.get(bound);
			// Nothing is done without a texture under the bound id, or when the data is not a
			// ByteBuffer.
			if (texture == null || !(data instanceof ByteBuffer))
				return;
			// A duplicate from position 0 reads the bytes without moving the caller's buffer.
			// Pixel i is bytes 4i to 4i+3, taken as red, green, blue and alpha and packed as ARGB.
			ByteBuffer bytes = ((ByteBuffer) data).duplicate();
			bytes.position(0);
			int[] argb = new int[w * h];
			for (int i = 0; i < argb.length && bytes.remaining() >= 4; i++)
				argb[i] = Color.argb(bytes.get(i * 4 + 3) & 255, bytes.get(i * 4) & 255, bytes.get(i * 4 + 1) & 255,
						bytes.get(i * 4 + 2) & 255);
			texture.setPixels(argb, 0, w, x, y, w, h);
		}

		private void draw(int mode, int first, int count) {
			float[] points = new float[count * 2];
			for (int i = 0; i < points.length; i += 2) {
				// model view, projection to -1..1, then the viewport (whose y grows upward)
				float x = (scaleX * vertices.get(first * 2 + i) + moveX - left) / (right - left);
				float y = (scaleY * vertices.get(first * 2 + i + 1) + moveY - bottom) / (top - bottom);
				// For example, with left 0, right 1280, a viewport of 0,0,1280,720 and no
				// model-view change, vertex x 640 gives 0.5 and pixel 640. With bottom -720 and
				// top 0, vertex y -100 gives 620/720, and bitmap row 720 - 620 = 100.
				points[i] = viewX + x * viewWidth;
				points[i + 1] = frame.getHeight() - viewY - y * viewHeight;
			}
			canvas.save();
			// Drawing is clipped to the viewport, converted to top-down bitmap rows.
			canvas.clipRect(viewX, frame.getHeight() - viewY - viewHeight, viewX + viewWidth, frame.getHeight() - viewY);
			Paint paint = new Paint();
			paint.setColor(color);
			// A line strip draws one segment per pair of neighbouring points, count - 1 in all,
			// and never uses the texture.
			if (mode == GL10.GL_LINE_STRIP) {
				for (int i = 0; i + 3 < points.length; i += 2)
					canvas.drawLine(points[i], points[i + 1], points[i + 2], points[i + 3], paint);
				canvas.restore();
				return;
			}
			// A texture is used only when GL_TEXTURE_2D is enabled and the bound id has a bitmap.
			// Its 0..1 coordinates are scaled to pixels, so 0.5 on a 64-wide texture gives 32.
			Bitmap texture = textured ? textures.get(bound) : null;
			float[] texs = null;
			int[] colors = null;
			if (texture != null) {
				texs = new float[points.length];
				for (int i = 0; i < texs.length; i++)
					texs[i] = Float.intBitsToFloat(texCoords.get(first * 2 + i)) * (i % 2 == 0 ? texture.getWidth() : texture.getHeight());
				paint.setShader(new BitmapShader(texture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
				// Each vertex carries the current colour.
				colors = new int[count];
				java.util.Arrays.fill(colors, color);
			}
			// The points are drawn as a triangle list, so each three vertices make one triangle.
			canvas.drawVertices(Canvas.VertexMode.TRIANGLES, points.length, points, 0, texs, 0, colors, 0, null, 0, 0,
					paint);
			canvas.restore();
		}
	}
}
