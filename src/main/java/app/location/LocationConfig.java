/*
 * Shared path constant under external storage, computed once when the interface is initialized.
 */
package app.location;

import android.os.Environment;

public abstract interface LocationConfig
{
  public static final String TEMP_DATA_PATH = Environment.getExternalStorageDirectory().getPath() + "/baidu/tempdata";
}
