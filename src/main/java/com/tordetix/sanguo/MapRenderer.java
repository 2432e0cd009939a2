/*
 * Renders a tile map and everything drawn on it, and answers the terrain questions that movement
 * and targeting ask. The constructor calls initialize, which reads tile sizes and tables from
 * mapData according to its mode. Mode 0 uses byte cells with a tile index table, and mode 1 uses
 * packed int rows built from sprite sets. initialize then builds a half-tile blocked bitmask and
 * sizes the per-frame lists. update rebuilds the draw, update and hit lists from world sprites and
 * visible layer sprites, sorted by y, and paint then draws the map, callbacks, the sorted objects,
 * queued commands and the mini-map from those lists. findPath, isWalkable and the two limitBy
 * methods read the same bitmask and draw list, while release and restore drop and rebuild the
 * mode-1 row data and the mini-map.
 */
package com.tordetix.sanguo;

import app.animate.AnimateLayer;
import app.animate.AnimatePlayer;
import animate.MapData;
import animate.SpriteSet;
import app.atlas.BatchCanvas;
import com.tordetix.util.IndexedMap;
import app.ui.Bitmap2;
import app.ui.Canvas2;
import app.ui.Config;
import java.lang.reflect.Array;
import java.util.Vector;
import net.DataPacket;
import quest.Quest;
import app.tilemap.SpriteSheet;
import app.tilemap.TileMap;
import game.util.GameUtil;

