/*
 * Runs the game's main loop on its own thread and draws each frame onto the canvas. run() first
 * loads startup data through initResources, then repeats about every 40 ms: updateGame sends
 * pings, drains and dispatches received packets, steps the scenes, the world, the animations and
 * the flash and shake effects, and turns pending slot commands into game commands, after which the
 * canvas is repainted. Almost all state is static and is shared by the loop thread, the key
 * callbacks and paint. setClientType only raises a flag; the next loop iteration then clears
 * everything with refreshResources and rebuilds it with initResources instead of running a normal
 * frame. The constructor calls computeLayout, which fixes the scaling axis and the sizes that the
 * scale getters and paint read.
 */
package com.tordetix.sanguo;

import app.animate.AnimateCache;
import app.animate.AnimatePlayer;
import app.animate.ParticleSystem;
import app.atlas.BatchCanvas;
import app.atlas.GlyphCache;
import canvas.GameCanvasBase;
import com.tordetix.droid.PipActivity;
import com.tordetix.util.ExpiringCache;
import app.ui.Canvas2;
import app.ui.Config;
import app.ui.Display2;
import app.ui.Font;
import game.util.GameUtil;
import game.util.Graphics;
import java.util.Hashtable;
import logic.SceneManager;
import logic.Tutorial;
import net.DataPacket;
import app.pager.RootNode;
import app.scene.GameScene;
import app.scene.RenderHelper;
import splash.SplashLogo;
import app.tilemap.SpriteSheet;

public class GameMainCanvas extends GameCanvasBase implements Runnable {

	/**
	 * Set by computeLayout from resolutionConfig[presetIndex] and grown until the map layer,
	 * scaled by getDefaultScale, covers the view; MapRenderer.viewWidth and viewHeight receive
	 * these values.
	 */
	public static int defaultWidth;
	public static int defaultHeight;
	/**
	 * 1 scales by width and 2 scales by height; with any other value every scale getter returns 1.
	 */
	public static int USE_SCALE;
	public static GameMainCanvas instance;
	public static Display2 display;
	/**
	 * After the constructor this holds scaledWidth in model units, while screenWidth and viewWidth
	 * keep the device pixels.
	 */
	public static int width;
	public static int height;
	public static int viewWidth;
	public static int viewHeight;
	public static int viewX;
	public static int viewY;
	public static boolean showDebugOverlay;
	/**
	 * Incremented once per loop iteration; frameTick advances only on odd frames, so it counts at
	 * half the rate.
	 */
	public static int frame;
	public static int frameTick;
	private static boolean inFrame;
	/**
	 * Milliseconds that updateGame took in the last frame; paintTime holds the same measure for
	 * the repaint.
	 */
	public static long updateTime;
	public static long paintTime;
	public static AnimatePlayer[] animations;
	public static AnimatePlayer[] specialKnightAni3;
	/** The sheet of digits and small icons the script installs (native 4865). */
	public static SpriteSheet mainSheet;
	public static int frame0;
	public static int frame1;
	public static int frame2;
	public static int frame3;
	public static int frame4;
	public static int frame5;
	public static int frame6;
	public static int frame7;
	public static int frame8;
	public static int frame9;
	public static int frame10;
	public static int frame11;
	public static int frame12;
	public static int frame13;
	public static int frame14;
	public static int frame15;
	public static int frame16;
	public static int frame17;
	public static int frame18;
	public static int frame19;
	public static int frame20;
	public static int frame21;
	public static boolean pause;
	public static boolean debugFlag;
	/**
	 * Flash state read by updateFlash: the low 24 bits give the colour, flagTime is the alpha byte
	 * stepped from startFlagTime toward endFlagTime by flagStepTime, and printingInvertDone counts
	 * finished passes up to flagTotal.
	 */
	public static int rgbFlag;
	public static int startFlagTime;
	public static int endFlagTime;
	public static int flagStepTime;
	public static int flagTotal;
	public static int flagTime;
	public static int printingInvertDone;
	/**
	 * Shake state read by updateShake: the number of frames between track points, the pass limit,
	 * the current point and the pass count.
	 */
	public static int blinkInterval;
	public static int maxLoops;
	public static int frameIndex;
	public static int loopCount;
	public static GameWorld gameWorld;
	public static SceneManager sceneManager;
	public static int scaledWidth;
	public static int scaledHeight;
	public static short[][] tileGrid;
	public static boolean specialFlag;
	public static int spareCounter22;
	public static int spareCounter23;
	public static int spareCounter24;
	public static int spareCounter25;
	public static int spareCounter26;
	public static int spareCounter27;
	public static boolean spareFlag0;
	public static boolean spareFlag1;
	public static boolean spareFlag2;
	/** The device size in pixels. */
	public static int screenWidth;
	public static int screenHeight;
	public static int gameSpeed = 1;
	public static int textEffectMode;
	public static int releaseMode;
	public static int maxVisiblePlayers = 100;
	public static int digitFrameBase;
	public static int numberFrameBase;
	public static int numberRowStride;
	/** Names of the scenes whose script bytes are kept after loading. */
	public static Hashtable sharedValues = new Hashtable();
	public static AnimatePlayer[] overlayAnimations;
	public static int runState;
	public static int maxSlots;
	public static int slotStep = 1;

