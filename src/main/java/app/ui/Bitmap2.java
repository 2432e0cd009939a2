/*
 * Wraps an Android Bitmap and builds one from a size, a region of another Bitmap2, encoded image
 * bytes or an ARGB int array, picking the pixel format from Config.glMode and from whether alpha
 * is wanted. Region copies pass through Canvas2.transformBitmap, and getGraphics hands this same
 * bitmap to a new Canvas2 so that drawing lands in this image. Several methods are alternate names
 * that forward to one implementation.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Bitmap2 {
	private Bitmap bitmap;

	public Bitmap2(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static Bitmap2 create(int width, int height)
	{
		// RGB_565 has no alpha channel, so blank images made here are opaque.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		return new Bitmap2(bitmap);
	}
	
	public static Bitmap2 createRegion(Bitmap2 src, int x, int y, int width, int height, int transform) 
	{
		Bitmap source = src.bitmap;
		// The rectangle is copied first and the copy is then transformed; a transform code outside
		// 0..7 throws IllegalArgumentException there.
		Bitmap interim = Bitmap.createBitmap(source, x, y, width, height);
		Bitmap result = Canvas2.transformBitmap(interim, transform);
		return new Bitmap2(result);
	}

	public static Bitmap2 crop(Bitmap2 src, int x, int y, int width, int height, int transform) { return createRegion(src, x, y, width, height, transform); }

	public static Bitmap2 decode(byte[] imageData, int offset, int len) { return createImage(imageData, offset, len); }

	public static Bitmap2 createImage(byte[] imageData, int offset, int len) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (Config.glMode)
		{
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		} 
		else
		{
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		}
		// inPreferredConfig is only a preference to the decoder; if the bytes cannot be decoded,
		// the null result is wrapped unchanged.
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, offset, len, options);
		return new Bitmap2(bitmap);
	}
	
	public static Bitmap2 createRGBImage(int[] rgb, int width, int height, boolean processAlpha) { return createRgb(rgb, width, height, processAlpha); }

	public static Bitmap2 fromPixels(int[] rgb, int width, int height, boolean processAlpha) { return createRgb(rgb, width, height, processAlpha); }

	public static final Bitmap2 createRgb(int[] rgb, int width, int height, boolean processAlpha)
	{
		Bitmap.Config config;
		if (processAlpha)
		{
			if (Config.glMode)
			{
				config = Bitmap.Config.ARGB_8888;
			} 
			else
			{
				config = Bitmap.Config.ARGB_4444;
			}
		}
		else
		{
			// Without processAlpha, the alpha byte of each int is dropped, since RGB_565 stores
			// none.
			config = Bitmap.Config.RGB_565;
		}
		Bitmap bitmap = Bitmap.createBitmap(rgb, width, height, config);
		return new Bitmap2(bitmap);
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public Bitmap getNativeBitmap() { return this.bitmap; }

	public Bitmap getData() { return this.bitmap; }

	public Canvas2 getGraphics()
	{
		// Each call makes a new Canvas2 with its own paint, font and clip, all drawing into this
		// bitmap.
		return new Canvas2(this.bitmap);
	}

	public Canvas2 getBitmapData() { return getGraphics(); }

	public int getHeight()
	{
		return this.bitmap.getHeight();
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		// scanlength is the distance between row starts in rgbData, so it may be larger than
		// width.
		this.bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	public void getPixels(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		getRGB(rgbData, offset, scanlength, x, y, width, height);
	}

	public int getWidth()
	{
		return this.bitmap.getWidth();
	}
}
