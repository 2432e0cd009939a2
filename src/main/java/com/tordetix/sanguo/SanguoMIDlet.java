/*
 * Starts and stops the game. startApp sets up the display, canvas, splash and network once and
 * launches the game thread. destroyApp and exit clear isRun, which that loop reads, and exit also
 * closes the game-server connection.
 */
package com.tordetix.sanguo;

import app.ui.Display2;
import app.ui.MIDlet;
import game.util.Graphics;
import splash.SplashLogo;

/**
 * The game's MIDlet, named by MIDlet-Class in /jad.properties. startApp builds the display, the
 * game canvas and the splash, shows the canvas and starts the game thread (GameMainCanvas.run);
 * exit() ends the loop and finishes the host activity.
 */
public class SanguoMIDlet extends MIDlet {

	public static SanguoMIDlet instance;
	public static Display2 display;
	public static GameMainCanvas mainScreen;
	/**
	 * Volatile, so the game thread sees a stop written by another thread.
	 */
	public static volatile boolean isRun;

	@Override
	protected void startApp() {
		// The host calls startApp again on every resume; the game is built only once.
		if (mainScreen != null)
			return;
		instance = this;
		display = Display2.getDisplay(this);
		mainScreen = new GameMainCanvas(display);
		new SplashLogo();
		display.setCurrent(mainScreen);
		Graphics.startNetwork();
		// Set before the thread starts, so its loop finds the flag already true.
		isRun = true;
		new Thread(mainScreen, "game").start();
	}

	@Override
	protected void pauseApp() {
	}

	@Override
	protected void destroyApp(boolean unconditional) {
		isRun = false;
	}

	public static void exit() {
		isRun = false;
		Graphics.stopNetwork();
		// notifyDestroyed finishes the host activity.
		if (instance != null)
			instance.notifyDestroyed();
	}
}
