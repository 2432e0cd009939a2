/*
 * Represents one node of a script-driven widget tree whose data lives mostly in the int array
 * state; the constructor also caches that array in the scene's script VM and keeps the handle in
 * slot 33. Slots 3/4 hold an offset that getAbsoluteX/Y add up along the parent chain, and
 * setOffset caches the sums in slots 7/8, which the draw routines read. Drawing is data-driven:
 * registerHandler files int-array handlers into three lazily made maps (start, update, end), and
 * runHandlers dispatches each one on its slot 0 to a static draw routine. copy and cloneArray
 * build new, separately registered nodes from a copy of the state.
 */
package app.pager;

import android.util.Log;
import app.ui.Canvas2;
import app.ui.Font;
import app.scene.GameScene;
import app.scene.ScriptVm;
import app.tilemap.SpriteSheet;
import com.tordetix.sanguo.IconSprite;
import com.tordetix.util.IndexedMap;
import game.util.GameUtil;
import game.util.Graphics;

public class WidgetNode {
	public boolean enabled;
	boolean active;
	public boolean visible;
	boolean hidden;
	boolean focused;
	public Font style;
	/**
	 * Written by a child's fillBounds as this node's clip rectangle, then read back by that child.
	 */
	public int[] bounds;
	public LayoutPanel parent;
	private boolean clipping;
	public String tag;
	private boolean attached;
	/**
	 * Held by reference: the constructor writes into the caller's array, and the VM caches that
	 * same array.
	 */
	public int[] state;
	/**
	 * Two-slot argument buffer (state handle, canvas handle) refilled for this widget on each
	 * draw.
	 */
	public int[] handles;
	/**
	 * One-slot argument buffer carrying the state handle for cached event scripts.
	 */
	public int[] handle;
	public int[] savedClip;
	public int group;
	int pivotX;
	int pivotY;
	int slotIndex;
	int slotCount;
	/**
	 * Eight values from setParams; copyInto gives a copy its own array.
	 */
	int[] params;
	public GameScene engine;
	/**
	 * Handler maps keyed by Integer id, null until registerHandler first files into them;
	 * dispatchEvent and notifyListener leave a null map alone.
	 */
	IndexedMap updateCallbacks;
	IndexedMap startCallbacks;
	IndexedMap endCallbacks;
	/**
	 * One static id source for state slot 29 and for handler ids.
	 */
	private static final GameUtil gameUtil;
	
	static {
		gameUtil = new GameUtil();
	}

	/**
	 * A zero in slots 13 and 15 becomes Integer.MAX_VALUE, slot 29 gets a new id and slot 1 copies
	 * slot 0. The node is added to the scene before its state is cached in the VM under the VM
	 * monitor.
	 */
	public WidgetNode(final GameScene engine, final int n, final int[] state, final String tag) {
		this.enabled = true;
		this.active = true;
		this.visible = true;
		this.style = Graphics.defaultFont;
		this.bounds = new int[4];
		this.clipping = false;
		this.handles = new int[2];
		this.handle = new int[1];
		this.savedClip = new int[4];
		this.updateCallbacks = null;
		this.startCallbacks = null;
		this.endCallbacks = null;
		this.state = state;
		this.tag = tag;
		this.engine = engine;
		if (this.state[13] == 0) {
			this.state[13] = Integer.MAX_VALUE;
		}
		if (this.state[15] == 0) {
			this.state[15] = Integer.MAX_VALUE;
		}
		this.state[29] = WidgetNode.gameUtil.nextId();
		engine.addSprite(this);
		this.state[1] = this.state[0];
		synchronized (this.engine.vm) {
			this.state[33] = this.engine.vm.put(this.engine.vm.cacheValue(this.state));
		}
	}

