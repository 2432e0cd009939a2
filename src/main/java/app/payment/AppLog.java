/*
 * Error logging that one global switch gates, written under a single fixed tag at error level.
 */
package app.payment;

import android.util.Log;

public class AppLog {
    //此变量作为debug开关，true开启日志输出，false关闭日志输出
    public static boolean enabled=true;
    public static void logError(String msg){
        // The flag is static, so turning it off silences every caller at once.
        if(enabled)
        Log.e("paysdk1",msg);
    }
}
