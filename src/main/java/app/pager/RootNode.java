/*
 * Drives script events over a tree of widgets rooted at this panel. fireEvent maps an event type
 * to a script field and collects (widget, script id) pairs into three reusable vectors.
 * cacheChildren copies those pairs into per-type arrays, and sendCached then runs them through the
 * scene's script VM. The draw type instead walks the tree in drawTree, running each widget's
 * start, update and end phases and recursing into its children between update and end.
 * setFocusedChild tracks focus in focusedChild and runs the slot-23 focus script on the old and
 * new widget; the VM calls from fireEvent and setFocus are made while holding the VM's monitor.
 */
package app.pager;

import app.ui.Canvas2;
import app.scene.GameScene;
import app.scene.ScriptVm;
import game.util.Graphics;
import java.lang.reflect.Array;
import java.util.Vector;

public class RootNode extends LayoutPanel {
	public static WidgetNode mouseOver;
	public static WidgetNode mouseDown;
	public static boolean dragging;
	public static int lastX;
	public static int lastY;
	public static int startX;
	public static int startY;
	public static boolean paused;
	public static int screenWidth;
	public static int screenHeight;
	public boolean modal;
	public String onEnterScript;
	public String onLeaveScript;
	public String onTickScript;
	public String onPauseScript;
	public boolean needsLayout;
	public boolean needsRelayout;
	public boolean needsRefresh;
	/**
	 * Per-event caches indexed by slot = event type minus 1, four slots of 100 entries at first;
	 * childCache, argCache and idCache hold the widgets, their state arrays and their script ids
	 * at matching indices.
	 */
	WidgetNode[][] childCache;
	Object[][] argCache;
	int[][] idCache;
	/**
	 * Side codes for the draw type only, filled at the same indices; one array shared by every
	 * slot.
	 */
	int[] sideCache;
	/**
	 * Number of valid entries in each slot; entries past it are leftovers from an earlier, longer
	 * fill.
	 */
	int[] countCache;
	public WidgetNode focusedChild;
	/**
	 * Six-int argument buffer reused by setFocus, written only while the VM monitor is held.
	 */
	private int[] scratch;
	/**
	 * Working vectors that fireEvent clears on each call: the widgets, their script ids as
	 * Integers and, for the draw type, side codes, kept index-aligned.
	 */
	Vector nodes;
	Vector ordinals;
	Vector priorities;

	public RootNode(final GameScene gameScene, final int n, final int[] array, final boolean modal, final String s) {
		super(gameScene, n, array, s);
		// Array.newInstance with two lengths builds a full 4 by 100 matrix, so each slot row
		// exists before cacheChildren reads its length.
		this.childCache = (WidgetNode[][]) Array.newInstance(WidgetNode.class, 4, 100);
		this.argCache = (Object[][]) Array.newInstance(Object.class, 4, 100);
		this.idCache = (int[][]) Array.newInstance(Integer.TYPE, 4, 100);
		this.sideCache = new int[100];
		this.countCache = new int[4];
		this.scratch = new int[6];
		this.nodes = new Vector();
		this.ordinals = new Vector();
		this.priorities = new Vector();
		this.modal = modal;
	}

	/**
	 * Appends entries in a fixed order. For type 4 the root's slot-34 script comes first with side
	 * 0. Next comes the root's own script, if non-zero and the root is visible, then whatever
	 * collectByType adds. For type 4 the root's slot-35 script comes last with side 2. Sides are
	 * added only for type 4, the only type for which cacheChildren reads them.
	 */
	private void collectEvents(final int type, final int scriptId, final Vector widgets, final Vector scriptIds, final Vector sides) {
		if (type == 4 && this.state[34] > 0) {
			widgets.addElement(this);
			scriptIds.addElement(new Integer(this.state[34]));
			sides.addElement(new Integer(0));
		}
		if (scriptId != 0 && this.visible) {
			widgets.addElement(this);
			scriptIds.addElement(new Integer(scriptId));
			if (type == 4) {
				sides.addElement(new Integer(0));
			}
		}
		this.collectByType(type, widgets, scriptIds, sides);
		if (type == 4 && this.state[35] > 0) {
			widgets.addElement(this);
			scriptIds.addElement(new Integer(this.state[35]));
			sides.addElement(new Integer(2));
		}
	}

	/**
	 * Runs each cached script id in order, skipping ids of zero or below; each widget's one-slot
	 * handle array carries its state handle from slot 33 as the frame argument.
	 */
	private void sendCached(final WidgetNode[] widgets, final Object[] args, final int[] scriptIds, final int count) {
		for (int i = 0; i < count; ++i) {
			final int id = scriptIds[i];
			if (id > 0) {
				final ScriptVm vm = this.engine.vm;
				widgets[i].handle[0] = widgets[i].state[33];
				vm.runFrame(id, widgets[i].handle);
			}
		}
	}

