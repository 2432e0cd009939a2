/*
 * Draws shapes, images, text and raw pixels onto an Android Canvas, taking integer rectangles as
 * position plus size and anchor bit flags that shift where images and strings land. One Paint
 * carries the colour, font and stroke settings for every call; outline methods switch it to STROKE
 * only for their own call. The constructor saves the canvas once, and setClip restores to that
 * save and replays the running translation totals before it clips. transformBitmap serves Bitmap2
 * region copies.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class Canvas2 {
	public Canvas canvas;
	private Paint paint;
	private Font font;
	private int translateX;
	private int translateY;
	
	// transform codes: 0 none, 1 mirror+rot180, 2 mirror, 3 rot180,
	// 4 mirror+rot270, 5 rot90, 6 rot270, 7 mirror+rot90
	static Bitmap transformBitmap(Bitmap src, int transform)
	{
		Matrix matrix = new Matrix();
		int width = src.getWidth();
		int height = src.getHeight();

		// postScale comes before postRotate, so the image is mirrored first and the mirrored image
		// is then rotated; for case 1, a horizontal mirror followed by 180 degrees gives a
		// vertical flip.
		switch (transform) 
		{
		case 2:
			matrix.postScale(-1, 1);
			break;
			
		case 1:
			matrix.postScale(-1, 1);
			matrix.postRotate(180);
			break;
			
		case 3:
			matrix.postRotate(180);
			break;
			
		case 5:
			matrix.postRotate(90);
			break;
			
		case 6:
			matrix.postRotate(270);
			break;
			
		case 7:
			matrix.postScale(-1, 1);
			matrix.postRotate(90);
			break;
			
		case 4:
			matrix.postScale(-1, 1);
			matrix.postRotate(270);
			break;
			
		case 0:
			break;
			
		default:
			throw new IllegalArgumentException("Bad transform");
		}
		Bitmap result = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
		return result;
	}
	
	/**
	 * Leaves canvas and paint null; a subclass that uses it must set both before drawing.
	 */
	protected Canvas2()
	{
	}

	public void clipRect(int x, int y, int width, int height)
	{
		// This intersects with the current clip, so it can only shrink it; setClip replaces the
		// clip instead.
		canvas.clipRect(x, y, x + width, y + height);
	}

	public void clipRegion(int x, int y, int width, int height) { clipRect(x, y, width, height); }

	public void setViewport(int x, int y, int width, int height) { clipRect(x, y, width, height); }

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		RectF oval = new RectF(x, y, x + width, y + height);
		Paint.Style style = paint.getStyle();
		paint.setStyle(Paint.Style.STROKE);
		this.canvas.drawArc(oval, startAngle, arcAngle, false, this.paint);
		paint.setStyle(style);
	}

	/**
	 * Callers draw through drawImage and drawString; a subclass such as BatchCanvas replaces
	 * drawBitmap and drawText.
	 */
	public void drawImage(Bitmap2 image, int x, int y, int anchor) { drawBitmap(image, x, y, anchor); }

	public void drawString(String s, int x, int y, int anchor) { drawText(s, x, y, anchor); }

	public void drawBitmap(Bitmap2 image, int x, int y, int anchor) 
	{
		if (anchor == 0)
		{
			anchor = 20; // TOP | LEFT
		}

		// RIGHT wins when both horizontal bits are set. Example: a 40 by 20 image with
		// HCENTER|BOTTOM (33) at (100, 100) is drawn with its top-left corner at (80, 80).
		if ((anchor & 8) != 0) // RIGHT
		{
			x -= image.getWidth();
		}
		else if ( (anchor & 1) != 0) // HCENTER
		{
			x -= image.getWidth() / 2;
		}
		
		if ( (anchor & 32) != 0) // BOTTOM
		{
			y -= image.getHeight();
		}
		else if ( (anchor & 2) != 0) // VCENTER
		{
			y -= image.getHeight() / 2;
		}
		
		canvas.drawBitmap(image.getBitmap(), x, y, paint);
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		canvas.drawLine(x1, y1, x2, y2, paint); 
	}
	
	public void drawRGB(int[] rgbData, int offset, int scanlength, int x,
			int y, int width, int height, boolean processAlpha) {
		// A scanlength of 0 is taken to mean rows packed back to back, width ints apart.
		int stride = scanlength == 0 ? width : scanlength;
		canvas.drawBitmap(rgbData, offset, stride, x, y, width,
				height, processAlpha, paint);
	}

	public void drawRect(int x, int y, int width, int height)
	{
		Paint.Style style = paint.getStyle();
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + width, y + height, paint);
		paint.setStyle(style);
	}
	
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		Paint.Style style = paint.getStyle();
		paint.setStyle(Paint.Style.STROKE);
		RectF rect = new RectF(x, y, x + width, y + height);
		canvas.drawRoundRect(rect, arcWidth, arcHeight, paint);
		paint.setStyle(style);
	}
	
	public void drawText(String s, int x, int y, int anchor) {
		if (anchor == 0)
		{
			anchor = 20; // TOP | LEFT
		}

		// horizontal anchor bits: HCENTER | LEFT | RIGHT
		switch (anchor & 0xd)
		{
			// Only a single set bit matches a case; LEFT (4), or two bits together, falls through
			// to the LEFT alignment that the reset after each draw leaves in place.
			case 1: // HCENTER
				paint.setTextAlign(Paint.Align.CENTER);
				break;
				
			case 8: // RIGHT
				paint.setTextAlign(Paint.Align.RIGHT);
				break;
		}
		
		if (this.font == null)
		{
			// Only a canvas built by the protected constructor lacks a font; the default made here
			// supplies metrics but does not change the paint's typeface.
			this.font = Font.createDefault();
		}

		// vertical anchor bits: VCENTER | TOP | BOTTOM | BASELINE
		switch (anchor & 0x72)
		{
			// Android places text with y on the baseline, so each case moves y so that the
			// requested edge lands at the given y. Example: TOP|LEFT (20) masks to 16, so with a
			// baseline offset of 19 the baseline is drawn at y + 19.
			case 2: // VCENTER
				y -= (font.getHeight() - font.getBaseline()) >> 1;
				break;
				
			case 32: // BOTTOM
				y -= font.getHeight() - font.getBaseline();
				break;
				
			case 16: // TOP
				y += font.getBaseline();
				break;
				
			case 64: // BASELINE
				y += font.metrics.leading / 2;
				break;
		}

		this.canvas.drawText(s, x, y, this.paint);
		// The alignment is reset after every string so that a centred or right-aligned call does
		// not carry over to the next one.
		paint.setTextAlign(Paint.Align.LEFT);
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		this.canvas.drawArc(new RectF(x, y, x + width, y + height), startAngle, arcAngle, true, this.paint);
	}

	public void fillOval(int x, int y, int width, int height) {
		this.canvas.drawOval(new RectF(x, y, x + width, y + height), this.paint);
	}

	public void fillRect(int x, int y, int width, int height) {
		this.canvas.drawRect(x, y, x + width, y + height, this.paint);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth, arcHeight, this.paint);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		Path path1 = new Path();
		path1.moveTo(x1, y1);
		path1.lineTo(x2, y2);
		path1.lineTo(x3, y3);
		path1.lineTo(x1, y1);
		canvas.drawPath(path1, paint);
	}

	public int getClipHeight()
	{
		return this.canvas.getClipBounds().height();
	}

	public int getClipWidth()
	{
		return this.canvas.getClipBounds().width();
	}

	public int getClipW() { return getClipWidth(); }

	public int getClipH() { return getClipHeight(); }

	public int getClipX()
	{
		return this.canvas.getClipBounds().left;
	}

	public int getClipY()
	{
		return this.canvas.getClipBounds().top;
	}

	public Font getFont()
	{
		return this.font;
	}

	public int getTranslateX()
	{
		return this.translateX;
	}

	public int getTranslateY()
	{
		return this.translateY;
	}

	public void setAlpha(int alpha) 
	{
		// not supported; ignored
	}
	
	public void setClip(int x, int y, int width, int height) 
	{
		// Restores to the save made in the constructor, which also drops any canvas translation
		// since then, so the totals in translateX/Y are applied again.
		canvas.restore();
		// Saving again at once leaves a saved state on the stack for the next setClip to restore.
		canvas.save();
		canvas.translate(translateX, translateY);
		// The clip is set in translated coordinates and replaces the old clip rather than
		// narrowing it.
		canvas.clipRect(x, y, x + width, y + height);
	}

	public void setColor(int color) 
	{
		// This is an arithmetic shift, so only ints whose top byte is 0 give 0: for example
		// 0x00FF0000 becomes opaque 0xFFFF0000, while any colour with a nonzero alpha byte is kept
		// as given.
		if ((color >> 24) == 0)
		{
			color |= 0xff000000;
		}
		
		paint.setColor(color);
	}

	public void setFont(Font font)
	{
		Paint fontPaint = font.getPaint();
		if (this.paint != null)
		{
			this.paint.setTypeface(fontPaint.getTypeface());
			this.paint.setTextSize(fontPaint.getTextSize());
			this.paint.setUnderlineText(fontPaint.isUnderlineText());
		}
		else
		{
			// The first call comes from the constructor, when no paint exists yet; the copy keeps
			// the font's own Paint untouched by later colour changes made here.
			this.paint = new Paint(fontPaint);
		}
		this.font = font;
	}
	
	/** 1 (DOTTED) draws lines and outlines dashed, 0 (SOLID) draws them solid. */
	public void setStrokeStyle(int style) {
		// Dashes are 2 pixels on and 2 off; any style other than 1 clears the effect.
		this.paint.setPathEffect(style == 1 ? new DashPathEffect(new float[] { 2, 2 }, 0) : null);
	}

	/**
	 * Takes floats, so that a subclass's own float translate is the one that int callers reach;
	 * translateBy hands on to it.
	 */
	public void translate(float x, float y) {
		// Compound assignment narrows to int, so the totals drop fractions while the canvas moves
		// by the exact floats.
		this.translateX += x;
		this.translateY += y;
		this.canvas.translate(x, y);
	}

	public void translateBy(int x, int y) { translate(x, y); }

	public Canvas2(Bitmap bitmap)
	{
		this(new Canvas(bitmap), bitmap);
	}

	public Canvas2(Canvas canvas, Bitmap bitmap)
	{
		this.setFont(Font.createDefault());
		this.canvas = canvas;
		this.canvas.save();
	}

	/** The size of the text drawn next, until a font is set (TextPager sets it before its lines). */
	public void setTextSize(int size) {
		if (this.paint != null) {
			this.paint.setTextSize(size);
		}
	}

	/** Palette mode (native 8249): colours are dithered to the display's palette while it is on. */
	public void setPaletteMode(boolean on) {
		if (this.paint != null) {
			this.paint.setDither(on);
		}
	}
}