	/**
	 * Candidate default widths; computeLayout picks one with presetIndex.
	 */
	public static int[] resolutionConfig = { 920, 1058, 1196 };
	public static int presetIndex = 0;
	/**
	 * Logical model size; computeLayout derives scaledWidth and scaledHeight from it.
	 */
	public static int modelWidth = 1280;
	public static int modelHeight = 720;
	/**
	 * Average of the samples in frameTimeList, capped at 80 by recordFrameTime; it starts at 40
	 * because initResources fills every entry with 40.
	 */
	public static int frameTime = 40;
	public static int frameTimeTotal = 0;
	public static int[] frameTimeList = new int[500];
	public static int frameTimeIndex = 0;
	/**
	 * run clears this at the start of each frame and records the frame's duration only when
	 * something sets it during that frame.
	 */
	public static boolean timeIsSkiped = false;
	public static boolean paused = false;
	/**
	 * Set by setClientType; run then calls resetClient in place of that frame's update and paint.
	 */
	private static boolean clientChangePending = false;
	public static int clientType = 0;
	public static int clientSubState = 0;
	public static Hashtable clientDatas = new Hashtable();
	public static int[] cameraState = null;
	/**
	 * Its keys are Integer packet ids; dispatchPacket sends packets with these ids straight to
	 * gameWorld, without offering them to the scenes.
	 */
	public static Hashtable sharedObjects = new Hashtable();
	public static int connectState = -1;
	public static int callbackID = 0;
	/**
	 * While true, updateGame calls updateFlash, so fadeBuffer must be non-null; updateFlash clears
	 * both when the flash ends.
	 */
	public static boolean hasFadeFrames = false;
	public static int[] fadeBuffer = null;
	/**
	 * While true, updateGame calls updateShake, so moveTrack must be non-null and hold x,y pairs.
	 */
	public static boolean hasMoveTrack = false;
	public static int[] moveTrack = null;
	public static ParticleSystem overlay = null;
	public static Tutorial tutorial = new Tutorial();
	/** The store that the server's resource packets (2382) go to: the file store. */
	public static Tutorial resourceManager = tutorial;
	/**
	 * initResources sets this; while it is true the world is neither created nor updated and paint
	 * skips the map.
	 */
	public static boolean loadingFlag = false;
	public static int STEP_FRAME = 10;
	public static int stepMultiplier = 1;
	public static boolean redrawOverlay = false;

	// Pending slot commands; a negative value means nothing is pending.
	public static final int[] slotLevel = new int[10];
	/**
	 * Command words share one format: bit 31 clear means pending, bits 0–14 give x and bits 15–29
	 * give y. Example: (200 << 15) | 100 decodes to x 100, y 200. updateGame writes 0x80000000
	 * back once the command is handled.
	 */
	public static final int[] slotStar = new int[10];
	public static final int[] slotFlag = new int[10];
	/**
	 * Point stored when a slotLevel command is handled.
	 */
	static final int[] slotX = new int[10];
	static final int[] slotY = new int[10];
	public static final boolean[] isActive = new boolean[10];
	public static final boolean[] slotBusy = new boolean[10];
	public static final boolean[] slotVisible = new boolean[10];
	/**
	 * Point stored when a slotFlag command is handled; getSlotLevel and getSlotStar read these
	 * arrays, not slotLevel or slotStar.
	 */
	static final int[] slotLevelB = new int[10];
	static final int[] slotStarB = new int[10];

	public static int localId = 0;
	public static int lastTarget = 0;
	private static boolean scaleReady = false;
	/**
	 * Cached copies of the scale getters, written once by computeLayout so callers avoid the
	 * division.
	 */
	private static float mapScale = 1.0F;
	private static float inverseMapScale = 1.0F;
	private static float scaleX = 1.0F;
	private static float scaleY = 1.0F;
	public static int menuDist = 0;
	public static int menuDistStep = 0;
	public static final int[] shortcutKeys = { 4, 3, 2, 1, 49, 50, 51 };
	public static int isSpecialButton = 0;
	public static boolean specialButtonFlag = false;
	/**
	 * Hold-to-confirm for key 42: keyPressed sets pendingExit, updateGame counts frames in
	 * exitCounter, and after more than 6 frames exitConfirmed is set so that keyReleased swallows
	 * the release.
	 */
	public static boolean pendingExit = false;
	public static int exitCounter = 0;
	public static boolean exitConfirmed = false;

	/**
	 * Time the last ping (packet 101) was sent; dispatchPacket measures the ping reply's delay
	 * from it.
	 */
	public long lastPingTime;
	/** The packet being dispatched; the scripts read it in their packet step. */
	public DataPacket currentSession;

	/**
	 * Reads the canvas size before computeLayout, then replaces width and height with the scaled
	 * sizes so game code lays out in model units. It must run before any scale getter is used,
	 * because it is the only caller of computeLayout shown here.
	 */
	public GameMainCanvas(Display2 display) {
		super(false);
		setFullScreenMode(true);
		sceneManager = new SceneManager();
		GameMainCanvas.display = display;
		instance = this;
		width = getWidth();
		height = getHeight();
		screenWidth = getWidth();
		screenHeight = getHeight();
		viewWidth = getWidth();
		viewHeight = getHeight();

		computeLayout();
		width = scaledWidth;
		height = scaledHeight;
		viewX = 0;
		viewY = 0;
		RootNode.screenWidth = width;
		RootNode.screenHeight = scaledHeight;

		GameUtil.putInt("varDebugModel", 0);
	}

