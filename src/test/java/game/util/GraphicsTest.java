/*
 * Checks Graphics key state across frames. A key counts as just pressed in the first frame after
 * onKeyDown and as held until onKeyUp. A menu key passed to keyPressed, which never gets a
 * release, is reported once by checkPalette as 19 but never as held.
 */
package game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GraphicsTest {

	/** What the frame loop does at the start of each frame. */
	private static void nextFrame() {
		Graphics.lastKeyState = Graphics.keyState;
		// The mask clears every even-numbered bit of the 64-bit state and keeps the odd ones,
		// while lastKeyState keeps the full state from before the clear.
		Graphics.keyState &= 0xaaaaaaaaaaaaaaaaL;
	}

	@Test
	public void keyIsPressedForOneFrameAndHeldUntilReleased() {
		Graphics.refresh();
		Graphics.onKeyDown('1');
		nextFrame();
		assertTrue(Graphics.isKeyDown(1, true));
		assertTrue(Graphics.isKeyDown(1, false));
		nextFrame();
		assertFalse(Graphics.isKeyDown(1, true));
		assertTrue(Graphics.isKeyDown(1, false));
		Graphics.onKeyUp('1');
		assertFalse(Graphics.isKeyDown(1, false));

		Graphics.keyPressed(82); // menu: the host passes no release
		nextFrame();
		// checkPalette returns the listed key that was pressed, 19 here, since key 3 was not.
		assertEquals(19, Graphics.checkPalette(new int[] { 3, 19 }, true));
		assertFalse(Graphics.isKeyDown(19, false));
	}
}
