package app.animate;

/**
 * Told by an AnimatePlayer when a played segment reaches its end; the unit that owns the player
 * hands the event on to its script.
 */
public interface FrameListener {
    void sendPosition(int delay, int playerId);
}
