/*
 * Keeps one key-value set in two places: the app's private SharedPreferences named sName and a
 * store that d_2 opens in directory fName under the external-storage root. The constructor
 * compares timestamps ("t", or "t2" in mirror mode) and copies the winning side over the other.
 * putString and remove stage changes in both editors through b(). Nothing is saved until commit(),
 * which stamps "t", commits both sides and reopens the store. getString prefers the
 * SharedPreferences value and falls back to the store.
 */
package com.ta.utdid2.b.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.a.a.g_2;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class c_2 {
    private SharedPreferences a = null;
    /**
     * Editor for a, created lazily by b() and reused across commits.
     */
    private SharedPreferences.Editor a_6 = null;
    /**
     * Store opened through a_8 under the same name b; stays null while external storage is
     * unusable.
     */
    private b_2 a_5 = null;
    /**
     * Editor for a_5, made by b() only when h is set, or by commit() when it first opens the
     * store.
     */
    private b_2.a_2 a_7 = null;
    private String b = "";
    private String c = "";
    private Context mContext = null;
    /**
     * Set by a(String) for directory c and reused by commit() to reopen a_5.
     */
    private d_2 a_8 = null;
    private boolean f = false;
    /** 外部文件可读 */
    private boolean g = false;
    /** 外部文件可写 */
    private boolean h = false;
    /**
     * Mirror mode: the sync compares "t2" instead of "t", and commit() does not write "t".
     */
    private boolean i = false;

    /**
     * In normal mode the side with the newer "t" wins. In mirror mode the smaller non-zero "t2"
     * wins, and a side whose "t2" is 0 loses to one that has it. For example, with prefs t2 500
     * and store t2 800, 500 < 800 and 500 > 0, so the prefs overwrite the store.
     */
    public c_2(Context context,String fName,String sName,boolean multiProcess,boolean mirrorMode) {
        this.f = multiProcess;
        this.i = mirrorMode;
        this.b = sName;
        this.c = fName;
        mContext = context;
        long sharedPT = 0;
        long sharedFT = 0;
        // 读sp文件时间
        if(context!=null){
            a = context.getSharedPreferences(sName,Context.MODE_PRIVATE);
            sharedPT = a.getLong("t",0);
        }
        // 检测sd卡是否可读写
        String status = null;
        try {
            status = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When g_2.a(status) holds, both flags stay false and the store below is never opened.
        if(g_2.a(status)){
        	h = false;
        	g = false;
        }else if (Environment.MEDIA_MOUNTED.equals(status)) {
            // 有可读写权限
            h = true;
            g = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
            // 只有可读权限
            g = true;
            h = false;
        } else {
            // 未检测到sdcard或挂载失败
            h = false;
            g = false;
        }
        /***********读取模拟文件***********/
        try {
            // 判断是否有读权限
            if((g||h)&&context!=null&&!g_2.a(c)){
                a(c);
                if(a_8!=null){    
                	//open the store for sName under the fileName directory
                	a_5 = a_8.a(sName, Context.MODE_PRIVATE);
                    // 获取保存的时间戳
                    sharedFT = a_5.getLong("t", 0);       //key: "t", for time stamp
                    /***********模拟文件比对***********/
                    if (mirrorMode) {
                    	// 模拟文件读写
                        sharedPT = a.getLong("t2", 0);     //get the time stamp "t2"
                        // Both stamps now come from "t2", replacing the "t" values read above, so
                        // the final check compares "t2" values.
                        sharedFT = a_5.getLong("t2", 0);
                        if (sharedPT < sharedFT && sharedPT >0){
                            a(a, a_5);
                            // The side just overwritten is fetched again so the field holds a
                            // handle obtained after the copy.
                            a_5 = a_8.a(sName, Context.MODE_PRIVATE);
                        }else if (sharedPT > sharedFT && sharedFT >0){
                            a(a_5, a);
                            a = context.getSharedPreferences(sName, Context.MODE_PRIVATE);
                        }
                        else if (sharedPT == 0 && sharedFT > 0){
                            a(a_5, a);
                            a = context.getSharedPreferences(sName, Context.MODE_PRIVATE);
                        }
                        else if (sharedFT == 0 && sharedPT > 0){
                            a(a, a_5);
                            a_5 = a_8.a(sName, Context.MODE_PRIVATE);
                        }
                        else if (sharedPT == sharedFT) {
                            a(a, a_5);
                            a_5 = a_8.a(sName, Context.MODE_PRIVATE);
                        }
                    }else{
                        // 模拟文件读写(非全量)
                        if(sharedPT > sharedFT){
                            // sp时间戳 大于 file时间戳
                            a(a, a_5);
                            a_5 = a_8.a(sName, Context.MODE_PRIVATE);
                        }else if(sharedPT < sharedFT){
                            // file时间戳 大于 sp时间戳
                            a(a_5, a);
                            a = context.getSharedPreferences(sName, Context.MODE_PRIVATE);
                        }else if (sharedPT == sharedFT) {
                            // Equal "t" values, including 0 and 0 for a new store, copy
                            // SharedPreferences into the store.
                            a(a, a_5);
                            a_5 = a_8.a(sName, Context.MODE_PRIVATE);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Exceptions in the sync were swallowed, so the stamps read so far are used. For example,
        // in normal mode "t" of 100 and 100 does nothing, while 0 and 0 writes a fresh "t2".
        if (sharedPT == sharedFT && (sharedPT != 0 || sharedFT != 0)) {
            // need do nothing
        } else {
            long new2 = System.currentTimeMillis();
            // In mirror mode "t2" is written only when neither side has one, so an existing "t2"
            // is never replaced.
            if(!mirrorMode||(mirrorMode&&sharedPT==0&&sharedFT==0)){
                if (a != null) {
                	//commit the saving time in "t2" key
                    SharedPreferences.Editor editor = a.edit();
                    editor.putLong("t2", new2);
                    editor.commit();
                }
                try{
                    if (a_5 != null) {
                        b_2.a_2 fileEditor = a_5.a();
                        fileEditor.a("t2", new2);
                        fileEditor.commit();
                    }
                }catch(Exception e){
                }
            }
        }
    }

    /**
     * Creates the directory if needed and remembers a d_2 for its path in a_8. Returns null,
     * leaving a_8 unchanged, when there is no external-storage directory.
     */
    private d_2 a(String zName) {
        File zf = a_5(zName);
        if (zf != null) {
            a_8 = new d_2(zf.getAbsolutePath());
            return a_8;
        }
        return null;
    }

    /**
     * Must run before staging changes; without it a_6 and a_7 stay null and edits are dropped.
     */
    private void b() {
        // create Editors;
        if (a_6 == null) {
            if (a != null) {
                a_6 = a.edit();
            }
        }
        if (h) {
            if (a_7 == null && a_5 != null) {
                a_7 = a_5.a();
            }
        }
        // rebuild the file store if needed
        c();

    }

    /**
     * Returns a_5.b(), or false when there is no store. A false result runs commit(), which also
     * saves staged edits and stamps "t".
     */
    private boolean c() {
        if (a_5 != null) {
            boolean result = a_5.b();
            if (!result) {
                // if something goes wrong, fire a commit operation to rebuild the file store.
                commit();
            }
            return result;
        }
        return false;
    }

    /**
     * Returns false when an editor commit reports failure or the store commit throws.
     * SharedPreferences are handled first, so they can be saved even when the file side fails.
     */
    public boolean commit() {
        boolean success = true;
        long t = System.currentTimeMillis();
        if (a_6 != null) {
            //for mirror mode, do not calculate "t"
            if(!i&&a!=null)
                a_6.putLong("t", t);
            success = a_6.commit();
        }
        if (a != null && mContext != null) {
            a = mContext.getSharedPreferences(b, Context.MODE_PRIVATE);
        }        
        /***********模拟文件保存***********/
        String status = null;
        try {
            status = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When g_2.a(status) holds, the file side is skipped.
        if(g_2.a(status)){
            return success;
        }
        // "mounted" equals Environment.MEDIA_MOUNTED; the store is created or committed only on
        // writable storage.
        if (status.equals("mounted")) {
            if (a_5 == null) {
                // 模拟文件不存在
                d_2 store = a(c);
                if (store != null) {
                    // In normal mode, or when the store lacks "t2", the SharedPreferences content
                    // is copied into the store. Otherwise the store overwrites the
                    // SharedPreferences.
                    a_5 = store.a(b, Context.MODE_PRIVATE);
                    // 重新重建sp文件和模拟文件
                    if(!i || a_5.getLong("t2", 0) == 0)
                        a(a, a_5);
                    else
                        a(a_5, a);
                    a_7 = a_5.a();
                }
            } else {
                // 模拟文件存在
                try{
                    if (a_7 != null) {
                        // 提交fileStore保存
                    	//this method may throw an exception
                        boolean result = a_7.commit();
                        if (!result) {
                            success = false;
                        }
                    }
                }catch(Exception e){
                    success = false;
                }
            }
        }
        // With "mounted_ro", only an already open store is reopened, so a missing store is never
        // created.
        try {
            // reopen the file store
            if (status.equals("mounted")
                    || (status.equals("mounted_ro") && a_5 != null)) {
                if (a_8 != null) {
                    a_5 = a_8.a(b, Context.MODE_PRIVATE);
                }
            }
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * c() may run a full commit() on a read. A store value is used only when g_2.a(sValue) holds;
     * with neither side available the result is "".
     */
    public String getString(String key) {
        // 尝试重建FileStore
        c();
        if (a != null) {
            String sValue = a.getString(key, "");
            if (!g_2.a(sValue))
                return sValue;
        }
        return a_5 != null ? a_5.getString(key, "") : "";
    }

    /**
     * "t" is refused so the timestamp changes only in commit().
     */
    public void putString(String key, String s) {
        // 如果是对时间戳进行操作，则不予改变
        if(g_2.a(key)||key.equals("t"))
            return;
        b();
        if (a_6 != null) {
            a_6.putString(key, s);
        }
        if (a_7 != null) {
            a_7.a(key, s);
        }
    }

    public void remove(String key) {
        // 如果是对时间戳进行操作，则不予改变
        if(g_2.a(key)||key.equals("t"))
            return;
        b();
        if (a_6 != null) {
            a_6.remove(key);
        }
        if (a_7 != null) {
            a_7.a(key);
        }
    }

    /**
     * Builds the path as root + separator + zName and creates missing directories with mkdirs.
     */
    private File a_5(String zName) {
        File f = Environment.getExternalStorageDirectory();
        if (f != null) {
            f = new File(String.format("%s%s%s", f.getAbsolutePath(), File.separator, zName));
            if (!f.exists()) {
                // 如果外部目录不存在，则创建目录
                f.mkdirs();
            }
            return f;
        }
        return null;
    }

    /**
     * Calls fse.b(), then copies only String, Integer, Long, Float and Boolean values; other types
     * such as string sets are skipped. A store commit failure is ignored.
     */
    private void a(SharedPreferences psp, b_2 fs) {
        if (psp == null || fs == null)
            return;
        b_2.a_2 fse = fs.a();
        if (fse == null)
            return;
        // 尝试恢复模拟文件
        fse.b();
        Map mv = psp.getAll();
        for (Iterator it = mv.entrySet().iterator(); it.hasNext();) {
            Map.Entry enV = (Map.Entry) it.next();
            String key = (String) enV.getKey();
            Object val = enV.getValue();
            if (val instanceof String) {
                fse.a(key, (String)val);
            } else if (val instanceof Integer) {
                fse.a(key, ((Integer)val).intValue());
            } else if (val instanceof Long) {
                fse.a(key, ((Long)val).longValue());
            } else if (val instanceof Float) {
                fse.a(key, ((Float)val).floatValue());
            } else if (val instanceof Boolean) {
                fse.a(key, ((Boolean)val).booleanValue());
            }
        }
        try {
            fse.commit();
        } catch (Exception ec) {
        }
    }

    /**
     * Clears the SharedPreferences first, so keys missing from the store are dropped. Copies the
     * same five value types, and callers fetch the SharedPreferences again afterwards.
     */
    private void a(b_2 fs, SharedPreferences sp) {
        if (fs == null || sp == null)
            return;
        SharedPreferences.Editor ed = sp.edit();
        if (ed == null) {
            return;
        }
        // 尝试恢复SP文件
        ed.clear();
        Map mv = fs.getAll();
        for (Iterator it = mv.entrySet().iterator(); it.hasNext();) {
            Map.Entry enV = (Map.Entry) it.next();
            String key = (String) enV.getKey();
            Object val = enV.getValue();
            if (val instanceof String) {
                ed.putString(key, (String)val);
            } else if (val instanceof Integer) {
                ed.putInt(key, ((Integer)val).intValue());
            } else if (val instanceof Long) {
                ed.putLong(key, ((Long)val).longValue());
            } else if (val instanceof Float) {
                ed.putFloat(key, ((Float)val).floatValue());
            } else if (val instanceof Boolean) {
                ed.putBoolean(key, ((Boolean)val).booleanValue());
            }
        }
        ed.commit();
    }
}
