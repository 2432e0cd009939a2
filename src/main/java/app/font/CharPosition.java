package app.font;

/**
 * One decoded cell of a sprite-sheet frame: which page and glyph, its orientation and offset,
 * and, when transformed, the pivot, rotation, scale and colour applied to it.
 */
public class CharPosition {
	public int page, glyph, orientation;
	public int offsetX, offsetY;
	public boolean transformed;
	public int pivotX, pivotY, rotation, scaleX, scaleY;
	public int color;
}
