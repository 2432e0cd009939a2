/*
 * One shared instance that offers an existence check and a whole-file write.
 */
package app.payment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small file helper of the SDK: checks for a file in a folder and writes bytes over a file.
 */
public class FileHelper {
    private static final FileHelper INSTANCE = new FileHelper();

    public static FileHelper getInstance() {
        return INSTANCE;
    }

    public boolean exists(String dir, String name) {
        // The path is built from the folder and the name, so it works whether or not dir ends in a
        // separator.
        return new File(dir, name).exists();
    }

    /**
     * This replaces any existing content rather than appending, and it closes the stream even when
     * the write throws. A missing folder makes the FileOutputStream constructor throw.
     */
    public void write(byte[] data, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
