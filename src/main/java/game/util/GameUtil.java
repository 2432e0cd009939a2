/*
 * Static helpers shared by the game client. They cover text and sprite drawing, a markup parser
 * for colour, image and digit tags, handlers that read incoming unit packets into GameWorld,
 * builders for outgoing packets, record-store persistence keyed by a leading byte, and small math,
 * string and hashing routines. Rich text flows from parseMarkup through drawRichLines and
 * drawLines into drawTextRun, which draws one run and returns the advanced x. With a null canvas
 * the same path only measures. The packet handlers share the static packetCache with
 * requestUnitInfo, and parseMarkup looks image keys up in objectCache. Each outgoing packet
 * builder catches write failures instead of throwing them.
 */
package game.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.tordetix.sanguo.BattleUnit;
import com.tordetix.sanguo.GameMainCanvas;
import com.tordetix.sanguo.GameWorld;
import com.tordetix.sanguo.NetPlayer;
import com.tordetix.sanguo.NpcUnit;
import com.tordetix.sanguo.SanguoMIDlet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import app.animate.FrameListener;
import app.animate.ActorSprite;

import net.DataPacket;

import app.ui.Bitmap2;
import app.ui.Canvas2;
import app.ui.Config;
import app.ui.Font;

import app.atlas.BatchCanvas;

import app.scene.GameScene;
import app.scene.ScriptVm;

import sprite.ColorUtil;
import app.tilemap.SpriteSheet;
import app.tilemap.TileMap;

import storage.RecordEnumerator;
import storage.RecordStore;

public class GameUtil
{
	/**
	 * Seeded with the clock when the class loads; randomRange draws from it.
	 */
	public static Random random = new Random(now());

	/**
	 * Holds the one-row bitmap of the latest translucent fill; fillRect overwrites it on each
	 * translucent call.
	 */
	private static Bitmap2 currentPattern = null;

	/**
	 * Maps an ARGB colour (as Integer) to a one-pixel-high bitmap of screen width in that colour.
	 * Each distinct translucent colour passed to fillRect adds one entry, and nothing here removes
	 * entries.
	 */
	private static Hashtable patternCache = new Hashtable();


	/**
	 * Field initialisers run before this body, so counters and counterKey already exist; the key
	 * is stored as its own value (Integer 0), which makes the first nextId call return 1.
	 */
	public GameUtil()
	{
		counters.put(counterKey, counterKey);
	}

	/**
	 * Draws one run of text at x and returns x plus the run's width; with a null canvas it only
	 * measures. Text holding an <i>…</i> pair is drawn instead as digit frames from the main
	 * sheet, using only the part between the tags. Null or empty text, and any exception while
	 * drawing, return x unchanged.
	 */
	public static int drawTextRun(Canvas2 g, String text,
			 int x, int y, int anchor, int color1, int color2,
			 boolean hasShadow, boolean measureOnly, Font font)
	{
		try
		{
			if (text != null && text.length() != 0)
			{
				// Null means no <i>/</i> pair, so the run is drawn with the font.
				String glyphMarkup = GameUtil.extractItalic(text);
				int textWidth;
				if (glyphMarkup == null)
				{
					if (g != null)
					{
						if (hasShadow)
						{
							drawShadowText(g, text, x, y, color1, color2, anchor);
						}
						else
						{
							g.setColor(color1);
							g.drawString(text, x, y, anchor);
						}
					}
					textWidth = font.stringWidth(text);
				}
				else
				{
					// An empty digit tag such as "<i></i>" draws nothing and takes no width.
					if (glyphMarkup.length() == 0)
					{
						return x;
					}
					// Anchor 6 sets the vertical-centre bit that drawDigits checks, so the digits
					// start at x and are centred on half the font height below y; the extra 2
					// pixels match the item width parseMarkup reserves for a digit tag.
					textWidth = drawDigits(g,
							GameMainCanvas.mainSheet,
							GameMainCanvas.digitFrameBase, glyphMarkup, x,
							y + Graphics.fontHeight / 2, 0,
							6) + 2;
				}
				return textWidth + x;
			}
		}
		catch (Exception localException)
		{
		}

		return x;
	}

	/**
	 * Reads name, checksum, uncompressed size, flags and payload in that order. A payload shorter
	 * than the stated size is treated as packed: a size of 5000 with 1200 bytes goes to
	 * loadPacked, while a size of 0, or one no larger than the payload, goes to loadPlain.
	 */
	public static void readResourcePacket(DataPacket packet) {
		String resourceName = packet.readString();
		int checksum = packet.readInt();
		int uncompressedSize = packet.readInt();
		int flags = packet.readInt();
		byte[] data = packet.readBytes();
		// The size of a ".pkg" resource is also recorded on the resource manager.
		if (resourceName.endsWith(".pkg")) {
			GameMainCanvas.resourceManager.pkgSize = uncompressedSize;
		}

		if (uncompressedSize != 0 && uncompressedSize > data.length) {
			GameMainCanvas.resourceManager.loadPacked(resourceName, checksum, data, uncompressedSize, flags);
		} else {
			GameMainCanvas.resourceManager.loadPlain(resourceName, checksum, data);
		}

	}


	/**
	 * Covers a rectangle with copies of one frame, rounding the tile counts up so the right and
	 * bottom edges are filled, and clips the overflow. Example: width 50 with a 16-pixel frame
	 * gives 3 columns plus a remainder of 2, so 4 columns, and the last tile (48..64) is cut at
	 * 50. The caller's clip is saved first and restored at the end.
	 */
	public static void fillTiled(Canvas2 graphics, int x, int y, int width, int height, SpriteSheet sheet, int frame, int transform)
	{
		int cx = graphics.getClipX();
		int cy = graphics.getClipY();
		int cw = graphics.getClipWidth();
		int ch = graphics.getClipHeight();

		int fw = sheet.getFrameWidth(frame);
		int fh = sheet.getFrameHeight(frame);

		int cols = width / fw;
		if (width % fw > 0)
		{
			++cols;
		}

		int rows = height / fh;
		if (height % fh > 0)
		{
			++rows;
		}

		// Clipping to the target rectangle hides the part of the last row and column that rounding
		// pushed past it.
		graphics.clipRect(x, y, width, height);

		for (int r = 0; r < rows; ++r)
		{
			// The x position restarts on each row, while y itself advances row by row.
			int dx = x;
			for (int c = 0; c < cols; ++c)
			{
				sheet.drawFrameTransformed(graphics, frame, dx, y, transform);
				dx += fw;
			}
			y += fh;
		}

		graphics.setClip(cx, cy, cw, ch);
	}

	/**
	 * Passes the id to GameWorld.queueUnitById only when the unit exists and its type id is 1; any
	 * other packet is ignored. Unlike handleRemoveOnPacket, it leaves packet.consumed untouched.
	 */
	public static void removeUnitPacket(DataPacket packet)
	{
		int id = packet.readInt();
		BattleUnit unit = GameWorld.getSpriteById(id);
		if (unit != null && unit.getTypeId() == 1)
		{
			GameWorld.queueUnitById(id);
		}
	}

	/**
	 * Draws a vertical strip totalHeight tall from one frame. With the batch canvas the frame is
	 * drawn once, stretched to totalHeight, and its on-screen width is the frame width, or the
	 * frame height for transforms 4 to 7 because those swap the axes. Otherwise the frame is
	 * repeated downward under a clip.
	 */
	public static void drawRepeatedY(Canvas2 g, int x, int y, int totalHeight, SpriteSheet sprite,
			int index, int transform)
	{
		if (Config.useBatchCanvas)
		{
			sprite.drawFrameScaled(g, index, x, y, transform, 20,
					((transform != 4) && (transform != 7) && (transform != 6) && (transform != 5))
									? sprite.getFrameWidth(index) : sprite.getFrameHeight(index), totalHeight);
		}
		else
		{
			int cx = g.getClipX();
			int cy = g.getClipY();
			int cw = g.getClipWidth();
			int ch = g.getClipHeight();

			int step = 1;

			int frameWidth = sprite.getFrameWidth(index);
			int frameHeight = sprite.getFrameHeight(index);

			// transforms 4 to 7 rotate the frame by 90 degrees
			if ((transform == 4) || (transform == 7) || (transform == 6) || (transform == 5))
			{
				// A rotated frame's vertical extent is its width, so that becomes the step;
				// frameWidth then holds the on-screen width (the frame height) for the clip.
				// Example: an 8x20 frame with transform 5 steps by 8 and is clipped 20 wide.
				step = frameWidth;
				frameWidth = frameHeight;
			}
			else
			{
				step = frameHeight;
			}

			// Rounded up so the last partial copy reaches the bottom; the clip below trims it to
			// totalHeight.
			int rows = totalHeight / step;
			if (totalHeight % step > 0)
			{
				++rows;
			}

			g.clipRect(x, y, frameWidth, totalHeight);

			for (int i = 0; i < rows; ++i)
			{
				sprite.drawFrameTransformed(g, index, x, y, transform);
				y += step;
			}

			g.setClip(cx, cy, cw, ch);
		}
	}



	/**
	 * Queues the unit whatever its type and marks the packet consumed, unlike removeUnitPacket,
	 * which filters on type id 1.
	 */
	public static void handleRemoveOnPacket(DataPacket packet)
	{
		int id = packet.readInt();
		packet.consumed = true;
		GameWorld.queueUnitById(id);
	}




	/**
	 * Horizontal twin of drawRepeatedY: one stretched frame with the batch canvas, otherwise
	 * copies placed side by side under a clip.
	 */
	public static void drawRepeatedX(Canvas2 g, int x, int y, int totalWidth, SpriteSheet sprite,
			int index, int transform)
	{
		if (Config.useBatchCanvas)
		{
			sprite.drawFrameScaled(g, index, x, y, transform, 20,
					totalWidth, ((transform != 4) && (transform != 7) && (transform != 6) && (transform != 5))
									? sprite.getFrameHeight(index) : sprite.getFrameWidth(index));
		}
		else
		{
			int cx = g.getClipX();
			int cy = g.getClipY();
			int cw = g.getClipWidth();
			int ch = g.getClipHeight();

			int step = 1;

			int frameWidth = sprite.getFrameWidth(index);
			int frameHeight = sprite.getFrameHeight(index);

			// transforms 4 to 7 rotate the frame by 90 degrees
			if ((transform == 4) || (transform == 7) || (transform == 6) || (transform == 5))
			{
				// For transforms 4 to 7 the horizontal extent is the frame height, and frameWidth
				// (the frame width) serves as the strip's on-screen height.
				step = frameHeight;
			}
			else
			{
				// From here on the variable frameWidth holds the strip's on-screen height, which
				// is passed to clipRect below.
				step = frameWidth;
				frameWidth = frameHeight;
			}

			// round up to cover the remainder
			int cols = totalWidth / step;
			if (totalWidth % step > 0)
			{
				++cols;
			}

			g.clipRect(x, y, totalWidth, frameWidth);

			for (int i = 0; i < cols; ++i)
			{
				sprite.drawFrameTransformed(g, index, x, y, transform);
				x += step;
			}

			g.setClip(cx, cy, cw, ch);
		}
	}
	/**
	 * Default five-colour scheme for drawBorderFrame: index 0 is the fill and indices 1 to 4 are
	 * the borders, from the outermost inward.
	 */
	public static final int[] palette = new int[]{16373143, 12612645, 14853212, 14922598, 15254928};
	public static final FrameListener nullListener = null;

	/**
	 * Reads a count byte, then that many records with the same layout as handleEventPacket. Each
	 * record has a type byte whose top bit marks a deletion, a template id and a unit id. Types 3,
	 * 5 and 6 add an unsigned short only when not deleting. Example: byte 0x85 gives del true and
	 * type 5, so no extra is read. Other types read no extra field.
	 */
	public static void handleStatusList(DataPacket packet)
	{
		int len = packet.readUnsignedByte();
		for (int i = 0; i < len; i++)
		{
			int val = packet.readUnsignedByte();
			boolean del = (val & 0x80) == 0x80;
			val &= 0x7F;
			int templateId = packet.readInt();
			int unitId = packet.readInt();
			switch (val)
			{
				case 1:
				{
					applyCommand(val, templateId, unitId, del, -1);
				}
					break;
				case 3:
				case 5:
				case 6:
				{
					int extra = (del ? -1 : packet.readUnsignedShort());
					applyCommand(val, templateId, unitId, del, extra);
				}
					break;
			}
		}
		// Marked consumed only after the whole list has been applied.
		packet.consumed = true;
	}

	/**
	 * getStepX and getStepY index these with (orientation << 1) + direction, so each pair of
	 * entries belongs to one orientation, with direction 0 or 1.
	 */
	public static final int[] dirDx = new int[]{0, -1, -1, 0, 1, 0, 0, 1};
	public static final int[] dirDy = new int[]{0, 1, 1, 0, -1, 0, 0, -1};
	public static final int[] diagDx = new int[]{1, -1, -1, -1, 1, 1, -1, 1};
	public static final int[] diagDy = new int[]{-1, -1, -1, 1, 1, -1, 1, 1};

