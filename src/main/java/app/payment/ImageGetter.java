/*
 * Contract for supplying a Drawable icon, registering string-keyed callbacks, a count and a
 * readiness flag.
 */
package app.payment;

import android.graphics.drawable.Drawable;

public interface ImageGetter {
    Drawable getIcon();
    void registerCallback(String str, Callback callback);
    int getCount();
    boolean isReady();

    public interface Callback {}

}
