/*
 * Lazily created shared instance that reads a single key from a properties file in the app's
 * private files directory.
 */
package app.payment;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class ConfigStore {
    public static ConfigStore configStore = null;

    public static ConfigStore getInstance() {
        if(configStore == null) {
            configStore = new ConfigStore();
        }

        return configStore;
    }

    /*
     * 获取保存的值
     */
    public String readConfig(Context ctxt, String file, String kname) {
        // Returns "" when the file is missing or reading fails. Returns null when the file exists
        // but lacks the key, because Properties.getProperty returns null in that case.
        String readValue = "";
        try {
            Properties property = new Properties();
            //读取内容
            String path = ctxt.getFilesDir().getPath() + File.separator + file;
            if(new File(path).exists()){
                // openFileInput resolves the same name inside the files directory that the
                // existence check built.
                FileInputStream inputKey = ctxt.openFileInput(file);
                property.load(inputKey);
                readValue = property.getProperty(kname);
                inputKey.close();
            }
            Log.i("mo9config","statistic...readConfig..value="+readValue);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return readValue;
    }
}
