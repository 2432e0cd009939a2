/*
 * Builds state-dependent colors and shape drawables from plain values. Color and background
 * selectors rely on Android choosing the first state set that matches, so entries go from most to
 * least specific. The shape drawables take their per-corner radii from createCornerRadii, which
 * turns a bitmask into the 8-value array that RoundRectShape expects.
 */
package app.payment;

import android.content.res.ColorStateList;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

/**
 * 提供对图形界面的构建（如矩形框，渐变框等）
 */
public final class DrawableFactory {

	/**
	 * 状态为可用
	 */
	public static final int[] STATE_ENABLED = { android.R.attr.state_enabled };

	/**
	 * 状态为聚焦
	 */
	public static final int[] STATE_FOCUSED = { android.R.attr.state_focused };

	/**
	 * 状态为不可用
	 */
	public static final int[] STATE_DISABLED = { -android.R.attr.state_enabled };

	/**
	 * 状态为可用并且被按下
	 */
	public static final int[] STATE_ENABLED_PRESSED = { //
	android.R.attr.state_enabled,// 可用
			android.R.attr.state_pressed, // 被按下
	};

	/**
	 * 状态为可用并且获得焦点
	 */
	public static final int[] STATE_ENABLED_FOCUSED = {//
	android.R.attr.state_enabled,// 可用
			android.R.attr.state_focused, // 获得焦点
	};

	/**
	 * 状态为可用并且被选中
	 */
	public static final int[] STATE_ENABLED_CHECKED = {//
	android.R.attr.state_enabled,// 可用
			android.R.attr.state_checked, // 被选中
	};

	/**
	 * 返回一个颜色选择器：按下和聚焦时使用第二个颜色，其余状态使用第一个颜色。
	 * 
	 * @param bgNormal
	 *            正常状态下的颜色
	 * @param bgPressedOrFocused
	 *            按下或聚焦时的颜色
	 * @return 颜色选择器
	 */
	public static ColorStateList createColorStateList(int bgNormal,
			int bgPressedOrFocused) {

		// One color serves both pressed and focused, and the normal color doubles as the fallback
		// for the window-focused and default states.
		return buildColorStateList(bgNormal, bgPressedOrFocused,
				bgPressedOrFocused, bgNormal);
	}

	/**
	 * 返回一个给定状态的颜色选择器。
	 * 
	 * @param bgNormal
	 *            可用状态下的颜色(enabled=true)
	 * @param pressedBgColor
	 *            可用且被按下时的颜色
	 * @param focusedBgColor
	 *            获得焦点时的颜色
	 * @param disableBgColor
	 *            窗口获得焦点时以及默认状态下的颜色
	 * @return 颜色选择器
	 */
	public static ColorStateList buildColorStateList(int bgNormal,
			int pressedBgColor, int focusedBgColor, int disableBgColor) {

		// Colors line up by index with the state sets below.
		int[] colors = new int[] {
				// 被按住了
				pressedBgColor,
				// 可用且获得焦点
				focusedBgColor,
				// 可正常使用
				bgNormal,
				// 获得焦点
				focusedBgColor,
				// 窗口获得焦点
				disableBgColor,
				// 默认
				disableBgColor, };

		// Order matters because the first matching set wins: pressed+enabled must precede enabled
		// alone, and the empty set matches everything, so it stays last.
		int[][] states = new int[][] {
				// 被按住了
				new int[] { android.R.attr.state_pressed,
						android.R.attr.state_enabled },
				// 可用且获得焦点
				new int[] { android.R.attr.state_enabled,
						android.R.attr.state_focused },
				// 可正常使用
				new int[] { android.R.attr.state_enabled },
				// 获得焦点
				new int[] { android.R.attr.state_focused },
				// 窗口获得焦点
				new int[] { android.R.attr.state_window_focused },
				// 默认
				new int[] {}, };

		return new ColorStateList(states, colors);
	}

	/**
	 * 生成一个带线性渐变的圆角矩形图形，圆角半径固定为 18
	 * 
	 * @param cornerFlags
	 *            圆角标志位
	 * @param popupSheetViewHeightGradientColor
	 *            渐变的颜色序列
	 * @param popupSheetHeightGradientScale
	 *            每个颜色对应的相对位置
	 * @param positionX0
	 *            渐变起点 x
	 * @param positionY0
	 *            渐变起点 y
	 * @param positionX1
	 *            渐变终点 x
	 * @param positionY1
	 *            渐变终点 y
	 * @return 按照指定要求生成的渐变图形
	 */
	public static Drawable createGradientDrawable(int cornerFlags,
			int[] popupSheetViewHeightGradientColor,
			float[] popupSheetHeightGradientScale, float positionX0,
			float positionY0, float positionX1, float positionY1) {
		// Only which corners are rounded is configurable here; the radius is always 18.
		ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(
				createCornerRadii(cornerFlags, 18), null, null));

