package game.util;

/** Idle time of the player in ms; a visible UI scene or a persistent scene resets it. */
public class GameTimer {
    public static long elapsed;
}
