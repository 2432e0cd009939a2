/*
 * Turns image bytes into bitmaps scaled down toward a requested size, and draws bitmaps with
 * rounded corners. loadAvatar passes non-blank URLs to loadBitmapFromUrl. That method downloads
 * the bytes through the client set by the constructor and hands them to decodeSampledBitmap.
 * Decoding runs twice: first for bounds only, then for pixels, using the sample size from
 * calculateInSampleSize. The network path logs any exception and returns null.
 */
package app.payment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import client.SecureClient;
import http.ClientFactory;
import solnefen.PayLogger;

/**
 * Loads, downsamples and rounds bitmaps. Network downloads go through the SecureClient held in
 * client.
 */
public class BitmapUtils {

  /**
   * Set on the first getInstance call and returned by later calls.
   */
  public static BitmapUtils instance = null;

  public SecureClient client = null;

  public BitmapUtils() {
    client = ClientFactory.getClient(ClientFactory.APACHE_GET);
  }

  // 解決Bitmap出現OutOfMemoryError的問題
  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
		  
      int reqHeight) {

    final int height = options.outHeight;
    final int width = options.outWidth;
    // 1 means no downsampling; it stays 1 unless both requested sizes are positive and the image
    // is larger than one of them.
    int inSampleSize = 1;

    if ((reqWidth > 0 && reqHeight > 0) && (height > reqHeight || width > reqWidth)) {

      // 计算原图片高度与目标高度的比例
      final int heightRatio = Math.round((float) height / (float) reqHeight);

      // 计算原图片宽度与目标宽度的比例
      final int widthRatio = Math.round((float) width / (float) reqWidth);

      // Starts from the ratio of the shorter side. Example: a 2000x1000 image with a 500x500
      // request gives heightRatio 2 and widthRatio 4; height is below width, so the start value is
      // 2.
      inSampleSize = height < width ? heightRatio : widthRatio;

      final float totalPixels = width * height;
      final float totalReqPixelsCap = reqWidth * reqHeight * 2;

      // 保证采样后的像素总数不超过目标像素数的两倍
      while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
        // In the example, the total is 2,000,000 and the cap is 500,000. Dividing 2,000,000 by 2*2
        // gives 500,000, which is not above the cap, so the sample size stays 2.
        inSampleSize++;
      }
    }
    return inSampleSize;
  }

  public static Bitmap roundBitmap(Bitmap source, float radius) {

    // ARGB_8888 keeps an alpha channel, so pixels outside the rounded rectangle stay transparent.
    Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
        Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(result);
    Paint paint = new Paint();
    Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
    RectF rectF = new RectF(rect);

    paint.setAntiAlias(true);
    // Clears the canvas to fully transparent before the mask is drawn.
    canvas.drawARGB(0, 0, 0, 0);

    // Any opaque colour works here, because the SRC_IN step below keeps source pixels only where
    // this rounded shape has alpha.
    paint.setColor(Color.RED);
    // 在figure上面把圓角畫出來
    canvas.drawRoundRect(rectF, radius, radius, paint);

    // 對原圖進行裁切
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    // The same rect is used for source and destination, so the image is copied at its own size
    // without scaling.
    canvas.drawBitmap(source, rect, rect, paint);

    return result;
  }

  /**
   * Static synchronized, so concurrent calls lock on the class and decode one at a time.
   */
  public static synchronized Bitmap decodeSampledBitmap(final byte[] res, int reqWidth,
      int reqHeight) {

    // First get the image's size
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;

    // Only the bounds are decoded here, no Bitmap is allocated yet
    BitmapFactory.decodeByteArray(res, 0, res.length, options);

    // Calculate the maximum size we are allowed to decode
    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

    // Now decode the bitmap with the sample size
    options.inJustDecodeBounds = false;
    // These flags let older Android versions purge the decoded pixels under memory pressure; newer
    // versions ignore them.
    options.inPurgeable = true;
    options.inInputShareable = true;
    return BitmapFactory.decodeByteArray(res, 0, res.length, options);

  }

  /**
   * Returns the shared instance, creating it on the first call.
   */
  public static BitmapUtils getInstance() {
    if (instance == null) {
      synchronized (BitmapUtils.class) {
        instance = new BitmapUtils();
      }
    }
    return instance;
  }

  // 加载头像
  public Bitmap loadAvatar(String avartarUrl) {
    Bitmap bitmap = null;
    // Null, empty and all-space URLs skip the download and return null.
    if (null != avartarUrl && avartarUrl.trim().length() > 0 && !avartarUrl.equals("")) {
      // 尝试从网路上加载图片
      PayLogger.getInstance().debug("头像URL：" + avartarUrl);
      bitmap = loadBitmapFromUrl(avartarUrl);
    }
    return bitmap;
  }

  // 从网路上加载图片
  public final Bitmap loadBitmapFromUrl(String url) {

    try {
      byte[] imageByteArray = client.download(url);
      // Passing 0 for both sizes makes calculateInSampleSize return 1, so the image is decoded at
      // full size.
      return decodeSampledBitmap(imageByteArray, 0, 0);
    } catch (Exception ex) {
      // A failed download or decode is logged, and the method falls through to return null.
      PayLogger.getInstance().error("PaymentImageUtil", ex);
    }
    return null;
  }

}
