/*
 * Shows an integer as sprite-font digits. setStyle picks the font, sign display and two font
 * frames, setValue parses the text and rebuilds it, and draw uses the positive frame for zero or
 * more and the negative frame below zero. Call setStyle first, since setValue reads the sign flag.
 */
package app.pager;

import game.util.GameUtil;
import game.util.Graphics;
import app.scene.GameScene;
import app.tilemap.SpriteSheet;

public class NumberWidget extends WidgetNode implements PageControl {
	SpriteSheet font;
	String text;
	int number;
	boolean showSign;
	int positiveFrame;
	int negativeFrame;
	int spacing;
	int padding;
	
	public NumberWidget(GameScene gameScene, int i, int[] ai, String string) {
		super(gameScene, i, ai, string);
	}
	
	public void setStyle(String font, boolean showSign, int positiveFrame, int negativeFrame, int spacing, int padding) {
		// With a null font name nothing changes, including the sign flag.
		if (font != null) {
			this.font = (SpriteSheet) GameUtil.getObject(font);
			this.positiveFrame = positiveFrame;
			this.negativeFrame = negativeFrame;
			this.spacing = spacing;
			this.padding = padding;
			this.showSign = showSign;
		}
	}
	
	public void setValue(String text) {
		this.text = text;
		if (this.text != null) {
			// Non-numeric text throws NumberFormatException from Integer.parseInt.
			number = Integer.parseInt(text);
			// The minus sign is kept only with showSign: "5" gives "+5" or "5", "-7" gives "-7" or
			// "7", so without a sign a negative value is told apart only by the negative frame.
			if (number >= 0) {
				if (showSign) this.text = "+" + number;
				else this.text = "" + number;
			} else if (showSign) this.text = "-" + -number;
			else this.text = "" + -number;
		}
	}
	
	@Override
	public void draw() {
		if (font == null || text == null) return;
		if (number >= 0) {
			GameUtil.drawDigits(Graphics.canvas, font, positiveFrame, text, state[31] + state[7] + state[9], state[32] + state[8] + state[10], spacing, padding);
		} else {
			GameUtil.drawDigits(Graphics.canvas, font, negativeFrame, text, state[31] + state[7] + state[9], state[32] + state[8] + state[10], spacing, padding);
		}
	}
	
	@Override
	public WidgetNode copy(GameScene gameScene) {
		NumberWidget widget = new NumberWidget(gameScene, 0, copyState(), tag);
		copyInto(widget);
		widget.font = font;
		widget.text = text;
		widget.number = number;
		widget.positiveFrame = positiveFrame;
		widget.negativeFrame = negativeFrame;
		widget.spacing = spacing;
		widget.padding = padding;
		widget.showSign = showSign;
		return widget;
	}
}
