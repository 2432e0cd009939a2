/*
 * Shows one modal dialog at a time through a lazily created singleton: a loading dialog built from
 * a layout resource, or a message dialog with one confirm button built in code. The dialog and
 * view fields hold the dialog currently on screen. Each show call first dismisses the old dialog,
 * builds a new one, tags its view with the caller's id, and then hands it to showDialog. There, it
 * appears only on a live Activity, which is not finishing, and its window size is set after show.
 */
package app.ui.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DisplayUtil;
import app.util.ExceptionUtil;
import app.util.PrefsUtil;
import app.payment.StringUtils2;

public class PayStatistics {
    /**
     * The dialog currently managed; dismiss sets it to null, while view keeps its last value.
     */
    public Dialog dialog;
    /**
     * The content view of the latest dialog; its id tells dismissIfShown which caller opened it.
     */
    public View view;
    public static PayStatistics instance;

    /**
     * Uses double-checked locking, so only the first caller that sees null takes the class lock
     * and creates the instance.
     */
    public static PayStatistics getInstance() {
        if (instance == null) {
            synchronized (PayStatistics.class) {
                if (instance == null) {
                    instance = new PayStatistics();
                }
            }
        }
        return instance;
    }

    /**
     * Closes the dialog only when its view carries this id, so one caller cannot close a dialog
     * another caller opened.
     */
    public void dismissIfShown(int id) {
        if (view != null && view.getId() == id) {
            dismiss();
        }
    }

    public void showWaitDialog(Context context, int id, boolean cancelable, String msg) {
        // Any dialog already showing is cancelled first, so at most one dialog from this class is
        // visible.
        dismiss();
        createWaitDialog(context, msg);
        view.setId(id);
        // Only touches outside the window are controlled here; the back key can still cancel the
        // wait dialog.
        dialog.setCanceledOnTouchOutside(cancelable);
        // Width is 70% of the first value from getScreenSize, so 1080 gives 756.
        int width = (int) (DisplayUtil.getScreenSize(context)[0] * 0.7);
        showDialog(context, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showButtonDialog(Context context, int id, boolean cancelable, String msg, View.OnClickListener listener) {
        // An empty message or a missing listener means no dialog is built and any current dialog
        // stays open.
        if (StringUtils2.isEmpty(msg) || listener == null) return;
        dismiss();
        createButtonDialog(context, msg, listener);
        view.setId(id);
        // Unlike the wait dialog, this controls both the back key and outside touches.
        dialog.setCancelable(cancelable);
        // 80% of the first screen dimension, so 1080 gives 864.
        int width = (int) (DisplayUtil.getScreenSize(context)[0] * 0.8f);
        showDialog(context, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            // cancel rather than dismiss, so any cancel listener on the dialog also runs.
            dialog.cancel();
        }

        if (dialog != null) dialog = null;
    }

    /**
     * Makes the window background transparent so that only the content view's own background
     * shows. It then sets opacity, size, and dim level, and does nothing if the dialog or window
     * is missing.
     */
    private void applyWindowParams(float alpha, int width, int height, float dimAmount) {
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        if (params != null) {
            params.alpha = alpha;
            params.width = width;
            params.height = height;
            params.dimAmount = dimAmount;
            window.setAttributes(params);
        }
    }

    // 只在未结束的Activity上显示
    private void showDialog(Context context, int width, int height) {
        // When a guard returns early, the dialog stays created but not shown, and the window
        // settings are skipped.
        if (!ExceptionUtil.isAlive()) return;
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        if (activity.isFinishing()) return;
        dialog.show();
        // Called after show, so the size and dim set here replace what the window applied when it
        // was shown: fully opaque, with the screen behind dimmed by 0.3.
        applyWindowParams(1f, width, height, 0.3f);
    }

    private void createWaitDialog(Context context, String msg) {
        // The theme is resolved by name through PrefsUtil.
        dialog = new Dialog(context, PrefsUtil.getStyle(context, "payeco_fullHeightDialog"));
        view = createWaitView(context, msg);
        if (view == null) return;
        // requestWindowFeature must come before setContentView, or the title request has no
        // effect.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
    }

    private void createButtonDialog(Context context, String msg, View.OnClickListener listener) {
        dialog = new Dialog(context);
        view = createButtonView(context, msg, listener);
        if (view == null) return;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
    }

    /**
     * Inflates the named layout and puts msg in its loading text view; a layout without that id
     * would make tv null here.
     */
    private View createWaitView(Context context, String msg) {
        View view = PrefsUtil.inflateLayout(context, "payeco_plugin_wait_dialog");
        TextView tv = (TextView) view.findViewById(PrefsUtil.getId(context, "payeco_loading_text"));
        tv.setText(msg);
        return view;
    }

    /**
     * Stacks the message, a 1-pixel gray divider, and a full-width confirm button vertically; the
     * button runs the caller's listener.
     */
    private View createButtonView(Context context, String msg, View.OnClickListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(PrefsUtil.getDrawable(context, "payeco_plugin_editbg"));
        TextView textView = new TextView(context);
        textView.setTextColor(Color.DKGRAY);
        textView.setText(msg);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setLineSpacing(0, 1.5f);
        // The padding is 10dp on the sides and 15dp above and below, converted to pixels for this
        // screen.
        textView.setPadding(DisplayUtil.dpToPx(context, 10), DisplayUtil.dpToPx(context, 15),
                DisplayUtil.dpToPx(context, 10), DisplayUtil.dpToPx(context, 15));
        textView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        View line = new View(context);
        line.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, 1));
        line.setBackgroundColor(Color.GRAY);
        Button button = new Button(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        buttonParams.setMargins(DisplayUtil.dpToPx(context, 25), DisplayUtil.dpToPx(context, 10),
                DisplayUtil.dpToPx(context, 25), DisplayUtil.dpToPx(context, 10));
        button.setLayoutParams(buttonParams);
        button.setBackgroundDrawable(createButtonBackground(context));
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setText(PrefsUtil.getString(context, "payeco_tip_ensure"));
        button.setOnClickListener(listener);
        layout.addView(textView);
        layout.addView(line);
        layout.addView(button);
        return layout;
    }

    /**
     * Both states are rounded rectangles with a 25dp radius at alpha 225 out of 255. The normal
     * state matches when the view is not pressed, and the darker state when it is.
     */
    private Drawable createButtonBackground(Context context) {
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(Color.argb(225, 31, 193, 216));
        normalDrawable.setCornerRadius(DisplayUtil.dpToPx(context, 25));
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(Color.argb(225, 0, 47, 83));
        pressedDrawable.setCornerRadius(DisplayUtil.dpToPx(context, 25));
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        return drawable;
    }

    /**
     * Only clears the singleton and does not close a dialog that may still be showing; the next
     * getInstance call creates a fresh instance.
     */
    public static void release() {
        if (instance != null) instance = null;
    }
}
