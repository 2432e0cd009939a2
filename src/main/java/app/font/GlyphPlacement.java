/*
 * Holds one cell's source offset and spacing, filled by PlacementLoader.
 */
package app.font;

public class GlyphPlacement {
	public int sourceX, sourceY, offsetX, advance, lineHeight, kernIndex;
}
