/*
 * Holds a Paint set up for a typeface, a style and a pixel size, and derives from it a line height
 * and a baseline offset that Canvas2 uses to place anchored text. create maps face and style bit
 * codes onto an Android Typeface and Paint flags and then calls initialize; getDefault caches one
 * shared default font.
 */
package app.ui;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {

	public static int smallSize = 14;
	public static int defaultSize = 16;
	public static int largeSize = 18;
	private static Font defaultFont;

	private int baseline;
	private int height;
	private Paint paint;
	
	Paint.FontMetricsInt metrics;
	
	/**
	 * This leaves the paint unset; create relies on configure calling initialize before the font
	 * is used.
	 */
	protected Font(int size)
	{
	}

	protected Font(Paint paint, int size)
	{
		this.initialize(paint, size);
	}

	protected Font(Typeface typeface, int size)
	{
		this(createPaint(typeface), size);
	}

	private static Paint createPaint(Typeface typeface)
	{
		Paint paint = new Paint();
		paint.setTypeface(typeface);
		return paint;
	}

	public static Font createDefault() 
	{
		return new Font(Typeface.DEFAULT, defaultSize);
	}

	/** The default font, made once and shared. */
	public static Font getDefault()
	{
		if (defaultFont == null)
		{
			defaultFont = createDefault();
		}
		return defaultFont;
	}

	public static Font createFont(int face, int style, int size) { return create(face, style, size); }

	public static Font create(int face, int style, int size)
	{
		return configure(new Font(size), face, style, size);
	}

	protected static Font configure(Font font, int face, int style, int size)
	{
		Typeface typeface = Typeface.DEFAULT;
		switch (face)
		{
		case 32: // monospace
			typeface = Typeface.MONOSPACE;
			break;

		case 64: // proportional
			typeface = Typeface.SANS_SERIF;
			break;

		case 0: // system
			typeface = Typeface.DEFAULT;
			break;
			
		default:
			throw new IllegalArgumentException("unknown face " + face);
		}

		int flags = 0;
		int typefaceStyle = Typeface.NORMAL;
		
		// bold
		if ((style & 1) != 0)
		{
			typefaceStyle |= Typeface.BOLD;
		}

		// italic
		if ((style & 2) != 0)
		{
			typefaceStyle |= Typeface.ITALIC;
		}

		// underlined
		if ((style & 4) != 0)
		{
			// Underline is a Paint flag, not a Typeface style, so it is passed to the Paint
			// constructor instead.
			flags |= Paint.UNDERLINE_TEXT_FLAG;
		}

		Typeface typefaceWithStyle = Typeface.create(typeface, typefaceStyle);
		Paint paint = new Paint(flags);
		paint.setTypeface(typefaceWithStyle);
		
		font.initialize(paint, size);
		return font;
	}

	public int charWidth(char ch)
	{
		String s = "" + ch;
		// measureText is truncated, so widths round down to whole pixels.
		return (int)paint.measureText(s);
	}

	public int getBaseline()
	{
		return this.baseline;
	}

	public int getHeight()
	{
		return this.height;
	}

	public Paint getPaint()
	{
		return this.paint;
	}

	public void initialize(Paint paint, int size)
	{
		this.paint = paint;
		this.paint.setAntiAlias(true);
		this.paint.setTextSize(size);
		this.metrics = paint.getFontMetricsInt();
		int textSize = (int)this.paint.getTextSize();
		// Leading is fixed at half the text size and overwrites the metrics' value. Example: size
		// 16 gives leading 8 and height 24; with an ascent of -15 the baseline is 15 + 4 = 19,
		// which places half the leading above the glyphs.
		int suggestedLeading = textSize / 2;
		this.metrics.leading = suggestedLeading;
		this.height = textSize + suggestedLeading;
		this.baseline = (-this.metrics.ascent) + suggestedLeading / 2;
	}

	public int getStringWidth(String str) { return stringWidth(str); }

	public int stringWidth(String str)
	{
		return (int)this.paint.measureText(str);
	}
}
