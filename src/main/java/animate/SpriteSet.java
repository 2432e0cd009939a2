package animate;

import app.tilemap.SpriteSheet;
import app.ui.Canvas2;

/** One sprite sheet of map pieces, drawn by frame with a J2ME transform. */
public class SpriteSet {

	private final SpriteSheet sheet;

	public SpriteSet(SpriteSheet sheet) {
		this.sheet = sheet;
	}

	public void draw(Canvas2 g, int frame, int x, int y, int transform) {
		sheet.drawFrameTransformed(g, frame, x, y, transform);
	}
}
