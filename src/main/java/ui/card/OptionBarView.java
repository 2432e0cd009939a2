package ui.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import app.payment.DensityUtil;
import app.payment.Dimens;
import app.payment.ItemClickListener;
import app.payment.BitFlags;

/**
 * Vertical list of up to four options, set up through chained setters and then drawn by build.
 * build clears the view and hides it when flags equals FLAG_NONE. Otherwise it adds a title,
 * separator lines and one clickable row for each of FLAG_ONE, FLAG_TWO, FLAG_FOUR and FLAG_EIGHT
 * that is present in flags. Each row looks up its label and icon using its flag as the key and
 * sends clicks to an ItemClickListener built from this view and that flag. The setters only store
 * values, so a change shows only after build runs again.
 */
public class OptionBarView extends LinearLayout {
    /**
     * Boxed copies of the Android MATCH_PARENT and WRAP_CONTENT values, unboxed wherever an int is
     * expected.
     */
    public static final Integer MATCH_PARENT = -1;
    public static final Integer WRAP_CONTENT = -2;
    /**
     * Also used as the icon's right margin and the label's left margin in each row.
     */
    public static final int marginTop;

    static {
        marginTop = Dimens.margin;
    }

    public HashMap<Integer, String> labels;
    public OptionListener listener;
    public HashMap<Integer, Drawable> icons;
    public Drawable background;
    public String title;
    public TextView titleView;
    public Context context;
    /**
     * Bit mask of options to show; it starts as FLAG_NONE, which makes build hide the view.
     */
    public int flags;

    public OptionBarView(Context context) {
        this(context, null);
    }