	/**
	 * Draws a nine-part frame from one sprite sheet. Corner frames come from slots 5, 7, 9 and 12,
	 * and edges (top 6, bottom 10, left 8, right 11) are tiled between them, each with its own
	 * transform from slots 13 to 20. An optional centre fill comes from slot 2, where -1 means
	 * none. Size is taken from slots 29/30, falling back to the widget's size when zero, and
	 * position is the widget's absolute position plus slots 24/25.
	 */
	public static void drawFrame(final WidgetNode widgetNode, final Canvas2 canvas, final int[] array) {
		final SpriteSheet spriteSheet = (SpriteSheet) widgetNode.engine.vm.resolveValue(array[1]);
		final int topLeftWidth = spriteSheet.getFrameWidth(array[5]);
		final int topLeftHeight = spriteSheet.getFrameHeight(array[5]);
		final int topRightWidth = spriteSheet.getFrameWidth(array[7]);
		final int topRightHeight = spriteSheet.getFrameHeight(array[7]);
		final int bottomLeftWidth = spriteSheet.getFrameWidth(array[9]);
		final int bottomLeftHeight = spriteSheet.getFrameHeight(array[9]);
		final int bottomRightWidth = spriteSheet.getFrameWidth(array[12]);
		final int bottomRightHeight = spriteSheet.getFrameHeight(array[12]);
		int width = (array[29] != 0) ? array[29] : widgetNode.state[5];
		int height = (array[30] != 0) ? array[30] : widgetNode.state[6];
		int x = widgetNode.state[7] + array[24];
		int y = widgetNode.state[8] + array[25];
		// Example: an inner area of 100 by 50 with 8-pixel corners becomes a 116 by 66 frame
		// starting 8 pixels up and to the left.
		if (array[3] == 0) {
			// the size given is the inner area, so the frame grows around it
			width += topLeftWidth + topRightWidth;
			height += topLeftHeight + bottomLeftHeight;
			x -= topLeftWidth;
			y -= topLeftHeight;
		}
		spriteSheet.drawFrameTransformed(canvas, array[5], x, y, array[13]);
		spriteSheet.drawFrameAnchored(canvas, array[7], x + width, y, array[15], 24);
		spriteSheet.drawFrameAnchored(canvas, array[9], x, y + height, array[17], 36);
		spriteSheet.drawFrameAnchored(canvas, array[12], x + width, y + height, array[20], 40);
		// Each edge spans the gap between its two corners; a 116-wide frame with 8-pixel corners
		// tiles 100 pixels of top edge from x + 8.
		GameUtil.drawRepeatedX(canvas, x + topLeftWidth, y, width - topLeftWidth - topRightWidth, spriteSheet, array[6], array[14]);
		GameUtil.drawRepeatedX(canvas, x + bottomLeftWidth, y + height - bottomLeftHeight, width - bottomLeftWidth - bottomRightWidth, spriteSheet, array[10], array[18]);
		GameUtil.drawRepeatedY(canvas, x, y + topLeftHeight, height - topLeftHeight - bottomLeftHeight, spriteSheet, array[8], array[16]);
		GameUtil.drawRepeatedY(canvas, x + width - topRightWidth, y + topRightHeight, height - topRightHeight - bottomRightHeight, spriteSheet, array[11], array[19]);
		// The centre covers the same gap in both directions; with slot 33 at 1, slot 2 is a frame
		// index drawn scaled, otherwise it is a colour.
		if (array[2] != -1) {
			if (array[33] == 1) {
				spriteSheet.drawFrameScaled(canvas, array[2], x + topLeftWidth, y + topLeftHeight, 0, 20, width - topLeftWidth - topRightWidth, height - topLeftHeight - bottomLeftHeight);
			} else if ((array[2] & 0xFF000000) != 0x0) {
				// colours with alpha bits go through the blending fill
				GameUtil.fillRect(canvas, array[2], x + topLeftWidth, y + topLeftHeight, width - topLeftWidth - topRightWidth, height - topLeftHeight - bottomLeftHeight);
			} else {
				canvas.setColor(array[2]);
				canvas.fillRect(x + topLeftWidth, y + topLeftHeight, width - topLeftWidth - topRightWidth, height - topLeftHeight - bottomLeftHeight);
			}
		}
	}