	/**
	 * Reads slotLevelB, which holds the x of the last slotFlag command.
	 */
	public static int getSlotLevel(int index) {
		return slotLevelB[index];
	}

	/**
	 * Reads slotStarB, which holds the y of the last slotFlag command.
	 */
	public static int getSlotStar(int index) {
		return slotStarB[index];
	}

	public static int getSlotX(int index) {
		return slotX[index];
	}

	public static int getSlotY(int index) {
		return slotY[index];
	}

	public static boolean isSlotActive(int index) {
		return isActive[index];
	}

	public static void setSlotVisible(boolean visible, int index) {
		slotVisible[index] = visible;
	}

	public static void setSlotLevel(int level, int index) {
		slotLevelB[index] = level;
	}

	public static void setSlotStar(int star, int index) {
		slotStarB[index] = star;
	}

	public static void setSlotX(int x, int index) {
		slotX[index] = x;
	}

	public static void setSlotY(int y, int index) {
		slotY[index] = y;
	}

	public static void setSlotActive(boolean active, int index) {
		isActive[index] = active;
	}

	public static void setSlotBusy(boolean busy, int index) {
		slotBusy[index] = busy;
	}

	/**
	 * 记录帧时间
	 */
	private static void recordFrameTime(int time) {
		// Samples outside 40–120 ms are ignored. Each accepted sample goes into the 500-entry ring
		// with a running total, and the average is the total divided by 500.
		if (time <= 120 && time >= 40) {
			frameTimeList[frameTimeIndex] = time;
			frameTimeTotal += frameTimeList[frameTimeIndex];
			if (++frameTimeIndex >= 500) {
				frameTimeIndex = 0;
			}

			frameTimeTotal -= frameTimeList[frameTimeIndex];

			frameTime = frameTimeTotal / 500;
			if (frameTime > 80) {
				frameTime = 80;
			}
		}
	}

	/**
	 * Releases per-client state before a rebuild. Client type 3 keeps the "ui_update" scene and
	 * skips Graphics.endFrame; every other type clears all scenes.
	 */
	public static void refreshResources() {
		sceneManager.update();

		tutorial.reset();

		// 默认清除
		if (clientType != 3) {
			AnimateCache.reset();
			GameScene.clearAll();
		} else {
			AnimateCache.reset();
			GameScene.clearExcept("ui_update");
		}

		GameWorld.resetWorld();
		RenderHelper.refresh();
		Graphics.beginFrame();
		if (clientType != 3)
			Graphics.endFrame();

		if (Config.mapCacheEnabled) {
			GlyphCache.releaseSet("map");
		}
	}

	/**
	 * Fills the flash buffer and steps its alpha towards the end value.
	 */
	public static void updateFlash() {
		// Each call fills the buffer with the current colour and then steps the alpha. Example:
		// rgbFlag 0xFFFFFF with flagTime 0x80 fills 0x80FFFFFF.
		int length = fadeBuffer.length;
		int color = rgbFlag | flagTime << 24;
		for (int i = 0; i < length; ++i)
			fadeBuffer[i] = color;

		int start = startFlagTime;
		int end = endFlagTime;
		boolean rising = start <= end;
		if (rising)
			flagTime += flagStepTime;
		else
			flagTime -= flagStepTime;

		// Reaching past the end value closes a pass. Example: start 0, end 255, step 64 fills
		// alphas 0, 64, 128 and 192, then 256 exceeds 255, so the pass ends and flagTime restarts
		// at 0, or the flash stops after flagTotal passes.
		if (rising && flagTime > end || !rising && flagTime < end) {

			if (++printingInvertDone >= flagTotal) {
				hasFadeFrames = false;
				fadeBuffer = null;
			} else
				flagTime = start;
		}
	}

	/**
	 * moveTrack holds x,y pairs. One pair is applied every blinkInterval frames, and the whole
	 * sequence repeats until maxLoops passes are done.
	 */
	public static void updateShake() {
		// Offsets go to GameWorld.mapView only when it exists, but the index still advances.
		// Example: track {4,0,-4,0}, interval 2, maxLoops 3 moves the map every 2 frames for 6
		// points in all. This method does not reset the last offset.
		if (frame % blinkInterval == 0) {
			int count = moveTrack.length >> 1;
			MapRenderer worldManager = GameWorld.mapView;
			if (worldManager != null) {
				worldManager.offsetX = moveTrack[frameIndex << 1];
				worldManager.offsetY = moveTrack[(frameIndex << 1) + 1];
			}
			if (++frameIndex >= count) {
				if (++loopCount >= maxLoops) {
					hasMoveTrack = false;
					moveTrack = null;
				} else {
					frameIndex = 0;
				}
			}
		}
	}

