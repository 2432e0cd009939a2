/*
 * Provides a reusable dialog body with a top bar (icon and title), a content area and a row of up
 * to two action buttons. The constructor inflates the frame layout and looks up its parts, so
 * every setter can be called right after construction. Callers place their own content with
 * addView(View), which this class redirects into the content area rather than into the frame
 * itself.
 */
package app.prepaid;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.payment.ResourceUtil;

/**
 * 用于显示在对话框中的框架
 */
public class PayDialogFrame extends LinearLayout {

    /**
     * Root of the inflated frame layout. Every child view is looked up under it.
     */
    public View frameView = null;

    public LinearLayout topLayout;

    public LinearLayout contentLayout;

    public Button button1;

    public Button button2;

    public ImageView iconView;
    public TextView titleView;
    public LinearLayout buttonLayout = null;

    public PayDialogFrame(Context context) {
        super(context);
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This three-argument addView is not overridden, so the frame itself is added to this
        // LinearLayout rather than sent into contentLayout.
        this.addView(
                frameView = inflate.inflate(ResourceUtil.getLayoutId("paycenter_dialog_framework"), null),
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Must run in the constructor, because the addView override needs contentLayout to be set.
        initViews(context);
    }

    public final void initViews(Context context) {
        iconView = (ImageView) frameView.findViewById(ResourceUtil
                .getViewId("iv_paycenter_dialog_icon"));
        titleView = (TextView) frameView.findViewById(ResourceUtil
                .getViewId("tv_paycenter_dialog_title"));
        // Target of every single-argument addView call on this frame.
        contentLayout = (LinearLayout) frameView.findViewById(ResourceUtil
                .getViewId("la_paycenter_dialog_content"));
        button1 = (Button) frameView.findViewById(ResourceUtil
                .getViewId("btn_paycenter_dialog_button_1"));
        button2 = (Button) frameView.findViewById(ResourceUtil
                .getViewId("btn_paycenter_dialog_button_2"));
        Button button3 = (Button) frameView.findViewById(ResourceUtil
                .getViewId("btn_paycenter_dialog_button_3"));
        buttonLayout = (LinearLayout) frameView.findViewById(ResourceUtil
                .getViewId("la_paycenter_dialog_button_layout"));
        topLayout = (LinearLayout) frameView.findViewById(ResourceUtil
                .getViewId("la_paycenter_dialog_top"));

        LinearLayout buttomLayout = (LinearLayout) frameView
                .findViewById(ResourceUtil.getViewId("la_paycenter_dialog_bttom"));
    }

    @Override
    public void addView(View child) {
        // Content added by callers lands inside the frame's content area. Only this overload is
        // redirected. Other addView overloads still add to this LinearLayout directly.
        contentLayout.addView(child);
    }

    /**
     * The text comes from a string resource id. The call also makes the button visible and sets
     * its click listener.
     */
    public void setButton1(int textId, View.OnClickListener listener) {
        button1.setText(textId);
        button1.setVisibility(VISIBLE);
        button1.setOnClickListener(listener);
    }

    public void setButton2(int textId, View.OnClickListener listener) {
        button2.setText(textId);
        button2.setOnClickListener(listener);
        button2.setVisibility(VISIBLE);
    }

    /**
     * Same as setButton2 but takes literal text, despite the parameter name.
     */
    public void setButton2Text(String textId, View.OnClickListener listener) {
        button2.setText(textId);
        button2.setOnClickListener(listener);
        button2.setVisibility(VISIBLE);
    }

    public void setAllButtonVisibility(int visibility) {
        // Hides or shows the whole button row, not the single buttons.
        buttonLayout.setVisibility(visibility);
    }

    public void setIcon(int drawableId) {
        iconView.setImageResource(drawableId);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setIconVisible(int visibility) {
        iconView.setVisibility(visibility);
    }

    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setTitle(String str) {
        titleView.setText(str);
    }

    public void setTitleVisible(int visibility) {
        // Toggles topLayout as a whole rather than titleView alone, so the icon row follows it.
        topLayout.setVisibility(visibility);
    }

}