public class MapRenderer {
/** True until the shared tile map has been loaded. */
public static boolean firstInit = true;
/** Ping latency bucket, 0 (under 1 s) to 3 (4 s and more). */
public static int tileFrame;
/**
 * Shared by every renderer; only the first initialize call loads it, while firstInit is true, so
 * later maps reuse the same tile map for layer sprite bounds, segment durations and drawing.
 */
public static TileMap tileMap;
/**
 * Colours read by loadConfig. buildMiniMap indexes it with bits 1 to 5 of a tile's flag byte, so
 * it needs 32 entries whenever a mini-map is built with a nonzero background.
 */
private static int[] palette;
/**
 * Also read by loadConfig. Indices used here: 0 is the mini-map background mask (0 skips the
 * pixels), 1 the frames between dot colour steps, 2 the number of colour steps, 3 the dot size,
 * and 4 and 5 the frame colours. Entries 6 to 11 are three size ranges packed as start<<16|end,
 * each followed by its percent (7 is also the default). Entries 12 and 13 are the mini-map's right
 * edge and top, 14 and 15 the footer width (0 means frame width minus 2) and height, and 16 onward
 * the footer colours picked by themeIndex.
 */
public static int[] displayConfig;
/** Flag indicating the mini-map overlay should be rendered. */
public static boolean showMiniMap;
/** Selects the mini-map footer colour in {@link #displayConfig}. */
public static int themeIndex = 1;
/**
 * Copied from the GameMainCanvas scaled size by each constructor. paint compares it with the map
 * size to place the clip, and batch drawMap uses it to pick which blocks to append.
 */
public static int viewHeight;
public static int viewWidth;
/** Whether animated layer sprites are drawn every frame instead of being cached with the tiles. */
public static boolean useCache = true;
public static int counterE;
public static int counterF;
public static boolean useAndroidMiniMap;
public static int counterG;
/**
 * Increasing gap sequence for shellSort. shellSort starts at index 7 or higher, depending on the
 * record count, and walks down to gap 1.
 */
public static int[] sortGaps = {1, 4, 10, 23, 57, 132, 301, 701, 1577, 3548, 7983, 17961, 40412, 90927, 204585, 460316, 1035711, 2330349};
/**
 * Shared across instances and keyed by the Integer ids from addCallback. runCallbacks draws each
 * value, cast to TileRenderer, in index order on every paint.
 */
public static final IndexedMap callbacks = new IndexedMap();
/**
 * Built lazily by drawMiniMap from miniMapPixels. buildMiniMap sets it to null when it refills the
 * pixels, so the next draw rebuilds it.
 */
private static Bitmap2 miniMapImage = null;
/**
 * Batch canvas holding the whole map. buildFullMapCanvas releases the previous canvas before it
 * replaces it.
 */
public static BatchCanvas fullMapCanvas = null;
/**
 * Together with scaleDenominator this forms the ratio that buildFullMapCanvas multiplies by the
 * canvas scale; for example 1 and 2 with a canvas scale of 2.0 give 1.0.
 */
public static int scaleNumerator = 1;
public static int scaleDenominator = 1;
public static int counterA = 0;
public static int counterB = 0;
public static int counterC = 0;
public static int counterD = 0;
/**
 * Static flag set at the end of initialize. The next drawOverlays call clears it and recollects
 * the edge sprites even if the view position is unchanged.
 */
private static boolean needsRebuild = false;
/**
 * These three vectors hold edge sprite records {id, frame 0, screen x, screen y}, one vector per
 * layer, filled by collectVisibleSprites and drawn by drawOverlays.
 */
private static final Vector groundRects = new Vector();
private static final Vector detailRects = new Vector();
private static final Vector objectRects = new Vector();
/**
 * Loaded when the first TextDrawCommand is created and passed to drawDialog for every dialog
 * command.
 */
public static SpriteSheet uiTheme = null;
/**
 * Eight grid steps {dx, dy, cost}: the four straight moves cost 2 and the diagonals cost 3.
 * findPath uses them both when expanding cells and when walking back from the goal.
 */
private static final byte[][] neighborOffsets =
{
  {-1, 0, 2}, {1, 0, 2}, {0, -1, 2}, {0, 1, 2},
  {-1, -1, 3}, {1, -1, 3}, {-1, 1, 3}, {1, 1, 3}
};
/**
 * Graphics of offscreenBuffer, created by createOffscreen. drawMapRows paints tiles into it at
 * wrapped positions.
 */
private Canvas2 mapCanvas;
/** Left tile column currently cached. */
private int cachedColStart;
/** Top tile row currently cached in the offscreen buffer. */
private int cachedRowStart;
/** Number of tile columns held by the offscreen buffer. */
private int visibleCols;
/** Number of tile rows held by the offscreen buffer. */
private int visibleRows;
/** Offscreen buffer width in pixels. */
private int bufferWidth;
/** Offscreen buffer height in pixels. */
private int bufferHeight;
/** Right tile column currently cached. */
private int cachedColEnd;
/** Bottom tile row currently cached. */
private int cachedRowEnd;
/** Horizontal offset applied to the rendering origin. */
public int offsetX;
/**
 * Vertical counterpart of offsetX; both shift where drawMap places the copied offscreen buffer on
 * screen.
 */
public int offsetY;
/**
 * Side in pixels of one batch block, ten tile widths, used for both axes; set when blockCanvases
 * is first built.
 */
private int blockSize;
/**
 * Built once on the first batch-mode drawMap and indexed [block row][block column], each block
 * holding up to 10 by 10 tiles. It is assigned only while null.
 */
private BatchCanvas[][] blockCanvases;
/**
 * Set by buildMiniMap to the scaled column count plus 4, which leaves room for a two-pixel frame
 * on each side.
 */
private int miniMapWidth;
/** Mini-map pixel height. */
private int miniMapHeight;
/** Minimum mini-map view width. */
public int focusWidth;
/** Minimum mini-map view height. */
public int focusHeight;
/** Width of a single tile in pixels. */
public int tileWidth;
/** Height of a single tile in pixels. */
public int tileHeight;
/**
 * Both counts come from mapData.cells in initialize, so cells must have at least one row even in
 * mode 1.
 */
private int mapCols;
private int mapRows;
/** Half tile width used for pathfinding grid. */
public int halfTileWidth;
/** Half tile height used for pathfinding grid. */
public int halfTileHeight;
/** Columns of the 2x-resolution blocked grid. */
private int gridCols;
/** Rows of the 2x-resolution blocked grid. */
private int gridRows;
/**
 * Tile sheet for mode 0; drawTile draws frames from it.
 */
private SpriteSheet tileSetData = null;
/**
 * Mode 0 lookup indexed by the unsigned cell byte. Row 0 gives the frame. Row 1 gives a flag byte:
 * bit 0 marks the tile blocked, bits 1 to 5 pick the palette colour and bits 6 and 7 the
 * transform.
 */
private byte[][] tileIndexTable = null;
/**
 * Sprite sets for mode 1; each layer of a packed cell picks one through its set field (see
 * drawTile).
 */
private SpriteSet[] spriteSets = null;
/**
 * Mode 1 flags indexed [set][frame], with the same bit meanings as row 1 of tileIndexTable.
 */
private byte[][] tileFlagTable = null;
/**
 * Mode 1 packed cells, one int array per row. buildRowData builds it and release drops it.
 */
private int[][] rowData = null;
/**
 * True until initialize finishes and again after release. While it is set, mode-1 drawing skips
 * rows and drawMiniMap returns at once.
 */
private boolean needsBuild = true;
/**
 * Blocked cells at half-tile resolution, one bit per grid cell. Cell gx is bit gx & 7 of byte gx
 * >> 3 in row gy, and a set bit means blocked.
 */
private byte[][] blockMask = null;
private int[] miniMapPixels = null;
/**
 * Mini-map blink state: [0] is the frame at which the colour index next advances, and [1] is the
 * current index into each unit's stats.
 */
private int[] animationState = null;
/**
 * For each sprite id, pairs of ints describe collision rectangles relative to the sprite. The
 * first int packs x<<16|y, each a signed 16-bit value, and the second packs width<<16|height.
 */
private int[][] shapeTable = null;
/** Whether the map uses offscreen-buffered (clipped) rendering. */
private boolean scrollable = false;
/** Offscreen buffer used for big-map scrolling cache. */
private Bitmap2 offscreenBuffer = null;
/** Set when the offscreen buffer must be fully redrawn. */
public boolean redrawPending = true;
/**
 * Record kinds: 1 hero, 2 ground, 3 detail and 4 object layer sprite, 5 units of type 3 or 5, 6
 * type-1 players, 9 exits, 10 transient sprites, 11 type-6 units.
 */
private short[] drawList = null;
/** Number of active entries in {@link #drawList}. */
private int drawListSize = 0;
/**
 * Read by updateObjects and by findTarget(true). Sorting puts the record furthest inside its range
 * first.
 */
private short[] updateList = null;
/**
 * Read by findNearbyAlly, findNearbyEnemy, findTarget(false) and nextTarget.
 */
private short[] hitList = null;
/** Number of used entries in {@link #updateList}. */
private int updateCount = 0;
/** Number of used entries in {@link #hitList}. */
private int hitCount = 0;
/**
 * Commands queued between paints. flushDrawQueue draws and clears them before overlayDraws, so
 * overlay commands end up on top.
 */
private Vector drawQueue = new Vector();
private Vector overlayDraws = new Vector();
/**
 * Screen rectangles, padded by 8 pixels, covering what drawObjects has painted so far this frame.
 * Cached layer sprites are redrawn inside them.
 */
private Vector clipRects = new Vector();
/** Batched layer content drawn on top of the map blocks. */
private BatchCanvas staticCanvas = new BatchCanvas();
/**
 * Source of callback ids for addCallback.
 */
private GameUtil idGenerator = new GameUtil();
/**
 * View position at the last edge-sprite collection in drawOverlays.
 */
private int lastX = 0;
private int lastY = 0;
public MapData mapData;

/**
 * viewWidth and viewHeight are static, so each new renderer resets them for all instances.
 * initialize runs before they are set and does not read them.
 */
public MapRenderer(MapData mapData) {
  this.mapData = mapData;
  initialize();
  viewWidth = GameMainCanvas.scaledWidth;
  viewHeight = GameMainCanvas.scaledHeight;
}

/**
 * Draws the sprites of one layer whose bounds overlap the world rectangle (x, y, width, height),
 * shifted by (dx, dy) onto g and always at frame 0. While useCache is on, sprites with more than
 * one frame are skipped, so the cache holds only still sprites and drawObjects draws the animated
 * ones each frame. bounds is scratch storage reused by fillBounds.
 */
private void drawLayer(Canvas2 g, short[][] layer, int x, int y, int width, int height, int dx, int dy, int[] bounds) {
  if (!Config.batchMode) {
    // Outside batch mode the clip confines drawing to the target rectangle, so sprites crossing
    // its edges are cut there. Afterwards the clip is reset to the whole buffer or screen.
    g.setClip(x + dx, y + dy, width, height);
  }

  int[] rect = bounds;
  // Layers are stored column-wise: row 0 holds sprite ids, row 1 x, row 2 y, and row 3 the current
  // animation frame (see drawSprite).
  for (int n = 0; n < layer[0].length; n++) {
    short id = layer[0][n];
    if (tileMap.getSegmentDuration(id) <= 1 || !useCache) {
      rect = tileMap.fillBounds(rect, id);
      rect[0] += layer[1][n];
      rect[1] += layer[2][n];
      if (GameUtil.overlaps(rect[0], rect[1], rect[2], rect[3], x, y, width, height)) {
        tileMap.drawSegment(g, id, 0, layer[1][n] + dx, layer[2][n] + dy);
      }
    }
  }

  if (!Config.batchMode) {
    if (this.scrollable) {
      g.setClip(0, 0, this.bufferWidth, this.bufferHeight);
    } else {
      g.setClip(0, 0, GameMainCanvas.width, GameMainCanvas.height);
    }
  }
}

/**
 * Paints the drawList in sorted order, so entries with a lower sort y are painted first and later
 * ones cover them. Each painted unit adds its padded bounds to clipRects. Cached detail and object
 * sprites that were not drawn in full are then repainted only where they overlap those rects, so
 * scenery in front of a unit covers it again.
 */
private void drawObjects(Canvas2 g, int x, int y) {
  if (this.drawList == null) {
    return;
  }
  // Cleared on each paint and filled as this paint proceeds, so a layer sprite only sees the
  // rectangles of units painted before it.
  this.clipRects.removeAllElements();
  int[] bounds = new int[4];
  short[][] layer = null;

  for (int n = 0; n < this.drawListSize; n += 4) {
    short[] list = this.drawList;
    short kind = list[n];
    short ref = list[n + 1];
    switch (kind) {
      case 1:
        GameWorld.hero.paint(g, x, y);
        addClipRect(GameWorld.hero.sprite.getBounds(), x, y);
        break;
      case 2:
      case 3:
      case 4: {
        if (kind == 2) {
          layer = this.mapData.groundLayer;
        } else if (kind == 3) {
          layer = this.mapData.detailLayer;
        } else if (kind == 4) {
          layer = this.mapData.objectLayer;
        }
        // In batch mode ground sprites come from the static canvas, so only detail and object
        // sprites are drawn here, and they always advance their frame.
        if (Config.batchMode) {
          if (kind != 2) {
            drawSprite(g, x, y, layer, ref, true);
          }
          break;
        }
        short id = layer[0][ref];
        bounds = tileMap.fillBounds(bounds, id);
        bounds[0] += layer[1][ref];
        bounds[1] += layer[2][ref];
        // Animated sprites are drawn in full, and so is every sprite when the map is not drawn
        // from the offscreen buffer; they advance their frame here and their area is registered as
        // a clip rect.
        if (useCache && (tileMap.getSegmentDuration(id) > 1 || !this.scrollable)) {
          addClipRect(bounds, x, y);
          drawSprite(g, x, y, layer, ref, true);
        } else if (kind != 2) {
          Vector rects = collectClipRects(bounds, x, y);
          if (rects != null) {
            int last = rects.size() - 1;
            // The last rectangle draws without advancing the frame, and earlier ones advance it
            // only when useCache is off, so with a single rectangle the frame never moves here.
            for (int k = 0; k <= last; k++) {
              int[] clipRect = (int[]) rects.elementAt(k);
              g.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
              if (k == last) {
                drawSprite(g, x, y, layer, ref, false);
              } else {
                drawSprite(g, x, y, layer, ref, !useCache);
              }
            }
            // Restores the full-screen clip, even when drawing into the scrollable buffer.
            g.setClip(0, 0, GameMainCanvas.width, GameMainCanvas.height);
          }
        }
        break;
      }
      case 5:
      case 6:
      case 11: {
        BattleUnit unit = (BattleUnit) GameWorld.sprites.elementAt(ref);
        unit.paint(g, x, y);
        addClipRect(unit.sprite.getBounds(), x, y);
        break;
      }
      case 9: {
        ExitButton exit = (ExitButton) GameWorld.tickers.elementAt(ref);
        exit.paint(g, x, y);
        addClipRect(exit.sprite.getBounds(), x, y);
        break;
      }
      case 10:
        // Transient sprites may have gone since the list was built, so an index past the end is
        // skipped.
        if (ref < GameWorld.transientSprites.size()) {
          BattleUnit sprite = (BattleUnit) GameWorld.transientSprites.elementAt(ref);
          sprite.paint(g, x, y);
          addClipRect(sprite.sprite.getBounds(), x, y);
        }
        break;
      default:
        break;
    }
  }
}

/**
 * Converts bounds in place from world to screen coordinates, which changes the caller's array.
 * Returns the clip rects that overlap it, or null when none do so that the caller skips drawing.
 */
private Vector collectClipRects(int[] bounds, int x, int y) {
  Vector result = new Vector();
  bounds[0] -= x;
  bounds[1] -= y;
  int size = this.clipRects.size();
  for (int n = 0; n < size; n++) {
    int[] rect = (int[]) this.clipRects.elementAt(n);
    if (GameUtil.overlaps(bounds[0], bounds[1], bounds[2], bounds[3], rect[0], rect[1], rect[2], rect[3])) {
      result.addElement(rect);
    }
  }
  return result.size() == 0 ? null : result;
}

/**
 * Picks the mini-map scale percent from the larger of mapData.width and height. Three ranges in
 * displayConfig[6], [8] and [10] each pack start<<16|end, with the end exclusive, and have their
 * percents in [7], [9] and [11]; a later matching range wins, and [7] is the fallback. For
 * example, with [10] = 1000<<16|2000 and [11] = 5, a map 1200 pixels at its larger side gets 5
 * percent.
 */
private int frameDelayFor() {
  int[] config = displayConfig;
  int percent = config[7];
  int size = this.mapData.width;
  int height = this.mapData.height;
  if (size <= height) {
    size = height;
  }
  int first = size >= config[6] >> 16 && size < (config[6] & 0xffff) ? config[7] : percent;
  int second = size >= config[8] >> 16 && size < (config[8] & 0xffff) ? config[9] : first;
  return size >= config[10] >> 16 && size < (config[10] & 0xffff) ? config[11] : second;
}

/**
 * Integer division truncates toward zero, so any x between -tileWidth and 0 maps to column 0
 * rather than -1; toTileY behaves the same way.
 */
private int toTileX(int x) {
  return x / this.tileWidth;
}

private int toTileY(int y) {
  return y / this.tileHeight;
}

/**
 * Reads the palette first and then the display table. Both are static, so every renderer uses the
 * last values loaded, and they must be loaded before buildMiniMap or drawMiniMap runs.
 */
public static void loadConfig(DataPacket packet) {
  palette = packet.readInts();
  displayConfig = packet.readInts();
}

private void buildRowData() {
  rowData = mapData.buildRows(spriteSets);
}

/**
 * Records the tile (col, row) painted at buffer position (x, y) in a list of 8-int rects: [0..3]
 * hold buffer x, y, width and height, and [4..7] world x, y, width and height. A tile overlapping
 * an existing rect is ignored. The first rect whose right edge meets x, with its top not below y,
 * is widened; otherwise one whose bottom meets y, with its left not right of x, is heightened.
 * Failing both, a new one-tile rect is added. For example, with 16-pixel tiles, columns 0 to 2 of
 * row 0 become one rect {0, 0, 48, 16, ...}.
 */
private void addDirtyRect(Vector rects, int x, int y, int col, int row) {
  int size = rects.size();
  boolean covered = false;
  int n = 0;

  while (n < size) {
    int[] rect = (int[]) rects.elementAt(n);
    if (GameUtil.overlaps(rect[0], rect[1], rect[2], rect[3], x, y, this.tileWidth, this.tileHeight)) {
      covered = true;
      break;
    }
    ++n;
  }

  if (!covered) {
    boolean merged = false;

    for (int k = 0; k < size; ++k) {
      int[] rect = (int[]) rects.elementAt(k);
      if (rect[0] + rect[2] == x && rect[1] <= y) {
        rect[2] += this.tileWidth;
        rect[6] += this.tileWidth;
        merged = true;
      } else if (rect[1] + rect[3] == y && rect[0] <= x) {
        rect[3] += this.tileHeight;
        rect[7] += this.tileHeight;
        merged = true;
      }

      if (merged) {
        break;
      }
    }

    if (!merged) {
      int[] rect = new int[8];
      rect[0] = x;
      rect[1] = y;
      rect[2] = this.tileWidth;
      rect[3] = this.tileHeight;
      rect[4] = col * this.tileWidth;
      rect[5] = row * this.tileHeight;
      rect[6] = this.tileWidth;
      rect[7] = this.tileHeight;
      rects.addElement(rect);
    }
  }
}

/**
 * Thins a grid path in two passes. The first keeps each point where the step direction changes,
 * plus the final point; for example (0,0), (1,0), (2,0), (2,1) keeps (0,0), (2,0) and (2,1). The
 * second pass starts from each kept point and removes the points that follow it while isLineClear
 * finds a straight line from it to the point two places ahead. A null path gives null.
 */
private short[][] simplifyPath(short[][] path, int stepMode) {
  if (path == null) {
    return null;
  } else {
    Vector points = new Vector();
    int lastDx = 0;
    int lastDy = 0;

    for (int n = 0; n < path.length - 1; ++n) {
      int dx = path[n][0] - path[n + 1][0];
      int dy = path[n][1] - path[n + 1][1];
      if (dx != lastDx || dy != lastDy) {
        points.addElement(path[n]);
        lastDx = dx;
        lastDy = dy;
      }
    }

    points.addElement(path[path.length - 1]);

    // The bound is read again on each pass, since removals shrink the vector.
    for (int start = 0; start < points.size() - 2; ++start) {
      // removing the point after start moves the next candidate to start + 2
      int end = start + 2;
      while (end < points.size()) {
        short[] from = (short[]) points.elementAt(start);
        short[] to = (short[]) points.elementAt(end);
        if (!this.isLineClear(from[0], from[1], to[0], to[1], stepMode)) {
          break;
        }

        points.removeElementAt(start + 1);
      }
    }

    short[][] result = new short[points.size()][];
    points.copyInto(result);
    return result;
  }
}

/**
 * Applies the update list. While GameWorld.paused, nearby kind 5 and 6 units that pass
 * filterTarget are shown or hidden: the first record within frame20 of its range is shown and the
 * rest are hidden, and the hero's current target is left unchanged. Exits are shown within frame4
 * and send command 10140 once when the hero's bounds enter their enlarged box; they re-arm when
 * the hero leaves. Kind 11 units are always made visible.
 */
private void updateObjects() {
  int[] heroBox = new int[4];
  int[] exitBox = new int[4];
  int[] unitBox = new int[4];
  int[] heroBounds = GameWorld.hero.sprite.fillBounds(heroBox, false);
  boolean shown = false;

  for (int n = 0; n < this.updateCount; n += 4) {
    short kind = this.updateList[n];
    short ref = this.updateList[n + 1];
    switch (kind) {
      case 5:
      case 6:
        BattleUnit unit = (BattleUnit) GameWorld.sprites.elementAt(ref);
        if (unit != null && GameWorld.paused && this.filterTarget(unit) != null) {
          unitBox = unit.sprite.fillBounds(unitBox, false);
          unitBox[3] *= 2;
          if (!shown && this.updateList[n + 2] <= GameMainCanvas.frame20) {
            if (unit != GameWorld.hero.target) {
              unit.sprite.setVisible(true);
            }

            shown = true;
          } else if (unit != GameWorld.hero.target) {
            unit.sprite.setVisible(false);
          }
        }
        break;
      case 9:
        ExitButton exit = (ExitButton) GameWorld.tickers.elementAt(ref);
        if (exit != null) {
          exitBox = exit.sprite.fillBounds(exitBox, false);
          // The large UI model widens the trigger box by 16 pixels on each side and 24 downward,
          // other models by 8 and 12. For example, a 20x30 box at x 100 becomes x 84, 52 wide and
          // 54 tall on the large model.
          if (GameMainCanvas.getUiModel().equals("NewUI_AndroidLarge")) {
            exitBox[0] -= 16;
            exitBox[2] += 32;
            exitBox[3] += 24;
          } else {
            exitBox[0] -= 8;
            exitBox[2] += 16;
            exitBox[3] += 12;
          }

          if (this.updateList[n + 2] <= GameMainCanvas.frame4) {
            exit.sprite.setVisible(true);
          } else {
            exit.sprite.setVisible(false);
          }

          if (GameUtil.overlaps(heroBounds[0], heroBounds[1], heroBounds[2], heroBounds[3], exitBox[0], exitBox[1], exitBox[2], exitBox[3])) {
            if (!exit.exitRequested) {
              exit.sendCommand(10140, null);
              exit.exitRequested = true;
            }
          } else {
            exit.exitRequested = false;
          }
        }
        break;
      case 11:
        ((BattleUnit) GameWorld.sprites.elementAt(ref)).sprite.setVisible(true);
        break;
      default:
        break;
    }
  }
}

/**
 * Builds blockMask at twice the tile resolution. Each blocked tile sets its 2x2 cells, and then
 * every collision rectangle of the ground and detail layer sprites sets every cell it touches,
 * clamped to the grid. Each row holds gridCols / 8 + 1 bytes, enough for any remainder, with one
 * spare byte when gridCols is a multiple of 8.
 */
private void buildBlockGrid() {
  this.blockMask = (byte[][]) Array.newInstance(Byte.TYPE, this.gridRows, (this.gridCols >> 3) + 1);

  for (int row = 0; row < this.mapRows; ++row) {
    int[] cells = null;
    if (mapData.mode == 1) {
      cells = this.rowData[row];
    }

    for (int col = 0; col < mapCols; ++col) {
      int gridX = col << 1;
      int gridY = row << 1;
      boolean blocked;
      if (mapData.mode == 1) {
        int cell = cells[col];
        int set;
        // In mode 1, blocking comes from the topmost non-empty layer of the packed cell (see
        // drawTile). Its set and frame index tileFlagTable, and bit 0 of the result blocks.
        if ((cell & 0x7ff) != 0) {
          set = cell >> 7 & 0xf;
        } else if ((cell & 0x3ff800) != 0) {
          set = cell >> 18 & 0xf;
          cell >>= 11;
        } else {
          set = cell >> 29 & 7;
          cell >>= 22;
        }
        int frame = (cell & 0x1f) - 1;
        blocked = (this.tileFlagTable[set][frame] & 1) == 1;
      } else {
        blocked = (this.tileIndexTable[1][mapData.cells[row][col] & 0xff] & 1) == 1;
      }

      // A blocked tile at (col, row) covers grid cells 2col to 2col+1 and 2row to 2row+1.
      if (blocked) {
        for (int dy = 0; dy < 2; ++dy) {
          for (int dx = 0; dx < 2; ++dx) {
            int bitX = gridX + dx;
            int bitY = gridY + dy;
            int bit = 1 << (bitX & 7);
            this.blockMask[bitY][bitX >> 3] = (byte) (this.blockMask[bitY][bitX >> 3] & ~bit);
            this.blockMask[bitY][bitX >> 3] |= bit;
          }
        }
      }
    }
  }

  int[] rect = new int[4];

  for (int pass = 0; pass < 2; ++pass) {
    short[][] layer;
    if (pass == 0) {
      layer = mapData.groundLayer;
    } else {
      layer = mapData.detailLayer;
    }

    for (int n = 0; n < layer[0].length; ++n) {
      short id = layer[0][n];
      // Each rectangle takes two ints, so this counts rectangles.
      int count = this.shapeTable[id].length >> 1;
      int maxCol = this.gridCols - 1;
      int maxRow = this.gridRows - 1;

      for (int k = 0; k < count; ++k) {
        int index = k << 1;
        rect[0] = (short) (this.shapeTable[id][index] >> 16) + layer[1][n];
        rect[1] = (short) (this.shapeTable[id][index] & 0xffff) + layer[2][n];
        rect[2] = this.shapeTable[id][index + 1] >> 16;
        rect[3] = this.shapeTable[id][index + 1] & 0xffff;
        // Pixel edges are divided into half-tile cells, with the right and bottom taken from the
        // exclusive edge, so a rectangle ending exactly on a cell border also marks the next cell.
        // For example, with 8-pixel half tiles, a rect at x 4 and 12 wide covers cells 0 to
        // (4+12)/8 = 2.
        int left = rect[0] / this.halfTileWidth;
        int top = rect[1] / this.halfTileHeight;
        int right = (rect[0] + rect[2]) / this.halfTileWidth;
        int bottom = (rect[1] + rect[3]) / this.halfTileHeight;
        left = Math.min(maxCol, Math.max(0, left));
        top = Math.min(maxRow, Math.max(0, top));
        right = Math.min(maxCol, Math.max(0, right));
        bottom = Math.min(maxRow, Math.max(0, bottom));

        for (int gy = top; gy <= bottom; ++gy) {
          for (int gx = left; gx <= right; ++gx) {
            if ((this.blockMask[gy][gx >> 3] >> (gx & 7) & 1) != 1) {
              int bit = 1 << (gx & 7);
              this.blockMask[gy][gx >> 3] = (byte) (this.blockMask[gy][gx >> 3] & ~bit);
              this.blockMask[gy][gx >> 3] |= bit;
            }
          }
        }
      }
    }
  }
}

/**
 * Sets everything up from mapData in a fixed order: tile sizes and tables by mode, the shared
 * tileMap on the first call, list capacities, exit buttons, the block grid and the offscreen
 * buffer. The block grid needs the half-tile sizes and grid dimensions computed just before it.
 * GameWorld.loadPhase reports progress at 85, 90 and 100. An exception is printed and stops the
 * rest of setup, leaving later fields at their defaults.
 */
private void initialize() {
  try {
    if (this.mapData.mode == 0) {
      this.tileWidth = this.mapData.source.cellWidth;
      this.tileHeight = this.mapData.source.cellHeight;
      this.tileSetData = this.mapData.source.tileSheet();
      this.tileIndexTable = this.mapData.source.colorBytes();
    } else if (this.mapData.mode == 1) {
      this.tileWidth = this.mapData.source.pieceWidth;
      this.tileHeight = this.mapData.source.pieceHeight;
      this.spriteSets = this.mapData.source.spriteSets();
      this.tileFlagTable = this.mapData.source.flagTable();
      this.buildRowData();
    }
    // Cleared only after the mode-1 row data exists; mode 0 has none to build.
    this.needsBuild = false;

    if (firstInit) {
      tileMap = null;
      System.gc();
      tileMap = mapData.source.tileMap();
      firstInit = false;
    }

    this.shapeTable = mapData.source.shapes();
    GameWorld.loadPhase = 85;
    this.mapCols = this.mapData.cells[0].length;
    this.mapRows = this.mapData.cells.length;
    // Draw list capacity covers every exit and layer sprite plus 100 spare records for units and
    // transient sprites. buildDrawList grows the arrays when more units than that are present.
    this.drawListSize = (this.mapData.exitIds.length + this.mapData.groundLayer[0].length + this.mapData.detailLayer[0].length + this.mapData.objectLayer[0].length + 100) * 4;
    this.drawList = new short[this.drawListSize];
    // updateCount and hitCount act here only as capacities: room for every exit plus 100 units.
    // buildDrawList later sets them to the used lengths, and until then the zeroed kind-0 records
    // match no case in drawObjects, updateObjects or limitByObjects.
    this.updateCount = (this.mapData.exitIds.length + 100) * 4;
    this.updateList = new short[this.updateCount];
    this.hitCount = (this.mapData.exitIds.length + 100) * 4;
    this.hitList = new short[this.hitCount];
    // Exit buttons are recreated for this map, and their position in GameWorld.tickers is what
    // kind-9 records refer to.
    GameWorld.tickers.removeAllElements();

    for (int n = 0; n < this.mapData.exitIds.length; ++n) {
      ExitButton exit = ExitButton.createExitButton(this.mapData.exitNames[n], this.mapData.exitX[n], this.mapData.exitY[n], n);
      GameWorld.tickers.addElement(exit);
    }

    this.halfTileWidth = this.tileWidth >> 1;
    this.halfTileHeight = this.tileHeight >> 1;
    this.gridCols = this.mapCols << 1;
    this.gridRows = this.mapRows << 1;
    this.buildBlockGrid();
    GameWorld.loadPhase = 90;
    this.createOffscreen();
    GameWorld.loadPhase = 100;
    // This flag is static, so the next drawOverlays call of any renderer recollects its edge
    // sprites.
    needsRebuild = true;
  } catch (Exception e) {
    e.printStackTrace();
  }
}

/**
 * Sorts count records of four shorts in place, ascending by record[2] and then by record[3] for
 * ties, with each record moved as a block. Differences are taken as ints, so the short values
 * cannot overflow the comparison, and equal keys keep their order. For 100 records count/9 is 11,
 * so the first gap is sortGaps[7] = 701. Gaps 701, 301 and 132 do no work, and 57 down to 1 do the
 * sorting.
 */
private void shellSort(short[] list, int count) {
  short[] entry = new short[4];

  int gapIndex;
  for (gapIndex = 7; gapIndex < 17 && sortGaps[gapIndex] <= count / 9; ++gapIndex) {
  }

  for (; gapIndex >= 0; --gapIndex) {
    int gap = sortGaps[gapIndex];

    for (int k = gap; k < count; ++k) {
      System.arraycopy(list, k << 2, entry, 0, 4);
      int j;
      for (j = k - gap; j >= 0; j -= gap) {
        int base = j << 2;
        short current;
        short pending;
        if (list[base + 2] - entry[2] == 0) {
          current = list[base + 3];
          pending = entry[3];
        } else {
          current = list[base + 2];
          pending = entry[2];
        }

        if (current - pending <= 0) {
          break;
        }

        // Evaluates as (j + gap) << 2, since + binds tighter than <<; this moves the record at j
        // one gap to the right.
        System.arraycopy(list, base, list, j + gap << 2, 4);
      }

      System.arraycopy(entry, 0, list, j + gap << 2, 4);
    }
  }
}

/**
 * Tests whether a straight segment between two grid cells crosses a blocked cell. With stepMode 0
 * it works in pixels between cell centres, stepping 2 pixels along the longer axis and mapping
 * each point back to its cell. Otherwise it steps one cell along the longer axis; for example
 * (0,0) to (4,2) samples gx 0 to 3 with gy = gx*2/4, that is 0, 0, 1, 1. Sampling stops before the
 * larger coordinate on that axis, and a zero-length segment returns true without dividing.
 */
private boolean isLineClear(int x1, int y1, int x2, int y2, int stepMode) {
  if (stepMode == 0) {
    int fromX = x1 * this.halfTileWidth + this.halfTileWidth / 2;
    int fromY = y1 * this.halfTileHeight + this.halfTileHeight / 2;
    int toX = x2 * this.halfTileWidth + this.halfTileWidth / 2;
    int toY = y2 * this.halfTileHeight + this.halfTileHeight / 2;
    int dy = toY - fromY;
    int dx = toX - fromX;
    if (Math.abs(dx) > Math.abs(dy)) {
      int max = Math.max(fromX, toX);
      for (int px = Math.min(fromX, toX); px < max; px += 2) {
        int py = (px - fromX) * dy / dx + fromY;
        byte[] row = this.blockMask[py / this.halfTileHeight];
        int col = px / this.halfTileWidth;
        if ((row[col >> 3] >> (col & 7) & 1) != 0) {
          return false;
        }
      }
    } else {
      int max = Math.max(fromY, toY);
      for (int py = Math.min(fromY, toY); py < max; py += 2) {
        int px = (py - fromY) * dx / dy + fromX;
        byte[] row = this.blockMask[py / this.halfTileHeight];
        int col = px / this.halfTileWidth;
        if ((row[col >> 3] >> (col & 7) & 1) != 0) {
          return false;
        }
      }
    }
    return true;
  }

  int dy = y2 - y1;
  int dx = x2 - x1;
  if (Math.abs(dx) > Math.abs(dy)) {
    int max = Math.max(x1, x2);
    for (int gx = Math.min(x1, x2); gx < max; ++gx) {
      int gy = (gx - x1) * dy / dx + y1;
      if ((this.blockMask[gy][gx >> 3] >> (gx & 7) & 1) != 0) {
        return false;
      }
    }
  } else {
    int max = Math.max(y1, y2);
    for (int gy = Math.min(y1, y2); gy < max; ++gy) {
      int gx = (gy - y1) * dx / dy + x1;
      if ((this.blockMask[gy][gx >> 3] >> (gx & 7) & 1) != 0) {
        return false;
      }
    }
  }
  return true;
}

/**
 * Moves bounds from world to screen coordinates and pads them by 8 pixels on every side, which
 * changes the caller's array. For example, {100, 50, 20, 30} at view (40, 10) becomes {52, 32, 36,
 * 46}. Every existing rect that overlaps it is grown to their union, and a copy of the padded
 * bounds is still added, so the list can hold overlapping rects.
 */
private void addClipRect(int[] bounds, int x, int y) {
  bounds[0] -= x + 8;
  bounds[1] -= y + 8;
  bounds[2] += 16;
  bounds[3] += 16;

  int size = this.clipRects.size();
  for (int n = 0; n < size; n++) {
    int[] clipRect = (int[]) this.clipRects.elementAt(n);
    if (GameUtil.overlaps(clipRect[0], clipRect[1], clipRect[2], clipRect[3], bounds[0], bounds[1], bounds[2], bounds[3])) {
      GameUtil.unionRect(clipRect, bounds);
    }
  }
  int[] copy = new int[4];
  System.arraycopy(bounds, 0, copy, 0, 4);
  this.clipRects.addElement(copy);
}

/**
 * Maps a record kind to its list: kinds 5 and 6 read GameWorld.sprites, kind 9 reads tickers, and
 * every other kind, 11 included, gives null.
 */
private BattleUnit getObject(int kind, int index) {
  BattleUnit result = null;

  // an index outside the list yields null
  if (kind != 5 && kind != 6) {
    if (kind == 9) {
      try {
        result = (BattleUnit) GameWorld.tickers.elementAt(index);
      } catch (ArrayIndexOutOfBoundsException e) {
      }
    }
  } else {
    try {
      result = (BattleUnit) GameWorld.sprites.elementAt(index);
    } catch (ArrayIndexOutOfBoundsException e) {
    }
  }

  return result;
}

/**
 * Refills rects with every layer sprite whose bounds touch or cross the map's outer edge: x or y
 * at or below 0, or the right or bottom edge at or past the map size. Each record is {id, 0,
 * screen x, screen y}; the view position only shifts the stored coordinates.
 */
private void collectVisibleSprites(short[][] layer, Vector rects, int x, int y) {
  rects.removeAllElements();
  int width = this.mapData.width;
  int height = this.mapData.height;
  int dx = -x;
  int dy = -y;
  int[] bounds = new int[4];

  for (int n = 0; n < layer[0].length; ++n) {
    short id = layer[0][n];
    bounds = tileMap.fillBounds(bounds, id);
    bounds[0] += layer[1][n];
    bounds[1] += layer[2][n];
    if (bounds[0] <= 0 || bounds[0] + bounds[2] >= width || bounds[1] <= 0 || bounds[1] + bounds[3] >= height) {
      rects.addElement(new int[]{id, 0, layer[1][n] + dx, layer[2][n] + dy});
    }
  }
}

/**
 * Rebuilds the per-frame lists. The draw list holds records of {kind, index, sort y, x}, and the
 * hero is always first. The update and hit lists hold {kind, index, distance-minus-range, 0} for
 * exits and units within GameMainCanvas.frame5 of the hero. All three lists are sorted by shellSort
 * afterwards.
 */
private void buildDrawList(int x, int y) {
  int heroX = GameWorld.hero.sprite.getX();
  int heroY = GameWorld.hero.sprite.getY();
  int width = GameMainCanvas.width;
  int height = GameMainCanvas.height;
  short[] list = this.drawList;
  list[0] = 1;
  list[1] = 0;
  // The sort key is y first and x second, matching shellSort's key order.
  list[2] = (short) GameWorld.hero.sprite.getY();
  this.drawList[3] = (short) GameWorld.hero.sprite.getX();
  int visible = 0;
  int drawPos = 4;
  int updatePos = 0;
  int hitPos = 0;

  for (int n = 0; n < GameWorld.tickers.size(); ++n) {
    BattleUnit exit = (ExitButton) GameWorld.tickers.elementAt(n);
    int[] bounds = exit.sprite.getBounds();
    // Only exits overlapping the view rectangle (x, y, screen width, screen height) are listed. Of
    // those, exits at most frame5 from the hero also go into the update and hit lists with their
    // raw distance.
    if (GameUtil.overlaps(bounds[0], bounds[1], bounds[2], bounds[3], x, y, width, height)) {
      ++visible;
      short index = (short) n;
      this.drawList[drawPos++] = 9;
      this.drawList[drawPos++] = index;
      this.drawList[drawPos++] = (short) exit.sprite.getY();
      this.drawList[drawPos++] = (short) exit.sprite.getX();
      short spriteX = this.drawList[drawPos - 1];
      short spriteY = this.drawList[drawPos - 2];
      if (GameUtil.distance(spriteX, spriteY, heroX, heroY) <= GameMainCanvas.frame5) {
        this.updateList[updatePos++] = 9;
        this.updateList[updatePos++] = index;
        this.updateList[updatePos++] = (short) GameUtil.distance(spriteX, spriteY, heroX, heroY);
        this.updateList[updatePos++] = 0;
        this.hitList[hitPos++] = 9;
        this.hitList[hitPos++] = index;
        this.hitList[hitPos++] = (short) GameUtil.distance(spriteX, spriteY, heroX, heroY);
        this.hitList[hitPos++] = 0;
      }
    }
  }

  short[][] layer = null;
  int offset = 0;
  int kind = 3;

  // Offsets move ground sprites two map heights earlier in sort order and object sprites one map
  // height later. Ground is therefore painted first, and object sprites after units at the same y.
  // For example, with map height 480, a ground sprite at y 100 sorts at -860 and an object sprite
  // at y 100 sorts at 580.
  for (int pass = 0; pass < 3; ++pass) {
    if (pass == 0) {
      layer = this.mapData.groundLayer;
      offset = -this.mapData.height * 2;
      kind = 2;
    } else if (pass == 1) {
      layer = this.mapData.detailLayer;
      offset = 0;
      kind = 3;
    } else if (pass == 2) {
      layer = this.mapData.objectLayer;
      offset = this.mapData.height;
      kind = 4;
    }

    int[] rect = new int[4];
    for (int n = 0; n < layer[0].length; ++n) {
      short id = layer[0][n];
      rect = tileMap.fillBounds(rect, id);
      rect[0] += layer[1][n];
      rect[1] += layer[2][n];
      if (GameUtil.overlaps(rect[0], rect[1], rect[2], rect[3], x, y, width, height)) {
        ++visible;
        this.drawList[drawPos++] = (short) kind;
        this.drawList[drawPos++] = (short) n;
        this.drawList[drawPos++] = (short) (layer[2][n] + offset);
        this.drawList[drawPos++] = layer[1][n];
      }
    }
  }

  int[] box = new int[4];
  int players = 0;
  // Grows the lists before units are added so each sprite and transient sprite has four slots;
  // withRoom keeps the records written so far.
  this.drawList = withRoom(this.drawList, drawPos, (GameWorld.sprites.size() + GameWorld.transientSprites.size()) * 4);
  this.updateList = withRoom(this.updateList, updatePos, GameWorld.sprites.size() * 4);
  this.hitList = withRoom(this.hitList, hitPos, GameWorld.sprites.size() * 4);

  for (int n = 0; n < GameWorld.sprites.size(); ++n) {
    BattleUnit unit = (BattleUnit) GameWorld.sprites.elementAt(n);
    byte type = (byte) unit.getTypeId();
    // Only unit types 1, 3, 5 and 6 are listed, and only when they are in view, on this map's
    // layer and share the hero's secondary value.
    if (type == 1 || type == 3 || type == 5 || type == 6) {
      box = unit.sprite.fillBounds(box, false);
      if (GameUtil.overlaps(box[0], box[1], box[2], box[3], x, y, width, height)
          && unit.sprite.getLayer() == this.mapData.layerId
          && unit.sprite.getSecondaryValue() == GameWorld.hero.sprite.getSecondaryValue()) {
        if (type == 1) {
          // With a positive maxVisiblePlayers, players past the limit get ready = true and are
          // left out of all lists. Listed players, and every player when there is no limit, get
          // ready = false.
          int limit = GameMainCanvas.maxVisiblePlayers;
          if (limit > 0) {
            if (players >= limit) {
              ((NetPlayer) unit).ready = true;
              continue;
            }

            ((NetPlayer) unit).ready = false;
          } else {
            ((NetPlayer) unit).ready = false;
          }

          ++players;
          this.drawList[drawPos++] = 6;
        } else if (type == 6) {
          if (unit.sprite.attendantState != 1) {
            int setting = GameMainCanvas.spareCounter25;
            // spareCounter25 set to 1 hides type-6 units whose camp is not in the attendant bag.
            // Any value other than 0 or 1 writes no kind entry, so the rest of the record shifts.
            if (setting == 1) {
              continue;
            }

            if (setting == 0) {
              this.drawList[drawPos++] = 11;
            }
          } else {
            this.drawList[drawPos++] = 11;
          }
        } else {
          this.drawList[drawPos++] = 5;
        }

        ++visible;
        short index = (short) n;
        this.drawList[drawPos++] = index;
        this.drawList[drawPos++] = (short) unit.sprite.getY();
        this.drawList[drawPos++] = (short) unit.sprite.getX();
        short spriteX = this.drawList[drawPos - 1];
        short spriteY = this.drawList[drawPos - 2];
        if (GameUtil.distance(spriteX, spriteY, heroX, heroY) <= GameMainCanvas.frame5) {
          if (type == 1) {
            this.updateList[updatePos++] = 6;
            this.hitList[hitPos++] = 6;
          } else if (type == 6) {
            this.updateList[updatePos++] = 11;
            this.hitList[hitPos++] = 11;
          } else {
            this.updateList[updatePos++] = 5;
            this.hitList[hitPos++] = 5;
          }

          this.updateList[updatePos++] = index;
          this.hitList[hitPos++] = index;
          int distance = GameUtil.distance(spriteX, spriteY, heroX, heroY);
          // Types 1 and 6 subtract the player, frozen or team range, chosen by frozen state and
          // team membership; types 3 and 5 subtract the NPC ranges. A negative value means the
          // unit is inside its range, and sorting puts the furthest inside first. For example,
          // distance 50 with playerHitRange 80 stores -30.
          if (type != 3 && type != 5) {
            if (unit.frozen) {
              this.updateList[updatePos++] = (short) (distance - KeyBattle.playerFrozenRange);
              this.hitList[hitPos++] = (short) (distance - KeyBattle.playerFrozenHitRange);
            } else if (GameWorld.teamMembers.get(new Integer(unit.getId())) == null) {
              this.updateList[updatePos++] = (short) (distance - KeyBattle.playerRange);
              this.hitList[hitPos++] = (short) (distance - KeyBattle.playerHitRange);
            } else {
              this.updateList[updatePos++] = (short) (distance - KeyBattle.teamRange);
              this.hitList[hitPos++] = (short) (distance - KeyBattle.teamHitRange);
            }
          } else if (unit.frozen) {
            this.updateList[updatePos++] = (short) (distance - KeyBattle.npcFrozenRange);
            this.hitList[hitPos++] = (short) (distance - KeyBattle.npcFrozenHitRange);
          } else {
            this.updateList[updatePos++] = (short) (distance - KeyBattle.npcRange);
            this.hitList[hitPos++] = (short) (distance - KeyBattle.npcHitRange);
          }

          this.updateList[updatePos++] = 0;
          this.hitList[hitPos++] = 0;
        }
      }
    }
  }

  for (int n = 0; n < GameWorld.transientSprites.size(); ++n) {
    BattleUnit sprite = (BattleUnit) GameWorld.transientSprites.elementAt(n);
    box = sprite.sprite.fillBounds(box, false);
    if (GameUtil.overlaps(box[0], box[1], box[2], box[3], x, y, width, height)) {
      this.drawList[drawPos++] = 10;
      this.drawList[drawPos++] = (short) n;
      this.drawList[drawPos++] = (short) sprite.sprite.getY();
      this.drawList[drawPos++] = (short) sprite.sprite.getX();
    }
  }

  if (visible == -1) {
    this.drawListSize = 0;
    this.updateCount = 0;
  } else {
    // The stored sizes count shorts, four per record, and >> 2 turns them into record counts for
    // shellSort.
    this.drawListSize = drawPos;
    this.shellSort(this.drawList, drawPos >> 2);
    this.updateCount = updatePos;
    this.shellSort(this.updateList, updatePos >> 2);
    this.hitCount = hitPos;
    this.shellSort(this.hitList, hitPos >> 2);
  }
}

/** list itself when it holds used + more entries, else a longer copy of its first used entries. */
private static short[] withRoom(short[] list, int used, int more) {
  if (used + more <= list.length) {
    return list;
  }
  // Only the first used shorts are copied, and the rest of the new array is zero.
  short[] grown = new short[used + more];
  System.arraycopy(list, 0, grown, 0, used);
  return grown;
}

/**
 * Paints the tiles of columns colStart..colEnd and rows rowStart..rowEnd into the offscreen
 * buffer, wrapping their positions by visibleCols and visibleRows. The buffer thus acts as a ring
 * that scrolling refills one strip at a time. Tiles outside the map are skipped. For example, with
 * visibleCols 21 and 16-pixel tiles, column 25 lands at buffer x 64.
 */
private void drawMapRows(int colStart, int rowStart, int colEnd, int rowEnd) {
  Vector dirty = new Vector();

  for (int row = rowStart; row <= rowEnd; ++row) {
    if (row >= 0 && row < this.mapRows) {
      Object cells;
      if (this.mapData.mode == 0) {
        cells = this.mapData.cells[row];
      } else {
        if (this.needsBuild) {
          continue;
        }

        cells = this.rowData[row];
      }

      int py = row % this.visibleRows * this.tileHeight;

      for (int col = colStart; col <= colEnd; ++col) {
        if (col >= 0 && col < this.mapCols) {
          int px = col % this.visibleCols * this.tileWidth;
          this.drawTile(this.mapCanvas, px, py, col, row, cells);
          this.addDirtyRect(dirty, px, py, col, row);
        }
      }
    }
  }

  int[] bounds = new int[4];

  for (int n = 0; n < dirty.size(); ++n) {
    int[] rect = (int[]) dirty.elementAt(n);
    // Each merged rect is redrawn with the still sprites of all three layers. drawLayer gets the
    // world rect from [4..7] and the offset from world to buffer position, so sprites placed in
    // world coordinates land on the wrapped tiles.
    this.drawLayer(this.mapCanvas, this.mapData.groundLayer, rect[4], rect[5], rect[6], rect[7], rect[0] - rect[4], rect[1] - rect[5], bounds);
    this.drawLayer(this.mapCanvas, this.mapData.detailLayer, rect[4], rect[5], rect[6], rect[7], rect[0] - rect[4], rect[1] - rect[5], bounds);
    this.drawLayer(this.mapCanvas, this.mapData.objectLayer, rect[4], rect[5], rect[6], rect[7], rect[0] - rect[4], rect[1] - rect[5], bounds);
  }
}

/**
 * Draws the edge sprites gathered by collectVisibleSprites, always at frame 0. They are collected
 * again when needsRebuild is set or when the view position differs from the last one recorded.
 */
private void drawOverlays(Canvas2 g, int x, int y) {
  if (needsRebuild) {
    needsRebuild = false;
    this.collectVisibleSprites(this.mapData.groundLayer, groundRects, x, y);
    this.collectVisibleSprites(this.mapData.detailLayer, detailRects, x, y);
    this.collectVisibleSprites(this.mapData.objectLayer, objectRects, x, y);
  } else if (this.lastX != x || this.lastY != y) {
    this.lastX = x;
    this.lastY = y;
    this.collectVisibleSprites(this.mapData.groundLayer, groundRects, x, y);
    this.collectVisibleSprites(this.mapData.detailLayer, detailRects, x, y);
    this.collectVisibleSprites(this.mapData.objectLayer, objectRects, x, y);
  }

  for (int n = 0; n < groundRects.size(); ++n) {
    int[] rect = (int[]) groundRects.elementAt(n);
    tileMap.drawSegment(g, rect[0], rect[1], rect[2], rect[3]);
  }

  for (int n = 0; n < detailRects.size(); ++n) {
    int[] rect = (int[]) detailRects.elementAt(n);
    tileMap.drawSegment(g, rect[0], rect[1], rect[2], rect[3]);
  }

  for (int n = 0; n < objectRects.size(); ++n) {
    int[] rect = (int[]) objectRects.elementAt(n);
    tileMap.drawSegment(g, rect[0], rect[1], rect[2], rect[3]);
  }
}

/**
 * An exception from any callback ends the loop silently, so the callbacks after it are skipped for
 * that paint.
 */
private void runCallbacks(Canvas2 g, int x, int y) {
  try {
    int count = callbacks.size();
    for (int n = 0; n < count; ++n) {
      ((TileRenderer) callbacks.getValue(n)).draw(g, x, y);
    }
  } catch (Exception e) {
  }
}

/**
 * Draws the tiles in one of three ways. In batch mode, prebuilt 10x10-tile block canvases are
 * appended for the blocks in view. With a scrollable offscreen buffer, only newly exposed strips
 * are painted into the ring buffer, which is then copied to the screen in up to four pieces.
 * Otherwise each visible tile is drawn straight to g.
 */
private void drawMap(Canvas2 g, int x, int y) {
  if (Config.batchMode) {
    if (this.blockCanvases == null) {
      int size = this.tileWidth * 10;
      this.blockSize = size;
      // Ceiling division: a 1000-pixel-wide map with 16-pixel tiles, and so 160-pixel blocks,
      // needs (1000 + 159) / 160 = 7 block columns.
      int cols = (this.mapData.width + size - 1) / size;
      int rows = (this.mapData.height + size - 1) / size;
      this.blockCanvases = (BatchCanvas[][]) Array.newInstance(BatchCanvas.class, new int[]{rows, cols});

      for (int blockRow = 0; blockRow < rows; ++blockRow) {
        for (int blockCol = 0; blockCol < cols; ++blockCol) {
          BatchCanvas block = new BatchCanvas();

          for (int row = blockRow * 10; row < blockRow * 10 + 10 && row < this.mapRows; ++row) {
            Object cells = this.mapData.mode == 0 ? this.mapData.cells[row] : this.rowData[row];

            for (int col = blockCol * 10; col < blockCol * 10 + 10 && col < this.mapCols; ++col) {
              this.drawTile(block, col * this.tileWidth, row * this.tileHeight, col, row, cells);
            }
          }

          this.blockCanvases[blockRow][blockCol] = block;
        }
      }

      // The static canvas is filled once, together with the blocks, from a draw list built for the
      // current view. It is appended on later frames only while useCache is on.
      this.staticCanvas.reset();
      this.buildDrawList(x, y);
      this.fillStaticCanvas(this.staticCanvas);
    }

    BatchCanvas batch = (BatchCanvas) g;
    // Blocks are recorded at world positions, so the batch is translated by the view offset and
    // translated back afterwards.
    batch.translate(-x, -y);
    int size = this.blockSize;
    int left = x / size;
    int top = y / size;
    // right and bottom are exclusive block indices, rounded up and clamped to the block grid.
    int right = (viewWidth + x + size - 1) / size;
    int bottom = (viewHeight + y + size - 1) / size;
    if (left < 0) {
      left = 0;
    }
    if (top < 0) {
      top = 0;
    }
    if (right > this.blockCanvases[0].length) {
      right = this.blockCanvases[0].length;
    }
    if (bottom > this.blockCanvases.length) {
      bottom = this.blockCanvases.length;
    }

    for (int row = top; row < bottom; ++row) {
      for (int col = left; col < right; ++col) {
        batch.appendBatches(this.blockCanvases[row][col]);
      }
    }

    if (useCache) {
      batch.appendBatches(this.staticCanvas);
    }

    batch.translate(x, y);
    return;
  }

  if (this.scrollable && this.offscreenBuffer != null) {
    // colEnd and rowEnd are inclusive, because the buffer holds visibleCols columns and
    // visibleRows rows starting at the view's first tile.
    int colStart = x / this.tileWidth;
    int colEnd = this.visibleCols + colStart - 1;
    int rowStart = y / this.tileHeight;
    int rowEnd = this.visibleRows + rowStart - 1;
    // A full redraw clears the buffer to colour 0, repaints every cell in view and records that
    // range as cached, so the strip updates below find nothing left to do.
    if (this.redrawPending) {
      this.redrawPending = false;
      this.mapCanvas.setColor(0);
      this.mapCanvas.fillRect(0, 0, this.bufferWidth, this.bufferHeight);
      this.drawMapRows(colStart, rowStart, colEnd, rowEnd);
      this.cachedColStart = colStart;
      this.cachedColEnd = colEnd;
      this.cachedRowStart = rowStart;
      this.cachedRowEnd = rowEnd;
    }

    // Scrolling left repaints the columns before the old start, at most the whole view; scrolling
    // right repaints those after the old end, over the cached rows. For example, with cached
    // columns 10..30 and a new start of 12, columns 31..32 are painted and the cache becomes
    // 12..32.
    if (this.cachedColStart != colStart) {
      int from;
      int to;
      if (colStart < this.cachedColStart) {
        from = colStart;
        to = this.cachedColStart - 1;
        if (to > colEnd) {
          to = colEnd;
        }
      } else {
        from = this.cachedColEnd + 1;
        if (from < colStart) {
          from = colStart;
        }
        to = colEnd;
      }

      this.drawMapRows(from, this.cachedRowStart, to, this.cachedRowEnd);
      this.cachedColStart = colStart;
      this.cachedColEnd = colEnd;
    }

    // Rows are updated the same way, across the column range just updated.
    if (this.cachedRowStart != rowStart) {
      int from;
      int to;
      if (rowStart < this.cachedRowStart) {
        from = rowStart;
        to = this.cachedRowStart - 1;
        if (to > rowEnd) {
          to = rowEnd;
        }
      } else {
        from = this.cachedRowEnd + 1;
        if (from < rowStart) {
          from = rowStart;
        }
        to = rowEnd;
      }

      this.drawMapRows(this.cachedColStart, from, this.cachedColEnd, to);
      this.cachedRowStart = rowStart;
      this.cachedRowEnd = rowEnd;
    }

    // The view's origin and far edge are taken modulo the buffer size. If the far edge comes out
    // larger, the view lies within one copy of the buffer on that axis; otherwise it wraps. For
    // example, with buffer width 336, screen width 320 and x 100, srcX is 100 and srcRight 84, so
    // buffer columns 100..335 go to screen 0..235 and columns 0..83 go to 236..319.
    int srcX = x % this.bufferWidth;
    int srcRight = (GameMainCanvas.width + x) % this.bufferWidth;
    int srcY = y % this.bufferHeight;
    int srcBottom = (GameMainCanvas.height + y) % this.bufferHeight;
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    if (srcRight > srcX) {
      if (srcBottom > srcY) {
        g.drawBitmap(this.offscreenBuffer, -srcX + this.offsetX, -srcY + this.offsetY, 0);
      } else {
        // Each piece is clipped to its own screen area, and the clip saved above is restored
        // before the next piece.
        g.clipRegion(this.offsetX, this.offsetY, GameMainCanvas.width, this.bufferHeight - srcY);
        g.drawBitmap(this.offscreenBuffer, -srcX + this.offsetX, -srcY + this.offsetY, 0);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.clipRegion(this.offsetX, this.bufferHeight - srcY + this.offsetY, GameMainCanvas.width, srcBottom);
        g.drawBitmap(this.offscreenBuffer, -srcX + this.offsetX, this.bufferHeight - srcY + this.offsetY, 0);
      }
    } else if (srcBottom > srcY) {
      g.clipRegion(this.offsetX, this.offsetY, this.bufferWidth - srcX, GameMainCanvas.height);
      g.drawBitmap(this.offscreenBuffer, -srcX + this.offsetX, -srcY + this.offsetY, 0);
      g.setClip(clipX, clipY, clipWidth, clipHeight);
      g.clipRegion(this.bufferWidth - srcX + this.offsetX, this.offsetY, srcRight, GameMainCanvas.height);
      g.drawBitmap(this.offscreenBuffer, this.bufferWidth - srcX + this.offsetX, -srcY + this.offsetY, 0);
    } else {
      g.clipRegion(this.offsetX, this.offsetY, this.bufferWidth - srcX, this.bufferHeight - srcY);
      g.drawBitmap(this.offscreenBuffer, -srcX + this.offsetX, -srcY + this.offsetY, 0);
      g.setClip(clipX, clipY, clipWidth, clipHeight);
      g.clipRegion(this.bufferWidth - srcX + this.offsetX, this.offsetY, srcRight, this.bufferHeight - srcY);
      g.drawBitmap(this.offscreenBuffer, this.bufferWidth - srcX + this.offsetX, -srcY + this.offsetY, 0);
      g.setClip(clipX, clipY, clipWidth, clipHeight);
      g.clipRegion(this.offsetX, this.bufferHeight - srcY + this.offsetY, this.bufferWidth - srcX, srcBottom);
      g.drawBitmap(this.offscreenBuffer, -srcX + this.offsetX, this.bufferHeight - srcY + this.offsetY, 0);
      g.setClip(clipX, clipY, clipWidth, clipHeight);
      g.clipRegion(this.bufferWidth - srcX + this.offsetX, this.bufferHeight - srcY + this.offsetY, srcRight, srcBottom);
      g.drawBitmap(this.offscreenBuffer, this.bufferWidth - srcX + this.offsetX, this.bufferHeight - srcY + this.offsetY, 0);
    }

    // When the screen is larger than the map, the edge sprites are drawn with a full-screen clip.
    if (GameMainCanvas.width > this.mapData.width || GameMainCanvas.height > this.mapData.height) {
      g.setClip(0, 0, GameMainCanvas.width, GameMainCanvas.height);
      this.drawOverlays(g, x, y);
    }
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  } else {
    this.drawMapDirect(g, x, y);
  }
}

/**
 * Draws tiles from the view's first column and row, clamped to 0, to one past the last partly
 * visible tile, limited to the map. For example, with x 40, 16-pixel tiles and scaled width 320,
 * it draws columns 2 to 22, and column 2 starts at screen x -8.
 */
private void drawMapDirect(Canvas2 g, int x, int y) {
  int firstCol = this.toTileX(x);
  int firstRow = this.toTileY(y);
  int colStart = firstCol < 0 ? 0 : firstCol;
  int colEnd = Math.min(this.mapCols, this.toTileX(GameMainCanvas.scaledWidth + x) + 1);
  int rowEnd = Math.min(this.mapRows, this.toTileY(GameMainCanvas.scaledHeight + y) + 1);

  for (int row = firstRow < 0 ? 0 : firstRow; row < rowEnd; ++row) {
    if (row >= 0 && row < this.mapRows) {
      Object cells;
      if (this.mapData.mode == 0) {
        cells = this.mapData.cells[row];
      } else {
        if (this.needsBuild) {
          continue;
        }

        cells = this.rowData[row];
      }

      for (int col = colStart; col < colEnd; ++col) {
        if (col >= 0 && col < this.mapCols) {
          this.drawTile(g, this.tileWidth * col - x, this.tileHeight * row - y, col, row, cells);
        }
      }
    }
  }
}

/**
 * Draws layer sprite index at its current frame, kept in layer row 3, relative to the view. When
 * animate is set, the frame advances only on even GameMainCanvas frames, so each sprite frame
 * shows for about two game frames. It wraps to 0 at the segment duration; for example, frame 2 of
 * a 3-frame segment steps to 3 and becomes 0.
 */
private void drawSprite(Canvas2 g, int x, int y, short[][] layer, int index, boolean animate) {
  short id = layer[0][index];
  int px = layer[1][index] - x;
  int py = layer[2][index] - y;
  int frame = layer[3][index];
  tileMap.drawSegment(g, id, frame, px, py);
  if (animate) {
    if ((GameMainCanvas.frame & 1) == 0) {
      ++frame;
    }

    if (frame >= tileMap.getSegmentDuration(id)) {
      frame = 0;
    }

    layer[3][index] = (short) frame;
  }
}

/**
 * In mode 0 the cell byte, read unsigned, indexes tileIndexTable, and bits 6 and 7 of the flag
 * byte give the transform. In mode 1 a packed int holds up to three layers, drawn bottom to top.
 * The bottom layer uses bits 22-26 for frame+1, 27-28 for the transform and 29-31 for the set; the
 * middle uses bits 11-15, 16-17 and 18-21; the top uses bits 0-4, 5-6 and 7-10. A cell with no
 * bits above 21 draws nothing, and the top layer is drawn only when the middle one is present.
 */
private void drawTile(Canvas2 g, int x, int y, int col, int row, Object cells) {
  if (mapData.mode == 0) {
    byte[] rowCells = (byte[]) cells;
    int frame = this.tileIndexTable[0][rowCells[col] & 0xff] & 0xff;
    int flags = this.tileIndexTable[1][rowCells[col] & 0xff];
    this.tileSetData.drawFrameTransformed(g, frame, x, y, flags >> 6 & 3);
  } else {
    if (this.mapData.mode != 1 || this.needsBuild) {
      return;
    }

    int cell = ((int[]) cells)[col];
    if ((cell & ~0x3fffff) == 0) {
      return;
    }

    this.spriteSets[cell >> 29 & 7].draw(g, (cell >> 22 & 0x1f) - 1, x, y, cell >> 27 & 3);
    if ((cell & 0x3ff800) != 0) {
      this.spriteSets[cell >> 18 & 0xf].draw(g, (cell >> 11 & 0x1f) - 1, x, y, cell >> 16 & 3);
      if ((cell & 0x7ff) != 0) {
        this.spriteSets[cell >> 7 & 0xf].draw(g, (cell & 0x1f) - 1, x, y, cell >> 5 & 3);
      }
    }
  }
}

/**
 * Draws and clears both queues, the main queue first and the overlay queue second, so each command
 * is drawn by a single paint.
 */
private void flushDrawQueue(Canvas2 g) {
  int size = this.drawQueue.size();
  for (int n = 0; n < size; ++n) {
    ((DrawCommand) this.drawQueue.elementAt(n)).draw(g);
  }
  this.drawQueue.removeAllElements();

  int overlaySize = this.overlayDraws.size();
  for (int n = 0; n < overlaySize; ++n) {
    ((DrawCommand) this.overlayDraws.elementAt(n)).draw(g);
  }
  this.overlayDraws.removeAllElements();
}

/**
 * Scans the kind-5 hit records that are within frame4 of their range, in sorted order. Returns the
 * first living frozen unit found, whatever its camp. Failing that, it returns the first unit
 * scanned in the hero's camp, or null.
 */
public BattleUnit findNearbyAlly() {
  GameWorld.hero.prepareTargeting();
  short[] list = this.hitList;
  int count = this.hitCount;
  if (list == null) {
    return null;
  }

  BattleUnit found = null;
  boolean matched = false;
  for (int n = 0; n < count; n += 4) {
    short kind = list[n];
    short ref = list[n + 1];
    if (kind == 5 && list[n + 2] <= GameMainCanvas.frame4 && kind == 5 && ref < GameWorld.sprites.size()) {
      BattleUnit unit = (BattleUnit) GameWorld.sprites.elementAt(ref);
      if (unit != null && unit.camp == GameWorld.hero.camp && !matched) {
        matched = true;
        found = unit;
      }
      if (unit != null && !unit.dead && unit.frozen) {
        return unit;
      }
    }
  }
  return count > 0 ? found : null;
}

/**
 * Returns the first kind-5 hit record within frame4 whose unit is not frozen and passes
 * filterTarget, provided free attack is on or the unit is an enemy-camp type-1 unit. buildDrawList
 * writes kind 5 for types 3 and 5.
 */
public BattleUnit findNearbyEnemy() {
  GameWorld.hero.prepareTargeting();
  short[] list = this.hitList;
  int count = this.hitCount;
  if (list == null) {
    return null;
  }

  boolean freeAttack = KeyBattle.isFreeAttack();
  for (int n = 0; n < count; n += 4) {
    short kind = list[n];
    short ref = list[n + 1];
    if (kind == 5 && list[n + 2] <= GameMainCanvas.frame4) {
      BattleUnit unit = getObject(kind, ref);
      if (unit == null || !unit.frozen) {
        BattleUnit target = filterTarget(unit);
        if (target != null && (freeAttack || target.getTypeId() == 1 && target.camp != GameWorld.hero.camp)) {
          return target;
        }
      }
    }
  }
  return null;
}

/**
 * Returns the first record within frame4 whose object passes filterTarget and the free-attack or
 * enemy-player test, so the unit most inside its range wins. Kind-11 records map to no object in
 * getObject and are passed over.
 */
public BattleUnit findTarget(boolean useUpdateList) {
  short[] list = this.hitList;
  int count = this.hitCount;
  if (useUpdateList) {
    list = this.updateList;
    count = this.updateCount;
  }
  if (list == null) {
    return null;
  }

  boolean freeAttack = KeyBattle.isFreeAttack();
  for (int n = 0; n < count; n += 4) {
    short kind = list[n];
    short ref = list[n + 1];
    if (list[n + 2] <= GameMainCanvas.frame4) {
      BattleUnit target = filterTarget(getObject(kind, ref));
      if (target != null && (freeAttack || target.getTypeId() == 1 && target.camp != GameWorld.hero.camp)) {
        return target;
      }
    }
  }
  return null;
}

/**
 * Cycles through targets in hit-list order, with no range limit. It finds the record whose
 * filtered object is current and returns the next qualifying target after it, wrapping to search
 * from the start up to current's record. With current null or not found, start stays -4, so the
 * search begins at record 0 and does not wrap. When current is the only qualifying target, the
 * result is null.
 */
public BattleUnit nextTarget(BattleUnit current) {
  short[] list = this.hitList;
  BattleUnit next = null;
  if (list == null) {
    return null;
  }

  boolean freeAttack = KeyBattle.isFreeAttack();
  int start = -4;
  if (current != null) {
    for (int n = 0; n < this.hitCount; n += 4) {
      if (filterTarget(getObject(this.hitList[n], this.hitList[n + 1])) == current) {
        start = n;
        break;
      }
    }
  }

  for (int n = start + 4; n < this.hitCount; n += 4) {
    BattleUnit target = filterTarget(getObject(this.hitList[n], this.hitList[n + 1]));
    if (target != null && (freeAttack || target.getTypeId() == 1 && target.camp != GameWorld.hero.camp)) {
      next = target;
      break;
    }
  }

  if (next == null) {
    for (int n = 0; n < start; n += 4) {
      BattleUnit target = filterTarget(getObject(this.hitList[n], this.hitList[n + 1]));
      if (target != null && (freeAttack || target.getTypeId() == 1 && target.camp != GameWorld.hero.camp)) {
        return target;
      }
    }
  }
  return next;
}

public int[] getMiniMapSize() {
  // The size includes the 4 pixels of frame that buildMiniMap adds.
  return new int[]{this.miniMapWidth, this.miniMapHeight};
}

/**
 * Builds a new batch canvas covering the whole map at scaleNumerator / scaleDenominator times the
 * canvas scale. A first pass draws every tile. A second pass draws them again while recording
 * dirty rects, into which the still sprites of the three layers are then drawn.
 */
public void buildFullMapCanvas() {
  if (this.drawList == null) {
    return;
  }
  BatchCanvas previous = fullMapCanvas;
  if (previous != null) {
    previous.release();
  }
  (fullMapCanvas = new BatchCanvas()).setScale((float) scaleNumerator / scaleDenominator * GameMainCanvas.getScale());
  BatchCanvas canvas = fullMapCanvas;
  int cols = this.mapCols;
  int rows = this.mapRows;

  for (int row = 0; row < rows; ++row) {
    if (row >= 0 && row < this.mapRows) {
      Object cells;
      if (this.mapData.mode == 0) {
        cells = this.mapData.cells[row];
      } else {
        if (this.needsBuild) {
          continue;
        }
        cells = this.rowData[row];
      }
      for (int col = 0; col < cols; ++col) {
        if (col >= 0 && col < this.mapCols) {
          this.drawTile(canvas, this.tileWidth * col, this.tileHeight * row, col, row, cells);
        }
      }
    }
  }

  // Wrapping by the full map size leaves every position unchanged, and the extra row and column of
  // the loops fall outside the map and are skipped.
  int wrapCols = this.mapCols;
  int wrapRows = this.mapRows;
  Vector dirty = new Vector();
  for (int row = 0; row <= rows; ++row) {
    if (row >= 0 && row < this.mapRows) {
      Object cells;
      if (this.mapData.mode == 0) {
        cells = this.mapData.cells[row];
      } else {
        if (this.needsBuild) {
          continue;
        }
        cells = this.rowData[row];
      }
      int py = row % wrapRows * this.tileHeight;
      for (int col = 0; col <= cols; ++col) {
        if (col >= 0 && col < this.mapCols) {
          int px = col % wrapCols * this.tileWidth;
          this.drawTile(canvas, px, py, col, row, cells);
          this.addDirtyRect(dirty, px, py, col, row);
        }
      }
    }
  }

  int[] bounds = new int[4];
  for (int n = 0; n < dirty.size(); ++n) {
    int[] rect = (int[]) dirty.elementAt(n);
    this.drawLayer(canvas, this.mapData.groundLayer, rect[4], rect[5], rect[6], rect[7], rect[0] - rect[4], rect[1] - rect[5], bounds);
    this.drawLayer(canvas, this.mapData.detailLayer, rect[4], rect[5], rect[6], rect[7], rect[0] - rect[4], rect[1] - rect[5], bounds);
    this.drawLayer(canvas, this.mapData.objectLayer, rect[4], rect[5], rect[6], rect[7], rect[0] - rect[4], rect[1] - rect[5], bounds);
  }
}

/**
 * Sizes the ring buffer to cover the screen at any scroll offset: one more than screen size
 * divided by tile size, plus one when the screen is not a whole number of tiles. For example,
 * width 320 with 16-pixel tiles gives 21 columns (336 pixels), and width 330 gives 22. It does
 * nothing unless the map is scrollable.
 */
public void createOffscreen() {
  if (this.scrollable) {
    int cols = this.visibleCols = GameMainCanvas.width / this.tileWidth + 1;
    int rows = this.visibleRows = GameMainCanvas.height / this.tileHeight + 1;
    if (GameMainCanvas.width % this.tileWidth != 0) {
      this.visibleCols = cols + 1;
    }
    if (GameMainCanvas.height % this.tileHeight != 0) {
      this.visibleRows = rows + 1;
    }
    int width = this.bufferWidth = this.visibleCols * this.tileWidth;
    int height = this.bufferHeight = this.visibleRows * this.tileHeight;
    this.offscreenBuffer = null;
    this.mapCanvas = (this.offscreenBuffer = Bitmap2.create(width, height)).getGraphics();
    this.redrawPending = true;
  }
}

/**
 * Undoes release: rebuilds the mode-1 row data and the mini-map and forces a full offscreen
 * redraw. It does nothing while needsBuild is clear.
 */
public void restore() {
  if (this.needsBuild) {
    System.gc();
    if (this.mapData.mode == 1) {
      this.buildRowData();
    }
    this.buildMiniMap();
    this.needsBuild = false;
    this.redrawPending = true;
  }
}

/**
 * Builds the mini-map at percent of the tile grid size, one pixel per sampled tile. Each pixel
 * takes the tile at row * 100 / percent and col * 100 / percent, clamped to the map, coloured from
 * the palette by bits 1 to 5 of its flags and ORed with displayConfig[0]. For example, 50 percent
 * on a 40x30 map gives 20x15 pixels, and pixel (3, 2) samples tile (6, 4). With displayConfig[0]
 * at 0 no pixels are built. The stored size then grows by 4 for the frame, and the blink state is
 * reset.
 */
public void buildMiniMap() {
  int percent = this.frameDelayFor();
  int background = displayConfig[0];
  int width = this.miniMapWidth = this.mapCols * percent / 100;
  int height = this.miniMapHeight = this.mapRows * percent / 100;
  this.animationState = new int[2];
  if (background != 0) {
    this.miniMapPixels = new int[width * height];
    miniMapImage = null;
    for (int row = 0; row < this.miniMapHeight; ++row) {
      int srcRow = Math.min(row * 100 / percent, this.mapRows - 1);
      int[] cells;
      if (this.mapData.mode == 1 && this.rowData[srcRow] instanceof int[]) {
        cells = this.rowData[srcRow];
      } else {
        cells = null;
      }
      for (int col = 0; col < this.miniMapWidth; ++col) {
        int srcCol = Math.min(col * 100 / percent, this.mapCols - 1);
        byte flags;
        // Mode 1 takes the flags of the cell's topmost layer, as buildBlockGrid does.
        if (this.mapData.mode == 1) {
          int cell = cells[srcCol];
          int set;
          if ((cell & 0x7ff) != 0) {
            set = cell >> 7 & 0xf;
          } else if ((cell & 0x3ff800) != 0) {
            set = cell >> 18 & 0xf;
            cell >>= 11;
          } else {
            set = cell >> 29 & 7;
            cell >>= 22;
          }
          int frame = (cell & 0x1f) - 1;
          flags = this.tileFlagTable[set][frame];
        } else {
          flags = this.tileIndexTable[1][this.mapData.cells[srcRow][srcCol] & 0xff];
        }
        this.miniMapPixels[this.miniMapWidth * row + col] = palette[flags >> 1 & 0x1f] | background;
      }
    }
  }
  this.miniMapWidth += 4;
  this.miniMapHeight += 4;
  this.animationState = new int[4];
}

/**
 * Frees the mode-1 row data and the mini-map buffers and sets needsBuild, so mode-1 rows and the
 * mini-map are skipped until restore. A second call does nothing.
 */
public void release() {
  if (!this.needsBuild) {
    this.needsBuild = true;
    this.rowData = null;
    this.miniMapPixels = null;
    this.animationState = null;
    System.gc();
  }
}

public void removeCallback(int id) {
  callbacks.remove(new Integer(id));
}

/**
 * Finds a path between two half-tile grid cells and returns it thinned by simplifyPath. It returns
 * null when an end is off the grid, start equals end, the goal is blocked or no path exists. cost
 * holds 1 at the start and then the accumulated step cost, 2 for a straight step and 3 for a
 * diagonal, while blocked cells get -1. Cells sit in a circular queue; neighbours toward the goal
 * are pushed at the front and the others at the back.
 */
public short[][] findPath(int startX, int startY, int endX, int endY, int stepMode) {
  Class type = short.class;
  if (startX < 0 || startX >= this.gridCols || startY < 0 || startY >= this.gridRows
      || endX < 0 || endX >= this.gridCols || endY < 0 || endY >= this.gridRows) {
    return null;
  }
  if (startX == endX && startY == endY) {
    return null;
  }
  if ((this.blockMask[endY][endX >> 3] >> (endX & 7) & 1) != 0) {
    return null;
  }

  short[][] cost = (short[][]) Array.newInstance(type, new int[]{this.gridRows, this.gridCols});
  // Evaluates as (gridRows + gridCols) << 4, since + binds tighter than <<; for example a 100x80
  // grid gets 2880 slots.
  int capacity = this.gridRows + this.gridCols << 4;
  short[] queue = new short[capacity];
  cost[startY][startX] = 1;
  // Cells are packed as x << 8 | y into a short and unpacked with 0xff masks, so each coordinate
  // must be below 256.
  queue[0] = (short) (startX << 8 | startY);
  int head = 0;
  int tail = 1;
  boolean found = true;
  while (true) {
    if (head == tail) {
      found = false;
      break;
    }
    int cx = queue[head] >> 8 & 0xff;
    int cy = queue[head] & 0xff;
    short current = cost[cy][cx];
    if (++head >= capacity) {
      head = 0;
    }
    if (cx == endX && cy == endY) {
      break;
    }
    for (int k = 0; k < 8; ++k) {
      byte[] step = neighborOffsets[k];
      int nx = cx + step[0];
      int ny = cy + step[1];
      byte weight = step[2];
      if (nx >= 0 && nx < this.gridCols && ny >= 0 && ny < this.gridRows) {
        short known = cost[ny][nx];
        // An unvisited cell, or one now reachable more cheaply, is queued again. An unvisited
        // blocked cell is marked -1 instead, and since -1 is below any new cost it is never
        // reopened.
        if (known == 0 || known > current + weight) {
          if (known == 0 && (this.blockMask[ny][nx >> 3] >> (nx & 7) & 1) != 0) {
            cost[ny][nx] = -1;
          } else {
            cost[ny][nx] = (short) (current + weight);
            // cells heading towards the goal are explored first
            if ((ny - cy) * (endY - cy) >= 0 && (nx - cx) * (endX - cx) >= 0) {
              if (--head < 0) {
                head = capacity - 1;
              }
              queue[head] = (short) (nx << 8 | ny);
            } else {
              queue[tail] = (short) (nx << 8 | ny);
              if (++tail >= capacity) {
                tail = 0;
              }
            }
          }
        }
      }
    }
  }

  // The goal's cost sizes the path array; every step adds at least 2, so that is enough slots. The
  // walk back from the goal fills the array from the end, moving to a neighbour whose cost equals
  // the current cost minus that step's weight, and the unused leading slots are trimmed. The start
  // cell is left out. For example, one straight step gives goal cost 3 and a one-point result, the
  // goal.
  if (found) {
    int remaining = cost[endY][endX];
    short[][] path = (short[][]) Array.newInstance(type, new int[]{remaining, 2});
    int pos = remaining - 1;
    int x = endX;
    int y = endY;
    while (x != startX || y != startY) {
      path[pos][0] = (short) x;
      path[pos][1] = (short) y;
      pos--;
      for (int k = 0; k < 8; ++k) {
        byte[] step = neighborOffsets[k];
        int nx = x + step[0];
        int ny = y + step[1];
        byte weight = step[2];
        if (nx >= 0 && nx < this.gridCols && ny >= 0 && ny < this.gridRows) {
          short value = cost[ny][nx];
          int previous = remaining - weight;
          if (value == previous) {
            y = ny;
            x = nx;
            remaining = previous;
            break;
          }
        }
      }
    }
    int length = path.length - pos - 1;
    short[][] result = (short[][]) Array.newInstance(type, new int[]{length, 2});
    System.arraycopy(path, pos + 1, result, 0, result.length);
    return simplifyPath(result, stepMode);
  }
  return null;
}

/**
 * Registers a TileRenderer in the shared callbacks under a fresh id and returns that id for
 * removeCallback.
 */
public int addCallback(TileMap tiles, SpriteSheet sheet, int x, int y, int index, int frame, int flags) {
  int id = this.idGenerator.nextId();
  TileRenderer renderer = new TileRenderer(tiles, sheet, x, y, index, frame, flags);
  callbacks.put(new Integer(id), renderer);
  return id;
}

/**
 * Queued commands are drawn once by the next paint; overlay commands are drawn after all normal
 * ones.
 */
public void queueAnimation(AnimatePlayer player, int x, int y, boolean overlay) {
  DrawCommand command = new DrawCommand();
  command.kind = 2;
  command.target = player;
  command.x = x;
  command.y = y;
  if (overlay) {
    this.overlayDraws.addElement(command);
  } else {
    this.drawQueue.addElement(command);
  }
}

public void queueText(String[] lines, int x, int y, boolean overlay) {
  TextDrawCommand command = new TextDrawCommand(lines, x, y);
  if (overlay) {
    this.overlayDraws.addElement(command);
  } else {
    this.drawQueue.addElement(command);
  }
}

public void queueLayer(AnimateLayer layer, int x, int y, boolean overlay) {
  DrawCommand command = new DrawCommand();
  command.kind = 1;
  command.target = layer;
  command.x = x;
  command.y = y;
  this.drawQueue.addElement(command);
}

/**
 * color and outlineColor travel in sourceX and sourceY, and the anchor in frame. outlined selects
 * drawOutline rather than a plain drawLabel in color.
 */
public void queueString(String text, int x, int y, int color, int outlineColor, int anchor, boolean outlined, boolean overlay) {
  DrawCommand command = new DrawCommand();
  command.kind = 0;
  command.target = text;
  command.x = x;
  command.y = y;
  command.sourceX = color;
  command.sourceY = outlineColor;
  command.frame = anchor;
  command.isFormatted = outlined;
  if (overlay) {
    this.overlayDraws.addElement(command);
  } else {
    this.drawQueue.addElement(command);
  }
}

/**
 * The frame index travels in sourceX and the anchor in frame.
 */
public void queueSprite(SpriteSheet sheet, int frame, int x, int y, int anchor, boolean overlay) {
  DrawCommand command = new DrawCommand();
  command.kind = 3;
  command.target = sheet;
  command.x = x;
  command.y = y;
  command.sourceX = frame;
  command.frame = anchor;
  if (overlay) {
    this.overlayDraws.addElement(command);
  } else {
    this.drawQueue.addElement(command);
  }
}

/**
 * Converts a pixel position to its tile and checks the top-left cell of that tile's 2x2 block in
 * blockMask, so collision rectangles that mark only the tile's other quarters are not seen.
 * Positions outside the mask are not walkable. For example, with 16-pixel tiles, (40, 20) is tile
 * (2, 1), grid cell (4, 2), bit 4 of byte 0 in row 2.
 */
public boolean isWalkable(int x, int y) {
  int gridX = this.toTileX(x) << 1;
  int bit = gridX & 7;
  int column = gridX >> 3;
  int gridY = this.toTileY(y) << 1;
  if (column >= 0 && column < this.blockMask[0].length && gridY >= 0 && gridY < this.blockMask.length) {
    return (this.blockMask[gridY][column] >> bit & 1) == 0;
  }
  return false;
}

/**
 * Returns the unit when it can be targeted, otherwise null; null or inactive units give null.
 * Types 1 and 3 pass unless both dead and frozen. Type 5 passes with questId -1, or with a quest
 * found by Quest.find whose state is neither 0 nor 2, while questId -2 is rejected. Type 6 is
 * always rejected, and any other type passes.
 */
public BattleUnit filterTarget(BattleUnit unit) {
  BattleUnit result = null;
  if (unit != null && unit.isActive) {
    byte type = (byte) unit.getTypeId();
    if (type != 1 && type != 3) {
      if (type != 5) {
        if (type == 6) {
          unit = null;
        }
      } else {
        int questId = ((NpcUnit) unit).questId;
        if (questId != -2) {
          if (questId != -1) {
            Quest quest = Quest.find(questId, false);
            byte state;
            if (quest == null || (state = quest.state) == 2 || state == 0) {
              unit = null;
            }
          }
        } else {
          unit = null;
        }
      }
    } else if (unit.dead && unit.frozen) {
      unit = null;
    }
    result = unit;
  }
  return result;
}

/**
 * Clears the shared table, which removes callbacks added through any renderer.
 */
public void clearCallbacks() {
  callbacks.clear();
}

/**
 * Returns limit lowered to the smallest clip gap against any blocked half-tile cell in the area
 * swept toward the target. Directions 0 to 3 build that area between the box (x, y, width, height)
 * and the target position. Any other direction uses a zero-size area at the origin, which still
 * tests cell (0, 0).
 */
public int limitByTerrain(int x, int y, int width, int height, int direction, int unused, int targetX, int targetY, int limit) {
  int left;
  int top;
  int right;
  int bottom;
  if (direction == 0) {
    left = x;
    top = targetY + height;
    right = x + width;
    bottom = y + height;
  } else if (direction == 1) {
    left = targetX + width;
    top = y;
    right = x + width;
    bottom = y + height;
  } else if (direction == 2) {
    left = x;
    top = y;
    right = targetX;
    bottom = y + height;
  } else if (direction == 3) {
    left = x;
    top = y;
    right = x + width;
    bottom = targetY;
  } else {
    left = 0;
    top = 0;
    right = 0;
    bottom = 0;
  }

  int colStart = left / this.halfTileWidth;
  int rowStart = top / this.halfTileHeight;
  int colEnd = right / this.halfTileWidth;
  int rowEnd = bottom / this.halfTileHeight;
  // The column range is clamped to the grid, and a negative end leaves the loops empty.
  if (colStart < 0) {
    colStart = 0;
  }
  if (colEnd >= this.gridCols) {
    colEnd = this.gridCols - 1;
  }
  if (rowEnd >= this.gridRows) {
    rowEnd = this.gridRows - 1;
  }
  for (int row = rowStart >= 0 ? rowStart : 0; row <= rowEnd; ++row) {
    for (int col = colStart; col <= colEnd; ++col) {
      int cellX = col * this.halfTileWidth;
      int cellY = row * this.halfTileHeight;
      // previous holds the limit before this cell, so a larger gap from calcClipGap can never
      // raise it.
      int previous = limit;
      if ((this.blockMask[row][col >> 3] >> (col & 7) & 1) == 1) {
        limit = GameUtil.calcClipGap(cellX, cellY, this.halfTileWidth, this.halfTileHeight, targetX, targetY, width, height, direction);
      }
      limit = Math.min(limit, previous);
    }
  }
  return limit;
}

/**
 * Does the same against objects in the current draw list: blocking kind-5 NPCs, by their collision
 * bounds, and the collision rectangles of ground and detail layer sprites in view. A rect lowers
 * limit only when it overlaps the box (x, y, width, height). The result reflects the view of the
 * last buildDrawList.
 */
public int limitByObjects(int x, int y, int width, int height, int direction, int unused, int targetX, int targetY, int limit) {
  int[] rect = new int[4];
  for (int n = 0; n < this.drawListSize; n += 4) {
    short[] list = this.drawList;
    short ref = list[n + 1];
    short kind = list[n];
    if (kind != 2 && kind != 3) {
      if (kind == 5) {
        NpcUnit npc = (NpcUnit) GameWorld.sprites.elementAt(ref);
        if (npc.blocking) {
          rect = npc.sprite.fillBounds(rect, true);
          limit = Math.min(GameUtil.overlaps(rect[0], rect[1], rect[2], rect[3], x, y, width, height)
              ? GameUtil.calcClipGap(rect[0], rect[1], rect[2], rect[3], targetX, targetY, width, height, direction) : limit, limit);
        }
      }
    } else {
      short[][] layer;
      if (list[n] == 2) {
        layer = this.mapData.groundLayer;
      } else {
        layer = this.mapData.detailLayer;
      }
      short id = layer[0][ref];
      int count = this.shapeTable[id].length >> 1;
      for (int k = 0; k < count; ++k) {
        int index = k << 1;
        rect[0] = (short) (this.shapeTable[id][index] >> 16) + layer[1][ref];
        rect[1] = (short) (this.shapeTable[id][index] & 0xffff) + layer[2][ref];
        rect[2] = this.shapeTable[id][index + 1] >> 16;
        rect[3] = this.shapeTable[id][index + 1] & 0xffff;
        limit = Math.min(GameUtil.overlaps(rect[0], rect[1], rect[2], rect[3], x, y, width, height)
            ? GameUtil.calcClipGap(rect[0], rect[1], rect[2], rect[3], targetX, targetY, width, height, direction) : limit, limit);
      }
    }
  }
  return limit;
}

/**
 * Per-frame logic: rebuilds the lists for the view at (x, y), applies visibility and exit
 * triggers, and while the mini-map is shown steps its blink index every displayConfig[1] frames,
 * wrapping at displayConfig[2]. For example, with 10 and 3 and a first call at frame f, the index
 * becomes 1, 2, 0, 1 at f, f+10, f+20 and f+30.
 */
public void update(int x, int y) {
  this.buildDrawList(x, y);
  this.updateObjects();
  if (showMiniMap && !this.needsBuild) {
    int frame = GameMainCanvas.frame;
    int[] state = this.animationState;
    if (frame >= state[0]) {
      state[0] = frame + displayConfig[1];
      state[1]++;
      if (state[1] >= displayConfig[2]) {
        state[1] = 0;
      }
    }
  }
}

/**
 * Draws in a fixed order so later parts cover earlier ones: tiles, callbacks, sorted objects,
 * queued commands, then the mini-map with its right edge at displayConfig[12]. Outside batch mode
 * the clip is narrowed to the map area and restored at the end. When the view is wider than the
 * map, the clip starts at -x, where map x 0 lies on screen; for example, a 200-wide map in a 320
 * view at x -60 gets a clip from 60, 200 wide.
 */
public void paint(Canvas2 g, int x, int y) {
  int width = viewWidth;
  int height = viewHeight;
  int clipWidth = this.mapData.width;
  int clipX = 0;
  int left;
  if (width > clipWidth) {
    left = -x;
  } else {
    clipWidth = width;
    left = 0;
  }
  int clipHeight = this.mapData.height;
  int top;
  if (height > clipHeight) {
    top = -y;
  } else {
    clipHeight = height;
    top = 0;
  }
  int clipY;
  int oldWidth;
  int oldHeight;
  if (!Config.batchMode) {
    clipX = g.getClipX();
    clipY = g.getClipY();
    oldWidth = g.getClipWidth();
    oldHeight = g.getClipHeight();
    g.setClip(left, top, clipWidth, clipHeight);
  } else {
    clipY = 0;
    oldWidth = 0;
    oldHeight = 0;
  }
  this.drawMap(g, x, y);
  this.runCallbacks(g, x, y);
  this.drawObjects(g, x, y);
  this.flushDrawQueue(g);
  if (showMiniMap) {
    this.drawMiniMap(g, displayConfig[12] - this.miniMapWidth, displayConfig[13]);
  }
  if (!Config.batchMode) {
    g.setClip(clipX, clipY, oldWidth, oldHeight);
  }
}

/**
 * Fills canvas with the whole map's tiles and its still ground layer sprites, leaving detail and
 * object sprites to drawObjects. In batch mode drawLayer sets no clip, so a ground sprite is drawn
 * once for each dirty rect it overlaps.
 */
public void fillStaticCanvas(BatchCanvas canvas) {
  if (this.drawList == null) {
    return;
  }
  int cols = this.mapCols;
  int rows = this.mapRows;
  Vector dirty = new Vector();
  for (int row = 0; row <= rows; ++row) {
    if (row >= 0 && row < this.mapRows) {
      Object cells;
      if (this.mapData.mode == 0) {
        cells = this.mapData.cells[row];
      } else {
        if (this.needsBuild) {
          continue;
        }
        cells = this.rowData[row];
      }
      int py = row % rows * this.tileHeight;
      for (int col = 0; col <= cols; ++col) {
        if (col >= 0 && col < this.mapCols) {
          int px = col % cols * this.tileWidth;
          this.drawTile(canvas, px, py, col, row, cells);
          this.addDirtyRect(dirty, px, py, col, row);
        }
      }
    }
  }

  int[] bounds = new int[4];
  for (int n = 0; n < dirty.size(); ++n) {
    int[] rect = (int[]) dirty.elementAt(n);
    this.drawLayer(canvas, this.mapData.groundLayer, rect[4], rect[5], rect[6], rect[7], rect[0] - rect[4], rect[1] - rect[5], bounds);
  }
}

/**
 * Draws a two-colour frame at (x, y), the pixels inside it, a footer bar, and a dot for each
 * selected unit and exit on this layer, coloured from stats at the current blink index. Positions
 * scale from world pixels to the inner size; for example, inner width 96 on a 1920-pixel world
 * puts x 600 at 30. Units with pendingArgs draw a sprite frame in place of their layer dot.
 */
public void drawMiniMap(Canvas2 g, int x, int y) {
  if (this.needsBuild) {
    return;
  }
  int dotSize = displayConfig[3];
  g.setColor(displayConfig[4]);
  int viewW = Math.max(this.focusWidth, this.miniMapWidth);
  int viewH = Math.max(this.focusHeight, this.miniMapHeight);
  if (!GameMainCanvas.getUiModel().equals("AndroidSmall")) {
    viewW = Math.max(this.focusWidth, this.miniMapWidth);
    viewH = Math.max(this.focusHeight, this.miniMapHeight);
    int frameWidth = this.miniMapWidth;
    if (viewW < frameWidth) {
      x += frameWidth - viewW;
    }
    g.drawRect(x, y, frameWidth - 1, this.miniMapHeight - 1);
    g.setColor(displayConfig[5]);
    g.drawRect(x + 1, y + 1, this.miniMapWidth - 3, this.miniMapHeight - 3);
  } else {
    g.drawRect(x, y, this.miniMapWidth - 1, this.miniMapHeight - 1);
    g.setColor(displayConfig[5]);
    g.drawRect(x + 1, y + 1, this.miniMapWidth - 3, this.miniMapHeight - 3);
  }

  x += 2;
  int top = y + 2;
  int innerWidth = this.miniMapWidth - 4;
  int innerHeight = this.miniMapHeight - 4;
  int worldWidth = this.mapCols * this.tileWidth;
  int worldHeight = this.mapRows * this.tileHeight;
  int half = dotSize / 2;
  if (!GameMainCanvas.getUiModel().equals("AndroidSmall") && (viewW < this.miniMapWidth || viewH < this.miniMapHeight)) {
    int heroX = GameWorld.hero.sprite.getX() * innerWidth / worldWidth - half;
    int heroY = GameWorld.hero.sprite.getY() * innerHeight / worldHeight - half;
    int scrollX = heroX - viewW / 2;
    int scrollY = heroY - viewH / 2;
    if (scrollX < 0) {
      scrollX = 0;
    }
    if (scrollY < 0) {
      scrollY = 0;
    }
    x -= scrollX + viewW > this.miniMapWidth ? this.miniMapWidth - viewW : scrollX;
    top -= scrollY + viewH > this.miniMapHeight ? this.miniMapHeight - viewH : scrollY;
  }

  // One exact background value draws the pixel array directly; any other nonzero value draws a
  // bitmap made once from it and cached in miniMapImage.
  if (displayConfig[0] == -16777216) {
    g.drawRGB(this.miniMapPixels, 0, innerWidth, x, top, innerWidth, innerHeight, false);
  } else if (displayConfig[0] != 0) {
    if (miniMapImage == null) {
      miniMapImage = Bitmap2.fromPixels(this.miniMapPixels, innerWidth, innerHeight, true);
    }
    g.drawBitmap(miniMapImage, x, top, 20);
  }

  g.setColor(displayConfig[themeIndex + 16]);
  g.fillRect(x - 1, top + innerHeight + 2, displayConfig[14] == 0 ? this.miniMapWidth - 2 : displayConfig[14], displayConfig[15]);

  int unitCount = GameWorld.sprites.size();
  for (int n = 0; n < unitCount; ++n) {
    BattleUnit unit = (BattleUnit) GameWorld.sprites.elementAt(n);
    int unitX = unit.sprite.getX() * innerWidth / worldWidth;
    int unitY = unit.sprite.getY() * innerHeight / worldHeight;
    if (unit.selected && unit.sprite.getLayer() == this.mapData.layerId && unit.pendingArgs == null) {
      g.setColor(unit.stats[this.animationState[1]]);
      g.fillRect(unitX + x - half, unitY + top - half, dotSize, dotSize);
    }

    if (unit.sprite.getLayer() == this.mapData.layerId) {
      Object[] args = unit.pendingArgs;
      if (args != null) {
        ((SpriteSheet) GameUtil.getObject((String) args[0])).drawFrameAnchored(g, (Integer) unit.pendingArgs[1], unitX + x - half, unitY + top - half, 0, 3);
      }
    }
  }

  int exitCount = GameWorld.tickers.size();
  for (int n = 0; n < exitCount; ++n) {
    BattleUnit exit = (BattleUnit) GameWorld.tickers.elementAt(n);
    if (exit.selected) {
      int exitX = exit.sprite.getX() * innerWidth / worldWidth;
      int exitY = exit.sprite.getY() * innerHeight / worldHeight;
      g.setColor(exit.stats[this.animationState[1]]);
      g.fillRect(exitX + x - half, exitY + top - half, dotSize, dotSize);
    }
  }

  // Resets the clip to the whole screen, except on the AndroidSmall model.
  if (!GameMainCanvas.getUiModel().equals("AndroidSmall")) {
    g.setClip(0, 0, GameMainCanvas.width, GameMainCanvas.height);
  }
}

/**
 * Dialog command (kind 4) that carries its lines; creating the first one loads uiTheme, which all
 * dialog commands share.
 */
private class TextDrawCommand extends DrawCommand {
  public String[] lines;

