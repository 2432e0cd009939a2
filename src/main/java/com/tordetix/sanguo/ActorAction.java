/*
 * A single per-frame callback, called once each tick with no arguments.
 */
package com.tordetix.sanguo;

/** Something the world ticks every frame (GameWorld.tickers), such as a map exit. */
public interface ActorAction {
	void update();
}