	/**
	 * Three-part horizontal bar: left cap frame 8, right cap frame 11 and frame 6 tiled between
	 * them. Slot 29 must be above zero to override the widget's width, unlike drawFrame's non-zero
	 * test. Example: width 100 with caps of 10 and 12 tiles 78 pixels starting at x + 10.
	 */
	public static void drawRowBar(final WidgetNode widgetNode, final Canvas2 canvas, final int[] array) {
		final int width = (array[29] > 0) ? array[29] : widgetNode.state[5];
		final int x = widgetNode.state[7] + array[24];
		final int y = widgetNode.state[8] + array[25];
		final SpriteSheet spriteSheet = (SpriteSheet) widgetNode.engine.vm.resolveValue(array[1]);
		final int leftWidth = spriteSheet.getFrameWidth(array[8]);
		final int rightWidth = spriteSheet.getFrameWidth(array[11]);
		spriteSheet.drawFrameTransformed(canvas, array[8], x, y, array[16]);
		GameUtil.drawRepeatedX(canvas, x + leftWidth, y, width - leftWidth - rightWidth, spriteSheet, array[6], array[14]);
		spriteSheet.drawFrameTransformed(canvas, array[11], x + width - rightWidth, y, array[19]);
	}

	/**
	 * Sets the clip straight from slots 24, 25, 29 and 30 as canvas coordinates, not offset by the
	 * widget's position. The clip stays for later handlers; drawTree puts back its saved clip only
	 * when the widget has clipping on.
	 */
	public static void applyClip(final WidgetNode widgetNode, final Canvas2 canvas, final int[] array) {
		canvas.setClip(array[24], array[25], array[29], array[30]);
	}

	/**
	 * Draws frame slot 5 with transform 13 and anchor 4. It returns early when the frame index is
	 * negative or the canvas or sheet is null, first logging if the tag contains QActionIcon.
	 */
	public static void drawImage(final WidgetNode widgetNode, final Canvas2 canvas, final int[] array) {
		final int x = widgetNode.state[7] + array[24];
		final int y = widgetNode.state[8] + array[25];
		final int width = array[29];
		final int height = array[30];
		final SpriteSheet spriteSheet = (SpriteSheet) widgetNode.engine.vm.resolveValue(array[1]);
		if (array[5] < 0 || canvas == null || spriteSheet == null) {
			if (widgetNode.tag.contains("QActionIcon")) {
				Log.e("DEBUG", "gw: " + widgetNode.tag + ":" + widgetNode.engine.getName() + ":topleftindex:" + array[5] + ":imagename:" + (spriteSheet != null ? spriteSheet.path : null));
			}
			return;
		}
		// If either size is set the frame is scaled, a missing side taking the frame's own size:
		// width 40 and height 0 on a 32 by 16 frame draws 40 by 16.
		if (width > 0 || height > 0) {
			spriteSheet.drawFrameScaled(canvas, array[5], x, y, array[13], array[4], (width > 0) ? width : spriteSheet.getFrameWidth(array[5]), (height > 0) ? height : spriteSheet.getFrameHeight(array[5]));
		} else {
			spriteSheet.drawFrameAnchored(canvas, array[5], x, y, array[13], array[4]);
		}
	}

	/**
	 * Draws only a horizontal line of the resolved width along the top edge, in colour slot 2; a
	 * zero width falls back to the widget's width.
	 */
	public static void drawLine(final WidgetNode widgetNode, final Canvas2 canvas, final int[] array) {
		final int x = widgetNode.state[7] + array[24];
		final int y = widgetNode.state[8] + array[25];
		final int width = (array[29] == 0) ? widgetNode.state[5] : array[29];
		final int height = (array[30] == 0) ? widgetNode.state[6] : array[30];
		canvas.setColor(array[2]);
		canvas.drawLine(x, y, x + width, y);
	}