	/**
	 * Strips one leading and one trailing double quote from the property; "\"abc\"" becomes "abc",
	 * and a missing property becomes an empty string.
	 */
	public static String getChannelCode() {
		String property;
		property = System.getProperty("ChannelCode");
		if (property == null) {
			property = "";
		} else {
			if (property.startsWith("\"")) {
				property = property.substring(1);
			}
			if (property.endsWith("\"") && property.length() > 0) {
				property = property.substring(0, property.length() - 1);
			}
		}

		return property;

	}

	public static String getAppVersion() {
		String property;

		// Falls back to "5.0" when the application property is absent.
		property = SanguoMIDlet.instance.getAppProperty("MIDlet-Version");

		if (property == null) {
			property = "5.0";
		}

		return property;
	}

	public static String getPlatformName() {

		String property;
		property = System.getProperty("microedition.platform");

		if (property == null)
			property = getDeviceModel();

		// The OpenGL version from PipActivity is appended to the platform or model name.
		property = property.concat(PipActivity.instance.getOpenGlVersion());

		return property;
	}

	public static boolean isScaleReady() {
		return scaleReady;
	}

	public static float getScaleX() {
		return scaleX;
	}

	public static float getScaleY() {
		return scaleY;
	}

	/**
	 * @return model size divided by view size
	 */
	public static float getInverseScale() {
		// Example: USE_SCALE 1 with a view 1920 wide gives 1280 / 1920 ≈ 0.667.
		switch (GameMainCanvas.USE_SCALE) {
		case 1:
			return modelWidth / (float) viewWidth;
		case 2:
			return modelHeight / (float) viewHeight;
		}
		return 1.000000f;
	}

	public static float getMapScale() {
		return mapScale;
	}

	public static float getInverseMapScale() {
		return inverseMapScale;
	}

	/**
	 * Same value as getInverseMapScale.
	 */
	public static float getScaleB() {
		return getInverseMapScale();
	}

	public static boolean isLayoutReady() {
		return isScaleReady();
	}

	/**
	 * @return default size divided by view size
	 */
	public static float getInverseDefaultScale() {
		switch (GameMainCanvas.USE_SCALE) {
		case 1:
			return defaultWidth / (float) viewWidth;
		case 2:
			return defaultHeight / (float) viewHeight;
		}
		return 1.000000f;
	}

	/**
	 * @return view size divided by default size
	 */
	public static float getDefaultScale() {
		switch (GameMainCanvas.USE_SCALE) {
		case 1:
			return viewWidth / (float) defaultWidth;
		case 2:
			return viewHeight / (float) defaultHeight;
		}
		return 1.000000f;
	}

	/**
	 * @return view size divided by model size
	 */
	public static float getScale() {
		switch (GameMainCanvas.USE_SCALE) {
		case 1:
			return viewWidth / (float) modelWidth;
		case 2:
			return viewHeight / (float) modelHeight;
		}
		return 1.000000f;
	}

