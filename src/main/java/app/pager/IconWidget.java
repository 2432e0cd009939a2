/*
 * Draws a panel's background as color bands and frames it with corner pieces from one sprite sheet
 * frame, both placed at the panel's absolute position and size. setIcon loads the sheet and sets
 * the preferred size from the frame; copy duplicates the color data but shares the sheet.
 */
package app.pager;

import game.util.GameUtil;
import game.util.Graphics;
import app.scene.GameScene;
import app.tilemap.SpriteSheet;

public class IconWidget extends LayoutPanel implements PageControl {
	int frame;
	int[] imageData;
	SpriteSheet icon;

	public IconWidget(GameScene gameScene, int i, int[] ai, String string) {
		super(gameScene, i, ai, string);
	}

	@Override
	public void draw() {
		if (imageData != null) {
			GameUtil.drawColorBands(Graphics.canvas, state[31] + state[7], state[32] + state[8], state[5], state[6], imageData);
		}
		if (icon != null) {
			GameUtil.drawCorners(Graphics.canvas, state[31] + state[7], state[32] + state[8], state[5], state[6], icon, frame);
		}
	}
	
	public void setIcon(int[] data, String ref, int frame) {
		imageData = data;
		if (ref != null) {
			icon = (SpriteSheet) GameUtil.getObject(ref);
			this.frame = frame;
			// Preferred size is twice the frame size; a 16x12 frame gives 32x24.
			state[14] = 2 * icon.getFrameWidth(frame);
			state[16] = 2 * icon.getFrameHeight(frame);
		}
	}
	
	@Override
	public WidgetNode copy(GameScene gameScene) {
		IconWidget widget = new IconWidget(gameScene, 0, copyState(), tag);
		copyInto(widget);
		widget.icon = icon;
		widget.frame = frame;
		if (imageData != null) {
			widget.imageData = new int[imageData.length];
			System.arraycopy(imageData, 0, widget.imageData, 0, widget.imageData.length);
		}
		return widget;
	}
}
