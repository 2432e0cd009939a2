/*
 * Draws one map tile at a fixed world position shifted by the camera. An animated TileMap is used
 * when present. Only when it is null is a frame of the fallback SpriteSheet drawn instead, sized
 * to the tile. An index beyond the available segments or frames draws nothing.
 */
package com.tordetix.sanguo;

import app.ui.Canvas2;
import app.tilemap.SpriteSheet;
import app.tilemap.TileMap;

class TileRenderer {
    TileMap tileSprite;
    SpriteSheet fallbackSprite;
    int index, xPos, yPos, tileWidth, tileHeight;

    public TileRenderer(TileMap tilesprite, SpriteSheet enviroment, int unitIndex, int x, int y, int tW, int tH) {
        tileSprite = tilesprite;
        fallbackSprite = enviroment;
        index = unitIndex;
        xPos = x;
        yPos = y;
        tileWidth = tW;
        tileHeight = tH;
    }

    public void draw(Canvas2 canvas, int cameraX, int cameraY) {
        if (tileSprite == null) {
            if (null != fallbackSprite) {
                if (index < fallbackSprite.getFrameCount()) {
                    fallbackSprite.drawFrameAnchored(canvas, index, xPos - cameraX, yPos - cameraY, tileWidth, tileHeight);
                }
            }
        } else {
            if (index < tileSprite.getSegmentCount()) {
                int duration = tileSprite.getSegmentDuration(index);
                // The animation time is the global frame counter modulo the segment duration. For
                // example, frame 25 with a duration of 10 draws time 5, so every tile using the
                // same segment animates in step.
                tileSprite.drawSegment(canvas, index, (GameMainCanvas.frame % duration), xPos - cameraX, yPos - cameraY);
            }
        }
    }
}
