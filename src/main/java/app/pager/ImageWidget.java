/*
 * Draws an image cell in up to four layers: color bands, a sprite frame anchored at the widget
 * center, a numeric badge near the bottom-right corner, and a full-size color fill on top. Sprite
 * sheets are looked up by name and shared on copy, while the color array is copied.
 */
package app.pager;

import app.ui.Canvas2;
import game.util.GameUtil;
import game.util.Graphics;
import app.scene.GameScene;
import app.tilemap.SpriteSheet;

public class ImageWidget extends WidgetNode implements PageControl {
	public int anchorX;
	public int anchorY;
	boolean effectEnabled;
	int[] imageData;
	public int badgeNumber;
	int effectIndex;
	public int frame;
	public int overlayFrame;
	public int overlayFont;
	public int overlayOffsetX;
	public int overlayOffsetY;
	SpriteSheet overlay;
	SpriteSheet sprite;
	public int drawHeight;
	public int drawTop;
	
	public ImageWidget(GameScene gameScene, int i, int[] ai, String string) {
		super(gameScene, i, ai, string);
	}
	
	public void setImageData(int[] data) {
		imageData = data;
	}
	
	/**
	 * Frame and anchors change only when a sprite name is given; with null, only the color bands
	 * are replaced and any earlier sprite stays.
	 */
	public void setImage(int[] data, String sprite, int frame, int anchorX, int anchorY) {
		imageData = data;
		if (sprite != null) {
			this.sprite = (SpriteSheet) GameUtil.getObject(sprite);
			setFrame(frame);
			this.anchorX = anchorX;
			this.anchorY = anchorY;
		}
	}

	@Override
	public void draw() {
		if (imageData != null) GameUtil.drawColorBands(Graphics.canvas, state[31] + state[7], state[32] + state[8], state[5], state[6], imageData);
		
		if (sprite != null && frame >= 0) {
			SpriteSheet spritesheet = sprite;
			Canvas2 canvas2 = Graphics.canvas;
			int i = frame;
			// The frame is drawn at the widget center: absolute origin 10, offset 20 and width 40
			// give x = 10 + 20 + 20 = 50; the anchors go to drawFrameAnchored unchanged.
			int j = state[31] + state[7] + state[5]/2;
			int k = state[32] + state[8] + state[6]/2;
			spritesheet.drawFrameAnchored(canvas2, i, j, k, anchorX, anchorY);
		}
		
		// A badge of zero or less is not drawn; the digits are placed from the bottom-right corner
		// moved back by the overlay offsets.
		if (overlay != null && overlayFrame >= 0 && badgeNumber > 0) {
			GameUtil.drawDigits(Graphics.canvas, overlay, overlayFrame, new Integer(badgeNumber).toString(), state[31] + state[7] + state[5] - overlayOffsetX, state[32] + state[8] + state[6] - overlayOffsetY, overlayFont, 40);
		}
		
		// Drawn last so the fill covers the other layers.
		if (effectEnabled) GameUtil.fillRect(Graphics.canvas, effectIndex, state[31] + state[7], state[32] + state[8], state[5], state[6]);
	}
	
	public void setFrame(int frame) {
		this.frame = frame;
		// A negative frame hides the sprite in draw and leaves the sizes untouched; otherwise a
		// sprite must already be set.
		if (frame >= 0) {
			state[14] = sprite.getFrameWidth(frame);
			state[16] = sprite.getFrameHeight(this.frame);
			// Width and height are copied from the frame only while no width has been set, so an
			// explicit size is kept.
			if (state[5] == 0) {
				state[5] = state[14];
				state[6] = state[16];
			}
		}
	}
	
	public void setEffect(boolean flag, int i) {
		effectEnabled = flag;
		effectIndex = i;
	}
	
	public int getFrameCount() {
		return sprite != null ? sprite.getFrameCount() : 0;
	}
	
	public void setBadgeNumber(int i) {
		badgeNumber = i;
	}
	
	public void setOverlay(String name, int frame, int font, int offsetX, int offsetY) {
		overlay = (SpriteSheet) GameUtil.getObject(name);
		overlayFrame = frame;
		overlayFont = font;
		overlayOffsetX = offsetX;
		overlayOffsetY = offsetY;
	}
	
	@Override
	public WidgetNode copy(GameScene gameScene) {
		ImageWidget widget = new ImageWidget(gameScene, 0, copyState(), tag);
		copyInto(widget);
		if (imageData != null) {
			widget.imageData = new int[imageData.length];
			System.arraycopy(imageData, 0, widget.imageData, 0, widget.imageData.length);
		}
		widget.sprite = sprite;
		widget.frame = frame;
		widget.anchorX = anchorX;
		widget.anchorY = anchorY;
		widget.overlay = overlay;
		widget.overlayFrame = overlayFrame;
		widget.overlayFont = overlayFont;
		widget.overlayOffsetX = overlayOffsetX;
		widget.overlayOffsetY = overlayOffsetY;
		widget.badgeNumber = badgeNumber;
		widget.effectIndex = effectIndex;
		widget.effectEnabled = effectEnabled;
		return widget;
	}
}
