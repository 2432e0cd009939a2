/*
 * Collects signal bits raised from any thread in one static int, using a synchronized OR. Raising
 * a bit never clears the others, and this class never resets them.
 */
package app.scene;

/** Signal bits raised by the scene manager; 32 means a UI scene has started. */
public class SceneSignal {
    public static int raised;

    public static synchronized void raise(int signal) {
        raised |= signal;
    }
}