	/**
	 * Walks from the widget up through its parents, nearest first, adding every node whose slot 19
	 * holds a positive script id; a null start adds nothing. For a focused button inside a panel
	 * inside the root, the order is button, panel, root, each only if its id is positive.
	 */
	private void collectTriggers(final WidgetNode widget, final Vector widgets, final Vector scriptIds) {
		if (widget != null) {
			if (widget.state[19] > 0) {
				widgets.addElement(widget);
				scriptIds.addElement(new Integer(widget.state[19]));
			}
			if (widget.parent != null) {
				this.collectTriggers(widget.parent, widgets, scriptIds);
			}
		}
	}

	/**
	 * Draws one subtree in three phases per widget: start (list 0, else the slot-34 script),
	 * update (list 1, else slot 20) and end (list 2, else slot 35), with children drawn between
	 * update and end. A non-null handler map replaces the script even when empty. An invisible or
	 * attached widget is skipped together with its whole subtree.
	 */
	private void drawTree(final WidgetNode widget, final Canvas2 canvas) {
		if (!widget.visible) {
			return;
		}
		if (widget.getAttached()) {
			return;
		}
		// The clip is read before any change so it can be put back after the subtree, keeping a
		// clipping widget's clip from leaking to its siblings.
		final int clipX = canvas.getClipX();
		final int clipY = canvas.getClipY();
		final int clipWidth = canvas.getClipWidth();
		final int clipHeight = canvas.getClipHeight();
		boolean restoreClip = false;
		if (widget.getClipping()) {
			restoreClip = true;
			// savedClip here is the root's buffer, reused at every depth; it goes into setClip at
			// once, before recursion can overwrite it.
			widget.fillBounds(this.savedClip);
			canvas.setClip(this.savedClip[0], this.savedClip[1], this.savedClip[2], this.savedClip[3]);
		}
		final ScriptVm vm = this.engine.vm;
		// handles[0] is the widget's state handle and handles[1] a new VM handle for the canvas;
		// every phase script and handler of this widget receives the same pair.
		widget.handles[0] = widget.state[33];
		widget.handles[1] = vm.put(vm.cacheValue(canvas));
		if (widget.startCallbacks != null) {
			widget.runHandlers(canvas, 0);
		} else if (widget.state[34] > 0) {
			vm.runFrame(widget.state[34], widget.handles);
		}
		if (widget instanceof PageControl) {
			((PageControl) widget).draw();
		}
		if (widget.updateCallbacks != null) {
			widget.runHandlers(canvas, 1);
		} else if (widget.state[20] > 0) {
			vm.runFrame(widget.state[20], widget.handles);
		}
		if (widget instanceof LayoutPanel) {
			final LayoutPanel layoutPanel = (LayoutPanel) widget;
			if (layoutPanel.inlineChildren) {
				layoutPanel.updateTree();
			} else {
				for (int size = layoutPanel.children.size(), i = 0; i < size; ++i) {
					this.drawTree((WidgetNode) layoutPanel.children.elementAt(i), canvas);
				}
			}
		}
		if (widget.endCallbacks != null) {
			widget.runHandlers(canvas, 2);
		} else if (widget.state[35] > 0) {
			vm.runFrame(widget.state[35], widget.handles);
		}
		// The canvas handle made above goes to dispatchCommand once all three phases are done.
		vm.dispatchCommand(widget.handles[1]);
		if (restoreClip) {
			canvas.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	public void clearHooks() {
	}

	/**
	 * The focused flag is set first in every case. Then, if slot 23 holds a script, it runs with
	 * the state handle, 0 when gaining focus or 1 when losing it, and four zeros.
	 */
	private void setFocus(final WidgetNode widget, final boolean focused) {
		widget.focused = focused;
		final int n = focused ? 0 : 1;
		if (widget.state[23] != 0) {
			synchronized (this.engine.vm) {
				this.scratch[0] = widget.state[33];
				this.scratch[1] = n;
				this.scratch[2] = 0;
				this.scratch[3] = 0;
				this.scratch[4] = 0;
				this.scratch[5] = 0;
				this.engine.vm.execute(widget.state[23], this.scratch);
			}
		}
	}

	/**
	 * True when the widget is the focused child or any ancestor of it; false whenever nothing is
	 * focused.
	 */
	public boolean isInFocusPath(final WidgetNode widget) {
		if (this.focusedChild != null) {
			if (widget == this.focusedChild) {
				return true;
			}
			for (WidgetNode ancestor = this.focusedChild.parent; ancestor != null; ancestor = ancestor.parent) {
				if (ancestor == widget) {
					return true;
				}
			}
		}
		return false;
	}

	public GameScene getEngine() {
		return this.engine;
	}

	/**
	 * Type 1 uses onEnterScript and slot 18, type 2 onPauseScript and slot 21, type 3
	 * onLeaveScript, and type 4 onTickScript and slot 20; any other type only clears the vectors.
	 * The String field is tested only for null, as the gate to run anything. checkRelayout matters
	 * only for type 3.
	 */
	public void fireEvent(final int type, final boolean checkRelayout) {
		this.nodes.removeAllElements();
		this.ordinals.removeAllElements();
		this.priorities.removeAllElements();
		final int slot = type - 1;
		String script = null;
		int scriptId = 0;
		switch (type) {
		case 1: {
			script = this.onEnterScript;
			scriptId = this.state[18];
			break;
		}
		case 2: {
			script = this.onPauseScript;
			scriptId = this.state[21];
			break;
		}
		case 4: {
			if (!this.visible) {
				return;
			}
			// With inlineChildren set, updateTree takes the place of the draw walk and script
			// stays null, so nothing further runs for this call.
			if (this.inlineChildren) {
				this.updateTree();
				break;
			}
			script = this.onTickScript;
			scriptId = this.state[20];
			break;
		}
		case 3: {
			// Type 3 goes ahead only for a visible root with checkRelayout false or needsRelayout
			// true. It gathers the focus chain rather than the tree, so with no focused child the
			// slot count drops to 0 and nothing is sent.
			if ((!checkRelayout || this.needsRelayout) && this.visible) {
				script = this.onLeaveScript;
				scriptId = this.state[19];
				this.collectTriggers(this.focusedChild, this.nodes, this.ordinals);
				this.cacheChildren(type, this.nodes, this.ordinals, this.priorities, slot);
				break;
			}
			return;
		}
		}
		if (type == 1 || type == 2) {
			this.collectEvents(type, scriptId, this.nodes, this.ordinals, this.priorities);
			this.cacheChildren(type, this.nodes, this.ordinals, this.priorities, slot);
		}
		if (script != null) {
			final ScriptVm vm = this.engine.vm;
			if (type == 4) {
				synchronized (vm) {
					this.drawTree(this, Graphics.canvas);
				}
			} else if (this.childCache[slot] != null && this.countCache[slot] > 0 && type != 4) {
				synchronized (vm) {
					this.sendCached(this.childCache[slot], this.argCache[slot], this.idCache[slot], this.countCache[slot]);
				}
			}
		}
	}

	public boolean getModal() {
		return this.modal;
	}

	/**
	 * Copies the index-aligned vectors into slot arrays, growing a row only when it is too short
	 * and never shrinking it; countCache keeps the real size. Example: 150 widgets reallocate the
	 * row to 150, and a later fill of 3 keeps length 150 with a count of 3. scriptIds must hold
	 * Integer values, which the cast unboxes.
	 */
	public void cacheChildren(final int type, final Vector widgets, final Vector scriptIds, final Vector sides, final int slot) {
		final int size = widgets.size();
		if (this.childCache[slot].length < size) {
			this.childCache[slot] = new WidgetNode[size];
		}
		if (this.argCache[slot].length < size) {
			this.argCache[slot] = new Object[size];
		}
		if (this.idCache[slot].length < size) {
			this.idCache[slot] = new int[size];
		}
		this.countCache[slot] = size;
		final ScriptVm vm = this.engine.getVm();
		if (type == 4 && this.sideCache.length < size) {
			this.sideCache = new int[size];
		}
		synchronized (vm) {
			for (int i = 0; i < widgets.size(); ++i) {
				final WidgetNode widget = (WidgetNode) widgets.elementAt(i);
				this.childCache[slot][i] = widget;
				this.argCache[slot][i] = widget.state;
				this.idCache[slot][i] = (int) scriptIds.elementAt(i);
				if (type == 4) {
					this.sideCache[i] = (int) sides.elementAt(i);
				}
			}
		}
	}

	/**
	 * A null widget is ignored. The field is switched before any script runs. Then the parent may
	 * scroll to show the new child, the previous one gets its losing-focus script, and the new one
	 * its gaining script. Passing the focused widget again runs both scripts on it, losing first.
	 */
	public void setFocusedChild(final WidgetNode widget) {
		if (widget != null) {
			final WidgetNode previous = this.focusedChild;
			this.focusedChild = widget;
			if (previous != null && widget.parent != null) {
				widget.parent.scrollIntoView(previous, widget);
			}
			if (previous != null) {
				this.setFocus(previous, false);
			}
			this.setFocus(this.focusedChild, true);
		}
	}

	/**
	 * Shifts offset slots 3/4; the direct add to 7/8 is then replaced by setOffset, which
	 * recomputes them from the parent chain. Example: slot 3 at 10 with dx 5 gives slot 3 = 15,
	 * and slot 7 becomes 15 plus the parents' slot-3 values.
	 */
	@Override
	public void translate(final int dx, final int dy) {
		this.state[7] += dx;
		this.state[8] += dy;
		this.state[3] += dx;
		this.state[4] += dy;
		this.setOffset(this.state[3], this.state[4]);
	}

	/** Native 22288: the layer takes one more step of its event 1, as the scene's tick gives it. */
	public void advanceState() {
		// The false argument has no effect for type 1, which always collects and caches.
		fireEvent(1, false);
	}
}
