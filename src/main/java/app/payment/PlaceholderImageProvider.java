/*
 * Image source for the HTML content of one bound row. It supplies the loading placeholder
 * drawable, always reports itself not ready and only logs callback registrations. Its count comes
 * from GameAdapter.measureItem, which returns -1.
 */
package app.payment;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.pelvodex.paymentmain.R;

public class PlaceholderImageProvider implements ImageGetter {
    public final BindItemTask bindTask;

    public PlaceholderImageProvider(BindItemTask bindItemTask) {
        bindTask = bindItemTask;
    }

    @Override
    public Drawable getIcon() {
        return bindTask.adapter.act.getDrawable(R.drawable.image_placeholder_loading);
    }

    @Override
    public void registerCallback(String str, ImageGetter.Callback callback) {
        // The callback is neither stored nor called.
        Log.e("活动测试", "" + str);

    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public int getCount() {
        BindItemTask bindItemTask = bindTask;
        return GameAdapter.measureItemView(bindItemTask.adapter, GameAdapter.ViewHolder.getContentView(bindItemTask.holder));
    }
}
