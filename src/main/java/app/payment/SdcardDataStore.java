/*
 * Keeps saved UserInfo records as one file per user in a directory on external storage named after
 * the app package. Each file is named from the user's name plus a fixed extension.
 * UserPropertiesStore reads and writes file contents, and this class only manages files and lists.
 * getInstance must run first, because every method builds paths from the static context it stores.
 * Failures are logged and turned into false or null rather than thrown.
 */
package app.payment;

import android.content.Context;
import android.os.Environment;

import app.model2.UserInfo;
import app.session.UserPropertiesStore;
import app.util.StoragePaths;
import solnefen.PayLogger;
import solnefen.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SdcardDataStore implements CardStore {
    /**
     * This is a shared singleton, created on the first getInstance call.
     */
    public static SdcardDataStore ins;
    /**
     * This is the context every method uses for the package name and UserPropertiesStore. It is
     * replaced on each getInstance call.
     */
    public static Context mcontext;

    @Override
    public boolean clear() {
        boolean result = false;
        try {
            File dir = new File(StoragePaths.BASE_DIR + mcontext.getPackageName());
            // The directory is created if it is missing, so a missing directory gives an empty
            // listing rather than an error.
            if ((dir.exists() && dir.isDirectory()) || dir.mkdirs()) {
                File[] arrayfiles = dir.listFiles();
                boolean deleted = false;
                for (File f : arrayfiles) {
                    // For entries that exist but are not files, such as subdirectories,
                    // createNewFile returns false, so they are skipped.
                    if ((f.exists() && f.isFile()) || f.createNewFile()) {
                        deleted = f.delete();
                    }
                }
                result = deleted;
            }
        } catch (Exception e) {
            PayLogger.getInstance().error("DataManageSdcardImpl", e);
        }
        return result;
    }

    @Override
    public boolean save(UserInfo user) {
        // Returns false at once if external storage is not mounted or user is null.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || user == null) {
            return false;
        }

        try {
            File dir = new File(StoragePaths.BASE_DIR + mcontext.getPackageName());
            if ((dir.exists() && dir.isDirectory()) || dir.mkdirs()) {
                // Users with the same name map to the same file.
                File file = new File(dir.getAbsoluteFile() + "/" + user.getName()
                        + ".paymumayi");

                if ((file.exists() && file.isFile()) || file.createNewFile()) {
                    UserPropertiesStore.getInstance(mcontext).saveLoginInfo(file.getAbsolutePath(),
                            user);
                }
            }
            // Returns true whenever no exception occurred, even if the directory or file could not
            // be created.
            return true;
        } catch (Exception e) {
            PayLogger.getInstance().error("DataManageSdcardImpl", e);
        }

        return false;
    }

    @Override
    public List<UserInfo> getAll() {
        PayLogger.getInstance().debug("sdcard 寻找");
        // Returns null, not an empty list, when storage is unmounted or an exception occurs. An
        // empty directory gives an empty list.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        try {
            File dir = new File(StoragePaths.BASE_DIR + mcontext.getPackageName());
            if ((dir.exists() && dir.isDirectory()) || dir.mkdirs()) {
                File[] arrayfiles = dir.listFiles();
                List<UserInfo> userlist = new ArrayList<UserInfo>();
                for (File file : arrayfiles) {
                    if ((file.exists() && file.isFile()) || file.createNewFile()) {
                        UserInfo userinfo = UserPropertiesStore.getInstance(mcontext).loadUserInfo(file);
                        // Records that fail to load or have a blank name are skipped.
                        if (userinfo != null && userinfo.getName() != null
                                && userinfo.getName().trim().length() > 0) {
                            userlist.add(userinfo);
                        }
                    }
                }
                // The result is ordered by UserManager.sortByLoginTime before it is returned.
                UserManager.sortByLoginTime(userlist);
                return userlist;
            }
        } catch (Exception e) {
            PayLogger.getInstance().error("DataManageSdcardImpl", e);
        }
        return null;
    }

    @Override
    public UserInfo findCard(String selection, final String[] values) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        try {
            File dir = new File(StoragePaths.BASE_DIR + mcontext.getPackageName());
            if ((dir.exists() && dir.isDirectory()) || dir.mkdirs()) {
                File[] arrayfiles = dir.listFiles();
                List<UserInfo> userlist = new ArrayList<UserInfo>();
                UserInfo found = null;
                for (File file : arrayfiles) {
                    if ((file.exists() && file.isFile()) || file.createNewFile()) {
                        UserInfo userinfo = UserPropertiesStore.getInstance(mcontext).loadUserInfo(file);
                        if (userinfo != null && userinfo.getName() != null
                                && userinfo.getName().trim().length() > 0
                                && userinfo.getUid().equals(values[0])) {
                            found = userinfo;
                            break;
                        }
                    }
                }
                UserManager.sortByLoginTime(userlist);
                return found;
            }
        } catch (Exception e) {
            PayLogger.getInstance().error("DataManageSdcardImpl", e);
        }
        return null;
    }

    @Override
    public boolean remove(UserInfo user) {
        try {
            File dir = new File(StoragePaths.BASE_DIR + mcontext.getPackageName());
            if ((dir.exists() && dir.isDirectory()) || dir.mkdirs()) {
                File file = new File(dir.getAbsoluteFile() + "/" + user.getName()
                        + ".paymumayi");

                // If the file is missing it is created and then deleted. Either way the result is
                // true regardless of what delete returned.
                if ((file.exists() && file.isFile()) || file.createNewFile()) {
                    file.delete();
                    return true;
                }
            }
        } catch (Exception e) {
            PayLogger.getInstance().error("DataManageSdcardImpl", e);
        }
        return false;
    }

    @Override
    public boolean saveAll(List<UserInfo> users) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }

        try {

            int cout = users.size();

            if (cout > 0) {

                for (int i = 0; i < cout; i++) {
                    // The directory is rebuilt and checked for each entry, so each user is written
                    // only if the directory exists or can be made.
                    File dir = new File(StoragePaths.BASE_DIR + mcontext.getPackageName());
                    if (((dir.exists() && dir.isDirectory()) || dir.mkdirs()) && users.get(i) != null) {
                        UserInfo user = users.get(i);
                        File file = new File(dir.getAbsoluteFile() + "/" + user.getName()
                                + ".paymumayi");

                        if ((file.exists() && file.isFile()) || file.createNewFile()) {
                            UserPropertiesStore.getInstance(mcontext).saveLoginInfo(file.getAbsolutePath(),
                                    user);
                        }
                    }
                }
                return true;
            }

        } catch (Exception e) {
            PayLogger.getInstance().error("DataManageSdcardImpl", e);
        }
        return false;
    }

    public static SdcardDataStore getInstance(Context context) {
        mcontext = context;
        if (ins == null) {
            ins = new SdcardDataStore();
        }
        return ins;
    }
}
