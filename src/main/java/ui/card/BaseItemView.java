/*
 * Abstract vertical card made of a header, a body, an action button and a footer. Subclasses
 * supply the content through the fill methods and the button's text and enabled state through the
 * abstract getters. buildLayout assembles these parts and must run before setBusy or hideHeader,
 * because it creates actionButton and panel. Of the Result.ChangeListener callbacks, only setBusy
 * acts, toggling the button; the other three are final and empty. The value and select listeners
 * are only stored here for other code to read.
 */
package ui.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import app.payment.ActionButtonClickListener;
import app.payment.DrawableFactory;
import app.payment.DensityUtil;
import app.payment.DimenConfig;
import app.payment.Dimens;

import result.Result;

public abstract class BaseItemView extends LinearLayout implements Result.ChangeListener {
    public Context context;
    public String title;
    public String subtitle;
    public Button actionButton;
    public ValueListener valueListener;
    public SelectListener selectListener;

    public BaseItemView(Context context) {
        this(context, null);
    }

    public BaseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here; attrs and defStyle are not passed to the superclass.
     */
    public BaseItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context);
        this.context = context;

        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Returns null for a null json, and also when getString throws because the key is missing;
     * that exception is printed.
     */
    public static String getStringOrNull(JSONObject json, String name) {
        String result = null;

        if (json != null) {
            try {
                result = json.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * A null view is ignored. Otherwise the text gets the shared text size and a color state list
     * built from the four fixed color ints.
     */
    public static void styleText(TextView text) {
        if (text == null) {
            return;
        }

        text.setTextSize(Dimens.textSize);
        text.setTextColor(DrawableFactory.buildColorStateList(-10705958, -5846275, -5846275, -6710887));
    }

    public abstract int getRowType();

    public abstract Result.ResultValue getOption();

    public abstract boolean isButtonEnabled();

    public abstract String getButtonText();

    public int getPadding() {
        return 0;
    }

    /**
     * Only null or zero length counts as empty, so " " is not empty.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    @Override
    public final void onResult(Result.ResultValue value) {
    }

    @Override
    public final void setBusy(boolean value) {
        // Disables the button while busy; actionButton is null until buildLayout has run.
        actionButton.setEnabled(!value);
    }

    @Override
    public final void onMessage(String value) {
    }

    @Override
    public final void onValueChanged(String fieldId, String value) {
    }

    public final void setSelectListener(SelectListener listener) {
        selectListener = listener;
    }

    public final void setValueListener(ValueListener listener) {
        valueListener = listener;
    }

    public interface ValueListener {
        void onValueChanged(String fieldId, String value);
    }

    public interface SelectListener {
        void onSelect(int position, boolean expanded, int rowType, Result.ResultValue value);
    }

    public final void setButtonBackground(Drawable matching) {
        if (actionButton != null && matching != null) {
            actionButton.setBackgroundDrawable(matching);
        }
    }

    /**
     * Each container is added to the view before its fill method is called. The button's enabled
     * state is read only after all three fill methods have run. Calling this twice appends a
     * second set of views.
     */
    public final void buildLayout() {
        panel = new RelativeLayout(this.context);
        // -1 and -2 are the Android MATCH_PARENT and WRAP_CONTENT values: full width, height
        // fitting the content.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, -2);
        addView(panel, headerParams);
        fillHeader(panel);

        RelativeLayout body = new RelativeLayout(this.context);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(-1, -2);
        addView(body, bodyParams);
        fillBody(body);

        RelativeLayout button = new RelativeLayout(this.context);
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(-1, -2);
        // The footer is added with these same params, so it also gets the insetLarge top margin.
        bp.topMargin = DimenConfig.insetLarge;
        addView(button, bp);

        this.actionButton = new Button(this.context);
        this.actionButton.setText(getButtonText());

        actionButton.setTextColor(DrawableFactory.buildColorStateList(Dimens.buttonTextColor, Dimens.buttonTextColorPressed,
                Dimens.buttonTextColorPressed, Dimens.buttonTextColorDisabled));

        actionButton.setTextSize(Dimens.buttonTextSize);
        actionButton.setOnClickListener(new ActionButtonClickListener(this));

        RelativeLayout.LayoutParams ep = new RelativeLayout.LayoutParams(-1,
                Dimens.rowHeight);
        // -1 is RelativeLayout.TRUE. The button is Dimens.rowHeight tall with 10dp margins on both
        // sides.
        ep.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        ep.topMargin = DimenConfig.insetLarge;
        ep.leftMargin = DensityUtil.dpToPx(this.context, 10.0F);
        ep.rightMargin = ep.leftMargin;
        button.addView(this.actionButton, ep);

        RelativeLayout footer = new RelativeLayout(this.context);
        addView(footer, bp);
        fillFooter(footer);

        this.actionButton.setEnabled(isButtonEnabled());
    }

    public abstract void fillHeader(RelativeLayout header);

    public final void hideHeader() {
        // panel is assigned in buildLayout, so this must be called after it.
        panel.setVisibility(GONE);
    }

    public RelativeLayout panel;

    public abstract void fillBody(RelativeLayout body);

    public abstract void fillFooter(RelativeLayout footer);

    static {
        int margin = Dimens.margin;
    }
}
