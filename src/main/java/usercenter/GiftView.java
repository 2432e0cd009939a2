package usercenter;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the activities page of the user-centre window, which is not in the tree (the SDK
 * screens are a later issue): WindowActivity adds it as its second page.
 */
public class GiftView extends FrameLayout {
    public GiftView(Context context) {
        super(context);
    }
}
