/*
 * Draws a single line of text inside a padded box, with optional color bands, corner sprite and
 * clipping. When the text is wider than the inner width (box width minus left and right padding)
 * and the widget is marked dirty, tick moves it sideways each frame, wrapping round or bouncing
 * back with a pause. setText and setStyle measure the text into the preferred size, setBounds
 * recomputes overflow and resets scrolling, and the truncation setters cut long text to fit with
 * an ellipsis.
 */
package app.pager;

import app.ui.Canvas2;
import app.ui.Font;
import game.util.GameUtil;
import game.util.Graphics;
import app.scene.GameScene;
import app.tilemap.SpriteSheet;

public class TextWidget extends WidgetNode implements PageControl, Pageable {
	public int alignment;
	public int textHeight;
	public int textColor;
	public int shadowColor;
	public int[] background;
	public boolean useBitmapFont;
	public int iconFrame;
	SpriteSheet icon;
	boolean clipEnabled;
	/**
	 * True when the text is wider than the inner width, or whenever forceClip is set.
	 */
	boolean overflows;
	int textWidth;
	/**
	 * Pixels moved per tick; 3 until onLayout sets it.
	 */
	int scrollStep;
	boolean outlined;
	boolean truncate;
	int scrollOffset;
	boolean scrollPause;
	boolean scrollWrap;
	private boolean forceClip;
	String text;
	public boolean bold;
	public int fontSize;
	public int padding;
	
	public TextWidget(GameScene gameScene, int i, int[] ai, String string) {
		super(gameScene, i, ai, string);
		scrollStep = 3;
		scrollWrap = true;
	}

	/**
	 * Wrap mode: with text 160 wide in an inner width of 100, the offset falls by the step until
	 * it passes -160, then jumps to 100 so the text re-enters from the right. Without wrap the
	 * offset falls until the text end is 5 past the right edge (below 100 - 160 - 5 = -65), then a
	 * pause raises it by the step each tick until it exceeds 5, after which it falls again.
	 */
	private void updateScroll() {
		if (scrollPause) {
			if (scrollOffset > 5) {
				scrollPause = false;
				return;
			}
			scrollOffset += scrollStep;
			return;
		}
		if (!scrollWrap && scrollOffset < state[5] - textWidth - state[9] - state[11] - 5) {
			scrollPause = true;
			return;
		}
		scrollOffset -= scrollStep;
		if (scrollOffset + textWidth < 0 && scrollWrap) {
			scrollOffset = state[5] - state[9] - state[11];
		}
	}

	/**
	 * Height and width come from GameUtil helpers for the bitmap font and from the style
	 * otherwise; a style must be set before any text is measured.
	 */
	private void updateMetrics() {
		if (useBitmapFont) {
			state[16] = GameUtil.getPadding(style);
			state[14] = GameUtil.textWidthWithPadding(text, style);
		} else {
			state[16] = style.getHeight();
			state[14] = style.stringWidth(text);
		}
		textHeight = state[16];
		textWidth = state[14];
	}

	private void updateClip() {
		// Compares the inner width with the measured text, so text must be measured before this
		// runs.
		overflows = (state[5] - state[9] - state[11] < textWidth);
		scrollOffset = 0;
		scrollPause = false;
		if (forceClip) overflows = true;
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		updateClip();
	}

	@Override
	public void setStyle(Font font) {
		super.setStyle(font);
		updateMetrics();
	}
	@Override
	public void onLayout(int scroll) {
		scrollStep = scroll;
	}

	@Override
	public void tick() {
		if (clipEnabled && overflows) {
			updateScroll();
		}
	}
	public int getScrollOffset() {
		return scrollOffset;
	}

	@Override
	public void draw() {
		// Save clip
		Canvas2 canvas2 = Graphics.canvas;
		int clipX = canvas2.getClipX();
		int clipY = canvas2.getClipY();
		int clipWidth = canvas2.getClipWidth();
		int clipHeight = canvas2.getClipHeight();
		fillBounds(bounds);
		if (background != null) {
			GameUtil.drawColorBands(Graphics.canvas, state[7], state[8], state[5], state[6], background);
		}
		if (icon != null) {
			GameUtil.drawCorners(Graphics.canvas, state[7], state[8], state[5], state[6], icon, iconFrame);
		}
		if (text != null) {
			int x = state[31];
			int y = state[32];
			int width = state[5] - state[9] - state[11];
			int height = state[6] - state[10] - state[12];
			int align = alignment;
			switch (align) {
			case 3:
				// Example: inner width 100, offset 10 and left padding 4 give x = origin + 10 + 4
				// + 50, plus the scroll offset; alignment 3 is then drawn as 17.
				x += scrollOffset + state[7] + state[9] + width/2; // horizontal center
				y += state[8] + state[10] + (height - style.getHeight())/2; // vertical center
				align = 17;
				break;
			case 17:
				x += scrollOffset + state[7] + state[9] + width/2; // horizontal center
				y += state[8] + state[10]; // top
				break;
			case 6:	
			default:
			case 8:
				x += scrollOffset + state[7] + state[9]; // horizontal left
				y += state[8] + state[10]; // top left
				break;
			}
			// bounds is narrowed to the text area here, but the canvas clip is only set while the
			// text scrolls.
			GameUtil.intersectRect(bounds[0], bounds[1], bounds[2], bounds[3], state[31] + state[7] + state[9], state[32] + state[8] + state[10], width, height, bounds);
			if (clipEnabled && overflows) { // clip to the text area
				canvas2.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
			}
			canvas2.setFont(style);
			if (outlined) {
				GameUtil.drawRichText(canvas2, text, x, y, textColor, shadowColor, useBitmapFont, align, style);
			} else if (useBitmapFont) {
				GameUtil.drawShadowText(canvas2, text, x, y, textColor, shadowColor, align);
			} else {
				canvas2.setColor(textColor);
				canvas2.drawString(text, x, y, align);
			}
			// Restore clip and font
			if (clipEnabled && overflows) canvas2.setClip(clipX, clipY, clipWidth, clipHeight);
			canvas2.setFont(Graphics.defaultFont);
		}
	}