	/**
	 * Fills the widget's area, or slots 29/30 where non-zero. A colour with any of its top eight
	 * bits set goes through GameUtil.fillRect; otherwise it gets a plain fill.
	 */
	public static void fillRect(final WidgetNode widgetNode, final Canvas2 canvas, final int[] array) {
		final int x = widgetNode.state[7] + array[24];
		final int y = widgetNode.state[8] + array[25];
		final int width = (array[29] == 0) ? widgetNode.state[5] : array[29];
		final int height = (array[30] == 0) ? widgetNode.state[6] : array[30];
		if ((array[2] & 0xFF000000) != 0x0) {
			GameUtil.fillRect(canvas, array[2], x, y, width, height);
		} else {
			canvas.setColor(array[2]);
			canvas.fillRect(x, y, width, height);
		}
	}

	/**
	 * Draws the object resolved from slot 23: slot 22 at 1 draws it at the widget's position, and
	 * any other value paints it at 0,0. Nothing is drawn when it resolves to null.
	 */
	public static void drawComponent(final WidgetNode widgetNode, final Canvas2 canvas, final int[] array) {
		final int x = widgetNode.state[7] + array[24];
		final int y = widgetNode.state[8] + array[25];
		final IconSprite iconSprite = (IconSprite) widgetNode.engine.vm.resolveValue(array[23]);
		if (iconSprite == null) {
			return;
		}
		if (array[22] == 1) {
			iconSprite.renderItem(canvas, x, y);
		} else {
			iconSprite.paint(canvas, 0, 0);
		}
	}

	/**
	 * Tiles frame slot 6 with transform 14 over the length in slot 26, across when slot 32 is zero
	 * and down otherwise.
	 */
	public static void drawSprite(final WidgetNode widgetNode, final Canvas2 canvas, final int[] array) {
		final int x = widgetNode.state[7] + array[24];
		final int y = widgetNode.state[8] + array[25];
		final SpriteSheet spriteSheet = (SpriteSheet) widgetNode.engine.vm.resolveValue(array[1]);
		if (array[32] == 0) {
			GameUtil.drawRepeatedX(canvas, x, y, array[26], spriteSheet, array[6], array[14]);
		} else {
			GameUtil.drawRepeatedY(canvas, x, y, array[26], spriteSheet, array[6], array[14]);
		}
	}

	/**
	 * Runs script slot 21 with the state handle and a new canvas handle, the same pair drawTree
	 * builds, then hands the canvas handle to dispatchCommand.
	 */
	public static void sendMessage(final WidgetNode widgetNode, final Canvas2 canvas, final int[] array) {
		final int scriptId = array[21];
		final ScriptVm vm = widgetNode.engine.vm;
		final int[] args = { widgetNode.state[33], vm.put(vm.cacheValue(canvas)) };
		vm.runFrame(scriptId, args);
		vm.dispatchCommand(args[1]);
	}

	/**
	 * Returns count state arrays, each from a separate copy, so every element belongs to a new
	 * node added to gameScene and cached in its VM in its own right.
	 */
	public static Object[] cloneArray(final GameScene gameScene, final WidgetNode widgetNode, final int count) {
		final Object[] array = new Object[count];
		for (int i = 0; i < count; ++i) {
			array[i] = widgetNode.copy(gameScene).state;
		}
		return array;
	}

	public void resolveRoot() {
		if (this instanceof RootNode) {
			final RootNode rootNode = (RootNode) this;
		} else {
			this.findRoot();
		}
	}

	/**
	 * Removes the handler with this key from list 0, 1 or 2; a missing list or any other listType
	 * does nothing.
	 */
	public void notifyListener(final int key, final int listType) {
		switch (listType) {
		case 0: {
			if (this.startCallbacks != null) {
				this.startCallbacks.remove(new Integer(key));
				break;
			}
			break;
		}
		case 1: {
			if (this.updateCallbacks != null) {
				this.updateCallbacks.remove(new Integer(key));
				break;
			}
			break;
		}
		case 2: {
			if (this.endCallbacks != null) {
				this.endCallbacks.remove(new Integer(key));
				break;
			}
			break;
		}
		}
	}

