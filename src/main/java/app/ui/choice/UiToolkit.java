/*
 * Declares the UI services the choice lists call: styling text views, inflating layout resources
 * by id, and resolving resource ids from names.
 */
package app.ui.choice;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import app.ui.Panel;

public interface UiToolkit {
    public void styleText(TextView text);
    public View inflateLayout(int resId);
    /**
     * CheckBoxList.attach passes the returned id straight to inflateLayout to load its form layout
     * by name.
     */
    public int getResourceId(String string);
    public Handler getHandler();
    public void runOnUiThread2(Runnable runnable);
    public void post(Runnable runnable);
    public void setScene(Panel scene);

}