	/**
	 * Every outline and shadow path draws through this, so Graphics.fontOffset moves all such text
	 * up by the same amount.
	 */
	public static void drawLabel(Canvas2 g, String text, int x, int y, int anchor)
	{
		g.drawString(text, x, y - Graphics.fontOffset, anchor);
	}

	/**
	 * Applies a unit update. The header byte carries five presence flags in bits 7 to 3 (position,
	 * destination, stats, speed, extension) and the unit type in bits 0 to 2. Example: 0xE9 (1110
	 * 1001) has position, destination, stats and extension, no speed, and type 1. The fields
	 * follow in that fixed order, so the reads below must stay in the same sequence.
	 */
	public static void handleUnitUpdate(DataPacket packet)
	{
		packet.reset();
		int flags = packet.readUnsignedByte();
		boolean hasPos = ((flags >> 7) & 0x01) == 1;
		boolean hasDest = ((flags >> 6) & 0x01) == 1;
		boolean hasStats = ((flags >> 5) & 0x01) == 1;
		boolean hasSpeed = ((flags >> 4) & 0x01) == 1;
		boolean hasExt = ((flags >> 3) & 0x01) == 1;
		int unitId = packet.readInt();
		int unitType = flags & 0x07;
		BattleUnit unit = null;
		switch (unitType)
		{
			// Type 1 is a player. The hero is only looked up, and the update stops if its sprite
			// is missing. Another player who is already known gets lastActiveTime refreshed. An
			// unknown player is created, added to the world and has its info requested.
			case 1:
				// player
			{
				if (GameWorld.hero.getId() == unitId)
				{
					unit = GameWorld.getSpriteById(unitId);
					if (unit == null)
					{
						return;
					}
				}
				else
				{
					NetPlayer player = GameWorld.getUnitById(unitId);
					unit = player;
					if (unit != null)
					{
						player.lastActiveTime = now();
					}
					else
					{
						unit = NetPlayer.createNetPlayer(unitId, unitId);
						GameWorld.addSprite(unit);
						requestUnitInfo(unitId);
					}
				}
			}
				break;
			case 3:
			case 5:
			case 6:
				// NPC types are only looked up; when none is found, unit stays null and the fields
				// are still read before the early return further down.
				unit = GameWorld.getFixedSpriteById(unitId);

				break;
			default:
				break;
		}
		int curPathNode = -1;
		boolean customTileSet = false;
		int posX = 0, posY = 0;
		if (hasPos)
		{
			// The top bit of this short says a path-node int follows, and the low 15 bits are the
			// map value. Example: 0x8012 reads an extra int and leaves val = 0x12 = 18.
			int val = packet.readUnsignedShort();
			if ((val >> 15) == 1)
			{
				curPathNode = packet.readInt();
				val = val & 0x7FFF;
			}
			if (unit != null)
			{
				// True when the unit's primary value changes, that is when it has just moved to
				// another map value.
				customTileSet = unit.sprite.getPrimaryValue() != val;
				unit.sprite.setValue(val);
				// Players take the path node sent in the packet (-1 when absent); other units copy
				// the hero's secondary value.
				if (unitType == 1)
				{
					unit.sprite.setSecondaryValue(curPathNode);
				}
				else
				{
					unit.sprite.setSecondaryValue(GameWorld.hero.sprite.getSecondaryValue());
				}
			}
			posX = packet.readUnsignedShort();
			posY = packet.readUnsignedShort();
			// The large UI works in doubled coordinates. sendPosition halves them on the way out,
			// so the two conversions must stay in step.
			if (GameMainCanvas.getUiModel().equals("NewUI_AndroidLarge"))
			{
				posX <<= 1;
				posY <<= 1;
			}
			// The position is snapped directly only for a unit parked off-map (setPos(-1000,
			// ...) in applyCommand) or a unit that just changed map. Otherwise it walks there
			// below.
			if (unit != null && (unit.sprite.getX() < -500 || customTileSet))
			{
				unit.sprite.setPos(posX, posY);
			}
		}
		int speed = 0, dx, dy, dir = -1;

		if (hasDest)
		{
			speed = packet.readUnsignedByte();
			dx = packet.readInt();
			// The destination carries a speed byte, an int dx and a byte dy; only dy goes through
			// the same doubling check.
			dy = packet.readUnsignedByte();
			if (GameMainCanvas.getUiModel().equals("NewUI_AndroidLarge"))
			{
				dy <<= 1;
			}
			// Only NPC types carry a direction int.
			if (unitType == 3 || unitType == 5 || unitType == 6)
			{
				dir = packet.readInt();
			}
		}
		else
		{
			dx = dy = 0;
		}
		if (unit != null && hasStats)
		{
			// maxHp and maxMp are fixed at 200 here. Only hp and mp come from the packet.
			unit.maxHp = 200;
			unit.hp = packet.readUnsignedByte();
			unit.maxMp = 200;
			unit.mp = packet.readUnsignedByte();
			// When the hero is hidden, a player's new hp and mp go to the "RefreshTeamPanel" label
			// of the game_panel scene. The VM is locked while the call runs, and it receives
			// cached handles for the packet and the unit.
			if (unitType == 1 && GameWorld.hero.isHidden())
			{
				ScriptVm scriptVm = GameScene.getByName("game_panel").getVm();
				synchronized (scriptVm)
				{
					scriptVm.executeLabel(
							"RefreshTeamPanel",
							new int[]{scriptVm.cacheValue(packet), scriptVm.cacheValue(unit), unitId,
									unit.maxHp, unit.hp, unit.maxMp, unit.mp});
				}
			}
			// Stats for the hero itself also send game command 14020.
			if (unit == GameWorld.hero)
			{
				GameWorld.instance.sendGameCommand(14020, null);
			}
		}
		short speedFlag = 0;
		if (hasSpeed)
		{
			if (unit != null)
			{
				speedFlag = packet.readShort();
				// Bit 0 is masked out of the comparison, so a change in that bit alone fires no
				// script; startMove later reads bit 0 as its direction flag. Example: 0x0011 to
				// 0x0010 compares equal (0x0010), while unit.speed is still updated.
				if ((unit.speed & 0xfffe) != (0xfffe & speedFlag))
				{
					ScriptVm scriptVm = GameScene.findActiveScene().getVm();
					if (unit.getTypeId() != 0)
					{
						synchronized (scriptVm)
						{
							scriptVm.executeLabel("UnitMoveForthChanged", new int[]{
									scriptVm.cacheValue(packet), scriptVm.cacheValue(unit), unitType, unitId,
									speedFlag, unit.speed});
						}
					}
				}
				unit.speed = speedFlag;
			}
			else
			{
				// Read even for an unknown unit so the cursor reaches the next field.
				speedFlag = packet.readShort();
			}
		}
		if (unit != null && hasExt)
		{
			// The extension byte goes to the "UnitMoveFifthChanged" label of the game_world scene,
			// except for units of type id 0.
			int fifth = packet.readUnsignedByte();
			ScriptVm scriptVm = GameScene.getByName("game_world").getVm();
			if (unit.getTypeId() != 0)
			{
				synchronized (scriptVm)
				{
					scriptVm.executeLabel("UnitMoveFifthChanged", new int[]{
							scriptVm.cacheValue(packet), scriptVm.cacheValue(unit), unitType, unitId,
							fifth});
				}
			}
		}
		// Unknown units end here once every field that was read has been consumed.
		if (unit == null)
		{
			packet.consumed = true;
			return;
		}
		// Type-id-0 units move only with no active buffs, all three of position, destination and
		// speed present, and the same primary and secondary values as the hero. They then walk
		// from their current spot to the new one through moveToLocation.
		if (unit.getTypeId() == 0)
		{
			if (unit.activeBuffs.size() == 0)
			{
				if (hasPos && hasDest && hasSpeed)
				{
					if (unit.sprite.getPrimaryValue() == GameWorld.hero.sprite.getPrimaryValue()
							&& unit.sprite.getSecondaryValue() == GameWorld.hero.sprite.getSecondaryValue())
					{
						if (unit.sprite.getX() != posX || unit.sprite.getY() != posY)
						{
							unit.moveToLocation(unit.sprite.getX(), unit.sprite.getY(), posX, posY, 0,
									unit.sprite.getDirection(), 0, null, true);
						}
					}
				}
			}
		}
		else
		{
			// Other units also need to have no route of their own. An unchanged position is only
			// re-set, while a new one starts a move with the speed byte doubled (6 becomes 12) and
			// bit 0 of speedFlag as the direction flag.
			if (!unit.hasRoute && unit.activeBuffs.size() == 0)
			{
				if (hasPos && hasDest && hasSpeed)
				{
					if (unit.sprite.getPrimaryValue() == GameWorld.hero.sprite.getPrimaryValue()
							&& unit.sprite.getSecondaryValue() == GameWorld.hero.sprite.getSecondaryValue())
					{
						if (unit.sprite.getX() == posX && unit.sprite.getY() == posY)
						{
							unit.sprite.setPos(posX, posY);
						}
						else
						{
							boolean unit_direction = (speedFlag & 0x1) == 0x1;
							unit.startMove(posX, posY, unit.rangeX, unit.rangeY, unit_direction,
									speed << 1, dx, dy, dir);
						}
					}
				}
			}
		}
		// A player without special text has its details requested once; setting hasSprite stops
		// later updates from repeating the request.
		if (unitType == 1 && !unit.hasSpecialText)
		{
			if (!unit.hasSprite)
			{
				requestUnitDetail(unitId);
				unit.hasSprite = true;
			}
		}
		packet.consumed = true;
	}

	/**
	 * Draws a speech bubble above (x, y) with frame 14 as the corners and frame 13 as the tip. Its
	 * width is the widest measured line plus two corner widths plus 2. Its height is the line
	 * count times the font height, but at least two corner heights. Example: text 80 wide with
	 * 6-pixel corners gives dw 94 and a left edge at x - 6 - 47.
	 */
	public static void drawDialog(Canvas2 g, int x, int y, String[] text, SpriteSheet sprite)
	{
		if (text == null)
		{
			return;
		}

		int halfWidth = sprite.getFrameWidth(14);
		int halfHeight = sprite.getFrameHeight(14);
		int smallWidth = sprite.getFrameWidth(13);

		int lineCount = text.length;

		int textWidth = 0;
		for (int i = 0; i < lineCount; ++i)
		{
			// A null canvas with measure mode makes drawRichText return the width alone.
			int v = GameUtil.drawRichText(null, text[i], 0, 0, 0, 0, true, 0);
			if (textWidth < v)
			{
				textWidth = v;
			}
		}

		int dw = textWidth + (halfWidth << 1) + 2;

		int dh = Graphics.font.getHeight() * lineCount;
		if (dh < halfHeight << 1)
		{
			dh = halfHeight << 1;
		}

		int dx = x - halfWidth - (dw >> 1);
		int tipY = y - smallWidth;
		int dy = tipY - dh;

		int y2 = dy + halfHeight;
		int x2 = dx + dw;

		// Three bands are filled: a full-width middle band between the corner rows, and top and
		// bottom bands between the corners. That leaves the four corner cells for the corner
		// frames. The fills go through fillRect, so the colour's alpha byte decides which drawing
		// path is used.
		fillRect(g, -1426391067, dx, y2, dw, dh - (halfHeight << 1));
		fillRect(g, -1426391067, dx + halfWidth, dy, dw - (halfWidth << 1), halfHeight);
		fillRect(
				g,
				-1426391067, dx + halfWidth, dy + dh - halfHeight,
				dw - (halfWidth << 1), halfHeight);

		g.setColor(5179648);
		// Only the straight edges between the corners are stroked, at the bubble's outer bounds.
		g.drawLine(dx + halfWidth, dy, x2 - halfWidth, dy);
		g.drawLine(dx + halfWidth, dy + dh, x2 - halfWidth, dy + dh);
		g.drawLine(dx, y2, dx, dy + dh - halfHeight);
		g.drawLine(x2, y2, x2, dy + dh - halfHeight);

		sprite.drawFrameAnchored(
				g,
				13,
				x,
				tipY, 3, 24);

		// Drawn after the fills and edges so the corner frames cover the ends of the edge lines.
		drawCorners(g, dx, dy, dw, dh, sprite, 14);

		g.setColor(0);

		// Each line's top sits at dy plus i font heights, inset by one corner width. A null line
		// leaves its row empty but still counted in the height, and a line containing "{x}" is
		// drawn with hasShadow on.
		for (int i = 0; i < lineCount; ++i)
		{
			if (text[i] != null)
			{
				drawRichText(
						g, text[i],
						dx + halfWidth,
						dy + Graphics.font.getHeight() * i, 0, 0,
						text[i].indexOf("{x}") != -1, 20);
			}
		}

	}