	/**
	 * Stamps the key into slot 28 even when nothing is stored, then files the array under that
	 * key, replacing any handler already there. Unlike registerHandler, it never creates a missing
	 * list.
	 */
	public void dispatchEvent(final int[] array, final int key, final int listType) {
		array[28] = key;
		switch (listType) {
		case 0: {
			if (this.startCallbacks != null) {
				this.startCallbacks.put(new Integer(key), array);
				break;
			}
			break;
		}
		case 1: {
			if (this.updateCallbacks != null) {
				this.updateCallbacks.put(new Integer(key), array);
				break;
			}
			break;
		}
		case 2: {
			if (this.endCallbacks != null) {
				this.endCallbacks.put(new Integer(key), array);
				break;
			}
			break;
		}
		}
	}

	/**
	 * Argument order differs from slot order: left goes to 10, top to 12, right to 9 and bottom to
	 * 11.
	 */
	public void setMargins(final int left, final int top, final int right, final int bottom) {
		this.state[10] = left;
		this.state[9] = right;
		this.state[11] = bottom;
		this.state[12] = top;
	}

	/**
	 * The offset goes in first so slots 7/8 are current, then the size. If the node is enabled and
	 * has a slot-26 script, that script gets the state handle, x, y, width and height under the VM
	 * monitor.
	 */
	public void setBounds(final int x, final int y, final int width, final int height) {
		this.setOffset(x, y);
		this.state[5] = width;
		this.state[6] = height;
		if (this.enabled && this.state[26] != 0) {
			synchronized (this.engine.vm) {
				this.engine.vm.execute(this.state[26], new int[] { this.state[33], x, y, width, height });
			}
		}
	}

	/**
	 * Copies flags, parent, tag, pivot, group, slot fields and a private copy of params. State,
	 * style, clipping and the handler maps are not copied, so the target keeps its own.
	 */
	void copyInto(final WidgetNode widgetNode) {
		widgetNode.active = this.active;
		widgetNode.parent = this.parent;
		widgetNode.tag = this.tag;
		widgetNode.hidden = this.hidden;
		widgetNode.attached = this.attached;
		widgetNode.focused = this.focused;
		widgetNode.enabled = this.enabled;
		widgetNode.pivotX = this.pivotX;
		widgetNode.pivotY = this.pivotY;
		widgetNode.visible = this.visible;
		widgetNode.group = this.group;
		if (this.params != null) {
			widgetNode.params = new int[this.params.length];
			System.arraycopy(this.params, 0, widgetNode.params, 0, widgetNode.params.length);
		}
		widgetNode.slotIndex = this.slotIndex;
		widgetNode.slotCount = this.slotCount;
	}

	public void setActive(final boolean active) {
		this.active = active;
	}

	public void setStyle(final Font style) {
		this.style = style;
	}

	public void setParams(final int v0, final int v1, final int v2, final int v3, final int v4, final int v5, final int v6, final int v7) {
		this.params = new int[8];
		this.params[0] = v0;
		this.params[1] = v1;
		this.params[2] = v2;
		this.params[3] = v3;
		this.params[4] = v4;
		this.params[5] = v5;
		this.params[6] = v6;
		this.params[7] = v7;
	}

	public void setSpacing(final int horizontal, final int vertical) {
		this.state[14] = horizontal;
		this.state[16] = vertical;
	}

	public void setSlot(final int slot) {
		this.slotIndex = slot;
	}

	public void setClipping(final boolean clipping) {
		this.clipping = clipping;
	}

	public void setAttached(final boolean attached) {
		this.attached = attached;
		this.resolveRoot();
	}

	/**
	 * Slots 7/8 are recomputed from the parent chain, so the parents' offsets must already be
	 * current.
	 */
	public void setOffset(final int x, final int y) {
		this.state[3] = x;
		this.state[4] = y;
		this.state[7] = this.getAbsoluteX();
		this.state[8] = this.getAbsoluteY();
	}

