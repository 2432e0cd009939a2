package app.animate;

import app.tilemap.TileMap;

/** Receives an animation bundle that AnimateCache.request has loaded. */
public interface ResourceListener {
    void addVmData(String animateName, TileMap animate);
}