	public String getText() {
		return text;
	}
	@Override
	public void setDirty(boolean selected) {
		// The assignment is the condition: clipEnabled takes the flag, and clearing it also
		// returns the text to its start.
		if (clipEnabled = selected);
		else resetScroll();
	}
	
	/** A label shows its text on one line. */
	public int getLineCount() {
		return text != null ? 1 : 0;
	}
	
	public void resetScroll() {
		scrollOffset = 0;
	}
	@Override
	public boolean isDirty() {
		// True only while scrolling is active, that is, enabled and overflowing.
		return clipEnabled && overflows;
	}
	public void setBackground(int[] argb, String spr, int frame) {
		background = argb;
		if (spr != null) {
			icon = (SpriteSheet) GameUtil.getObject(spr);
			iconFrame = frame;
		}
	}

	public void setText(String text, boolean useBitmapFont, int textColor, int shadowColor, int align) {
		this.text = text;
		this.useBitmapFont = useBitmapFont;
		this.textColor = textColor;
		this.shadowColor = shadowColor;
		this.alignment = align;
		updateMetrics();
	}
	
	public void setForceClip(boolean force) {
		if (forceClip = force) overflows = true;
	}
	
	public void setTruncatedText(boolean truncate, int width) {
		this.truncate = truncate;
		state[5] = width;
		if (text != null) {
			// A negative width triggers remeasuring before the fit check.
			if (textWidth < 0) {
				if (outlined) {
					state[14] = GameUtil.drawRichText((Canvas2) null, text, 0, 0, 0, 0, true, 0);
					textWidth = state[14];
				} else {
					updateMetrics();
				}
			}
			if (textWidth > state[5]) {
				int width2 = style.stringWidth("...");
				// Example: width 100 and an ellipsis 12 wide keep the first wrapped line that fits
				// in 88, then append the ellipsis and remeasure.
				text = GameUtil.wrapText(text, state[5] - width2, Graphics.defaultFont)[0] + "...";
				if (outlined) setOutlined(outlined);
				else updateMetrics();
			}
		}
	}

	@Override
	public WidgetNode copy(GameScene gameScene) {
		TextWidget newWidget = new TextWidget(gameScene, 0, copyState(), tag);
		copyInto(newWidget);
		newWidget.text = text;
		newWidget.useBitmapFont = useBitmapFont;
		newWidget.textColor = textColor;
		newWidget.shadowColor = shadowColor;
		newWidget.alignment = alignment;
		newWidget.icon = icon;
		newWidget.iconFrame = iconFrame;
		newWidget.clipEnabled = clipEnabled;
		newWidget.overflows = overflows;
		newWidget.textWidth = textWidth;
		newWidget.scrollStep = scrollStep;
		newWidget.outlined = outlined;
		newWidget.truncate = truncate;
		newWidget.scrollOffset = scrollOffset;
		newWidget.scrollPause = scrollPause;
		newWidget.scrollWrap = scrollWrap;
		newWidget.forceClip = forceClip;
		newWidget.textHeight = textHeight;
		if (background != null) {
			newWidget.background = new int[background.length];
			System.arraycopy(background, 0, newWidget.background, 0, newWidget.background.length);
		}
		return newWidget;
	}
	
	public void setScrollOffset(int offset) {
		scrollOffset = offset;
	}
	
	public void setScrollWrap(boolean wrap) {
		scrollWrap = wrap;
	}
	
	public void setTextTruncated(String text) {
		this.text = text;
		if (outlined) setOutlined(outlined);
		else updateMetrics();
		// Truncates only after setTruncatedText enabled it; updateClip then resets scrolling for
		// the new text.
		if (truncate && textWidth > state[5]) {
			int i = style.stringWidth("...");
			this.text = GameUtil.wrapText(this.text, state[5] - i, Graphics.defaultFont)[0] + "...";
			if (outlined) setOutlined(outlined);
			else updateMetrics();
		}
		updateClip();
	}
	
	public void setOutlined(boolean outline) {
		outlined = outline;
		if (text != null) {
			// Measures by calling drawRichText with a null canvas and using its return value as
			// the width.
			state[14] = GameUtil.drawRichText((Canvas2)null, text, 0, 0, 0, 0, true, 0);
			textWidth = state[14];
		}
	}
	
	public void setScrollPercent(int percent) {
		// Example: 50 percent of an inner width of 100 gives an offset of 50.
		scrollOffset = percent*(state[5] - state[9] - state[11])/100;
	}
}