	public void setPivot(final int pivotX, final int pivotY) {
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
		this.resolveRoot();
	}

	public void setSize(final int width, final int height) {
		this.state[5] = width;
		this.state[6] = height;
	}

	/**
	 * The sense is inverted: true clears hidden and false sets it.
	 */
	public void setHidden(final boolean show) {
		this.hidden = !show;
	}

	/**
	 * Gives the handler a new id in slot 28 and files it in the list chosen by slot 27, creating
	 * the map on first use. Any other slot-27 value stamps the id but files nothing.
	 */
	public void registerHandler(final int[] array) {
		final int nextId = WidgetNode.gameUtil.nextId();
		array[28] = nextId;
		switch (array[27]) {
		case 0: {
			if (this.startCallbacks == null) {
				this.startCallbacks = new IndexedMap();
			}
			this.startCallbacks.put(new Integer(nextId), array);
			break;
		}
		case 1: {
			if (this.updateCallbacks == null) {
				this.updateCallbacks = new IndexedMap();
			}
			this.updateCallbacks.put(new Integer(nextId), array);
			break;
		}
		case 2: {
			if (this.endCallbacks == null) {
				this.endCallbacks = new IndexedMap();
			}
			this.endCallbacks.put(new Integer(nextId), array);
			break;
		}
		}
	}

	/**
	 * listType 0 picks start and 2 picks end; every other value picks update. Handlers run in map
	 * index order, the size is read once before the loop, and handler kinds outside 0 to 8 are
	 * passed over.
	 */
	public void runHandlers(final Canvas2 canvas, final int listType) {
		IndexedMap indexedMap;
		if (listType == 0) {
			indexedMap = this.startCallbacks;
		} else if (listType == 2) {
			indexedMap = this.endCallbacks;
		} else {
			indexedMap = this.updateCallbacks;
		}
		if (indexedMap == null) {
			return;
		}
		for (int size = indexedMap.size(), i = 0; i < size; ++i) {
			final int[] array = (int[]) indexedMap.getValue(i);
			// handlers flagged with 1 in slot 31 are skipped
			if (array[31] != 1) {
				switch (array[0]) {
				case 0: {
					drawFrame(this, canvas, array);
					break;
				}
				case 1: {
					drawRowBar(this, canvas, array);
					break;
				}
				case 3: {
					fillRect(this, canvas, array);
					break;
				}
				case 6: {
					drawImage(this, canvas, array);
					break;
				}
				case 2: {
					drawSprite(this, canvas, array);
					break;
				}
				case 8: {
					applyClip(this, canvas, array);
					break;
				}
				case 4: {
					sendMessage(this, canvas, array);
					break;
				}
				case 5: {
					drawComponent(this, canvas, array);
					break;
				}
				case 7: {
					drawLine(this, canvas, array);
					break;
				}
				}
			}
		}
	}

	/**
	 * Hands the state handle to dispatchCommand only while the VM still resolves it to a value.
	 */
	public void release() {
		synchronized (this.engine.vm) {
			if (this.engine.vm.resolveValue(this.state[33]) != null) {
				this.engine.vm.dispatchCommand(this.state[33]);
			}
		}
	}

	/**
	 * Adds slot 3 of this node and of every ancestor: offsets 5, 10 and 20 give 35.
	 */
	public int getAbsoluteX() {
		int x = this.state[3];
		for (WidgetNode widgetNode = this.parent; widgetNode != null; widgetNode = widgetNode.parent) {
			x += widgetNode.state[3];
		}
		return x;
	}

	public int getAbsoluteY() {
		int y = this.state[4];
		for (WidgetNode widgetNode = this.parent; widgetNode != null; widgetNode = widgetNode.parent) {
			y += widgetNode.state[4];
		}
		return y;
	}

