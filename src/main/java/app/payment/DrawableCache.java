/*
 * Builds drawables from integer ids and keeps the original-size ones in a shared cache. The
 * thousands part of an id picks the source. Ids in the 4000s and 3000s come from DrawableFactory
 * with parameters looked up in StyleTables, ids in the 2000s combine four other ids into a state
 * list by recursion, and any other id is decoded from an image table in the bundled
 * assets/data.bin. Cache entries hold ConstantState through weak references, so a hit hands out a
 * fresh Drawable and a collected entry is rebuilt on demand.
 */
package app.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.graphics.drawable.NinePatchDrawable;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 缓存由资源生成的图形，避免重复生成或从数据文件中反复读取
 * 
 * 
 */
public final class DrawableCache {

	/**
	 * 缓存图形对象的单例
	 */
	public static DrawableCache instance;

	/**
	 * 图形id到图形状态的缓存
	 */
	public HashMap<Integer, WeakReference<ConstantState>> cache;

	/**
	 * Context of whichever call created the singleton; its Resources back every decoded bitmap
	 * drawable.
	 */
	public Context context;

	/**
	 * 创建缓存，缓存项采用弱引用保存
	 */
	public DrawableCache(final Context context) {
		this.cache = new HashMap<Integer, WeakReference<ConstantState>>();
		this.context = context;
	}

	/**
	 * 获取该缓存对象的实例，仅会构建一个实例
	 * 
	 * @return {@link DrawableCache}类的单例
	 */
	public static DrawableCache getInstance(final Context context) {
		// Not synchronized, and context arguments passed after the instance exists are ignored.
		if (instance == null) {
			instance = new DrawableCache(context);
		}

		return instance;
	}

	/**
	 * 根据图形id获取原始尺寸的图形
	 */
	public final Drawable getDrawable(final int rid) {
		return loadDrawable(rid, -1, -1);
	}

