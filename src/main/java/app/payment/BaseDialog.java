/*
 * A dialog whose style and content layout are looked up by resource name at runtime. A subclass
 * passes its layout name to setContentLayout after construction.
 */
package app.payment;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog of the SDK's dialog style whose content is an SDK layout named by the subclass.
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context, ResourceUtil.getStyleId("paycenter_dialogstyle"));
    }

    public void setContentLayout(String layoutName) {
        setContentView(ResourceUtil.getLayoutId(layoutName));
    }
}