	/**
	 * The constructor gives the copy a new slot-29 id, a new VM handle in slot 33 and slot 1 reset
	 * to slot 0, and adds it to the scene; copyInto then replaces the empty tag with the source's.
	 */
	public WidgetNode copy(final GameScene gameScene) {
		final WidgetNode widgetNode = new WidgetNode(gameScene, 0, this.copyState(), "");
		this.copyInto(widgetNode);
		return widgetNode;
	}

	public Font getStyle() {
		return this.style;
	}

	/**
	 * Recurses to the top first, each ancestor writing its own rectangle into its bounds field. It
	 * then passes this node's rectangle (slots 7/8 plus 31/32, size 5/6) and the parent's bounds
	 * to GameUtil.intersectRect. A node without a parent uses its own rectangle, and every
	 * ancestor's bounds is rewritten along the way.
	 */
	public void fillBounds(final int[] array) {
		if (this.parent != null) {
			this.parent.fillBounds(this.parent.bounds);
			GameUtil.intersectRect(this.state[7] + this.state[31], this.state[8] + this.state[32], this.state[5], this.state[6], this.parent.bounds[0], this.parent.bounds[1], this.parent.bounds[2], this.parent.bounds[3], array);
		} else {
			array[0] = this.state[7] + this.state[31];
			array[1] = this.state[8] + this.state[32];
			array[2] = this.state[5];
			array[3] = this.state[6];
		}
	}

	public boolean getClipping() {
		return this.clipping;
	}

	/**
	 * Looks a handler up by its key in the chosen list; null when that list is missing or listType
	 * is unknown.
	 */
	public int[] getRegisteredState(final int key, final int listType) {
		switch (listType) {
		case 0: {
			if (this.startCallbacks != null) {
				return (int[]) this.startCallbacks.get(new Integer(key));
			}
			return null;
		}
		case 1: {
			if (this.updateCallbacks != null) {
				return (int[]) this.updateCallbacks.get(new Integer(key));
			}
			return null;
		}
		case 2: {
			if (this.endCallbacks != null) {
				return (int[]) this.endCallbacks.get(new Integer(key));
			}
			return null;
		}
		default: {
			return null;
		}
		}
	}

	/**
	 * Looks up by position rather than by key; an index at or past the list size returns null.
	 */
	public int[] getStateAt(final int index, final int listType) {
		switch (listType) {
		case 0: {
			if (this.startCallbacks != null && index < this.startCallbacks.size()) {
				return (int[]) this.startCallbacks.getValue(index);
			}
			return null;
		}
		case 1: {
			if (this.updateCallbacks != null && index < this.updateCallbacks.size()) {
				return (int[]) this.updateCallbacks.getValue(index);
			}
			return null;
		}
		case 2: {
			if (this.endCallbacks != null && index < this.endCallbacks.size()) {
				return (int[]) this.endCallbacks.getValue(index);
			}
			return null;
		}
		default: {
			return null;
		}
		}
	}

	/**
	 * Returns the nearest RootNode among the ancestors, starting from the parent rather than the
	 * node itself, or null if there is none.
	 */
	public RootNode findRoot() {
		if (this.parent instanceof RootNode) {
			return (RootNode) this.parent;
		}
		if (this.parent != null) {
			return this.parent.findRoot();
		}
		return null;
	}

	public int getPivotX() {
		return this.pivotX;
	}

	public int getPivotY() {
		return this.pivotY;
	}

	public boolean getVisible() {
		return this.visible;
	}

	/**
	 * A new int array with the same values, so a copy's state does not alias this one.
	 */
	int[] copyState() {
		final int[] array = new int[this.state.length];
		System.arraycopy(this.state, 0, array, 0, array.length);
		return array;
	}

	public boolean getFocused() {
		return this.focused;
	}

	public boolean getAttached() {
		return this.attached;
	}

	/**
	 * Moves both the offset and the cached absolute slots by the same amount without walking the
	 * parents; only this node's four slots change.
	 */
	public void translate(final int dx, final int dy) {
		this.state[3] += dx;
		this.state[4] += dy;
		this.state[7] += dx;
		this.state[8] += dy;
	}
}
