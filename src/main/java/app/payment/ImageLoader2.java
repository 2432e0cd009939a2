/*
 * Downloads an image on a new thread and hands the decoded Bitmap to a listener through a Handler
 * created on the calling thread. loadBitmap must therefore be called from a thread with a Looper,
 * such as the main thread.
 */
package app.payment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载
 */
public class ImageLoader2 {

    public static void loadBitmap(URL imageUrl, final OnBitmapLoadedListener listener) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The url argument is always null here, and a stream that fails to decode arrives
                // as a null bitmap.
                listener.onLoaded((Bitmap) msg.obj, null);
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = imageUrl;
                try {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    Bitmap bm = BitmapFactory.decodeStream(conn.getInputStream());
                    Message msg = new Message();
                    msg.obj = bm;
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 图片加载完毕后的回调
     */
    public interface OnBitmapLoadedListener {
        void onLoaded(Bitmap bitmap, String url);
    }
}
