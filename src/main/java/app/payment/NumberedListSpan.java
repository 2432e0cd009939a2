/*
 * Leading-margin span that reserves room for an "N. " prefix and draws that prefix beside the
 * span's first line. The margin width is measured once, with the paint passed to the constructor.
 */
package app.payment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;

public class NumberedListSpan implements LeadingMarginSpan {

    public final String prefix;
    public final int marginWidth;

    public NumberedListSpan(TextPaint paint, int number) {
        prefix = Integer.toString(number) + ". ";
        // For example, number 12 gives the prefix "12. " and a margin as wide as that text in the
        // given paint.
        marginWidth = (int) paint.measureText(prefix);
    }

    @Override public int getLeadingMargin(boolean first) {
        return marginWidth; 
    }

    @Override public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
            int top, int baseline, int bottom,
            CharSequence text, int start, int end,
            boolean first, Layout layout) {
        // Only the line where the span begins gets the number; wrapped lines keep the margin but
        // stay blank. Text that is not Spanned gets no prefix at all.
        if (text instanceof Spanned && ((Spanned) text).getSpanStart(this) == start) {
            c.drawText(prefix, x, baseline, p); 
        }
    }

}
