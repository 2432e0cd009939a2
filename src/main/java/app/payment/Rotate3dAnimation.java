package app.payment;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D翻转动画
 */
public class Rotate3dAnimation extends Animation {
	public final float startDegrees;
	public final float endDegrees;
	public final float pivotX;
	public final float pivotY;
	public final float depth;
	public final boolean reverse;
	public Camera camera;

	/**
	 * Creates a new 3D rotation on the Y axis. The rotation is defined by its
	 * start angle and its end angle. Both angles are in degrees. The rotation
	 * is performed around a center point on the 2D space, definied by a pair of
	 * X and Y coordinates, called centerX and centerY. When the animation
	 * starts, a translation on the Z axis (depth) is performed. The length of
	 * the translation can be specified, as well as whether the translation
	 * should be reversed in time.
	 * 
	 * @param fromDegrees
	 *            the start angle of the 3D rotation
	 * @param toDegrees
	 *            the end angle of the 3D rotation
	 * @param centerX
	 *            the X center of the 3D rotation
	 * @param centerY
	 *            the Y center of the 3D rotation
	 * @param reverse
	 *            true if the translation should be reversed, false otherwise
	 */
	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX,
			float centerY, float depthZ, boolean reverse) {
		this.startDegrees = fromDegrees;
		this.endDegrees = toDegrees;
		this.pivotX = centerX;
		this.pivotY = centerY;
		this.depth = depthZ;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The camera is created here, so applyTransformation depends on initialize having run
		// first.
		camera = new Camera();
	}

	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		final float fromDegrees = this.startDegrees;
		// Linear blend of the two angles, e.g. from 0 to 90 at time 0.5 gives 45 degrees.
		float degrees = fromDegrees
				+ ((this.endDegrees - fromDegrees) * interpolatedTime);

		final float centerX = this.pivotX;
		final float centerY = this.pivotY;
		final Camera camera = this.camera;

		final Matrix matrix = t.getMatrix();

		Log.i("interpolatedTime", interpolatedTime + "");

		camera.save();
		// With reverse the view moves away as time goes on; otherwise it starts at full depth and
		// comes back. Example: depth 300 at time 0.25 gives 75 or 225.
		if (this.reverse)
			camera.translate(0, 0, this.depth * interpolatedTime);// 根据翻转之前和之后判断
		else {
			// 配置Z轴的移动
			camera.translate(0, 0, this.depth * (1f - interpolatedTime));
		}
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		// Restoring keeps each frame's translate and rotate from adding onto the next frame.
		camera.restore();

		// Moves the pivot to the origin before the camera matrix and back after, so the turn
		// happens around centerX and centerY.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);

	}
}
