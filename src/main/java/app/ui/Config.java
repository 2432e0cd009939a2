/*
 * Holds global switches as public static mutable fields that any code can read or change at run
 * time.
 */
package app.ui;

/**
 * Runtime switches of the port. This build draws through OpenGL batches, so the render-mode flags
 * are on.
 */
public class Config {
	public static boolean glMode = true;
	public static boolean useGl = true;
	public static boolean useBatch = true;
	public static boolean useBatchCanvas = true;
	public static boolean batchMode = true;
	public static boolean bindTextures = true;
	public static boolean cacheToDisk = false;
	public static boolean debug = false;
	public static boolean mapCacheEnabled = false;
	public static boolean cleanupOnDestroy = false;
	public static boolean extendedMode = false;
}
