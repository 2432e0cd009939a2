/*
 * Builds a floating menu with four entries and routes each tap to an action: the payment center,
 * the gift page, the forum browser, or logout. Entries 0 and 1 open their screen only for a user
 * whose login type is "loginin"; anyone else goes to the code login screen, and both paths then
 * hide the float. Logout is handed to the account service with a LogoutCallback, whose runnables
 * reach this panel's context through getContext. Each Intent gets FLAG_ACTIVITY_NEW_TASK when the
 * context is not an Activity.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Toast;

import account.AccountServiceFactory;
import com.pelvodex.paymentuserinfo.PaymentCenterCodeLogin;
import com.pelvodex.paymentuserinfo.PaymentCenterMain;
import com.pelvodex.paymentuserinfo.PaymentMiniBrowserActivity;
import com.pelvodex.paymentuserinfo.WindowActivity;
import floatmenu.FloatMenu;
import solnefen.PayConfig;
import app.model2.UserInfo;

import java.util.ArrayList;

public class FloatPanel {

    public FloatWindow floatWindow;
    public Context context;
    public int[] iconIds;
    public int accountIconId;
    public int switchIconId;
    public int giftIconId;
    /**
     * The labels read account, gifts, forum and logout. Index i pairs with iconIds[i] and with
     * case i in the click switch, so all three must be reordered together.
     */
    public String[] tabNames = { "账户", "礼包", "论坛", "注销" };
    public ArrayList<FloatItem> menuItems = new ArrayList<FloatItem>();

    public FloatPanel(Context context) {
        this.context = context;
        this.accountIconId = ResourceUtil.getDrawableId("account");
        this.giftIconId = ResourceUtil.getDrawableId("mmy_gift_icon");
        this.switchIconId = ResourceUtil.getDrawableId("switchaccount");
        int i2 = ResourceUtil.getDrawableId("mumayiluntan");
        // This order must match tabNames: account, gift, forum, then the switch-account icon.
        this.iconIds = new int[]{this.accountIconId, this.giftIconId, i2, this.switchIconId};
        this.initFloatWindow();
    }

    /**
     * Static accessor used by the logout callback and its runnables to show toasts and to post
     * work to the main looper.
     */
    public static Context getContext(FloatPanel panel) {
        return panel.context;
    }

    /**
     * Uses this.context, not the context argument, for both the Intent and startActivity.
     */
    public final void openForum(Context context, String url) {
        Intent intent;
        if (!TextUtils.isEmpty(url)) {
            intent = new Intent(this.context, PaymentMiniBrowserActivity.class);
            intent.putExtra("url", url);
            if (!(this.context instanceof Activity)) {
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("title", "游戏论坛");
            this.context.startActivity(intent);
        } else {
            intent = new Intent(this.context, PaymentMiniBrowserActivity.class);
            intent.putExtra("url", "http://bbs.example/");
            intent.putExtra("title", "游戏论坛");
            if (!(this.context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            this.context.startActivity(intent);
        }
    }

    public final void openGiftPage() {
        UserInfo userInfo = PayConfig.currentUser;
        Intent intent;
        // A null user, or any login type other than "loginin", is treated as logged out.
        if (userInfo != null && userInfo.getLoginType().equals("loginin")) {
            intent = new Intent(this.context, WindowActivity.class);
            if (!(this.context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else {
            intent = new Intent(this.context, PaymentCenterCodeLogin.class);
            // Marks this login launch with isFloatLogin = true.
            intent.putExtra("isFloatLogin", true);
            if (!(this.context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        this.context.startActivity(intent);
        // The float is hidden after the screen starts, whichever branch was taken.
        this.hideFloat();
    }

    public final void openCenter() {
        UserInfo userInfo = PayConfig.currentUser;
        Intent intent;
        if (userInfo != null && userInfo.getLoginType().equals("loginin")) {
            intent = new Intent(this.context, PaymentCenterMain.class);
            if (!(this.context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else {
            intent = new Intent(this.context, PaymentCenterCodeLogin.class);
            intent.putExtra("isFloatLogin", true);
            if (!(this.context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        this.context.startActivity(intent);
        this.hideFloat();
    }

    public void hideFloat() {
        if (this.floatWindow != null) {
            this.floatWindow.hideDeferred();
        }
    }

    public final void initFloatWindow() {
        // Builds one FloatItem per icon, so iconIds.length must not exceed tabNames.length.
        int i = 0;
        while (true) {
            if (i >= this.iconIds.length) {
                break;
            }
            FloatItem item = new FloatItem(this.tabNames[i], Color.parseColor("#1B1202"),
                    Color.parseColor("#00ff00"),
                    BitmapFactory.decodeResource(this.context.getResources(), this.iconIds[i]));
            this.menuItems.add(item);
            ++i;
        }
        // The window is created only once; later calls do not rebuild it.
        if (this.floatWindow == null) {
            this.floatWindow = new FloatWindow.Builder().setContext(this.context)
                    .setLogo(BitmapFactory.decodeResource(this.context.getResources(),
                            ResourceUtil.getImageId("pelvodex_float_logo")))
                    .setMenuDarkBackground(true).setBgColor(Color.parseColor("#00FFFFFF"))
                    .setIcon(context.getResources()
                    		.getDrawable(ResourceUtil.getDrawableId("pay_ucenter_float_out_long_bg")))
                    .setMenuItems(this.menuItems).setHintLocation(0)
                    .setShowBadge(false).build(new FloatMenu.FloatListener() {
                @Override
                public void onItemClick(int position, String clickStr) {
                    // Positions 0 to 3 follow the order of menuItems; any other position does
                    // nothing.
                    switch (position) {
                        case 0:
                            FloatPanel.this.openCenter();
                            break;
                        case 1:
                            FloatPanel.this.openGiftPage();
                            break;
                        case 2:
                            FloatPanel.this.openForum(FloatPanel.this.context, PayConfig.forumUrl);
                            break;
                        case 3:
                            FloatPanel.this.logoutUser();
                    }
                }

                @Override
                public void dismiss() {
                }
            });
        }

    }

    public final void logoutUser() {
        UserInfo userInfo = PayConfig.currentUser;
        // A null current user means logout has already happened, so only a toast is shown.
        if (userInfo == null) {
            Toast.makeText(this.context, "你已经注销过了！", Toast.LENGTH_SHORT).show();
        } else {
            // The result arrives in LogoutCallback, which posts the UI work back to the main
            // looper.
            AccountServiceFactory.getAccountService(this.context)
                    .logout(userInfo.getName(), new LogoutCallback(this));
        }
    }

    public void showFloat() {
        if (this.floatWindow != null) {
            // Both showFloat and hideFloat do nothing until initFloatWindow has created the
            // window, which the constructor does.
            this.floatWindow.redisplay();
        }

    }
}
