/*
 * Builds a card row whose header shows the chosen card and whose hidden body lists all cards. The
 * selected index is shared by the list pick, the button and getOption, so a pick changes what the
 * button later pays with. Labels come from column 1 of each pair and reported values from column
 * 0.
 */
package ui.card;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.payment.ButtonClickListener2;
import app.payment.CardClickListener;
import app.payment.ItemSelectListener;
import app.payment.JsonUtils;
import result.Result;

/**
 * The card row of a pay page: it shows the chosen card of "cards" ([value, label] pairs); a tap
 * on it opens the card list, a pick in the list chooses a card, and the button pays with it.
 */
public final class CardPayHandler extends BaseItemView {
    public final JSONObject data;
    public final JSONArray cards;
    public int selected;
    public TextView cardView;
    public ListView cardList;

    public CardPayHandler(Context context, JSONObject data) {
        super(context);
        this.data = data;
        JSONArray given = JsonUtils.getJSONArray(data, "cards");
        // A missing cards entry becomes an empty array, so length checks and loops still work.
        this.cards = given == null ? new JSONArray() : given;
        buildLayout();
        actionButton.setOnClickListener(new ButtonClickListener2(this));
    }

    /**
     * Column 0 is the value and column 1 the label: for [["c1","Card A"]], cardAt(0, 1) is "Card
     * A".
     */
    public final String cardAt(int index, int column) {
        return JsonUtils.getStringAt((JSONArray) JsonUtils.getObjectAt(cards, index), column);
    }

    /** The button: pays with the chosen card. */
    public static void handleClick(CardPayHandler handler) {
        if (handler.selectListener != null) {
            // Reports the selected index, false, row type 1 and the current option; without a
            // select listener the tap does nothing.
            handler.selectListener.onSelect(handler.selected, false, handler.getRowType(), handler.getOption());
        }
    }

    /** The card view: opens or closes the card list. */
    public static void handleClick(CardPayHandler handler, android.view.View view) {
        // Any state but VISIBLE, including INVISIBLE, counts as closed and opens the list.
        boolean open = handler.cardList.getVisibility() != VISIBLE;
        handler.cardList.setVisibility(open ? VISIBLE : GONE);
    }

    /** A pick in the card list. */
    public static void handleItemClick(CardPayHandler handler, int position) {
        // List positions match card indexes, since fillBody adds the labels in card order.
        handler.selected = position;
        handler.cardView.setText(handler.cardAt(position, 1));
        handler.cardList.setVisibility(GONE);
        if (handler.valueListener != null) {
            // Reports the card's value under the field id card.
            handler.valueListener.onValueChanged("card", handler.cardAt(position, 0));
        }
    }

    @Override
    public final int getRowType() {
        return 1;
    }

    @Override
    public final Result.ResultValue getOption() {
        // Success holds only while selected is a valid index, for example true for index 0 of two
        // cards.
        return new Result.ResultValue(selected < cards.length(), cardAt(selected, 0));
    }

    @Override
    public final boolean isButtonEnabled() {
        return cards.length() > 0;
    }

    @Override
    public final String getButtonText() {
        return JsonUtils.getString(data, "button_label");
    }

    @Override
    public final void fillHeader(RelativeLayout header) {
        cardView = new TextView(context);
        styleText(cardView);
        // Shows the first card because selected starts at 0.
        cardView.setText(cardAt(0, 1));
        cardView.setOnClickListener(new CardClickListener(this));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        header.addView(cardView, new RelativeLayout.LayoutParams(-1, -2));
    }

    @Override
    public final void fillBody(RelativeLayout body) {
        ArrayList<String> labels = new ArrayList<String>();
        for (int i = 0; i < cards.length(); i++) {
            labels.add(cardAt(i, 1));
        }
        cardList = new ListView(context);
        cardList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels));
        cardList.setOnItemClickListener(new ItemSelectListener(this));
        // Hidden until the card view is tapped.
        cardList.setVisibility(GONE);
        body.addView(cardList, new RelativeLayout.LayoutParams(-1, -2));
    }

    @Override
    public final void fillFooter(RelativeLayout footer) {
    }
}
