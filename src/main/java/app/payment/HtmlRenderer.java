/*
 * A builder for showing HTML in a TextView. create wraps the source, the two setters add the image
 * getter and the click listener, and display parses the HTML, swaps in the click spans and sets
 * the text. The setters must run before display, because the getter is used during parsing and the
 * listener is copied into each span at that point.
 */
package app.payment;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows HTML content in a TextView: links become ActionSpans and images LinkSpans that report
 * a tap to the click listener; images show the image getter's placeholder, as wide as it says
 * when it is ready.
 */
public class HtmlRenderer {
    private final String source;
    private ImageGetter imageGetter;
    private ContentClickListener clickListener;

    private HtmlRenderer(String source) {
        // A null source is shown as empty text.
        this.source = source == null ? "" : source;
    }

    public static HtmlRenderer create(String source) {
        return new HtmlRenderer(source);
    }

    public HtmlRenderer setImageGetter(ImageGetter imageGetter) {
        this.imageGetter = imageGetter;
        return this;
    }

    public HtmlRenderer setClickListener(ContentClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public void display(TextView textView) {
        final List<String> images = new ArrayList<>();
        Spanned html = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String url) {
                // Each url is recorded before the null check, in the order fromHtml asks for
                // images. This keeps list indexes in line with image order even when there is no
                // getter.
                images.add(url);
                if (imageGetter == null) {
                    return null;
                }
                imageGetter.registerCallback(url, null);
                Drawable icon = imageGetter.getIcon();
                if (icon != null) {
                    int width = imageGetter.isReady() ? imageGetter.getCount() : icon.getIntrinsicWidth();
                    // Bounds are at least 1 px. Before the getter is ready, a drawable with no
                    // intrinsic size reports -1, which becomes 1; once it is ready, getCount gives
                    // the width.
                    icon.setBounds(0, 0, Math.max(width, 1), Math.max(icon.getIntrinsicHeight(), 1));
                }
                return icon;
            }
        }, null);
        SpannableStringBuilder text = new SpannableStringBuilder(html);
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            ActionSpan span = new ActionSpan(textView.getContext(), link.getURL());
            span.setCallback(clickListener);
            // The ActionSpan takes the link's range and flags. The URLSpan is then removed, so
            // only one click span covers that text.
            text.setSpan(span, text.getSpanStart(link), text.getSpanEnd(link), text.getSpanFlags(link));
            text.removeSpan(link);
        }
        ImageSpan[] pictures = text.getSpans(0, text.length(), ImageSpan.class);
        for (int i = 0; i < pictures.length; i++) {
            // The i-th ImageSpan gets index i into the recorded urls, and the image span itself
            // stays in place.
            LinkSpan span = new LinkSpan(textView.getContext(), images, i);
            span.setCallback(clickListener);
            text.setSpan(span, text.getSpanStart(pictures[i]), text.getSpanEnd(pictures[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        // A TextView passes taps to clickable spans only when it has a LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
