package usercenter;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the gift-bag page of the user-centre window, which is not in the tree (the SDK
 * screens are a later issue): WindowActivity adds it as its first page and asks it for its data on
 * each resume.
 */
public class ActorAction extends FrameLayout {
    public ActorAction(Context context) {
        super(context);
    }

    public void getData() {
    }
}
