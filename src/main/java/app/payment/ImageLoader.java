/*
 * Loads drawables by URL off the main thread and delivers them through a Handler to the thread
 * that built the loader. loadWhenReady starts a thread that waits on lock while ready is false,
 * then calls loadAndShow. loadAndShow first checks the in-memory soft-reference map and otherwise
 * calls fetchDrawable. When external storage is mounted, fetchDrawable copies the download into a
 * file and decodes it from there; otherwise it decodes straight from the URL stream. The ready,
 * loadEnabled and visible-range fields are public and are read by worker threads and posted
 * runnables.
 */
package app.payment;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoader {
    /**
     * Keyed by URL; soft references can be cleared under memory pressure, so a key that is present
     * can still yield a null drawable.
     */
    public Map<String, SoftReference<Drawable>> cache;
    public final Handler handler;
    /**
     * When false at thread start, loader threads wait on lock, and posted results are dropped
     * before onLoaded is called.
     */
    public boolean ready = true;
    public boolean loadEnabled = true;
    /**
     * Inclusive range checked in loadWhenReady; with firstVisible 3 and lastVisible 8, position 5
     * qualifies.
     */
    public int firstVisible = 0;
    public int lastVisible = 0;
    /**
     * Monitor that paused loader threads wait on; a notify on this object is what wakes them.
     */
    public Object lock = new Object();

    public interface ImageCallback {
        void onFailure(Integer num);

        void onLoaded(Integer num, Drawable drawable);
    }

    public ImageLoader() {
        // new Handler() binds to the constructing thread's Looper, so every callback runs on that
        // thread.
        this.handler = new Handler();
        this.cache = new ConcurrentHashMap<>();
    }

    /**
     * Static helpers give the anonymous Runnable access to this instance's state.
     */
    public static void dispatchLoad(ImageLoader loader, String url, Integer position, ImageCallback callback, String cacheName) {
        loader.loadAndShow(url, position, callback, cacheName);
    }

    public static boolean isReady(ImageLoader loader) {
        return loader.ready;
    }

    public static Object getLock(ImageLoader loader) {
        return loader.lock;
    }

    public static boolean isLoadEnabled(ImageLoader loader) {
        return loader.loadEnabled;
    }

    public static int getLastVisible(ImageLoader loader) {
        return loader.lastVisible;
    }

    public static int getFirstVisible(ImageLoader loader) {
        return loader.firstVisible;
    }

    public void loadWhenReady(final Integer position, final String url, final ImageCallback callback, final String cacheName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Block until loading is resumed
                if (!isReady(ImageLoader.this)) {
                    // wait() requires holding the monitor; calling it outside synchronized throws
                    // IllegalMonitorStateException.
                    synchronized (getLock(ImageLoader.this)) {
                        try {
                            getLock(ImageLoader.this).wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // ready is read again after waking; this check and the visible-range check are
                // independent, so when both hold, loadAndShow runs twice.
                if (isReady(ImageLoader.this) && isLoadEnabled(ImageLoader.this)) {
                    dispatchLoad(ImageLoader.this, url, position, callback, cacheName);
                }
                if (isReady(ImageLoader.this) && position.intValue() <= getLastVisible(ImageLoader.this) && position.intValue() >= getFirstVisible(ImageLoader.this)) {
                    dispatchLoad(ImageLoader.this, url, position, callback, cacheName);
                }
            }
        }).start();
    }

    public final void loadAndShow(final String url, final Integer position, final ImageCallback callback, final String cacheName) {
        // A key whose reference was cleared falls through and is fetched again.
        if (this.cache.containsKey(url)) {
            Drawable drawable = this.cache.get(url).get();
            if (drawable != null) {
                this.handler.post(new Runnable() {
                    public void run() {
                        // ready is read when the runnable runs on the handler thread, not when it
                        // was posted.
                        if (ImageLoader.this.ready) {
                            callback.onLoaded(position, drawable);
                        }
                    }
                });
                return;
            }
        }
        try {
            final Drawable loadImageFromUrl = fetchDrawable(url, cacheName);
            // A null result is not cached but is still passed to onLoaded.
            if (loadImageFromUrl != null) {
                this.cache.put(url, new SoftReference<>(loadImageFromUrl));
            }
            this.handler.post(new Runnable() {
                public void run() {
                    if (ImageLoader.this.ready) {
                        callback.onLoaded(position, loadImageFromUrl);
                    }
                }
            });
        } catch (IOException e) {
            // Unlike onLoaded, onFailure is delivered whether or not ready is set.
            this.handler.post(new Runnable() {
                public void run() {
                    callback.onFailure(position);
                }
            });
            e.printStackTrace();
        }
    }

    public static Drawable fetchDrawable(String url, String cacheName) throws IOException {
        if (Environment.getExternalStorageState().equals("mounted")) {
            String cacheDir = Environment.getExternalStorageDirectory() + "/usercenter/cache";
            File dir = new File(cacheDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The path is the directory string followed directly by cacheName and .jpg; an
            // existing file is decoded without network access.
            File cacheFile = new File(cacheDir + cacheName + ".jpg");
            if (cacheFile.exists()) {
                return Drawable.createFromStream(new FileInputStream(cacheFile), "src");
            }
            InputStream inputStream = (InputStream) new URL(url).getContent();
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
                    int read = dataInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
            } catch (IOException e) {
                // Removes the partial file so a later call does not find and decode a truncated
                // image.
                cacheFile.delete();
                throw e;
            } finally {
                dataInputStream.close();
                fileOutputStream.close();
            }
            Drawable.createFromStream(inputStream, "src");
            // The recursive call finds the file just written and decodes it through the exists
            // branch.
            return fetchDrawable(url, cacheName);
        }
        // Without mounted external storage, the image is decoded from the network stream with no
        // disk cache.
        return Drawable.createFromStream((InputStream) new URL(url).getContent(), "src");
    }
}