  public TextDrawCommand(String[] lines, int x, int y) {
    this.x = x;
    this.y = y;
    this.kind = 4;
    this.lines = lines;
    if (MapRenderer.uiTheme == null) {
      MapRenderer.uiTheme = (SpriteSheet) GameUtil.getObject("VarUIRes");
    }
  }
}

/**
 * One queued drawing step. kind picks the target type (0 text, 1 animate layer, 2 animate player,
 * 3 sprite frame, 4 dialog), and the spare int fields carry its arguments.
 */
private class DrawCommand {
  public int kind;
  public Object target;
  public int x;
  public int y;
  public int sourceX;
  public int sourceY;
  public boolean isFormatted;
  public int frame;

  public void draw(Canvas2 g) {
    switch (this.kind) {
      case 0:
        if (this.isFormatted) {
          GameUtil.drawOutline(g, (String) this.target, this.x, this.y, sourceX, sourceY, this.frame);
        } else {
          g.setColor(this.sourceX);
          GameUtil.drawLabel(g, (String) this.target, this.x, this.y, this.frame);
        }
        break;
      case 1:
        // Mirrored layers are offset by progress. Each alpha step up to frameDelay moves x by
        // blendMode times frameCount and y up by blendMode. The offset then holds for opacity
        // steps, after which y rises by priority per step. For example, frameDelay 5, opacity 3,
        // alpha 10, blendMode 2, frameCount 1 and priority 4 move x by +10 and y by -18. x and y
        // are fields, so each draw adds the offset again.
        AnimateLayer layer = (AnimateLayer) this.target;
        if (layer.mirrored) {
          if (layer.alpha <= layer.frameDelay) {
            this.x += layer.alpha * layer.blendMode * layer.frameCount;
            this.y -= layer.alpha * layer.blendMode;
            layer.draw(g, this.x, this.y, layer.originX, layer.originY, 0, 0, 0);
          } else if (layer.alpha - layer.frameDelay < layer.opacity) {
            this.x += layer.frameDelay * layer.blendMode * layer.frameCount;
            this.y -= layer.frameDelay * layer.blendMode;
            layer.draw(g, this.x, this.y, layer.originX, layer.originY, 0, 0, 0);
          } else {
            this.x += layer.frameDelay * layer.blendMode * layer.frameCount;
            this.y -= layer.frameDelay * layer.blendMode + layer.priority * (layer.alpha - layer.frameDelay - layer.opacity);
            layer.draw(g, this.x, this.y, layer.originX, layer.originY, 0, 0, 0);
          }
        } else {
          layer.draw(g, this.x, this.y, layer.originX, layer.originY, layer.flags, layer.alpha * 100 / layer.rotation, layer.alpha - 1);
        }
        break;
      case 2:
        AnimatePlayer player = (AnimatePlayer) this.target;
        player.draw(g, this.x, this.y);
        break;
      case 3:
        SpriteSheet sheet = (SpriteSheet) this.target;
        sheet.drawFrameAnchored(g, this.sourceX, this.x, this.y, 0, this.frame);
        break;
      case 4:
        TextDrawCommand text = (TextDrawCommand) this;
        GameUtil.drawDialog(g, text.x, text.y, text.lines, MapRenderer.uiTheme);
        break;
      default:
    }
  }
}

/** The clip of the full-map view, in unscaled units, that the script sets (native 24881) and draws with (24931). */
public static int clipX;
public static int clipY;
public static int clipWidth;
public static int clipHeight;
}
