/*
 * Holds the base directory path under external storage, ending in a slash.
 */
package app.util;

import android.os.Environment;

/**
 * 预定义的路径&配置
 */
public class StoragePaths {

    public static final String BASE_DIR = Environment.getExternalStorageDirectory() + "/exampletest/";
}
