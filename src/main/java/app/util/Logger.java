/*
 * Echoes messages to the console and appends them to a log file under the storage base directory,
 * whose path the static block fixes on class load. appendToFile serializes writes on the file
 * object and restarts the file once it passes a size limit.
 */
package app.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * log记录成文件
 */

public class Logger {

    public static File LOG_FILE;


    static {

        File baseDir=new File(StoragePaths.BASE_DIR);
        baseDir.mkdirs();
        LOG_FILE= new File(baseDir, "log.txt");
    }
    public static void log(String msg) {
        System.out.println(msg + "\n");
        appendToFile(msg + "\n");
    }

    public static void error(String msg) {
        System.err.println(msg);
        appendToFile(msg + "\n");
    }

    /**
     * Only the message goes to the file; the stack trace goes to standard error.
     */
    public static void logError(Throwable e) {
        String msg = "异常：" + e.getMessage() + "\n";
        appendToFile(msg);
        e.printStackTrace();
    }

    public static void appendToFile(String msg) {
        // Writes only when the file already exists as a regular file; otherwise the branch below
        // creates it and this message is lost.
        if (LOG_FILE != null && LOG_FILE.isFile() && LOG_FILE.exists()) {
            PrintStream ps = null;
            try {
                synchronized (LOG_FILE) {
                    //定义输出流
                    if (LOG_FILE.length() > 1024 * 1024 * 2) {
                        ps = new PrintStream(new BufferedOutputStream(
                                new FileOutputStream(LOG_FILE, false)));
                    } else {
                        ps = new PrintStream(new BufferedOutputStream(
                                new FileOutputStream(LOG_FILE, true)));
                    }
                    //定义要输出到文件的内容
                    ps.write(msg.getBytes());
                    ps.flush();
                    ps.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (ps != null) {
                    ps.close();
                }
            }
        } else {
            if (LOG_FILE != null && !LOG_FILE.exists()) {
                try {
                    LOG_FILE.getParentFile().mkdirs();
                    LOG_FILE.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
