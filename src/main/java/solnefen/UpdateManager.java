/*
 * Computes a file's MD5 checksum and passes update results, sent as main-thread messages, to a
 * listener. The manager is a lazily created singleton. The listener is the public mListener field,
 * which the inner handler reads through getListener each time a message arrives.
 */
package solnefen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class UpdateManager {
    public UpdateListener mListener;
    public static UpdateManager instance;

    public UpdateManager(Context context) {
        // The handler is bound to the main looper but not kept
        new UpdateHandler(context.getMainLooper());
    }

    /**
     * Only the first call's context is used; later calls return the same manager.
     */
    public static UpdateManager getInstance(Context context) {
        if (instance == null)
            instance = new UpdateManager(context);
        return instance;
    }

    // Returns the file's MD5 as a hex string, or null if it is not a readable file
    public String getFileMd5(String filePath) {
        byte[] readBuf;
        BigInteger bi;
        byte[] buffer;
        MessageDigest md5 ;
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        readBuf = new byte[1024];
        try {
            md5 = MessageDigest.getInstance("MD5");


            FileInputStream in = new FileInputStream(file);

            // Reads up to 1024 bytes at a time and feeds only readCount bytes to the digest, so a
            // short final read adds no leftover buffer data.
            while (true) {
                int readCount = in.read(readBuf, 0, 1024);
                if (readCount == -1) {
                    break;
                }
                md5.update(readBuf, 0, readCount);
            }
            in.close();
            buffer = md5.digest();
            // Signum 1 treats the digest as a positive number, so the hex text has no minus sign.
            bi = new BigInteger(1, buffer);
            return bi.toString(16);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public interface UpdateListener {
        void onUpdateFailed();
        void onUpdateReady(String str);
    }

    public class UpdateHandler extends Handler {
        public UpdateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 carries the file path under the key "newApkPath" in the message bundle.
                case 0:
                    String apkPath = msg.getData().getString("newApkPath");
                    if (getListener(UpdateManager.this) != null) {
                        getListener(UpdateManager.this).onUpdateReady(apkPath);
                    }
                    break;

                default:
                    // Any other code calls onUpdateFailed; for code 1 that call is skipped when no
                    // listener is set.
                    if (msg.what != 1 || getListener(UpdateManager.this) != null) {
                        getListener(UpdateManager.this).onUpdateFailed();
                    }
            }
        }
    }

    public static UpdateListener getListener(UpdateManager updateManager) {
        return updateManager.mListener;
    }

}