	/**
	 * Publishes device, version and channel values through GameUtil, sets every font size to 24
	 * with matching metrics, and refills the frame-time ring, then opens the "game_init" scene and
	 * unloads "ui_update". Any exception is printed, and the remaining steps after it are skipped.
	 */
	public static void initResources() {

		try {
			// 设置用户自定义数据

			loadingFlag = true;
			GameUtil.putObject("varModel", getDeviceModel());
			GameUtil.putObject("varVersion", getAppVersion());
			GameUtil.putObject("varUIModel", getUiModel());
			GameUtil.putObject("varJVMCode", getPlatformName());
			GameUtil.putObject("varChannelCode", getChannelCode());
			GameUtil.putInt("varOpenGL", 1);
			GameUtil.putObject("varMenuConfig", "");
			
			GameUtil.putObject("TAIWAN_APP_ID", "YOUR_TAIWAN_APP_ID");
			
			GameUtil.putObject("varVersionShow", "5.0");

			String supportUnionPay;

			supportUnionPay = "false";

			GameUtil.putObject("supportyinlian", supportUnionPay);
			GameUtil.putObject("supportpipsms", "false");
			GameUtil.putObject("DefaultOpenMusic", "false");
			Font.defaultSize = 24;
			Font.smallSize = 24;
			Font.largeSize = 24;
			
			Graphics.defaultFont = Font.createFont(0, 1, Font.defaultSize);
			Graphics.font = Graphics.store = Graphics.defaultFont;
			Graphics.fontHeight = Graphics.defaultFont.getHeight();
			Graphics.fontOffset = (0);
			Graphics.fontBaseline = (Graphics.fontHeight);
			// The width of a single CJK glyph is measured as the unit width for such text.
			Graphics.cjkWidth = Graphics.defaultFont.stringWidth("国");
			
			GameUtil.putObject("varRevision", "PiP");
			GameUtil.putInt("varRestrictIP", 0);
			
			frameTimeTotal = 0;
			frame = 0;
			frameTick = 0;
			// Filling every entry with 40 makes the running total 500 × 40, so the average starts
			// at 40 ms.
			int i = 0;
			while( i < frameTimeList.length )
			{
				frameTimeList[ i ] = 40;
				frameTimeTotal += 40; 
				i++;
			}
			
			tutorial.init();
			GameScene.openScene("game_init", (byte) 1, true);
			GameScene.unloadScene("ui_update");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears the flag first, so a failure inside the rebuild does not start another reset on the
	 * next frame.
	 */
	public static void resetClient() {
		clientChangePending = false;
		// Clean resources.
		refreshResources();

		// Start from beginning.
		initResources();
		
		System.out.println("Log reset client type:" + GameMainCanvas.clientType);
	}

	/**
	 * 标记 客户端类型
	 * 
	 * @param type
	 *            类型
	 */
	public static void setClientType(int type) {
		// Only records the type; the loop thread applies it at its next iteration, between frames.
		clientChangePending = true;
		GameMainCanvas.clientType = type;
	}

	/**
	 * 暂停
	 * 
	 * @param paused
	 *            确认暂停
	 */
	public static void setPaused(boolean paused) {
		GameMainCanvas.paused = paused;
	}

	/**
	 * Picks the scaling axis from the view's aspect ratio and grows the
	 * scaled and default sizes until they cover the whole view.
	 */
	public static void computeLayout() {
		// The cross-multiplied comparison avoids division: a view wider than 1280:720 scales by
		// height. Example: 2400×1080 gives 2400×720 = 1,728,000 > 1280×1080 = 1,382,400, so
		// USE_SCALE becomes 2, scaledHeight 720 and scaledWidth 2400×720/1080 = 1600.
		if (GameMainCanvas.viewWidth * modelHeight > modelWidth * GameMainCanvas.viewHeight) {
			GameMainCanvas.USE_SCALE = 2;

			GameMainCanvas.scaledHeight = modelHeight;
			GameMainCanvas.scaledWidth = (GameMainCanvas.viewWidth * modelHeight / GameMainCanvas.viewHeight);
			// Integer division can leave the scaled size one or more pixels short; growing it
			// until size × scale reaches the view prevents an uncovered strip. In the example, 1.5
			// × 1600 = 2400 already covers it.
			while ((int) (getScale() * GameMainCanvas.scaledWidth) < GameMainCanvas.viewWidth)
			{
				GameMainCanvas.scaledWidth++;
			}

			defaultWidth = resolutionConfig[presetIndex];

			defaultHeight = (GameMainCanvas.viewHeight * defaultWidth / GameMainCanvas.viewWidth);

			while ((int) (getDefaultScale() * defaultWidth) < GameMainCanvas.viewWidth) {
				defaultWidth++;
			}


		} else {
			GameMainCanvas.USE_SCALE = 1;

			GameMainCanvas.scaledWidth = modelWidth;
			GameMainCanvas.scaledHeight = (GameMainCanvas.viewHeight * modelWidth / GameMainCanvas.viewWidth);
			
			while ((int) (getScale() * GameMainCanvas.scaledHeight) < GameMainCanvas.viewHeight) {
				GameMainCanvas.scaledHeight++;
			}

			defaultWidth = resolutionConfig[presetIndex];

			defaultHeight = (GameMainCanvas.viewHeight * defaultWidth / GameMainCanvas.viewWidth);
			
			while ((int) (getDefaultScale() * defaultHeight) < GameMainCanvas.viewHeight)
			{
				defaultHeight++;
			}
		}
		// Set only after the sizes exist; paint uses it to decide whether the canvas may be cast
		// to BatchCanvas.
		scaleReady = true;

		scaleX = getScale();
		scaleY = getInverseScale();
		mapScale = getDefaultScale();
		inverseMapScale = getInverseDefaultScale();
		
		MapRenderer.viewWidth = defaultWidth;
		MapRenderer.viewHeight = defaultHeight;
	}

	/**
	 * 检查单位是否可见
	 * 
	 * @param index
	 * @return 是否可见
	 */
	public static boolean isSlotVisible(int index) {
		return slotVisible[index];
	}

	/**
	 * 更新 GameWorld 数据
	 */
	public void updateGame() {

		try {

			long t = GameUtil.now();

			// A ping carrying the key state goes out at most once every 15 seconds, and only while
			// a connection exists.
			if (Graphics.connection != null && t > lastPingTime + 15000L) {
				DataPacket ping;
				ping = new DataPacket(101);
				ping.writeLong( Graphics.getKeyState() );
				Graphics.sendPacket( ping );
				lastPingTime = t;
			}
			
			tutorial.update();

			// 收包
			drainPackets();
			sceneManager.update();
			
			GameScene.updateAll();

			ExpiringCache.purgeExpired();

			if (!paused) {
				if (!loadingFlag) {
					// The world opens once, after the start scripts have loaded, when its script is in
					// the file store.
					if (gameWorld == null && tutorial.loadFile("game_world.etf") != null)
						new GameWorld();
					if (gameWorld != null) {
						gameWorld.update();
						GameWorld.updateCamera();
						AnimateCache.dispatchQueuedCallbacks();
					}
				}
			}

			// 动画更新
			if (animations != null) {
				// Every element of animations must be non-null.
				for (int i = 0; i < animations.length; ++i) {
					AnimatePlayer player = animations[i];
					player.advanceFrame();
				}
			}

			if (hasFadeFrames) {
				updateFlash();
			}

			// 更新震屏
			if (hasMoveTrack) {
				updateShake();
			}

			if (overlay != null)
				overlay.update();
			
			// Only the first frame past 6 triggers this; exitConfirmed blocks repeats until key 42
			// is released. In world manager state 3 the hero also selects its nearest target.
			if(pendingExit && ++exitCounter > 6 && !exitConfirmed)
			{
				exitConfirmed = true;
				
				if (GameWorld.manager != null && 
					GameWorld.manager.state == 3 && 
					GameWorld.hero != null)
				{
					GameWorld.hero.selectNearestTarget();
				}
			}
			
			// Each of the 10 slots can hold three pending commands. Each one is decoded, resolved
			// through pickSelectTarget, and sent as 13 ints: the point, the camera position, the
			// seven target values and the slot index. The slot state is updated and the command
			// cleared even when no world or messenger exists to send it.
			for (int code0 = 0; code0 < 10; code0++) {

				if ((slotLevel[code0] >> 31) == 0) {
					int cmd = slotLevel[code0] & 0x3fffffff;
	
					int tx = ( cmd & 0x7fff );
					int ty = ( cmd >> 15 );
					
					int[] selData = SceneRenderer.pickSelectTarget( tx , ty );
									
					if( GameWorld.instance != null &&  
						GameWorld.instance.messenger != null )
					{											
						GameWorld.instance.sendGameCommand (14042,
							new int[] { 
								tx, 
								ty ,
								GameWorld.cameraX, 
								GameWorld.cameraY ,
									
								selData[0],
								selData[1],
								selData[2],
								selData[3],
								
								selData[4],
								selData[5],
								selData[6],
								code0  });
					}	
															
					// A slotLevel command marks the slot active and hidden and stores the point in
					// slotX and slotY.
					setSlotActive( true , code0 );
					setSlotVisible ( false, code0 );
					slotLevel[code0] = 0x80000000;
					
					setSlotX ( tx , code0 );
					setSlotY ( ty , code0 );
					
				}

				if ((slotFlag[code0] >> 31) == 0) {
					int cmd = slotFlag[code0] & 0x3fffffff;
					
					int tx = cmd & 0x7fff;
					int ty = ( cmd >> 15 );
				
					int[] dd = SceneRenderer.pickSelectTarget( tx , ty );
									
					if( GameWorld.instance != null &&  
						GameWorld.instance.messenger != null )
					{							
						GameWorld.instance.sendGameCommand ( 14044, 
									new int[]{
										tx, 
										ty, 
										GameWorld.cameraX, 
										GameWorld.cameraY ,
											
										dd[0],
										dd[1],
										dd[2],
										dd[3],
											
										dd[4],
										dd[5],
										dd[6],
										code0  });				
					}
									
					// A slotFlag command makes the slot visible and stores the point in slotLevelB
					// and slotStarB.
					slotFlag[code0] = 0x80000000;
					setSlotVisible( true, code0 );
					setSlotLevel( tx, code0 );
					setSlotStar( ty, code0 );
				}
				
				if ((slotStar[code0] >> 31) == 0) {
					int cmd = slotStar[code0] & 0x3fffffff;
					
					int tx = cmd & 0x7fff;
					int ty = ( cmd >> 15 );

					int[] dd = SceneRenderer.pickSelectTarget( tx , ty );
					
					if( GameWorld.instance != null && 
						GameWorld.instance.messenger != null )
					{											
						GameWorld.instance.sendGameCommand (14043,
								new int[] { 
									tx, 
									ty , 
									GameWorld.cameraX, 
									GameWorld.cameraY ,
										
									dd[0],
									dd[1],
									dd[2],
									dd[3],
										
									dd[4],
									dd[5],
									dd[6],
									code0 }
								);
					}					
					// A slotStar command only marks the slot busy.
					slotStar[code0] = 0x80000000;
					setSlotBusy( true , code0 );
				}
			}
		} catch (Exception e) {
			// Any exception skips the rest of this frame's update; the loop keeps running.
			e.printStackTrace();
		}
	}

	public void drainPackets() {
		DataPacket [] packets;
		int count;
		int index;
		// Copying and emptying the queue under its lock lets the network side keep adding packets
		// while the handlers run outside the lock.
		synchronized (Graphics.pendingPackets) {
			count = Graphics.pendingPackets.size();
			packets = new DataPacket[count];
			Graphics.pendingPackets.copyInto(packets);
			Graphics.pendingPackets.removeAllElements();
			index = 0;
		}

		for (; index < count; ++index) {
			DataPacket packet;
			packet = packets[index];
			// Each slot is cleared as it is taken, and an exception from one packet is dropped so
			// the remaining packets are still dispatched.
			packets[index] = null;

			try {
				dispatchPacket( packet );
			} catch (Exception ex) {
			}
		}
	}

	public void dispatchPacket(DataPacket packet) {

		short type = packet.id;

		// A ping reply skips its first value and passes the second to handlePing; the delay since
		// the last ping then picks tileFrame: under 1 s gives 0, under 2 s gives 1, under 4 s
		// gives 2, and anything longer gives 3. Example: 1500 ms gives 1.
		if (type == 102) {
			packet.readValue();
			Graphics.handlePing( packet.readValue() );

			long elapsed = GameUtil.now();
			elapsed -= lastPingTime;

			if (elapsed < 1000L)
				MapRenderer.tileFrame = 0;
			else
				if (elapsed < 2000L)
					MapRenderer.tileFrame = 1;
				else
					if (elapsed < 4000L)
						MapRenderer.tileFrame = 2;
					else
						MapRenderer.tileFrame = 3;
		} else {
			// currentSession is visible to handlers only while this packet is dispatched. The
			// finally block clears it even if a handler throws.
			currentSession = packet;
			try {
				// Ids registered in sharedObjects need gameWorld to be non-null here.
				if (sharedObjects.containsKey(new Integer(type))) {

					gameWorld.handleIncomingPacket();
				} else {
					// Scenes are offered the packet first; the fallbacks run only if no scene
					// consumed it.
					GameScene.closeAll(packet);

					if (!packet.consumed) {
						packet.markHandled();
						// The last scene may have read part of it: the fallbacks read from the start.
						packet.rewind();

						// 如果已经登录则由世界负责
						GameWorld world = gameWorld;
						// Without a world only ids 134, 2382 and 189 are handled; any other
						// unconsumed packet is dropped.
						if (world != null) {
							world.handleIncomingPacket();
						} else {
							switch (packet.id) {
							case 134:
								GameUtil.handleDonePacket(packet);
								break;

							case 2382:
								GameUtil.readResourcePacket(packet);
								break;

							case 189:
								tutorial.handlePacket(packet);
								break;
							}
						}
					}

				}
			} finally {

				currentSession = null;
			}
		}
	}

	/**
	 * Startup data is loaded before the splash ends and the canvas is shown, so the first paint
	 * already has fonts and scenes.
	 */
	@Override
	public void run() {
		// 数据筹备
		initResources();

		// 移除logo
		SplashLogo.current.finishLogo();
		SanguoMIDlet.display.setCurrent(GameMainCanvas.instance);

		long frameBegin = GameUtil.now();

		while (SanguoMIDlet.isRun) {

			long frameStart = Graphics.frameTime();
			// The loop ends after the frame in which an exit is requested.
			SanguoMIDlet.isRun = !Graphics.exitRequested;
			long sleepTime = 1L;

			try {

				timeIsSkiped = false;

				Graphics.lastKeyState = Graphics.keyState;
				// The previous state is saved first, then every even-numbered bit (0, 2, 4, …) is
				// cleared while the odd bits are kept.
				Graphics.keyState &= 0xaaaaaaaaaaaaaaaaL;

				frameBegin = GameUtil.now();

				inFrame = true;

				if ((++frame & 1) == 1) {
					frameTick++;
				}

				// A reset frame neither updates nor paints.
				if (clientChangePending) {
					// 客户端类被改动时
					resetClient();
				} else {
					updateGame();

					updateTime = GameUtil.now() - frameBegin;

					long paintStart = GameUtil.now();
					// Painting happens only while the screen is on and the canvas is shown.
					if (PipActivity.screenOn && isShown() && inFrame)
					{
						repaint();
						serviceRepaints();
					}

					int frameSteps = (int) (40L - (paintTime = GameUtil.now() - paintStart) - updateTime) / 10;

					for (int key0 = 0; key0 < GameWorld.packetQueue.size(); key0++) {
						DataPacket queued;
						queued = (DataPacket) GameWorld.packetQueue.elementAt(0);
						GameWorld.packetQueue.removeElementAt(0);
						// Queued world packets are routed by id; ids other than 193, 194 and 195
						// are dropped.
						switch (queued.id) {
						case 193:
							GameUtil.handleEventPacket(queued);
							break;
						case 194:
							GameUtil.handleStatusList(queued);
							break;
						case 195:
							GameUtil.handleUnitUpdate(queued);
							break;
						}
					}

				}

			} catch (Throwable e) {
				// Any error in a frame is dropped so the loop survives it; the finally block still
				// paces the frame.
				e.toString();
			} finally {
				// Keep each frame at 40 ms or longer.
				long elapsed = Graphics.frameTime() - frameStart;

				// A clock that went backwards restarts the measurement.
				if (elapsed < 0L) {
					frameStart = Graphics.frameTime();
					elapsed = 0L;
				}

				if (elapsed < 40L)
					sleepTime = 40L - elapsed;

				// The first sleep always happens, at least 1 ms even when the frame overran, and
				// the loop repeats until 40 ms have passed since frameStart. Example: a 25 ms
				// frame sleeps 15 ms, then rechecks.
				do {
					try {
						Thread.sleep(sleepTime);
					} catch (Exception e) {
					}

					sleepTime = 40L - (Graphics.frameTime() - frameStart);
				} while (sleepTime > 0L);

				if (timeIsSkiped) {
					recordFrameTime((int) (GameUtil.now() - frameBegin));
				}

			}
		}

		// Runs only once the loop has stopped.
		SanguoMIDlet.exit();
	}

	@Override
	protected void keyPressed( int keyCode ) {
		// Key 42 starts a hold instead of being forwarded; pressing it again while the hold is
		// pending does not restart the counter.
		if( keyCode == 42 )
		{
			if( !pendingExit )
			{
				exitCounter = 0;
				pendingExit = true;
			}
		}
		else
		{
			Graphics.onKeyDown( keyCode );
			
			// getUiModel always returns "NewUI_AndroidLarge", so this reset runs for every
			// forwarded key.
			if (getUiModel().equals("NewUI_Android") || getUiModel().equals("NewUI_AndroidLarge") ) {
				GameUtil.putInt( "InsideDirRectKey", 0 );
			}
		}
	}

	@Override
	protected void keyReleased( int keyCode ) {
		// A short tap of key 42 that never reached confirmation is replayed as a press and
		// release; a confirmed hold is swallowed.
		if( keyCode == 42 )
		{
			pendingExit = false;
			if( exitConfirmed )
				exitConfirmed = false;
			else 
			{
				Graphics.onKeyDown( keyCode );
				Graphics.onKeyUp( keyCode );
			}
		}
		// Runs for every key, including 42.
		Graphics.onKeyUp( keyCode );
	}

	@Override
	public void paint(Canvas2 canvas) {
		// While a splash exists, only the splash is drawn.
		SplashLogo splash = SplashLogo.current;
		if (splash != null) {
			splash.drawFrame(canvas);
			return;
		}

		Graphics.canvas = canvas;

		BatchCanvas batchCanvas = null;

		// The canvas is cast only after layout, and every use of batchCanvas is guarded by
		// isScaleReady.
		if (isScaleReady()) {
			batchCanvas = (BatchCanvas) canvas;
		}

		canvas.setFont( Graphics.defaultFont );

		// 显示区域设定
		if( showDebugOverlay )
		{
			canvas.setColor(0x00);
			canvas.fillRect( 0, 0, viewWidth, viewHeight);
			
			canvas.translate ( viewX - canvas.getTranslateX(), viewY - canvas.getTranslateY() );
		}

		try {
			canvas.setColor(0x00);
			canvas.fillRect(0, 0, width, height);
			
			boolean drawMap = false;
			
			// getUiModel is constant, so the scenes always decide whether the map is drawn.
			if( !GameMainCanvas.getUiModel().equals( "AndroidSmall" ) )
			{
				drawMap = GameScene.canUnloadAll( false );
			}
			else 
			{
				if( RootNode.paused )
					drawMap = true;
			}
			
			if (drawMap && !loadingFlag) {
				// When redrawOverlay is set, the map view is restored before drawing and released
				// when it is not drawn.
				if (redrawOverlay) {
					if (GameWorld.mapView != null)
						GameWorld.mapView.restore();
				}

				if (GameWorld.mapView != null) {
					// The map uses the map scale, and everything drawn after it uses getScaleX.
					if (isScaleReady())
						batchCanvas.setScale(getMapScale());
					GameWorld.mapView.paint(
							canvas, 
							GameWorld.cameraX, 
							GameWorld.cameraY);
				}

			} else {
				if (redrawOverlay) {
					if (GameWorld.mapView != null)
						GameWorld.mapView.release();
				}

			}

			// 渲染单位
			if( isScaleReady() )
				batchCanvas.setScale( getScaleX() );

			// Layer order is: map, world layers 0–99, overlay, scene layers 0–99, world layers
			// 100–999, then the border.
			if( GameWorld.mapView != null )
				GameWorld.manager.draw( canvas , 0 , 99 );
			
			if( overlay != null )
				overlay.draw( canvas );
				
			GameScene.dispatchEvent( canvas, 
					0, 
					99 );
			
			if( GameWorld.manager != null )
				GameWorld.manager.draw( canvas , 100 , 999 );

			// Blinking border: colors, thickness, frame interval, blink count, active flag, counter
			if( cameraState != null )
			{
				// The border is drawn only when the map is not. Thickness 3 draws rectangles inset
				// by 0, 1 and 2, and the counter's parity picks colour 0 or 1. The counter
				// advances every cameraState[3] frames and turns the border off once it passes
				// cameraState[4]; when the map is drawn, both are cleared.
				if( !drawMap && cameraState[ 5 ] != 0 )
				{
					canvas.setColor(cameraState[ (cameraState[ 6 ] % 2) ]);
					
					for( int num0 = 0 ; num0 < cameraState[ 2 ] ; num0++ )
					{
						canvas.drawRect( num0, num0, width - num0 * 2 - 1, height  - num0 * 2 - 1 );
					}
					
					if( GameMainCanvas.frame % cameraState[ 3 ] == 0 )
					{
						cameraState[ 6 ]++;
						if( cameraState[ 6 ] > cameraState[ 4 ] )
						{
							cameraState[ 5 ] = 0;
						}
					}
				}
				else 
				{
					cameraState[ 5 ] = 0;
					cameraState[ 6 ] = 0;
				}
			}

		} catch (Throwable e) {

			e.toString();
		} finally {
			try {
				// Removed after every paint, whether or not the paint failed.
				GameUtil.removeObject("varDebugModel");
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 * Constant, so getPlatformName falls back to this value when the platform property is missing.
	 */
	public static String getDeviceModel() {

		return "NewUI_AndroidLarge";
	}

	public static String getUiModel() {

		return "NewUI_AndroidLarge";
	}

}
