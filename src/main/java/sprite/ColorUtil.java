/*
 * Blends each colour channel toward a target by a percentage while keeping alpha.
 */
package sprite;

/** Colour steps for the frame schemes: intensity is a percentage, alpha is kept. */
public class ColorUtil {

	/** Moves each channel toward white by intensity percent. */
	public static int lighten(int argb, int intensity) {
		return mix(argb, 0xff, intensity);
	}

	/** Moves each channel toward black by intensity percent. */
	public static int shadeColor(int argb, int intensity) {
		return mix(argb, 0, intensity);
	}

	private static int mix(int argb, int target, int percent) {
		int out = argb & 0xff000000;
		for (int shift = 0; shift <= 16; shift += 8) {
			int c = argb >> shift & 0xff;
			// Integer maths truncates: lightening red 128 by 50 gives 128 + 127*50/100 = 191, and
			// the clamp keeps percents outside 0..100 within a byte.
			c += (target - c) * percent / 100;
			out |= Math.max(0, Math.min(255, c)) << shift;
		}
		return out;
	}
}