		// Stop positions map to the colors by index, and CLAMP extends the end colors beyond the
		// start and end points.
		Shader shader = new LinearGradient(positionX0, positionY0, positionX1,
				positionY1, // 绘制渐变区域坐标
				popupSheetViewHeightGradientColor, // 渐变的颜色序列
				popupSheetHeightGradientScale, Shader.TileMode.CLAMP);
		sd.getPaint().setShader(shader);
		return sd;
	}

	/**
	 * 创建用于按钮的背景图形
	 * 
	 * @param bgTransparent
	 *            可用状态下的图形
	 * @param bgPressed
	 *            按下或获得焦点时的图形
	 * @param bgInVisible
	 *            不可用时的图形，可为{@code null}
	 * @param bgFocused
	 *            可用且被选中时的图形，可为{@code null}
	 * @return 按钮背景图形
	 */
	public static Drawable createButtonBackground(Drawable bgTransparent,
			Drawable bgPressed, Drawable bgInVisible, Drawable bgFocused) {
		StateListDrawable buttonBackground = new StateListDrawable();
		// Pressed and focused-while-enabled share one drawable, and both are added before plain
		// enabled so that entry does not shadow them.
		buttonBackground.addState(STATE_ENABLED_PRESSED, bgPressed);
		buttonBackground.addState(STATE_ENABLED_FOCUSED, bgPressed);
		// Checked is tested after pressed and focused, so pressing a checked button shows the
		// pressed drawable.
		if (bgFocused != null) {
			buttonBackground.addState(STATE_ENABLED_CHECKED, bgFocused);
		}
		buttonBackground.addState(STATE_ENABLED, bgTransparent);
		// Reached only when the view is not enabled, since every enabled view already matched the
		// entry above.
		buttonBackground.addState(STATE_FOCUSED, bgPressed);
		// The negated attribute matches views without the enabled state. When bgInVisible is null
		// this entry is omitted, and a disabled, unfocused view then matches no entry.
		if (bgInVisible != null) {
			buttonBackground.addState(STATE_DISABLED, bgInVisible);
		}

		return buttonBackground;
	}

	/**
	 * 指定填充颜色、圆角标志和圆角大小，生成一个带圆角的矩形
	 * 
	 * @param clrLineBound
	 *            颜色
	 * @param cornerFlags
	 *            圆角标志位，为0时四个角均没有圆角
	 * @param UI_PARAM_pick_LR_corner_roundingRadius
	 *            圆角半径
	 * @return 圆角矩形图形
	 */
	public static ShapeDrawable createRoundRectDrawable(int clrLineBound,
			int cornerFlags, float UI_PARAM_pick_LR_corner_roundingRadius) {

		// The radius applies only to the corners that cornerFlags selects; 0 gives a plain
		// rectangle.
		ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(//
				createCornerRadii(cornerFlags,
						UI_PARAM_pick_LR_corner_roundingRadius), //
				null, //
				null));

		// Fill plus a 1-pixel stroke in the same color gives the outline and the interior one
		// color.
		sd.getPaint().setStrokeWidth(1.0F);
		sd.getPaint().setColor(clrLineBound);
		sd.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		return sd;
	}

	/**
	 * 为圆角矩形指定四个角的弧度
	 * 
	 * @param cornerFlags
	 *            圆角标志：0为无圆角，1、2、4、8 分别对应四个角，可按位组合
	 * @param rad
	 *            为每个角的幅度
	 * @return 每个角填充的float[]值，如果填充的值对应标志位全是0，则所有的角均没有任何圆角
	 */
	public static float[] createCornerRadii(int cornerFlags, float rad) {
		// Holds an x and a y radius for each corner, in pairs, in RoundRectShape's order:
		// top-left, top-right, bottom-right, bottom-left.
		float[] radii = new float[8];
		Arrays.fill(radii, 0);
		if (cornerFlags != 0) {

			// Each bit sets one pair, e.g. flags 5 (1|4) with rad 10 gives 10,10,0,0,10,10,0,0, so
			// only top-left and bottom-right are rounded.
			if ((cornerFlags & 1) != 0) {
				radii[1] = rad;
				radii[0] = rad;
			}
			if ((cornerFlags & 2) != 0) {
				radii[3] = rad;
				radii[2] = rad;
			}
			if ((cornerFlags & 4) != 0) {
				radii[5] = rad;
				radii[4] = rad;
			}
			if ((cornerFlags & 8) != 0) {
				radii[7] = rad;
				radii[6] = rad;
			}
		}

		return radii;
	}
}
