/*
 * Shows a single text row from the link's label; it has no button or sections and reports the href
 * as its option.
 */
package ui.card;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import app.payment.LinkClickListener2;
import result.Result;

/**
 * A row that shows a link ({"label", "href"}); a tap hands both to the value listener.
 */
public final class LinkView extends BaseItemView {
    public final JSONObject data;

    public LinkView(Context context, JSONObject data) {
        super(context);
        this.data = data;
        TextView link = new TextView(context);
        styleText(link);
        link.setText(getStringOrNull(data, "label"));
        addView(link);
        setOnClickListener(new LinkClickListener2(this));
    }

    public static JSONObject getData(LinkView view) {
        return view.data;
    }

    @Override
    public final int getRowType() {
        // Row type 0, where card rows use 1.
        return 0;
    }

    @Override
    public final Result.ResultValue getOption() {
        // Always successful, whatever the href holds.
        return new Result.ResultValue(true, getStringOrNull(data, "href"));
    }

    @Override
    public final boolean isButtonEnabled() {
        // No action button, so getButtonText can return null.
        return false;
    }

    @Override
    public final String getButtonText() {
        return null;
    }

    /**
     * The three fill methods add nothing; the constructor already adds the label as a direct
     * child.
     */
    @Override
    public final void fillHeader(RelativeLayout header) {
    }

    @Override
    public final void fillBody(RelativeLayout body) {
    }

    @Override
    public final void fillFooter(RelativeLayout footer) {
    }
}