	/**
	 * Opcode 107 when stopping, otherwise 108. The payload is the player id, the destination tile
	 * x and y as ints, and id cast to a byte, which keeps only its low 8 bits.
	 */
	public static void sendMove(int id, int destTileX, int destTileY, boolean stop) {
		DataPacket packet = null;
		if (stop) {
			packet = new DataPacket(107);
		} else {
			packet = new DataPacket(108);
		}

		try {
			packet.writeInt(Graphics.getPlayerId());
			packet.writeInt(destTileX);
			packet.writeInt(destTileY);
			packet.writeByte((byte) id);
			Graphics.sendPacket(packet);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Single-record form of handleStatusList, with the same type byte, deletion bit and
	 * conditional extra short.
	 */
	public static void handleEventPacket(DataPacket packet)
	{
		int val = packet.readUnsignedByte();
		boolean del = (val & 0x80) == 0x80;
		val &= 0x7F;
		int templateId = packet.readInt();
		int unitId = packet.readInt();
		switch (val)
		{
			case 1:
			{
				applyCommand(val, templateId, unitId, del, -1);
			}
				break;
			case 3:
			case 5:
			case 6:
			{
				int extra = (del ? -1 : packet.readUnsignedShort());
				applyCommand(val, templateId, unitId, del, extra);
			}
				break;
		}
		packet.consumed = true;
	}

	/**
	 * Applies one add or remove: type 1 acts on players, types 3, 5 and 6 on NPCs. extra is used
	 * only when an NPC is created.
	 */
	private static void applyCommand(int type, int templateId, int unitId, boolean del, int extra)
	{
		if (type == 1)
		{
			NetPlayer player = GameWorld.getUnitById(unitId);
			// A deleted player is marked removed. Outside a team it is removed at once unless it
			// is already in pendingRemovals; a team member stays in the world and command 14040 is
			// sent instead.
			if (del)
			{
				if (player != null)
				{
					player.removed = true;
					if (!player.inTeam)
					{
						if (GameWorld.pendingRemovals.get(new Integer(player.getObjectId())) == null)
						{
							GameWorld.removeSprite(player, false, false);
						}
					}
					else
					{
						GameWorld.instance.sendGameCommand(14040, new Integer(player.getObjectId()));
					}
				}
			}
			else
			{
				// An added player is created if missing and team members send 14041. Its x is then
				// parked at -1000, which handleUnitUpdate recognises (x < -500) so it snaps to the
				// next real position instead of walking there.
				if (player == null)
				{
					player = NetPlayer.createNetPlayer(templateId, unitId);
					GameWorld.addSprite(player);
					requestUnitInfo(unitId);
				}
				if (player.inTeam)
				{
					GameWorld.instance.sendGameCommand(14041, new Integer(player.getObjectId()));
				}
				// move the player off the map until a real position arrives
				ActorSprite location = player.sprite;
				location.setPos(-1000, location.getY());
				player.removed = false;
			}
		}
		else if (type == 3 || type == 5 || type == 6)
		{
			NpcUnit npc = GameWorld.getFixedSpriteById(unitId);
			if (del)
			{
				GameWorld.removeSprite(npc, true, false);
			}
			else if (npc == null)
			{
				BattleUnit unit = NpcUnit.createNpc((byte) type, templateId, unitId, extra);
				GameWorld.addSprite(unit);
				requestUnitInfo(unitId);
				// Type 6 NPCs also refresh their gold display and send command 10010 with their
				// object id.
				if (type == 6)
				{
					unit.sprite.refreshGold();
					unit.sendCommand(10010, new Integer(unit.getObjectId()));
				}
			}
		}
	}

	public static String[] wrapText(String text, int width, Font font)
	{
		return buildLines(text, width, font, false);
	}

	/**
	 * Draws only the tiles visible in a viewW x viewH window centred on the focus point, clamped
	 * so the window stops at the map edges. Example: mapW 640, viewW 240 and focusX 600 give 640 -
	 * 600 = 40 < 120, so startX = 600 - (240 - 40) = 400 and the view ends exactly at 640.
	 */
	public static void drawMapTiles(SpriteSheet tilePack, Vector tileMap, Vector flips, int focusX, int focusY, int viewW, int viewH, int tileW, int tileH, Canvas2 g)
	{
		int rowCount = tileMap.size();
		int colCount = ((byte[]) tileMap.elementAt(0)).length;

		int mapW = colCount * tileW;
		int mapH = rowCount * tileH;

		int startX;
		int halfViewW = viewW / 2;

		if (focusX < halfViewW)
		{
			startX = 0;
		}
		else if (mapW - focusX < halfViewW)
		{
			startX = focusX - (viewW - (mapW - focusX));
		}
		else
		{
			startX = focusX - halfViewW;
		}

		int startY;
		int halfViewH = viewH / 2;
		if (focusY < halfViewH)
		{
			startY = 0;
		}
		else if (mapH - focusY < halfViewH)
		{
			startY = focusY - (viewH - (mapH - focusY));
		}
		else
		{
			startY = focusY - halfViewH;
		}

		// The window rarely starts on a tile boundary, so drawing begins that many pixels left of
		// or above the canvas origin. Example: startX 400 with 32-pixel tiles gives column 12 and
		// an offset of 16, so drawX is -16.
		int reduceX = startX % tileW;
		int reduceY = startY % tileH;

		int drawX = 0 - reduceX;
		int drawY = 0 - reduceY;

		// The offset is added back before counting so the last partly visible row and column are
		// included. Example: 240 + 16 = 256, exactly 8 columns of 32.
		int viewH1 = viewH + reduceY;
		int rowDrawCount;
		if (viewH1 % tileH > 0)
		{
			rowDrawCount = (viewH1 / tileH) + 1;
		}
		else
		{
			rowDrawCount = viewH1 / tileH;
		}

		int viewW1 = viewW + reduceX;
		int colDrawCount;
		if (viewW1 % tileW > 0)
		{
			colDrawCount = (viewW1 / tileW) + 1;
		}
		else
		{
			colDrawCount = viewW1 / tileW;
		}

		int row = (startY / tileH);
		int col = (startX / tileW);

		for (int k = 0; k < rowDrawCount; k++)
		{
			for (int i = 0; i < colDrawCount; i++)
			{
				// tileMap rows are byte arrays of frame indices, and flips holds a matching byte
				// per tile that is passed as the transform.
				tilePack.drawFrameAnchored(
						g,
						((byte[]) tileMap.elementAt(row + k))[col + i], drawX + (i * tileW), drawY
								+ (k * tileH), ((byte[]) flips.elementAt(row + k))[col + i],
						0);
			}
		}
	}

	/**
	 * Rebuilds packetCache without entries whose key type (the high 32 bits set by makeKey) equals
	 * targetCode. Copying into a new table avoids removing entries while enumerating the old one.
	 */
	public static void removeEntriesByCode(int targetCode)
	{
		Hashtable newMap = new Hashtable();
		Enumeration keys = packetCache.keys();
		while (keys.hasMoreElements())
		{
			Long k = (Long) keys.nextElement();
			if (keyType(k) != targetCode)
			{
				newMap.put(k, packetCache.get(k));
			}
		}
		packetCache = newMap;
	}

	public static void drawTileGrid(SpriteSheet tilePack, Vector tileMap, Vector flips, int tileW, int tileH, Canvas2 g)
	{
		drawTileGridRaw(tilePack, tileMap, flips, tileW, tileH, g, 0, 0);
	}

	/**
	 * Sends opcode 348 with the unit id; handleUnitUpdate calls this once per player.
	 */
	public static void requestUnitDetail(int id)
	{
		DataPacket packet = new DataPacket(348);
		try
		{
			packet.writeInt(id);
			Graphics.sendPacket(packet);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Lowercase hex digits indexed by nibble, used by toHex.
	 */
	private static final char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8',
			'9', 'a', 'b', 'c', 'd', 'e', 'f'};

	/**
	 * Opcode 105: the player id, tile x and y as shorts, id as a byte, and direction as a short.
	 * Under the large UI the coordinates are halved first, undoing the doubling done when updates
	 * arrive.
	 */
	public static void sendPosition(int id, int tX, int tY, int direction) {
		DataPacket p = new DataPacket(105);
		try {
			p.writeInt(Graphics.getPlayerId());
			if (GameMainCanvas.getUiModel().equals("NewUI_AndroidLarge")) {
				tX >>= 1;
				tY >>= 1;
			}
			p.writeShort((short) tX);
			p.writeShort((short) tY);
			p.writeByte((byte) id);
			p.writeShort((short) direction);
			Graphics.sendPacket(p);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws every tile of the map from (originX, originY) without culling; the column count comes
	 * from the first row.
	 */
	public static void drawTileGridRaw(SpriteSheet tilePack, Vector tileMap, Vector flips, int tileW, int tileH, Canvas2 g, int originX, int originY)
	{
		int rowCount = tileMap.size();
		int colCount = ((byte[]) tileMap.elementAt(0)).length;

		for (int r = 0; r < rowCount; r++)
		{
			for (int c = 0; c < colCount; c++)
			{
				tilePack.drawFrameAnchored(
						g,
						((byte[]) tileMap.elementAt(r))[c], originX + (c * tileW), originY
								+ (r * tileH), ((byte[]) flips.elementAt(r))[c],
						0);
			}
		}
	}

	/**
	 * Opcode 2381 carries the UI model name followed by the given string.
	 */
	public static void sendClientInfo(String info)
	{
		DataPacket packet = new DataPacket(2381);
		try
		{
			packet.writeString(GameMainCanvas.getUiModel());
			packet.writeString(info);
			Graphics.sendPacket(packet);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stores value under a one-byte key in the named store, creating the store if needed. The
	 * first record whose first byte equals key is replaced; otherwise a new record is added.
	 * Example: key 3 with value {9, 9} is stored as {3, 9, 9}. Any exception returns false, and
	 * the store is always closed.
	 */
	public static boolean appendRecord(String name, byte[] value, byte key)
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(name, true);

			RecordEnumerator re = rs.enumerateRecords(null, null, false);

			int recNum = -1;
			byte[] raw = null;
			while (re.hasNextElement())
			{
				recNum = re.nextRecordId();
				raw = rs.getRecord(recNum);
				if (raw.length > 0)
				{
					byte k = raw[0];
					if (k == key)
					{
						break;
					}
					else
					{
						// Resetting on each mismatch means recNum is -1 after the loop unless the
						// break found the key.
						recNum = -1;
					}
				}
				else
				{
					recNum = -1;
				}
			}

			re.destroy();

			// the first byte of each record holds its key
			raw = new byte[value.length + 1];
			System.arraycopy(value, 0, raw, 1, value.length);
			raw[0] = key;

			if (recNum == -1)
			{
				rs.addRecord(raw, 0, raw.length);
			}
			else
			{
				rs.setRecord(recNum, raw, 0, raw.length);
			}

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * x2 and y2 are the width and height. Alpha 0 draws nothing, full alpha fills with the alpha
	 * stripped, and the batch canvas takes the ARGB colour directly. Otherwise the fill is built
	 * from one-row bitmaps, one per pixel row. Example: 0x80FF0000 takes that last path.
	 */
	public static void fillRect(Canvas2 g, int color, int x1, int y1, int x2, int y2)
	{
		int a = color & 0xff000000;
		if (a == 0)
		{
			return;
		}

		if (a == 0xff000000)
		{
			g.setColor(color & 0x00ffffff);
			g.fillRect(x1, y1, x2, y2);
			return;
		}

		if (Config.useBatchCanvas)
		{
			g.setColor(color);
			g.fillRect(x1, y1, x2, y2);

			return;
		}

		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();

		// translucent fills are drawn line by line with a cached one-pixel-high image
		currentPattern = (Bitmap2) patternCache.get(new Integer(color));

		if (currentPattern == null)
		{
			// The row is the full screen width so one draw per row covers any fill up to that
			// width; the clip below trims it to the rectangle.
			int[] rgb = new int[GameMainCanvas.width];
			for (int k = 0; k < GameMainCanvas.width; k++)
			{
				rgb[k] = color;
			}

			currentPattern = Bitmap2.createRgb(rgb, GameMainCanvas.width, 1, true);

			patternCache.put(new Integer(color), currentPattern);
		}

		g.clipRect(x1, y1, x2, y2);

		// One image draw per pixel row, y2 draws in all.
		for (int i = 0; i < y2; ++i)
		{
			g.drawImage(currentPattern, x1, y1 + i, 20);
		}

		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
	}

	/**
	 * Splits text into positioned runs and wraps them at width. Supported markup: "{#key,frame}"
	 * or "{#key,frame,key2,frame2}" for images from objectCache, "<i>digits</i>" for digit runs,
	 * "<cRRGGBB>" optionally followed by "{x}" or "{d}" and closed by "</c>" for colour, '|' for
	 * underline, and '\n' for a forced break; '\r' is ignored. With measureOnly, image entries
	 * keep their resolved objects; otherwise they keep the raw tag text for buildLines.
	 */
	public static Vector parseMarkup(String text, int width, Font font, boolean measureOnly)
	{
		// each entry: [0] line, [1] color (-1 marks an image), [2] text or image, [3] offset in line,
		// [4] underline flag or frame index, [5] effect flag or second sprite, [6] second sprite offset,
		// [7] second sprite frame, [8] image height
		Vector lineEntries = new Vector();

		int count = text.length();
		String buffer = "";
		int bufferWidth = 0;
		int lineNum = 0;
		Integer colorObj = null;
		int cur_offset = 0;
		boolean underlineSet = false;
		Object[] entry = null;
		boolean isRotate = false;
		boolean isDialog = false;

		for (int i = 0; i < count; i++)
		{
			char chr = text.charAt(i);
			if (chr == '{' && text.charAt(i + 1) == '#')
			{
				int start = i + 2;
				int end_int = text.indexOf('}', start);
				if (end_int != -1)
				{
					String[] seting = splitString(text.substring(start, end_int), ',');
					if (seting.length >= 2)
					{
						// The text gathered so far is emitted first, in the current colour, so the
						// image gets its own entry at the right offset.
						if (bufferWidth > 0)
						{ // add buffered text
							entry = new Object[9];

							entry[0] = new Integer(lineNum);
							entry[1] = colorObj;
							entry[2] = buffer;
							entry[3] = new Integer(cur_offset);
							if (underlineSet)
							{
								entry[4] = new Integer(1);
							}
							cur_offset += bufferWidth;
							lineEntries.addElement(entry);
							buffer = "";
						}
						if (seting.length == 2)
						{
							entry = new Object[9];
						}
						else if (seting.length == 4)
						{
							entry = new Object[9];
						}

						entry[0] = new Integer(lineNum);
						entry[1] = new Integer(-1);
						boolean err;
						try
						{
							entry[2] = seting[0];
							entry[3] = new Integer(cur_offset);
							// The key is then swapped for the cached object, a SpriteSheet or
							// TileMap; a bad frame number throws and is caught below.
							entry[4] = new Integer(Integer.parseInt(seting[1]));
							entry[2] = getObject((String) entry[2]);

							// The overlay sprite is used only with four parts and a non-negative
							// second frame. Its offset is half the width difference. Example:
							// widths 24 and 16 give 4.
							if (seting.length == 4 && Integer.parseInt(seting[3]) >= 0)
							{
								entry[5] = seting[2];
								entry[7] = new Integer(Integer.parseInt(seting[3]));
								entry[5] = getObject((String) entry[5]);

								int w1 = ((SpriteSheet) entry[2]).getFrameWidth((Integer) entry[4]);
								int w2 = ((SpriteSheet) entry[5]).getFrameWidth((Integer) entry[7]);

								// the second sprite is centred over the first one
								if (w1 > w2)
								{
									entry[6] = new Integer((w1 - w2) / 2);
								}
								else
								{
									entry[6] = new Integer((w2 - w1) / 2);
								}
							}
							err = false;
						}
						catch (Exception e)
						{
							e.printStackTrace();
							err = true;
						}

						// When parsing fails or the key is not cached, the tag is not consumed and
						// its characters fall through as ordinary text.
						if (!err && entry[2] != null)
						{
							int w_off;
							// The width and height come from the TileMap bounds (indices 2 and 3),
							// else from the overlay sprite's frame, else from the base sprite's
							// frame.
							if (entry[2] instanceof TileMap)
							{
								int[] bounds = ((TileMap) entry[2]).getBounds((Integer) entry[4]);
								w_off = bounds[2];
								entry[8] = new Integer(bounds[3]);
							}
							else if (entry[5] != null)
							{
								w_off = ((SpriteSheet) entry[5]).getFrameWidth((Integer) entry[7]);
								entry[8] = new Integer(
										((SpriteSheet) entry[5]).getFrameHeight(((Integer) entry[7]).intValue()));
							}
							else
							{
								w_off = ((SpriteSheet) entry[2]).getFrameWidth((Integer) entry[4]);
								entry[8] = new Integer(
										((SpriteSheet) entry[2]).getFrameHeight(((Integer) entry[4]).intValue()));
							}

							// An image that does not fit on the current line starts a new one.
							if (cur_offset + w_off > width)
							{
								lineNum++;
								cur_offset = 0;
							}

							if (!measureOnly)
							{
								// Keeping the raw tag lets buildLines emit it unchanged into the
								// rebuilt line.
								entry[2] = text.substring(i, end_int + 1);
							}

							entry[0] = new Integer(lineNum);
							entry[3] = new Integer(cur_offset);

							cur_offset += w_off;

							lineEntries.addElement(entry);

							i = end_int;
							bufferWidth = 0;
							continue;
						}
					}
				}
			}

			if (chr == '<')
			{
				if (text.charAt(i + 1) == 'i')
				{
					if (text.charAt(i + 2) == '>')
					{
						int start = i + 3;
						int end_int = text.indexOf('<', start);
						int end_token = text.indexOf("</i>", start);
						// Treated as a digit tag only when the next '<' is the start of "</i>";
						// content that is not an integer falls through as text.
						if (end_int != -1 && end_int == end_token)
						{
							String condition = "";
							int j = 0;
							while (text.charAt(start + j) != '<')
							{
								condition += text.charAt(start + j);
								j++;
							}
							boolean isNumber = false;
							try
							{
								Integer.parseInt(condition);
								isNumber = true;
							}
							catch (Exception e)
							{
							}
							if (isNumber)
							{
								if (bufferWidth > 0)
								{ // add buffered text
									entry = new Object[6];

									entry[0] = new Integer(lineNum);
									entry[1] = colorObj;
									entry[2] = buffer;
									entry[3] = new Integer(cur_offset);
									if (underlineSet)
									{
										entry[4] = new Integer(1);
									}
									cur_offset += bufferWidth;
									lineEntries.addElement(entry);
									buffer = "";
								}
								// Measured with a null canvas, plus 2, matching the width
								// drawTextRun returns for the same tag.
								int itemW = drawDigits(null, GameMainCanvas.mainSheet,
										GameMainCanvas.digitFrameBase, condition, 0, 0, 0, 20) + 2;

								entry = new Object[6];
								// A null colour makes drawLines use the default colour and pass
								// the raw "<i>…</i>" text to drawTextRun, which recognises it.
								entry[1] = null;
								entry[2] = text.substring(i, end_token + 4);

								if (cur_offset + itemW > width)
								{
									lineNum++;
									cur_offset = 0;
								}
								entry[0] = new Integer(lineNum);
								entry[3] = new Integer(cur_offset);

								cur_offset += itemW;
								lineEntries.addElement(entry);
								// i lands on the closing '>' and the loop increment moves past it.
								i = end_token + 3;
								bufferWidth = 0;
								continue;
							}
						}
					}
				}
				else if (text.charAt(i + 1) == 'c')
				{
					// Collects the hex digits up to '>'. Example: "<cff0000>" gives colour
					// 0xff0000.
					i += 2;
					String condition = "";
					while (text.charAt(i) != '>')
					{
						condition += text.charAt(i);
						i++;
					}

					// add remaining buffer
					if (bufferWidth > 0)
					{
						entry = new Object[6];

						entry[0] = new Integer(lineNum);
						entry[1] = colorObj;
						entry[2] = buffer;
						entry[3] = new Integer(cur_offset);

						if (underlineSet)
						{
							entry[4] = new Integer(1);
							underlineSet = false;
						}

						cur_offset += bufferWidth;
						lineEntries.addElement(entry);
					}

					// The three characters after '>' select an effect: "{x}" sets the rotate flag,
					// "{d}" the dialog flag, and anything else clears the rotate flag.
					String rotate_condition = text.substring(i + 1, i + 4);
					if ("{x}".equals(rotate_condition))
					{
						i += 3;
						isRotate = true;
					}
					else if ("{d}".equals(rotate_condition))
					{
						i += 3;
						isDialog = true;
					}
					else
					{
						isRotate = false;
					}
					colorObj = new Integer(Integer.parseInt(condition, 16));
					buffer = "";
					bufferWidth = 0;
					continue;
				}
				else if (text.charAt(i + 1) == '/')
				{
					// Skips "</c" and lets the loop step over '>'. The run in progress is flushed
					// with effect flag 1 for rotate or 2 for dialog; drawLines reads 1 as "no
					// shadow" and 2 as "shadow".
					i += 3;
					if (bufferWidth > 0)
					{
						entry = new Object[6];

						entry[0] = new Integer(lineNum);
						entry[1] = colorObj;
						entry[2] = buffer;
						entry[3] = new Integer(cur_offset);

						if (underlineSet)
						{
							entry[4] = new Integer(1);
							underlineSet = false;
						}

						if (isRotate)
						{
							entry[5] = new Integer(1);
						}
						else if (isDialog)
						{
							entry[5] = new Integer(2);
						}

						cur_offset += bufferWidth;

						lineEntries.addElement(entry);
						buffer = "";
						bufferWidth = 0;
					}
					colorObj = null;
					continue;
				}
			}
			else if (chr == '|')
			{
				// Underline applies to the next emitted run, and the bar itself is normally not
				// added to the text.
				underlineSet = true;
			}

			if (chr == '\r')
			{
				continue;
			}
			if (chr == '\n')
			{
				// A newline emits the current buffer even when it is empty, so blank lines keep
				// their own entries.
				lineEntries.addElement(new Object[]{new Integer(lineNum), colorObj, buffer,
						new Integer(cur_offset), null, null});
				lineNum++;
				buffer = "";
				bufferWidth = 0;
				cur_offset = 0;
				continue;
			}

			int sz = font.charWidth(chr);

			// Wraps when the character would pass width, and the character starts the next line.
			// Example: width 100, buffer 96 wide and a 6-pixel character give 102, so it wraps.
			if (cur_offset + bufferWidth + sz > width)
			{
				entry = new Object[6];

				entry[0] = new Integer(lineNum);
				entry[1] = colorObj;
				entry[2] = buffer;
				entry[3] = new Integer(cur_offset);

				if (underlineSet)
				{
					entry[4] = new Integer(1);
					underlineSet = false;
				}
				buffer = "" + chr; // the current char starts the next line
				lineEntries.addElement(entry);
				lineNum++;
				cur_offset = 0;
				bufferWidth = sz;
			}
			else if (chr != '\n' && chr != '|')
			{
				buffer += chr;
				bufferWidth += sz;
			}

			// The last character of the text flushes whatever is still buffered.
			if (chr == '\n' || i == text.length() - 1)
			{
				entry = new Object[6];

				entry[0] = new Integer(lineNum);
				entry[1] = colorObj;
				entry[2] = buffer;
				entry[3] = new Integer(cur_offset);

				if (underlineSet)
				{
					entry[4] = new Integer(1);
					underlineSet = false;
				}

				lineEntries.addElement(entry);
				lineNum++;
				buffer = "";
				bufferWidth = 0;
				cur_offset = 0;
			}
		}
		return lineEntries;
	}

	/**
	 * Euclid's algorithm after ordering a >= b; a zero argument returns the other. Example:
	 * gcd(12, 18) goes 18,12 then 12,6 then 6,0, giving 6.
	 */
	public static int gcd(int a, int b)
	{
		if (a == 0)
		{
			return b;
		}
		if (b == 0)
		{
			return a;
		}

		if (a < b)
		{
			int t = a;
			a = b;
			b = t;
		}
		while (b != 0)
		{
			int t = b;
			b = a % b;
			a = t;
		}
		return a;
	}

	/**
	 * Rebuilds parseMarkup's entries into one markup string per visual line, so each line can
	 * later be drawn on its own with drawRichText. Coloured runs are wrapped again in <c…></c>,
	 * with "{x}" added whenever an effect flag is present. With showLineHeight each line ends in
	 * "{$}" plus its tallest image height, at least the font height.
	 */
	public static String[] buildLines(String text, int width, Font font, boolean showLineHeight)
	{
		Vector lineEntries = new Vector();
		// Parsed in non-measuring mode, so image and digit entries carry their raw tag text here.
		lineEntries = parseMarkup(text, width, font, false);

		Vector res = new Vector();
		int last_cur_line = 0, l = lineEntries.size();
		int lineMaxHeight = font.getHeight();
		Object[] entry;
		String line = "";
		String lineToShow = null;

		for (int i = 0; i < l; i++)
		{
			entry = (Object[]) lineEntries.elementAt(i);

			int line_i = ((Integer) entry[0]).intValue();

			if (entry[1] != null)
			{
				int colorValue = ((Integer) entry[1]).intValue();
				if (colorValue != -1)
				{
					if (entry[5] != null)
					{
						lineToShow = "<c" + Integer.toHexString(colorValue) + ">" + "{x}"
								+ entry[2] + "</c>";
					}
					else
					{
						lineToShow = "<c" + Integer.toHexString(colorValue) + ">"
								+ entry[2] + "</c>";
					}
				}
				else
				{
					lineToShow = (String) entry[2];
				}
			}
			else
			{
				lineToShow = (String) entry[2];
			}

			// A new line number closes the line built so far; the current entry then starts the
			// next one.
			if (line_i != last_cur_line)
			{
				if (showLineHeight)
				{
					res.addElement(line.concat("{$}")
							.concat(String.valueOf(lineMaxHeight)));
				}
				else
				{
					res.addElement(line);
				}

				line = lineToShow;
				lineMaxHeight = font.getHeight();
				last_cur_line = line_i;
			}
			else
			{
				line += lineToShow;
			}
			// Only nine-slot entries, those created for images, can raise the line height.
			// Example: a 30-pixel image with a 16-pixel font yields "…{$}30".
			if (showLineHeight && entry.length == 9)
			{
				if (entry[8] != null)
				{// contains object height
					int inheritedHeight = ((Integer) entry[8]).intValue();
					if (inheritedHeight > lineMaxHeight)
					{
						lineMaxHeight = inheritedHeight;
					}
				}
				else
				{
					lineMaxHeight = font.getHeight();
				}
			}
		}
		// The last line is added when it is non-empty, or when nothing was produced, so empty text
		// returns one empty string.
		if (line.length() > 0 || res.size() == 0)
		{
			if (showLineHeight)
			{
				res.addElement(line.concat("{$}")
						.concat(String.valueOf(lineMaxHeight)));
			}
			else
			{
				res.addElement(line);
			}

			font.getHeight();

		}
		String[] resultarray = new String[res.size()];
		res.copyInto(resultarray);

		return resultarray;
	}

	/**
	 * Width of the widest line, measured through markup or with the plain font; a null array gives
	 * 0.
	 */
	public static int maxWidth(String[] text, boolean markup)
	{
		if (text != null)
		{
			int maxReal = 0;
			for (int i = 0; i < text.length; ++i)
			{
				int v;
				if (markup)
				{
					v = GameUtil.drawRichText(null, text[i], 0, 0, 0, 0, true, 0);
				}
				else
				{
					v = Graphics.font.stringWidth(text[i]);
				}

				if (maxReal < v)
				{
					maxReal = v;
				}
			}
			return maxReal;
		}
		return 0;
	}

	/**
	 * Font height plus room for the text effect: 2 for modes 0 and 1, whose outlines reach one
	 * pixel on each side, and 1 for mode 2, whose shadow is one pixel down and right.
	 */
	public static int getPadding(Font font)
	{
		int margin = font.getHeight();
		switch (GameMainCanvas.textEffectMode)
		{
			case 1:
			case 0:
				margin += 2;
				break;
			case 2:
				margin += 1;
				break;
		}
		return margin;
	}

	/**
	 * The same effect allowance as getPadding, applied to the string's width.
	 */
	public static int textWidthWithPadding(String text, Font font)
	{
		int textWidth = font.stringWidth(text);
		switch (GameMainCanvas.textEffectMode)
		{
			case 1:
			case 0:
				textWidth += 2;
				break;
			case 2:
				textWidth += 1;
				break;
		}
		return textWidth;
	}

	public static long now()
	{
		return System.currentTimeMillis();
	}

	/**
	 * Read by getDeltaX at (state << 2) + ((flag & 1) << 1) + direction, four entries per state.
	 * Example: state 2, flag 1 and direction 0 give index 10, value 1.
	 */
	public static final int[] offsetDeltas = new int[]{0, 1, 0, -1, 1, 0, -1, 0, -1, 0, 1, 0, 0, -1,
			0, 1};

	public static final int[] gridOffsets = new int[]{0, 0, 20, 0, 40, 0, 0, 20, 20, 20, 40, 20, 0,
			40, 20, 40, 40, 40, 60, 0, 60, 20, 60, 40, 0, 60, 20, 60, 40, 60, 60, 60, 80, 0, 80, 20,
			80, 40, 80, 60, 0, 80, 20, 80, 40, 80, 60, 80, 80, 80};

	public static int getStepX(byte direction, int orientation, int magnitude)
	{
		// Example: orientation 1 and direction 0 read dirDx[2] = -1, so the result is -magnitude.
		return dirDx[(orientation << 1) + direction] * magnitude;
	}

	public static int getDeltaX(byte direction, int state, int flag)
	{
		return offsetDeltas[(state << 2) + ((flag & 0x01) << 1) + direction];
	}

	public static int getStepY(byte direction, int orientation, int magnitude)
	{
		return dirDy[(orientation << 1) + direction] * magnitude;
	}

	/**
	 * Fills out[0] with the dominant direction (1 right, 2 left, 0 down, 3 up) and out[1] with a
	 * quadrant code from the minor axis. Ties (|dx| == |dy|) count as horizontal, and no movement
	 * keeps the defaults. Example: dx 5, dy -3 gives {1, 0}; dx -2, dy 7 gives {0, 3}.
	 */
	public static void computeFacing(int defaultDir, int defaultFrame, int fromX, int fromY, int toX, int toY, int[] out)
	{
		int dx = toX - fromX;
		int dy = toY - fromY;
		out[0] = defaultDir;
		out[1] = defaultFrame;
		if (dx == 0 && dy == 0)
		{
			return;
		}
		if (Math.abs(dx) - Math.abs(dy) >= 0)
		{
			if (dx >= 0)
			{
				out[0] = 1;
				out[1] = dy >= 0 ? 2 : 0;
			}
			else
			{
				out[0] = 2;
				out[1] = dy >= 0 ? 3 : 1;
			}
		}
		else if (dy >= 0)
		{
			out[0] = 0;
			out[1] = dx >= 0 ? 2 : 3;
		}
		else
		{
			out[0] = 3;
			out[1] = dx >= 0 ? 0 : 1;
		}
	}

	// sine of 0..90 degrees scaled by 10000
	public static final int[] sinTable = new int[]{0, 175, 349, 523, 698, 872, 1045, 1219, 1392,
			1564, 1736, 1908, 2079, 2250, 2419, 2588, 2756, 2924, 3090, 3256, 3420, 3584, 3746, 3907,
			4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446, 5592, 5736, 5878, 6018, 6157,
			6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547, 7660, 7771, 7880, 7986,
			8090, 8192, 8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272,
			9336, 9397, 9455, 9511, 9563, 9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9903, 9925,
			9945, 9962, 9976, 9986, 9994, 9998, 10000};

	/**
	 * Folds any angle into 0..359 and mirrors it into the 0..90 table, returning sine times 10000.
	 * Example: -30 gets 360 added to become 330, which returns -sinTable[30] = -5000.
	 */
	public static int sinDeg(int val)
	{
		if (val < 0)
		{
			val += (-val / 360 + 1) * 360;
		}
		val %= 360;
		{
			if ((val >= 0) && (val <= 90))
			{
				return sinTable[val];
			}
			else if ((val > 90) && (val <= 180))
			{
				return sinTable[180 - val];
			}
			else if ((val > 180) && (val <= 270))
			{
				return -sinTable[val - 180];
			}
			else if ((val > 270) && (val < 360))
			{
				return -sinTable[360 - val];
			}
		}
		return 0;
	}

	public static int cosDeg(int val)
	{
		// Uses cos(a) = sin(90 - a); cosDeg(0) returns 10000.
		return sinDeg(90 - val);
	}

	/**
	 * Opens the store without creating it, so a missing store ends in the catch and returns null.
	 * Returns the first record whose first byte is key, with that byte removed: {3, 9, 9} with key
	 * 3 gives {9, 9}. No match gives null.
	 */
	public static byte[] readRecord(String name, byte key)
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(name, false);

			RecordEnumerator re = rs.enumerateRecords(null, null, false);
			byte[] raw = null, data = null;
			while (re.hasNextElement())
			{
				raw = re.nextRecord();
				if (raw.length > 0 && raw[0] == key)
				{
					break;
				}
				raw = null;
			}

			re.destroy();
			if (raw != null)
			{
				// strip the key byte
				data = new byte[raw.length - 1];
				System.arraycopy(raw, 1, data, 0, raw.length - 1);
				raw = data;
			}
			return raw;
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Reads by record id with no key byte handling; the store is created if missing, and failure
	 * returns null.
	 */
	public static byte[] readRecordAt(String name, int index)
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(name, true);
			byte[] raw = rs.getRecord(index);
			return raw;
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Always appends a new record and returns its id, or -1 on failure.
	 */
	public static int writeRecord(String name, byte[] value)
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(name, true);
			int key = rs.addRecord(value, 0, value.length);
			return key;
		}
		catch (Exception e)
		{
			return -1;
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * The length is one byte for 0..127. A set top bit means 15 bits spread over two bytes: 0x81
	 * 0x02 gives (1 << 8) + 2 = 258. That many UTF-16 chars follow, read two bytes each by
	 * readChar.
	 */
	public static String readShortString(DataInputStream dis) throws IOException
	{
		int l = dis.readByte();
		if ((l & 0x80) != 0)
		{
			l = ((l & 0x7F) << 8) + (dis.readByte() & 0xFF);
		}
		char[] buf = new char[l];
		for (int i = 0; i < l; i++)
		{
			buf[i] = dis.readChar();
		}
		return new String(buf);
	}

	public static final String readUtfString(DataInputStream dis)
	{
		try
		{
			return dis.readUTF();
		}
		catch (Throwable t)
		{
			// sneakyThrow rethrows the IOException unchecked, so callers need no throws clause;
			// the throw statement satisfies the compiler's return check.
			throw GameUtil.<RuntimeException>sneakyThrow(t);
		}
	}

	/**
	 * Deletes the record with this id and returns true; any failure returns false.
	 */
	public static boolean truncateRecord(String name, int index)
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(name, true);
			rs.deleteRecord(index);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Removes the whole named store, ignoring any failure.
	 */
	public static void deleteFile(String page)
	{
		try
		{
			RecordStore.deleteRecordStore(page);
		}
		catch (Exception e)
		{
		}
	}

	public static boolean containsPoint(int x, int y, int w, int h, int px, int py)
	{
		// Inclusive on all four edges: with x 0 and w 10, px 10 is inside.
		return x <= px && x + w >= px && y <= py && y + h >= py;
	}

	/**
	 * Returns min..max-1; when max <= min it returns min.
	 */
	public static int randomRange(int min, int max)
	{
		if (max <= min)
		{
			return min;
		}
		return min + Math.abs(random.nextInt()) % (max - min);
	}

	/**
	 * A sign frame always comes first, then one frame per decimal digit. Example: -45 gives {11,
	 * 4, 5} and 7 gives {10, 7}.
	 */
	public static int[] toDigitFrames(int value)
	{
		// frame 10 is the plus sign, 11 the minus sign, 0..9 the digits
		Vector frames = new Vector();
		if (value < 0)
		{
			frames.addElement(new Integer(11));
			value = -value;
		}
		else
		{
			frames.addElement(new Integer(10));
		}
		String digits = "" + value;
		for (int i = 0; i < digits.length(); i++)
		{
			frames.addElement(new Integer(digits.charAt(i) - 48));
		}
		int size = frames.size();
		int[] result = new int[size];
		for (int i = 0; i < size; i++)
		{
			result[i] = (Integer) frames.elementAt(i);
		}
		return result;
	}

	/**
	 * Hashtable rejects a null key or value with NullPointerException.
	 */
	public static void putObject(String key, Object value)
	{
		objectCache.put(key, value);
	}

	public static void putInt(String key, int value)
	{
		objectCache.put(key, new Integer(value));
	}

	/**
	 * A missing key gives "" instead of null.
	 */
	public static String getString(String key)
	{
		return objectCache.containsKey(key) ? (String) objectCache.get(key) : "";
	}

	/**
	 * A missing key gives 0.
	 */
	public static int getInt(String key)
	{
		return objectCache.containsKey(key) ? ((Integer) objectCache.get(key)).intValue() : 0;
	}

	public static Object getObject(String key)
	{
		return objectCache.get(key);
	}

	/**
	 * Big-endian: bytes 0xFF 0xFE give -2 after the cast to short.
	 */
	public static short readShortBE(byte[] buf, int off)
	{
		return (short) (((buf[off] & 0xFF) << 8) | (buf[off + 1] & 0xFF));
	}

	/**
	 * Big-endian int: bytes 00 00 01 02 give 258.
	 */
	public static int readIntBE(byte[] buf, int off)
	{

		return (buf[off] & 0xFF) << 24 | (buf[off + 1] & 0xFF) << 16 | (buf[off + 2] & 0xFF) << 8
				| (buf[off + 3] & 0xFF);
	}

	/**
	 * Inverse of readIntBE, most significant byte first.
	 */
	public static void writeIntBE(byte[] buf, int off, int i)
	{
		buf[off] = (byte) (i >> 24 & 0xFF);
		buf[off + 1] = (byte) (i >> 16 & 0xFF);
		buf[off + 2] = (byte) (i >> 8 & 0xFF);
		buf[off + 3] = (byte) (i & 0xFF);
	}

	/**
	 * One corner frame is drawn four times, with transforms 0, 2, 1 and 3 for the top-left,
	 * top-right, bottom-left and bottom-right corners. The frame's size sets how far the right and
	 * bottom copies are inset.
	 */
	public static void drawCorners(Canvas2 g, int x, int y, int w, int h, SpriteSheet sprite, int index)
	{
		int cornerWidth = sprite.getFrameWidth(index);
		int cornerHeight = sprite.getFrameHeight(index);

		sprite.drawFrameTransformed(g, index, x, y, 0);
		int rightX = x + w - cornerWidth;
		sprite.drawFrameTransformed(g, index, rightX, y, 2);
		int bottomY = y + h - cornerHeight;
		sprite.drawFrameTransformed(g, index, x, bottomY, 1);
		sprite.drawFrameTransformed(g, index, rightX, bottomY, 3);
	}

	/**
	 * Uses style 0, the shared palette, so intensity has no effect.
	 */
	public static void drawFrame(Canvas2 g, int x, int y, int w, int h)
	{
		drawBorderFrame(g, x, y, w, h, 0, 0);
	}

	/**
	 * Draws a rectangle filled with the first color of a five-color scheme
	 * and outlined with the other four as nested borders.
	 * style selects the scheme (0 to 4); intensity is passed to the color adjustment.
	 */
	public static void drawBorderFrame(Canvas2 g, int x, int y, int w, int h, int style, int intensity)
	{
		int[] scheme = null;

		if (style == 0)
		{
			scheme = palette;
		}
		else if (style == 1)
		{
			// Style 1 uses its own scheme, lightened only when intensity is non-zero.
			scheme = new int[]{13421772, 7566195, 10526880, 11119017, 12566463};
			if (intensity != 0)
			{
				for (int k = 0; k < 5; k++)
				{
					scheme[k] = ColorUtil.lighten(scheme[k], intensity);
				}
			}
		}
		else if (style == 2)
		{
			// Copied so lightening never changes the shared palette array.
			int[] gl = new int[palette.length];
			System.arraycopy(palette, 0, gl, 0, palette.length);
			for (int k = 0; k < gl.length; k++)
			{
				gl[k] = ColorUtil.lighten(gl[k], intensity);
			}
			scheme = gl;
		}
		else if (style == 3)
		{
			int[] mutated = new int[palette.length];
			System.arraycopy(palette, 0, mutated, 0, palette.length);
			for (int k = 0; k < mutated.length; k++)
			{
				mutated[k] = ColorUtil.shadeColor(mutated[k], intensity);
			}
			scheme = mutated;
		}
		else if (style == 4)
		{
			scheme = new int[]{9959840, 2408244, 6153066, 6742899, 9496729};
			for (int k = 0; k < 5; k++)
			{
				scheme[k] = ColorUtil.lighten(scheme[k], intensity);
			}
		}

		// draw 5 concentric rectangle layers
		g.setColor(scheme[0]);
		// The fill covers the whole rectangle; the four outlines then step one pixel inward each,
		// shrinking by 2 in both width and height.
		g.fillRect(x, y, w, h);

		g.setColor(scheme[1]);
		g.drawRect(x, y, w, h);

		g.setColor(scheme[2]);
		g.drawRect(x + 1, y + 1, w - 2, h - 2);

		g.setColor(scheme[3]);
		g.drawRect(x + 2, y + 2, w - 4, h - 4);

		g.setColor(scheme[4]);
		g.drawRect(x + 3, y + 3, w - 6, h - 6);
	}

	/**
	 * Concatenates the strings with no separator.
	 */
	public static String joinStrings(Vector v)
	{
		StringBuffer buff = new StringBuffer();
		int l = v.size();
		for (int i = 0; i < l; i++)
		{
			buff.append((String) v.elementAt(i));
		}
		return buff.toString();
	}

	/**
	 * Skips null and empty strings; a newline follows each kept string that is not at the last
	 * index.
	 */
	public static String joinLines(Vector verts)
	{
		StringBuffer buff = new StringBuffer();
		int count = verts.size();
		for (int i = 0; i < count; i++)
		{
			String word = (String) verts.elementAt(i);
			if (word != null && !word.equals(""))
			{
				buff.append(word);
				if (i < count - 1)
				{
					buff.append("\n");
				}
			}
		}
		return buff.toString();
	}

	/**
	 * Wraps plain text by character widths, honouring '\n' and dropping a '\r' just before it. The
	 * first character of a line always fits, so a character wider than width gets a line to
	 * itself. Text ending in '\n' yields no trailing empty line.
	 */
	public static String[] wrapLines(String text, int width, Font font)
	{
		int start = 0, length = text.length(), partWidth = 0;
		Vector tmp = new Vector();
		for (int i = 0; i < length; i++)
		{
			char chr = text.charAt(i);
			if (chr == '\n')
			{
				if (i > 0 && text.charAt(i - 1) == '\r')
				{
					tmp.addElement(text.substring(start, i - 1));
				}
				else
				{
					tmp.addElement(text.substring(start, i));
				}
				start = i + 1;
				partWidth = 0;
				continue;
			}
			int length2 = font.charWidth(chr);
			if (partWidth != 0 && partWidth + length2 > width)
			{
				// punctuation does not start a line; move the previous char down with it
				if (i - 1 > start && ",.?:\"!;\uFF0C\u3002\uFF1F\uFF1A\u201C\u201D\uFF01\uFF1B".indexOf(chr) >= 0)
				{
					// Steps back so the previous character moves down with the punctuation.
					// Example: in "abc," with the comma overflowing, the line ends "ab" and the
					// next starts "c,". The condition i - 1 > start keeps at least one character
					// on the line.
					i--;

					length2 = font.charWidth(text.charAt(i));
				}
				tmp.addElement(text.substring(start, i));
				partWidth = length2;
				start = i;
			}
			else
			{
				partWidth += length2;
			}
		}
		if (partWidth > 0)
		{
			// add remaining buffer
			tmp.addElement(text.substring(start));
		}
		String[] array = new String[tmp.size()];
		tmp.copyInto(array);
		return array;
	}

	public static String[] splitLines(String text)
	{
		return splitString(text, '\n');
	}

	/**
	 * Keeps empty pieces: "a,,b" gives {"a", "", "b"}, a trailing delimiter gives a trailing "",
	 * and text without the delimiter gives a single element.
	 */
	public static String[] splitString(String text, char delimiter)
	{
		int start = 0;
		Vector tmp = new Vector();
		while (true)
		{
			int index = text.indexOf(delimiter, start);
			if (index == -1)
			{
				// no more items
				tmp.addElement(text.substring(start));
				break;
			}

			tmp.addElement(text.substring(start, index));

			start = index + 1;

		}

		String[] array = new String[tmp.size()];

		tmp.copyInto(array);

		return array;
	}

	public static void removeObject(String key)
	{
		objectCache.remove(key);
	}

	/**
	 * MD5 of the UTF-8 bytes as 32 lowercase hex characters; any failure returns "".
	 */
	public static String md5Hex(String value)
	{
		try
		{
			byte[] bytes = value.getBytes("UTF-8");
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(bytes, 0, bytes.length);
			bytes = digest.digest();

			return toHex(bytes);
		}
		catch (Exception ex)
		{
			return "";
		}
	}

	/**
	 * Tries a fixed list of system property names in order, skipping null or blank values, and
	 * returns the first one trimmed, or "" when none is set.
	 */
	public static String getImei()
	{
		String imei = System.getProperty("phone.imei");
		if (imei == null || "".equals(imei.trim()))
		{
			imei = System.getProperty("com.nokia.IMEI");
		}
		if (imei == null || "".equals(imei.trim()))
		{
			imei = System.getProperty("com.nokia.mid.imei");
		}
		if (imei == null || "".equals(imei.trim()))
		{
			imei = System.getProperty("com.sonyericsson.imei");
		}
		if (imei == null || "".equals(imei.trim()))
		{
			imei = System.getProperty("com.siemens.imei");
		}
		if (imei == null || "".equals(imei.trim()))
		{
			imei = System.getProperty("com.motorola.IMEI");
		}
		if (imei == null || "".equals(imei.trim()))
		{
			imei = System.getProperty("phone.IMEI");
		}
		if (imei == null || "".equals(imei.trim()))
		{
			imei = System.getProperty("com.samsung.imei");
		}
		if (imei == null || "".equals(imei.trim()))
		{
			imei = System.getProperty("IMEI");
		}

		if (imei == null)
		{
			imei = "";
		}
		imei = imei.trim();
		return imei;
	}

	/**
	 * Synchronized so only one inflation runs at a time. Input that is not gzip throws IOException
	 * from the stream constructor or reads.
	 */
	public static synchronized byte[] gunzip(byte[] value) throws IOException
	{
		DataInputStream in = null;
		InputStream cypherInputStream = new ByteArrayInputStream(value);
		GZIPInputStream gin = new GZIPInputStream(cypherInputStream);

		in = new DataInputStream(new BufferedInputStream(gin));

		byte[] buf = new byte[256];
		int count;
		byte[] data = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(new BufferedOutputStream(baos));
		while ((count = in.read(buf)) != -1)
		{
			dos.write(buf, 0, count);
		}
		// The flush is needed before toByteArray because the buffered stream still holds the last
		// bytes written.
		dos.flush();
		in.close();

		data = baos.toByteArray();

		dos.close();

		return data;
	}

	/**
	 * Returns the text between the first "<i>" and the first "</i>", for example "12" from
	 * "x<i>12</i>"; null when either tag is missing.
	 */
	public static String extractItalic(String text)
	{
		int start = text.indexOf("<i>");
		int end = text.indexOf("</i>");
		if (start != -1 && end != -1)
		{
			start += 3;
			return text.substring(start, end);
		}
		return null;
	}

	/**
	 * Reads the app's package file as a zip stream, entry by entry, until a non-directory entry
	 * with exactly this name is found. Any exception prints and returns false.
	 */
	public static boolean apkContainsEntry(Context context, String entryName)
	{
		boolean found = false;
		try
		{
			String packageResourcePath = context.getPackageResourcePath();
			File file = new File(packageResourcePath);
			new ZipFile(file);
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			ZipInputStream zin = new ZipInputStream(in);
			while (true)
			{
				ZipEntry nextEntry = zin.getNextEntry();
				if (nextEntry == null)
				{
					break;
				}
				if (!nextEntry.isDirectory() && entryName.equals(nextEntry.getName()))
				{
					found = true;
					break;
				}
			}
			zin.closeEntry();
			in.close();
			return found;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return found;
	}

	/**
	 * Two lowercase hex digits per byte: 0x0F becomes "0f".
	 */
	public static String toHex(byte[] data)
	{
		StringBuilder result = new StringBuilder();
		int v;
		for (int i = 0; i < data.length; i++)
		{
			v = (int) data[i] & 0xff;
			result.append(hexDigits[v / 16]);
			result.append(hexDigits[v % 16]);
		}
		return result.toString();
	}

	/**
	 * SHA-1 of the app's first signing signature, written as uppercase two-digit hex pairs joined
	 * by ':'. Example: byte 0x0A gives "a", uppercased to "A" and padded to "0A". The value is
	 * logged, and null is returned when the package or algorithm is unavailable.
	 */
	public static String getSignatureSha1(Context context)
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			
			Signature[] signs = packageInfo.signatures;
			Signature sign = signs[0];
			
			byte[] signBytes = sign.toByteArray();
			byte[] shalBytes = MessageDigest.getInstance("SHA1").digest(signBytes);

			StringBuilder sBuilder = new StringBuilder();
			for (int i = 0; i < shalBytes.length; ++i)
			{
				String appendString = Integer.toHexString(0xFF & shalBytes[i]).toUpperCase(Locale.US);
				
				if (appendString.length() == 1) sBuilder.append("0");
				
				sBuilder.append(appendString);
				
				if (i < shalBytes.length - 1) sBuilder.append(":");
			}
			
			Log.v("[SHA]", sBuilder.toString());
			return sBuilder.toString();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] loadResource(String fileName)
	{
		byte[] data = null;
		InputStream in = null;
		try
		{
			// The folder follows the UI model: "AndroidSmall" reads /AndroidSmall/,
			// "NewUI_Android" reads /Android/, and any other model reads /AndroidLarge/. A failure
			// returns null, and the stream is closed either way.
			if (GameMainCanvas.getUiModel().equals("AndroidSmall"))
			{
				in = SanguoMIDlet.instance.getClass().getResourceAsStream("/AndroidSmall/" + fileName);
			}
			else if (GameMainCanvas.getUiModel().equals("NewUI_Android"))
			{
				in = SanguoMIDlet.instance.getClass().getResourceAsStream("/Android/" + fileName);
			}
			else
			{
				in = SanguoMIDlet.instance.getClass().getResourceAsStream("/AndroidLarge/" + fileName);
			}
			
			data = Graphics.readAll(in);
		}
		catch (Exception exception)
		{
		}
		finally
		{
			try
			{
				if (in != null)	in.close();
			}
			catch (Exception exception) { }
		}
		return data;
	}

	public static int distance(int x1, int y1, int x2, int y2)
	{
		// Euclidean distance rounded down through isqrt: (0,0) to (3,4) gives 5.
		return (int) isqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

	// integer square root, bit by bit
	public static long isqrt(long x)
	{
		// Tests one result bit per pass, from bit 31 of the root down; isqrt(10) returns 3. A
		// negative input never passes the test and yields 0.
		long op, res, one;
		op = x;
		res = 0;
		one = 1L << 62;
		while (one > 0)
		{
			if (op >= res + one)
			{
				op = op - (res + one);
				res = (res >> 1) + one;
			}
			else
			{
				res = (res >> 1);
			}
			one = one >> 2;
		}
		return res;
	}

	public static int calcClipGap(int ox, int oy, int ow, int oh, int tx, int ty, int tw, int th,
			int dir)
	{
		int len = 0;
		switch (dir)
		{
			case 0:
				len = oy - (ty + th);
				break;
			case 1:
				len = ox - (tx + tw);
				break;
			case 2:
				len = tx - (ox + ow);
				break;
			case 3:
				len = ty - (oy + oh);
				break;
		}
		return len >= 0 ? len : 0;
	}

	public static boolean overlaps(int ox, int oy, int ow, int oh, int tx, int ty, int tw, int th)
	{
		// Strict comparisons, so rectangles that only share an edge do not overlap: o over x 0..10
		// and t starting at x 10 gives false.
		return (ow + ox > tx && ox < tx + tw && oh + oy > ty && oy < ty + th);
	}

	public static boolean containsRect(int ox, int oy, int ow, int oh, int tx, int ty, int tw, int th)
	{
		// Inclusive: t may touch o's edges and still count as contained.
		return (ox <= tx && ox + ow >= tx + tw && oy <= ty && oy + oh >= ty + th);
	}

	public static void intersectRect(int ox, int oy, int ow, int oh, int tx, int ty, int tw, int th,
			int[] dest)
	{
		long x12 = (long) ox + ow, y12 = (long) oy + oh;
		long x22 = (long) tx + tw, y22 = (long) ty + th;
		ox = ox < tx ? tx : ox;
		oy = oy < ty ? ty : oy;
		x22 = x12 > x22 ? x22 : x12;
		x22 -= ox;
		y22 = y12 > y22 ? y22 : y12;
		y22 -= oy;
		// Only the lower bound is clamped before narrowing the longs back to int.
		if (x22 < Integer.MIN_VALUE)
		{
			x22 = Integer.MIN_VALUE;
		}
		if (y22 < Integer.MIN_VALUE)
		{
			y22 = Integer.MIN_VALUE;
		}
		dest[0] = ox;
		dest[1] = oy;
		dest[2] = (int) x22;
		dest[3] = (int) y22;
	}

	/**
	 * Grows a to cover b, with both as {x, y, w, h}. A width of 0 means empty: an empty b leaves a
	 * unchanged and an empty a becomes a copy of b. Example: (0,0,10,10) with (5,5,10,10) gives
	 * (0,0,15,15).
	 */
	public static void unionRect(int[] a, int[] b)
	{
		if (b[2] == 0)
		{
			return;
		}
		if (a[2] == 0)
		{
			a[0] = b[0];
			a[1] = b[1];
			a[2] = b[2];
			a[3] = b[3];
		}
		else
		{
			int x1 = a[0];
			int y1 = a[1];
			a[0] = (x1 < b[0]) ? x1 : b[0];
			a[1] = (y1 < b[1]) ? y1 : b[1];
			int x2 = ((x1 + a[2] > b[0] + b[2]) ? (x1 + a[2]) : (b[0] + b[2]));
			int y2 = ((y1 + a[3] > b[1] + b[3]) ? (y1 + a[3]) : (b[1] + b[3]));
			a[2] = x2 - a[0];
			a[3] = y2 - a[1];
		}
	}

	/**
	 * Draws text with the effect chosen by GameMainCanvas.textEffectMode. With the batch canvas,
	 * modes 0 and 1 hand baseColor to BatchCanvas.drawString, which requires g to be a
	 * BatchCanvas. Otherwise mode 0 draws an eight-neighbour outline, mode 1 a four-neighbour one
	 * and mode 2 a one-pixel shadow down and right, then the text on top. A negative baseColor
	 * skips the effect.
	 */
	public static void drawShadowText(Canvas2 g, String text, int x, int y, int color, int baseColor, int anchor)
	{
		if (text == null || text.length() == 0)
		{
			return;
		}

		if (Config.useBatchCanvas)
		{
			BatchCanvas bCanvas = (BatchCanvas) g;
			switch (GameMainCanvas.textEffectMode)
			{
				case 1:
				case 0:
					bCanvas.setColor(color);
					bCanvas.drawString(text, x, y, anchor, baseColor);
					break;

				case 2:
					g.setColor(baseColor);
					drawLabel(g, text, x + 1, y + 1, anchor);

					g.setColor(color);

					drawLabel(g, text, x, y, anchor);

					break;

				default:
					// Other modes in batch mode draw only the text, shifted one pixel down and
					// right.
					g.setColor(color);
					drawLabel(g, text, x + 1, y + 1, anchor);
					break;
			}
			return;
		}

		if (baseColor < 0)
		{
			g.setColor(color);
			drawLabel(g, text, x, y, anchor);
			return;
		}

		// shadow
		switch (GameMainCanvas.textEffectMode)
		{
			case 0:
				g.setColor(baseColor);
				drawLabel(g, text, x + 1, y - 1, anchor);
				drawLabel(g, text, x - 1, y + 1, anchor);

				drawLabel(g, text, x - 1, y - 1, anchor);
				drawLabel(g, text, x + 1, y + 1, anchor);

				drawLabel(g, text, x, y - 1, anchor);
				drawLabel(g, text, x, y + 1, anchor);

				drawLabel(g, text, x - 1, y, anchor);
				drawLabel(g, text, x + 1, y, anchor);

				break;

			case 1:
				g.setColor(baseColor);
				drawLabel(g, text, x, y - 1, anchor);
				drawLabel(g, text, x, y + 1, anchor);

				drawLabel(g, text, x - 1, y, anchor);
				drawLabel(g, text, x + 1, y, anchor);

				break;

			case 2:
				g.setColor(baseColor);
				drawLabel(g, text, x + 1, y + 1, anchor);

				break;

			default:
				break;
		}

		g.setColor(color);
		drawLabel(g, text, x, y, anchor);
	}

	/**
	 * Fills with colors[0], then draws each later colour as a rectangle one pixel further in, 2
	 * pixels smaller each time. Example: x 0, width 20 and three colours give a 19x19 fill, an
	 * outline at 0 of size 19, then one at 1 of size 17.
	 */
	public static void drawColorBands(Canvas2 g, int x, int y, int width, int height, int[] colors)
	{
		int count = colors.length;

		g.setColor(colors[0]);
		g.fillRect(x, y, width - 1, height - 1);

		int x1 = x - 1;
		int x2 = width + 1;
		int y1 = y - 1;
		int y2 = height + 1;

		for (int i = 1; i < count; ++i)
		{
			x1++;
			x2 -= 2;

			y1++;
			y2 -= 2;

			g.setColor(colors[i]);

			g.drawRect(x1, y1, x2, y2);
		}
	}

	/**
	 * Draws fixed-width glyph frames, each as wide as baseFrame, and returns length × (charWidth +
	 * spacing) whatever the anchor; a null canvas only measures. Anchor bits: 1 centres
	 * horizontally, 8 right-aligns, 2 centres vertically, 0x20 bottom-aligns. Example: "12" with
	 * width 7, spacing 0 and anchor 1 starts 7 pixels left of x and returns 14.
	 */
	public static int drawDigits(Canvas2 g, SpriteSheet sheet, int baseFrame, String text, int x, int y,
			int spacing, int anchor)
	{
		if (sheet == null)
		{
			return 0;
		}
		int charWidth = sheet.getFrameWidth(baseFrame);
		int charHeight = sheet.getFrameHeight(baseFrame);
		int length = text.length();
		int totalWidth = length * charWidth;
		if ((anchor & 1) > 0)
		{
			totalWidth /= 2;
			x -= totalWidth;
		}
		else if ((anchor & 8) > 0)
		{
			x -= totalWidth;
		}
		if ((anchor & 2) > 0)
		{
			charHeight /= 2;
			y -= charHeight;
		}
		else if ((anchor & 0x20) > 0)
		{
			y -= charHeight;
		}
		int drawnWidth = 0;
		for (int i = 0; i < length; i++)
		{
			char chr = text.charAt(i);
			// frames after the ten digits: + - / ( )
			int frame = -1;
			if (chr >= '0' && chr <= '9')
			{
				frame = chr - 48;
			}
			else if (chr == '+')
			{
				frame = 10;
			}
			else if (chr == '-')
			{
				frame = 11;
			}
			else if (chr == '/')
			{
				frame = 12;
			}
			else if (chr == '(')
			{
				frame = 13;
			}
			else if (chr == ')')
			{
				frame = 14;
			}
			if (g != null)
			{
				sheet.drawFrame(g, frame + baseFrame, x, y);
			}
			int step = charWidth + spacing;
			x += step;
			drawnWidth += step;
		}
		return drawnWidth;
	}

	public static void drawNumberRow(Canvas2 g, int x, int y, int[] numbers, int row, int stage,
			int maxStage, int direction)
	{
		// this row will be drawn centered
		int baseFrame = GameMainCanvas.numberFrameBase + (row * GameMainCanvas.numberRowStride);
		int widthSum = numbers.length * GameMainCanvas.mainSheet.getFrameWidth(baseFrame);

		int actualX = x - (widthSum / 2);
		// The row is lifted by stage × maxStage / 100 pixels: stage 50 with maxStage 40 raises it
		// 20.
		int actualY = (y) - ((stage * maxStage) / 100);

		for (int i = 0; i < numbers.length; ++i)
		{
			int chr = numbers[i] + baseFrame;
			GameMainCanvas.mainSheet.drawFrame(g, chr, actualX, actualY);
			// The width used for centring assumes every frame is as wide as the base frame, while
			// each step advances by the actual frame width.
			actualX += GameMainCanvas.mainSheet.getFrameWidth(chr);
		}

	}

	public static void drawTextCentered(Canvas2 g, int x, int y, String str, int color1, int offsetBase, int stage, int maxstage, boolean hasShadow)
	{
		// Raised by offsetBase × stage / 100 pixels before drawing with anchor 33; the shadow
		// colour is 0.
		int offset_y = (y) - ((offsetBase * stage) / 100);
		if (hasShadow)
		{
			drawShadowText(g, str, x, offset_y, color1, 0, 33);
		}
		else
		{
			g.setColor(color1);
			g.drawString(str, x, offset_y, 33);
		}
	}

	public static Long makeKey(int type, int id)
	{
		// The type goes in the high 32 bits and the id in the low 32: type 3 with id 7 gives
		// 0x0000000300000007, and keyType returns 3.
		return new Long((long) id | ((long) type << 32));
	}

	public static int keyType(Long key)
	{
		return (int) (key >> 32);
	}

	/**
	 * Opcode 174 carries one int and three bytes, each keeping only the low 8 bits; failures are
	 * ignored.
	 */
	public static void sendCommand174(int cnum, int a1, int a2, int a3)
	{
		DataPacket p = new DataPacket(174);
		try
		{
			p.writeInt(cnum);
			p.writeByte((byte) a1);
			p.writeByte((byte) a2);
			p.writeByte((byte) a3);
			Graphics.sendPacket(p);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Returns a new image. Opaque white becomes fully transparent white, pixels already equal to
	 * 0xFFFFFF stay, and modifier is added to every other ARGB value. Example: 0xFF202020 +
	 * 0x101010 gives 0xFF303030.
	 */
	public static Bitmap2 tintImage(Bitmap2 img, int modifier)
	{
		int w = img.getWidth(), h = img.getHeight(), len = w * h;
		int[] data = new int[len];
		img.getRGB(data, 0, w, 0, 0, w, h);
		for (int i = 0; i < len; i++)
		{
			if (data[i] == 0xFFFFFFFF)
			{
				data[i] = 0xFFFFFF;
			}
			else if (data[i] != 0xFFFFFF)
			{
				data[i] += modifier;
			}
		}
		return Bitmap2.createRgb(data, w, h, true);
	}

	/**
	 * Like drawShadowText, except that in the non-batch path the text is drawn at (x + 1, y + 1)
	 * with the outline around it, so the outlined block spans x to x + 2. Mode 2 draws the text at
	 * (x, y) over a shadow and returns early.
	 */
	public static void drawOutline(Canvas2 g, String str, int x, int y, int color, int outlineColor,
			int anchor)
	{
		if (Config.useBatchCanvas)
		{

			BatchCanvas bCanvas = (BatchCanvas) g;
			int t = GameMainCanvas.textEffectMode;
			switch (t)
			{
				case 0:
				case 1:
					bCanvas.setColor(color);
					bCanvas.drawString(str, x, y, anchor, outlineColor);
					break;

				case 2:
					g.setColor(outlineColor);
					drawLabel(g, str, x + 1, y + 1, anchor);

					g.setColor(color);

					drawLabel(g, str, x, y, anchor);

					break;

				default:
					g.setColor(color);
					drawLabel(g, str, x + 1, y + 1, anchor);
					break;
			}
			return;
		}

		if (outlineColor < 0)
		{
			g.setColor(color);
			drawLabel(g, str, x, y, anchor);
			return;
		}

		int t = GameMainCanvas.textEffectMode;

		// the outline surrounds the text drawn at (x + 1, y + 1)
		switch (t)
		{
			case 0:
				g.setColor(outlineColor);

				drawLabel(g, str, x + 2, y, anchor);
				drawLabel(g, str, x, y + 2, anchor);

				drawLabel(g, str, x, y, anchor);
				drawLabel(g, str, x + 2, y + 2, anchor);

				drawLabel(g, str, x + 1, y, anchor);
				drawLabel(g, str, x + 1, y + 2, anchor);

				drawLabel(g, str, x, y + 1, anchor);
				drawLabel(g, str, x + 2, y + 1, anchor);
				break;

			case 1:
				g.setColor(outlineColor);
				drawLabel(g, str, x + 1, y, anchor);
				drawLabel(g, str, x + 1, y + 2, anchor);

				drawLabel(g, str, x, y + 1, anchor);
				drawLabel(g, str, x + 2, y + 1, anchor);
				break;

			case 2:
				g.setColor(outlineColor);
				drawLabel(g, str, x + 1, y + 1, anchor);

				g.setColor(color);

				drawLabel(g, str, x, y, anchor);

				return;

			default:
				break;
		}

		g.setColor(color);

		drawLabel(g, str, x + 1, y + 1, anchor);
	}

	/**
	 * A packet stored in packetCache under makeKey(typeId, id) for a unit already in the world is
	 * replayed instead of asking the server. Otherwise opcode 196 with the id is sent.
	 */
	public static void requestUnitInfo(int id)
	{
		BattleUnit sprite = GameWorld.getSpriteById(id);
		if (sprite != null)
		{
			DataPacket sub = (DataPacket) packetCache.get(makeKey(sprite
					.getTypeId(), sprite.getId()));
			if (sub != null)
			{
				// replay the cached packet instead of asking the server again
				sub.reset();
				// Stamps the requested id into the cached packet before it is queued on GameWorld.
				sub.writeId(id);
				GameWorld.enqueueOutgoing(sub);
				return;
			}
		}
		DataPacket p = new DataPacket(196);
		try
		{
			p.writeInt(id);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		Graphics.sendPacket(p);
	}

	/**
	 * Opcode 162 with three ints; failures are ignored.
	 */
	public static void sendCommand162(int v1, int v2, int v3)
	{
		DataPacket p = new DataPacket(162);
		try
		{
			p.writeInt(v1);
			p.writeInt(v2);
			p.writeInt(v3);
			Graphics.sendPacket(p);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Forwards the seven read fields to the unit as command 10070, preceded by a 1; the two bytes
	 * are sign-extended into the int array. An unknown unit drops the data, and the packet is not
	 * marked consumed.
	 */
	public static void handleAttribute(DataPacket packet)
	{
		int unitId = packet.readInt();
		int unitType = packet.readInt();
		int deviceId = packet.readInt();
		byte headIndex = packet.readByte();
		byte actionIndex = packet.readByte();
		int z = packet.readInt();
		int r = packet.readInt();
		BattleUnit b = GameWorld.getSpriteById(unitId);
		if (b != null)
		{
			b.sendCommand(10070, new int[]{1, unitId, unitType, deviceId, headIndex, actionIndex, z,
					r});
		}
	}

	/**
	 * @return the x position after the processed string
	 */
	public static int drawRichText(Canvas2 g, String string, int x, int y,
			int color, int outlineColor, boolean hasShadow, int anchor)
	{
		// Width 100000 lets the parse run without wrapping in practice, and measure mode keeps
		// resolved sprite objects in image entries for drawLines.
		return drawRichLines(g, parseMarkup(string, 100000, Graphics.font, true), x, y, color,
				outlineColor, hasShadow, anchor);
	}

	public static int drawRichLines(Canvas2 g, Vector lineEntries, int x, int y,
			int color, int outlineColor, boolean hasShadow, int anchor)
	{
		// Always uses Graphics.font for layout and drawing.
		return drawLines(
				g,
				lineEntries,
				x,
				y,
				color,
				outlineColor,
				hasShadow,
				anchor,
				Graphics.font);
	}

	/**
	 * Draws, or only measures when g is null, the entries from parseMarkup on one row and returns
	 * the final x. Image entries, which have colour -1, are skipped when measuring.
	 */
	public static int drawLines(Canvas2 g, Vector lineEntries, int x, int y,
			int color, int outlineColor, boolean hasShadow, int anchor, Font f)
	{
		Object[] entry;
		int textColor;
		boolean shadow;

		for (int j = 0, l = lineEntries.size(); j < l; j++)
		{
			entry = (Object[]) lineEntries.elementAt(j);

			// A null colour means the caller's default colour.
			if (entry[1] != null)
			{
				textColor = ((Integer) entry[1]).intValue();
				// image entry
				if (textColor == -1)
				{
					if (g != null)
					{
						int imageWidth;
						if (entry[2] instanceof TileMap)
						{
							TileMap tm = ((TileMap) entry[2]);
							int[] bounds = tm.getBounds((Integer) entry[4]);
							int frames = tm.getSegmentDuration((Integer) entry[4]);
							// Animates the segment by frameTick modulo its duration. The box is
							// placed with its left edge at x and centred on the font height.
							// Example: bounds {-8, -20, 16, 20} with a 16-pixel font draw at x +
							// 8, y + 18.
							tm.drawSegment(g, (Integer) entry[4], GameMainCanvas.frameTick % frames,
									(bounds[2] >> 1) + x - (bounds[0] + (bounds[2] >> 1)),
									y + (bounds[3] >> 1) - (bounds[1] + (bounds[3] >> 1))
											+ ((f.getHeight() - bounds[3]) >> 1));
							imageWidth = bounds[2];
						}
						else
						{
							((SpriteSheet) entry[2]).drawFrameAnchored(
									g,
									(Integer) entry[4],
									x,
									y + f.getHeight() / 2,
									0,
									6);
							imageWidth = ((SpriteSheet) entry[2]).getFrameWidth((Integer) entry[4]);
							if (entry.length > 6 && entry[5] != null)
							{
								((SpriteSheet) entry[5]).drawFrameAnchored(
										g,
										(Integer) entry[7],
										x + ((Integer) entry[6]).intValue(),
										y + f.getHeight() / 2,
										0,
										6);
							}
						}
						x += imageWidth;
						continue;
					}
					continue;
				}
			}
			else
			{
				textColor = color;
			}

			// Effect flag 1 forces no shadow, flag 2 forces a shadow, and otherwise the caller's
			// hasShadow applies.
			shadow = (entry[5] != null && ((Integer) entry[5]).intValue() == 1) ? false
					: (entry[5] != null && ((Integer) entry[5]).intValue() == 2) ? true
					: hasShadow;
			// drawTextRun returns the x after the run, so successive entries on the row follow one
			// another.
			x = drawTextRun(
					g,
					(String) entry[2],
					x,
					y,
					anchor,
					textColor,
					outlineColor,
					shadow,
					true,
					f);

		}
		return x;
	}

	public static int drawRichText(Canvas2 g, String string, int x, int y,
			int color, int outlineColor, boolean hasShadow, int anchor, Font f)
	{
		// Parses with the given font's character widths.
		Vector lines = parseMarkup(string, 100000, f, true);
		return drawRichLines(g, lines, x, y, color, outlineColor, hasShadow, anchor);
	}

	/**
	 * Marks the packet consumed, then passes its four ints to GameWorld.releaseCache.
	 */
	public static void handleDonePacket(DataPacket packet)
	{
		packet.consumed = true;
		int typeId = packet.readInt();
		int id = packet.readInt();
		int itemId = packet.readInt();
		int buffTime = packet.readInt();
		GameWorld.releaseCache(typeId, id, itemId, buffTime);
	}

	/**
	 * toUseCheck chooses command 10061 over 10060; the payload starts with 1 and ends with 0 in
	 * both cases.
	 */
	public static void handleUnitCommand(DataPacket p, boolean toUseCheck)
	{
		int unitId = p.readInt();
		int itemId = p.readInt();
		int customTime = p.readInt();
		BattleUnit sprite = GameWorld.getSpriteById(unitId);
		if (sprite != null)
		{
			if (toUseCheck)
			{
				sprite.sendCommand(
						10061,
						new int[]{1, unitId, itemId, customTime, 0});
			}
			else
			{
				sprite.sendCommand(
						10060,
						new int[]{1, unitId, itemId, customTime, 0});
			}
		}
	}

	/**
	 * Forwards the index and three ints as command 10130 when the unit exists.
	 */
	public static void handleBuildPacket(DataPacket p)
	{
		int index = p.readUnsignedByte();
		int unitId = p.readInt();
		int targetId = p.readInt();
		int startTime = p.readInt();
		BattleUnit sprite = GameWorld.getSpriteById(unitId);
		if (sprite != null)
		{
			sprite.sendCommand(10130, new int[]{1, index, unitId, targetId,
					startTime});
		}
	}

	/**
	 * Reads two ints, two shorts, a byte and a short, then forwards them as command 10150. The two
	 * shorts are doubled under the large UI model, the same rule handleUnitUpdate applies to
	 * positions.
	 */
	public static void handleSpawnPacket(DataPacket p)
	{
		int unitId = p.readInt();
		int cmd = p.readInt();
		int newCoin = p.readShort();
		int inGameTime = p.readShort();
		if (GameMainCanvas.getUiModel().equals("NewUI_AndroidLarge"))
		{
			newCoin <<= 1;
			inGameTime <<= 1;
		}
		int selectedIndex = p.readUnsignedByte();
		short number = p.readShort();
		p.consumed = true;
		BattleUnit sprite = GameWorld.getSpriteById(unitId);
		if (sprite != null)
		{
			sprite.sendCommand(
					10150,
					new int[]{1, unitId, cmd, number, newCoin, inGameTime,
							selectedIndex});
		}
	}

	/**
	 * Shared string-keyed store behind putObject and getObject. parseMarkup resolves image keys
	 * here, so a sprite must be stored before markup naming it is parsed.
	 */
	private static Hashtable<String, Object> objectCache = new Hashtable<>();

	/**
	 * Counts the files of the list that the file store does not hold yet; with request, asks the
	 * server for them.
	 */
	public static int loadStrings(String[] names, boolean request)
	{
		int missing = 0;
		for (int i = 0; i < names.length; i++)
		{
			// A null from loadFile counts as missing. Requests are sent as each missing file is
			// found, so the count reflects the state at the call.
			if (GameMainCanvas.tutorial.loadFile(names[i]) == null)
			{
				missing++;
				if (request)
					GameMainCanvas.tutorial.requestFile(names[i]);
			}
		}
		return missing;
	}

	/**
	 * Maps makeKey(type, id) to DataPacket. requestUnitInfo replays entries from it and
	 * removeEntriesByCode prunes them by type.
	 */
	public static Hashtable packetCache = new Hashtable();
	/** Script objects by makeKey(type, id). */
	public static Hashtable tileCache = new Hashtable();

	/**
	 * Per-instance table with one entry, under counterKey, holding the last id handed out.
	 */
	private Hashtable counters = new Hashtable();

	private Integer counterKey = new Integer(0);

	public int nextId()
	{
		// Locking counters makes the read-increment-write a single step across threads sharing
		// this instance.
		synchronized (counters)
		{
			int uid = ((Integer) counters.get(counterKey)).intValue() + 1;
			counters.put(counterKey, new Integer(uid));
			return uid;
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is unchecked after erasure, so no ClassCastException occurs and the original
		// Throwable is thrown as is.
		throw (T) thrown;
	}

}
