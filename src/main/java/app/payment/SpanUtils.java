/*
 * Colors the whole of a text from a semicolon-separated list of hex colors, keeping a fixed
 * default color when no entry parses.
 */
package app.payment;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.HashMap;

public final  class SpanUtils {
    static {
        new HashMap<>();
    }

    public static SpannableString colorize(String text, String colors) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(-10066330), 0, text.length(), 33);
        if (colors == null) return ss;

        int clr = -10066330;

        // The last parsable hex color wins; a named color stops the scan
        for (String color : colors.split(";")) {
            if (isNamedColor(color)) break;

            try {
                clr = Color.parseColor("#" + color);
            } catch (Exception ex) {}
        }
        // This second span is added over the default one and covers the same range.
        ss.setSpan(new ForegroundColorSpan(clr), 0, text.length(), 33);
        return ss;
    }

    public static final boolean isNamedColor(String colorname) {
        // Matching ignores case; a name that StringUtils2 reports as empty is never a named color.
        if (!StringUtils2.isEmpty(colorname)) {
            String[] names = new String[] {
                "black","darkgray","gray","lightgray","white","red","green","blue","yellow","cyan","magenta"
            };

            for (int i =0; i < 11; ++i) {
                if (names[i].equalsIgnoreCase(colorname)) return true;
            }
        }
        return false;
    }
}
