/*
 * Holds one glyph's metrics as MetricsLoader reads them from a buffer.
 */
package app.font;

public class GlyphMetrics {
	public boolean enabled;
	public int width, height, offsetX, offsetY, advanceX;
	public int flags;
}
