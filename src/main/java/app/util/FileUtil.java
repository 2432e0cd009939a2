/*
 * Each call builds a fresh File under the base directory. Both methods report failure as false
 * instead of throwing, and delete also returns false when the file doesn't exist.
 */
package app.util;

import java.io.File;

/**
 * Files that the pay plugin keeps under {@link StoragePaths#BASE_DIR}, by plain file name.
 */
public class FileUtil {
	public static boolean exists(String fileName) {
		return new File(StoragePaths.BASE_DIR, fileName).exists();
	}

	public static boolean delete(String fileName) {
		return new File(StoragePaths.BASE_DIR, fileName).delete();
	}
}
