/*
 * Answers key and load queries for script natives 1 and 2 by reading shared state held by Graphics
 * and GameScene.
 */
package app.system;

import app.scene.GameScene;
import game.util.Graphics;

/**
 * Input and load state for the script natives 1 and 2. Graphics.keyState keeps two bits per key:
 * the odd bit while the key is held, the even bit for a press in this frame (cleared each frame).
 */
public class SystemState {
    public static boolean testFlag(byte key, boolean held) {
        // Key k uses bit 2k for a press in this frame and bit 2k+1 while the key is held. For
        // example, key 3 held tests bit 7. The long mask covers keys 0 to 31.
        return (Graphics.keyState & (1L << (key * 2 + (held ? 1 : 0)))) != 0;
    }

    /** Busy while a scene script is being fetched from the server. */
    public static boolean isBusy() {
        return GameScene.loadState == 1;
    }
}