    public OptionBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionBarView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context);
        this.context = context;

        this.flags = BitFlags.FLAG_NONE;

        setOrientation(LinearLayout.VERTICAL);
    }

    public static OptionListener getListener(OptionBarView view) {
        return view.listener;
    }

    /**
     * Only positive masks are stored; zero or a negative value keeps the previous mask, so
     * setFlags(0) cannot hide an already-flagged view.
     */
    public final OptionBarView setFlags(int flags) {
        if (flags > 0) {
            this.flags = flags;
        }
        return this;
    }

    public final OptionBarView setItemBackground(Drawable drawable) {
        this.background = drawable;
        return this;
    }

    public final OptionBarView setTitle(String title) {
        this.title = title;
        return this;
    }

    public final OptionBarView setLabels(
            HashMap<Integer, String> labels) {
        this.labels = labels;
        return this;
    }

    public final OptionBarView setListener(OptionListener listener) {
        this.listener = listener;
        return this;
    }

    public final void build() {
        // Clearing first lets build be called repeatedly without duplicating rows.
        removeAllViews();

        if (this.flags == BitFlags.FLAG_NONE) {
            setVisibility(GONE);
            return;
        }

        this.titleView = new TextView(this.context);
        this.titleView.setTextColor(-13421773);
        this.titleView.setTextSize(Dimens.textSize);

        if (this.title != null && titleView != null) {
            titleView.setText(this.title);
        }

        // 3 | 16 is Gravity.LEFT combined with Gravity.CENTER_VERTICAL.
        this.titleView.setGravity(3 | 16);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                MATCH_PARENT, WRAP_CONTENT);
        params.gravity = (3 | 16);
        params.topMargin = marginTop;
        params.leftMargin = DensityUtil.dpToPx(this.context, 10.0F);

        addView(this.titleView, params);

        LinearLayout line1 = new LinearLayout(this.context);
        line1.setBackgroundColor(-3419943);
        // Separator lines are one pixel high and span the full width.
        LinearLayout.LayoutParams line1Params = new LinearLayout.LayoutParams(-1, 1);
        line1Params.topMargin = params.topMargin;
        addView(line1, line1Params);

        LinearLayout.LayoutParams outterParams = new LinearLayout.LayoutParams(-1, -2);
        LinearLayout outerOptionLayout = new LinearLayout(this.context);

        outerOptionLayout.setOrientation(LinearLayout.VERTICAL);
        outerOptionLayout.setBackgroundColor(-1);

        addView(outerOptionLayout, outterParams);

        final Integer firstFlag = BitFlags.FLAG_ONE;
        // Comparing with the Integer unboxes it, so this is a numeric test that is true only when
        // every bit of the flag is set in flags.
        if (firstFlag == (this.flags & firstFlag)) {
            addOption(outerOptionLayout, firstFlag);
        }

        final Integer secondFlag = BitFlags.FLAG_TWO;
        if (secondFlag == (this.flags & secondFlag)) {
            addOption(outerOptionLayout, secondFlag);
        }

        // The third and fourth options each get an indented separator before them; the first two
        // have none between them.
        Integer thirdFlag = BitFlags.FLAG_FOUR;
        if (thirdFlag == (this.flags & thirdFlag)) {
            LinearLayout line = new LinearLayout(this.context);
            line.setBackgroundColor(-3419943);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1,1);
            lp.leftMargin = DensityUtil.dpToPx(this.context, 10.0F);
            outerOptionLayout.addView(line, lp);
            addOption(outerOptionLayout, thirdFlag);
        }

        Integer fourthFlag = BitFlags.FLAG_EIGHT;
        if (fourthFlag == (this.flags & fourthFlag)) {
            LinearLayout line = new LinearLayout(this.context);
            line.setBackgroundColor(-3419943);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, 1);
            lp.leftMargin = DensityUtil.dpToPx(this.context, 10.0F);
            outerOptionLayout.addView(line, lp);
            // This row is added to the bar itself, after outerOptionLayout, while its separator
            // line goes inside outerOptionLayout.
            addOption(this, fourthFlag);
        }

        LinearLayout bottomLine = new LinearLayout(this.context);
        bottomLine.setBackgroundColor(-3419943);

        addView(bottomLine, new LinearLayout.LayoutParams(-1, 1));
    }

    /**
     * Builds one row Dimens.rowHeight high, with a 15dp icon at the right and a label filling the
     * space to its left.
     */
    public final void addOption(LinearLayout container, int flag) {
        float textSize = Dimens.textSize;

        RelativeLayout row = new RelativeLayout(this.context);
        row.setClickable(true);
        if (this.background != null) {
            // Each row gets a new drawable from the shared constant state, so rows do not share a
            // single drawable instance.
            row.setBackgroundDrawable(this.background
                    .getConstantState().newDrawable());
        }

        row.setOnClickListener(new ItemClickListener(this,
                flag));

        container.addView(row, new LinearLayout.LayoutParams(MATCH_PARENT,
                Dimens.rowHeight));

        ImageView imageView = new ImageView(this.context);
        // The id lets the label's LEFT_OF rule refer to the icon.
        imageView.setId(imageView.hashCode());

        if (this.icons != null) {
            //prevent npe
            Drawable icon = this.icons.get(flag);
            // With no icon for this flag, the image view stays blank but keeps its 15dp space.
            if (icon != null) {
                imageView.setBackgroundDrawable(icon);
            }
        }

        int iconSize = DensityUtil.dpToPx(this.context, 15.0F);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        iconParams.rightMargin = marginTop;
        row.addView(imageView, iconParams);

        TextView textView = new TextView(this.context);
        textView.setClickable(false);
        textView.setTextSize(textSize);
        textView.setTextColor(-13421773);

        if (this.labels != null) {
            //prevent npe
            String text = this.labels.get(flag);
            if (text != null) {
                textView.setText(text);
            }
        }

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);

        textParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        // Together with ALIGN_PARENT_LEFT, this stretches the label from the left edge up to the
        // icon.
        textParams.addRule(RelativeLayout.LEFT_OF, imageView.getId());
        textParams.leftMargin = marginTop;
        row.addView(textView, textParams);
    }

    public final OptionBarView setIcons(HashMap<Integer, Drawable> icons) {
        this.icons = icons;
        return this;
    }

    public interface OptionListener {
        void onOptionClick(int position);
    }
}
