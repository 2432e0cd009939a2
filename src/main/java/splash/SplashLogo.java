/*
 * Shows an animated logo before the game starts. The constructor registers itself as current,
 * loads the sprite sheet and starts a thread that ticks and repaints the main screen every 20 ms
 * while it stays current. Each drawFrame call advances frame, and the first four calls draw
 * nothing; after that, sequence 0 plays and then holds its last frame. finishLogo blocks until
 * frame reaches 200, then clears current, which ends the thread loop, frees the logo set and
 * enters the game.
 */
package splash;

import com.tordetix.droid.PipActivity;
import com.tordetix.sanguo.SanguoMIDlet;

import com.tordetix.sanguo.GameMainCanvas;
import app.atlas.GlyphCache;

import app.ui.Canvas2;

import app.font.SpriteSheet;

public class SplashLogo implements Runnable {

	protected SpriteSheet logo;
	protected int frame = -5;

	public static SplashLogo current;
	
	public SplashLogo() {
		current = this;
		try {
			// If loading fails, logo stays null and drawFrame draws nothing but still counts
			// frames.
			logo = new SpriteSheet("piplogo_512.ctn");
		} catch (final Exception e) {}
		new Thread(this).start();
	}

	/**
	 * 显示完成LOGO界面，进入游戏。
	 */
	public void finishLogo() {
		//显示一定时间后进入游戏
		while (frame < 200) {
			try {
				Thread.sleep(40);
			} catch (final Exception e) {}
		}
		current = null;
		GlyphCache.releaseSet("logo");//释放logo资源满足游戏内存。
		PipActivity.instance.engine.enterGame();
	}

	public void drawFrame(final Canvas2 g) {
		try {
			frame++;
			if (logo != null) {
				final int duration = logo.getSequenceDuration(0);
				if (frame < 0) return;
				else if (frame < duration)
					logo.drawAt(g, 0, frame, GameMainCanvas.screenWidth / 2, GameMainCanvas.screenHeight / 2);
				else
					logo.drawAt(g, 0, duration - 1, GameMainCanvas.screenWidth / 2, GameMainCanvas.screenHeight / 2);
			}
		} catch (final Throwable e) {}
	}

	@Override
	public void run() {
		while (SplashLogo.current == this) 
			try {
				//帧动画时间信号
				if (SanguoMIDlet.mainScreen != null) {
					SanguoMIDlet.mainScreen.tick();
					SanguoMIDlet.mainScreen.repaint();
				}
				Thread.sleep(20);
			} catch (final Exception e) {}	
	}
	
	
	
}