	/**
	 * 根据图形id获取图形，必要时按指定宽高缩放
	 * 
	 * @param rid
	 *            图形id，千位以上表示类型
	 * @param w
	 *            目标宽度，-1 表示不指定
	 * @param h
	 *            目标高度，-1 表示不指定
	 * @return 图形，无法生成时返回{@code null}
	 */
	public final Drawable loadDrawable(final int rid, final int w, final int h) {

		Drawable ret = null;

		if (rid >= 0) {

			// Only an original-size request (-1, -1) consults the cache, since scaled results
			// differ per size.
			WeakReference<ConstantState> entry = (-1 == w && -1 == h) ? cache
					.get(rid) : null;
			if (entry != null) {
				ConstantState result = entry.get();
				if (result != null) {
					// newDrawable gives each caller its own Drawable that shares the cached state.
					return result.newDrawable();
				} else {
					// The referent was collected, so the stale key is dropped and the drawable is
					// rebuilt below.
					cache.remove(rid);
				}
			}
			// 判断类型
			int drawableType = (rid / 1000) * 1000;
			int drawableTid = rid - drawableType;

			switch (drawableType) {

			// 生成的矩形框
			case 4000:

				ret = DrawableFactory.createRoundRectDrawable(
						StyleTables.textColors[drawableTid],
						StyleTables.gravities[drawableTid],
						StyleTables.dimensions[drawableTid]);

				break;
			// 渐变的矩形框
			case 3000:

				ret = DrawableFactory.createGradientDrawable(
						StyleTables.strokeFlags[drawableTid],
						StyleTables.colorSets[drawableTid],
						StyleTables.gradientStops[drawableTid],
						StyleTables.colorAlphas[drawableTid][0],
						StyleTables.colorAlphas[drawableTid][1],
						StyleTables.colorAlphas[drawableTid][2],
						StyleTables.colorAlphas[drawableTid][3]);

				break;
			// 状态切换图形
			case 2000:

				// Each of the four parts is loaded with the same w and h, so a scaled request
				// scales every state.
				ret = DrawableFactory.createButtonBackground(//
						this.loadDrawable(
								StyleTables.viewIds[drawableTid][0], w, h),
						this.loadDrawable(
								StyleTables.viewIds[drawableTid][1], w, h),
						this.loadDrawable(
								StyleTables.viewIds[drawableTid][2], w, h),
						this.loadDrawable(
								StyleTables.viewIds[drawableTid][3], w, h));

				break;

			default:
				break;
			}

			// Reached for ids whose type none of the cases above handles.
			if (ret == null) {

				InputStream is = DrawableCache.class.getClassLoader()
						.getResourceAsStream("assets/data.bin");
				DataInputStream dis = new DataInputStream(is);

				try {
					// The file starts with 8-byte entries of two ints each, e.g. id 1002 gives
					// offset 16, whose entry occupies bytes 16 to 23.
					int offset = (rid - 1000) * 8;
					// 跳过偏移量
					int n = offset;
					while (true) {
						long m = dis.skip(n);
						if (m >= n)
							break;
						// skip may move fewer bytes than asked, so the loop repeats with the
						// remainder.
						n = (int) (n - m);
					}
					int resourceLength = dis.readInt();
					int margin = dis.readInt();

					// 跳过资源
					offset += 8;
					// After the entry is read, the stream sits at offset + 8, so skipping the
					// first int minus that lands on absolute position resourceLength, where the
					// image bytes begin.
					n = resourceLength - offset;
					while (true) {
						long m = dis.skip(n);
						if (m >= n)
							break;
						n = (int) (n - m);
					}

					// 加载资源
					dis.mark(margin);
					Bitmap bitmap = BitmapFactory.decodeStream(dis);
					Rect rect = new Rect();
					// 九宫格式的drawable
					if (bitmap.getNinePatchChunk() != null) {

						ret = new NinePatchDrawable(context.getResources(),
								bitmap, bitmap.getNinePatchChunk(), rect, null);

					}// 普通的bitmapDrawable
					else {
						if (-1 != h && -1 != w) {
							Bitmap finalBitmap = Bitmap.createScaledBitmap(
									bitmap, w, h, true);
							if (finalBitmap != bitmap) {
								bitmap.recycle();// 如果缩放后的图像与原图像不一样，则回收原图像
							}
							ret = new BitmapDrawable(context.getResources(),
									finalBitmap);
						}// 仅指定高度，按比例计算宽度
						else if (-1 != h && -1 == w) {
							// Keeps the aspect ratio, e.g. a 200x100 bitmap with h 50 gives width
							// 100.
							float widthScale = (float) bitmap.getWidth()
									/ (float) bitmap.getHeight();
							int width = (int) (widthScale * h);
							LogUtils.log("img", "w=" + width + ",h=" + h);

							Bitmap finalBitmap = Bitmap.createScaledBitmap(
									bitmap, width, h, true);

							if (finalBitmap != bitmap) {
								bitmap.recycle();// 如果缩放后的图像与原图像不一样，则回收原图像
							}
							ret = new BitmapDrawable(context.getResources(),
									finalBitmap);
						}// 仅指定宽度，按比例计算高度
						else if (-1 != w && -1 == h) {
							float heightScale = (float) bitmap.getHeight()
									/ (float) bitmap.getWidth();
							int height = (int) (heightScale * w);
							Bitmap finalBitmap = Bitmap.createScaledBitmap(
									bitmap, w, height, true);
							if (finalBitmap != bitmap) {
								bitmap.recycle();// 如果缩放后的图像与原图像不一样，则回收原图像
							}
							ret = new BitmapDrawable(context.getResources(),
									finalBitmap);
						} else {
							ret = new BitmapDrawable(context.getResources(),
									bitmap);
						}
					}
					dis.close();
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			// Only original-size results are stored, matching the lookup rule above.
			if (ret != null && -1 == w && -1 == h) {
				cache.put(rid, new WeakReference<ConstantState>(ret
						.getConstantState()));
			}
		}
		return ret;
	}

	/**
	 * 清空缓存并释放所持有的图形对象所占据的资源
	 */
	public final void clearCache() {
		// Live entries have their bitmaps recycled, so drawables already handed out that share
		// those bitmaps cannot be drawn afterwards.
		for (WeakReference<ConstantState> value : cache.values()) {
			ConstantState cs = value.get();
			if (cs != null) {
				Drawable d = cs.newDrawable();
				if (d instanceof BitmapDrawable) {
					((BitmapDrawable) d).getBitmap().recycle();
				}
			}
		}
		cache.clear();
		// Dropping the singleton makes the next getInstance build a fresh cache with the new
		// context.
		instance = null;
	}

}
