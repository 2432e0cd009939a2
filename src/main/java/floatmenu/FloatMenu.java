/*
 * Builds a horizontal menu bar from a MenuBuilder: the builder collects items and styling, build
 * passes itself to the package-private constructor, and the constructor makes one text view per
 * item, all at once. The listener can be set or replaced after building, because each click
 * handler reads the field only when tapped.
 */
package floatmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.payment.FloatItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The float logo's menu: a bar of items (icon over title, the item's colours, its message count
 * after the title when badges show). A tap on an item tells the listener its position and title,
 * then dismisses the menu.
 */
public class FloatMenu extends LinearLayout {

    /**
     * onItemClick always comes before dismiss, and both run only when a listener is set.
     */
    public interface FloatListener {
        void onItemClick(int position, String title);

        void dismiss();
    }

    /**
     * Null until setOnMenuClickListener is called; until then a tap does nothing and the menu
     * stays.
     */
    private FloatListener listener;

    FloatMenu(MenuBuilder builder) {
        super(builder.context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(builder.cornerRadius);
        // An alpha of 204 out of 255 gives the dark bar about 80% opacity.
        background.setColor(builder.darkBackground ? Color.argb(204, 0, 0, 0) : Color.WHITE);
        setBackground(background);
        for (int i = 0; i < builder.menuItems.size(); i++) {
            final int position = i;
            final FloatItem item = builder.menuItems.get(i);
            TextView view = new TextView(builder.context);
            String count = item.getDotNum();
            // Example: title "Mail" with count "3" reads "Mail 3" when badges show; an empty or
            // null count shows the title alone.
            view.setText(builder.showBadge && !TextUtils.isEmpty(count) ? item.getTitle() + " " + count : item.getTitle());
            view.setTextColor(item.titleColor);
            view.setBackgroundColor(item.bgColor);
            view.setGravity(Gravity.CENTER);
            // lineSpacing serves as the padding on all four sides of each item.
            view.setPadding(builder.lineSpacing, builder.lineSpacing, builder.lineSpacing, builder.lineSpacing);
            if (item.icon != null) {
                // The icon goes above the text, at its own intrinsic size.
                view.setCompoundDrawablesWithIntrinsicBounds(null,
                        new BitmapDrawable(builder.context.getResources(), item.icon), null, null);
                view.setCompoundDrawablePadding(builder.textMargin);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, item.getTitle());
                        listener.dismiss();
                    }
                }
            });
            // Width 0 with weight 1 gives every item an equal share of the bar.
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnMenuClickListener(FloatListener listener) {
        this.listener = listener;
    }

    /**
     * Unset values keep their defaults: no items, square corners, a white background, no padding
     * and no badge.
     */
    public static class MenuBuilder {
        Context context;
        List<FloatItem> menuItems = new ArrayList<FloatItem>();
        int cornerRadius;
        boolean darkBackground;
        int lineSpacing;
        int textMargin;
        boolean showBadge;

        public MenuBuilder(Context context) {
            this.context = context;
        }

        public MenuBuilder setMenuItems(List<FloatItem> menuItems) {
            // The list is kept as given and read only when build runs.
            this.menuItems = menuItems;
            return this;
        }

        public MenuBuilder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public MenuBuilder setDarkBackground(boolean darkBackground) {
            this.darkBackground = darkBackground;
            return this;
        }

        public MenuBuilder setLineSpacing(int lineSpacing) {
            this.lineSpacing = lineSpacing;
            return this;
        }

        public MenuBuilder setTextMargin(int textMargin) {
            this.textMargin = textMargin;
            return this;
        }

        public MenuBuilder setShowBadge(boolean showBadge) {
            this.showBadge = showBadge;
            return this;
        }

        public FloatMenu build() {
            return new FloatMenu(this);
        }
    }
}
