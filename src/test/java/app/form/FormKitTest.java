/*
 * Builds form rows in a Robolectric activity from small JSON descriptions and checks formatting,
 * validation, JSON output and the clear button, then drives a popup select from opening to a pick.
 * Each row's JSON name becomes the key of its toJsonPair.
 */
package app.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormKitTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void rowsFromJsonCheckTheirInput() throws Exception {
        CardNumberField card = new CardNumberField(activity, 1, new JSONObject("{\"label\":\"卡号\",\"name\":\"pan\"}"));
        card.input.editText.setText("6222020200000005");
        // Typed digits are shown in groups of four, while getValue returns them without spaces.
        assertEquals("6222 0202 0000 0005", card.input.getText());
        assertEquals("6222020200000005", card.getValue());
        assertTrue(card.isValid());
        assertEquals("\"pan\":\"6222020200000005\"", card.toJsonPair());
        card.input.setText("6222020200000008");
        // The same number with another last digit fails, so the check depends on the final digit.
        assertFalse(card.isValid());
        // Attached to the activity so the edit box can take focus; the clear button shows only
        // while it has focus and holds text.
        activity.setContentView(card);
        card.input.editText.requestFocus();
        card.input.setText("6222");
        assertEquals(android.view.View.VISIBLE, card.input.clearButton.getVisibility());
        card.input.editText.clearFocus();
        assertEquals(android.view.View.GONE, card.input.clearButton.getVisibility());

        PhoneField phone = new PhoneField(activity, 1, new JSONObject("{\"name\":\"mobile\"}"));
        // A first digit other than 1 fails, ten digits fail, eleven starting with 1 pass.
        phone.input.setText("23800000000");
        assertFalse(phone.isValid());
        phone.input.setText("1380000000");
        assertFalse(phone.isValid());
        phone.input.setText("13800000000");
        assertTrue(phone.isValid());

        NonEmptyField required = new NonEmptyField(activity, 1, new JSONObject("{\"name\":\"holder\"}"));
        // Empty input fails; any text passes.
        assertFalse(required.isValid());
        required.input.setText("张三");
        assertTrue(required.isValid());
    }

    @Test
    public void popupSelectShowsItemsAndTakesThePick() throws Exception {
        PopupSelectField select = new PopupSelectField(activity, new JSONObject("{\"name\":\"cert\"}"),
                new JSONArray("[[\"01\",\"身份证\"],[\"02\",\"护照\"]]"));
        activity.setContentView(select);
        // Before any pick the value is the first item's code.
        assertEquals("01", select.getValue());
        select.container.performClick();
        assertTrue(PopupSelectField.getPopup(select).isShowing());
        ListView list = findList(select.popupAdapter);
        // Three list rows for two items; position 2 picks the second item, code 02, so list
        // positions run one ahead of the items.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        assertEquals("02", select.getValue());
        assertEquals("护照", select.valueView.getText().toString());
        assertFalse(PopupSelectField.getPopup(select).isShowing());
    }

    private static ListView findList(LinearLayout panel) {
        // The list is the second child of the first child's first child of popupAdapter; a change
        // to the popup's view tree breaks this lookup.
        android.view.ViewGroup white = (android.view.ViewGroup) ((android.view.ViewGroup) panel.getChildAt(0)).getChildAt(0);
        return (ListView) white.getChildAt(1);
    }
}
