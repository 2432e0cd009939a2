package app.ui.choice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mmy.sanguo.R;

import app.ui.Bitmap2;
import app.ui.MIDlet;

/**
 * A list of items from which the user can make multiple selections. The user
 * can select or deselect each item separately of any other item. Each item is
 * shown as a check box with a text string.
 */
public class CheckBoxList extends ChoiceBase {
    /**
     * Counts inserted options; it moves only in insertOption and should match adapter.getCount().
     */
    private int               itemCount = 0;
    private ListView          listView  = new ListView(MIDlet.DEFAULT_ACTIVITY);
    private ArrayAdapter<CheckBox> adapter   = new ArrayAdapter<CheckBox>(MIDlet.DEFAULT_ACTIVITY,
        R.layout.textviewcontent) {
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // The adapter holds the CheckBox views themselves, so each row is returned as its own
            // view and convertView is never reused.
            return getItem(position);
        };
    };
    private TextView         label;
    private LinearLayout            container;

    public CheckBoxList(String title) {
        super(title);
        listView.setAdapter(adapter);
        label = new TextView(MIDlet.DEFAULT_ACTIVITY);
        MIDlet.DEFAULT_TOOLKIT.styleText(label);
        container = (LinearLayout)MIDlet.DEFAULT_TOOLKIT.inflateLayout(R.layout.linearlayout);
        label.setText(title);
        container.addView(label);
        container.addView(listView);
    }

    /**
     * Constructs a CheckBoxList.
     * 
     * @param title
     *            the title of the list.
     * @param list
     *            an array of Strings containing the items in the
     *            list. If an element in the array is
     *            <code>null</code> a <code>NullPointerException</code>
     *            is thrown.
     * @param imageArray
     *            <code>null</code> or an array of Images to go alongside the
     *            corresponding item.
     */
    public CheckBoxList(String title, String[] list, Bitmap2[] imageArray) {
        this(title);
        for (int i = 0; i < list.length; i++) {
            if (imageArray == null)
                addOption(list[i], null);
            else
                addOption(list[i], imageArray[i]);
        }
    }

    /**
     * if the length of the selection array is less that the number of options,
     * an error would occur, else each item is checked or cleared according to
     * its flag. If no entry is true, the first item is selected.
     * 
     * @param selection
     *            the selection flags
     */
    @Override
    public void setSelection(boolean[] selection) {
        int firstSelected = -1;
        if (selection.length < itemCount) {
            // Throwing null raises a NullPointerException, so a short array fails the same way a
            // null array does at the length check.
            throw null;
        }
        if (itemCount == 0)
            return;
        // Every box is set to its flag, so boxes checked earlier are cleared when their flag is
        // false.
        for (int x = 0; x < itemCount; x++) {
            setItemSelected(x, selection[x]);
            if (selection[x] == true && firstSelected == -1) {
                firstSelected = x;
            }
        }
        // With no true entry the first item gets checked; for example, all false on three items
        // checks item 0.
        if (firstSelected == -1) {
            setItemSelected(0, true);
        }
    }

    /**
     * This would return the number of selected items in the CheckBoxList.
     * errors would occur if selection.length<size() selection must not be
     * null.
     * 
     * @param selection
     *            receives the selection flags
     * @return number of selected items
     */
    @Override
    public int getSelection(boolean[] selection) {
        if (selection == null) {
            throw new NullPointerException();
        }
        int howMany = 0;
        if (selection.length < itemCount) {
            throw new IllegalArgumentException();
        }
        // Entries past itemCount are set to false, so a longer array is fully overwritten; for
        // example, length 5 with 3 items leaves indexes 3 and 4 false.
        for (int x = 0; x < selection.length; x++) {
            selection[x] = x < itemCount ? adapter.getItem(x).isChecked() : false;
            if (selection[x] == true) {
                howMany++;
            }
        }
        return howMany;
    }

    /**
     * Returns the view holding the title and the list.
     * 
     * @return view
     */
    @Override
    public View getListener() {
        return container;
    }

    @Override
    public void attach(MIDlet context, ViewGroup parent) {
        context.getActivity();
        UiToolkit toolkit = context.getToolkit();
        // the inflated form layout is not used
        LinearLayout layout = (LinearLayout)toolkit.inflateLayout(toolkit.getResourceId("layout.midpform"));

    }

    /**
     * apends the string at the end of the list.
     * Cannot insert null String
     * 
     * @param str
     *            string to be added
     * @param img
     *            image to go alongside string, can be null.
     * @return the index of the last item
     */
    public int addOption(String str, Bitmap2 img) {
        // insertOption increments itemCount, so itemCount - 1 afterwards is the new item's index.
        this.insertOption(itemCount, str, img);
        return itemCount - 1;
    }

    /**
     * Inserts a check box with the given text at the specified position.
     * Existing items with an index greater than or equal to <b>elementNum</b>
     * have their index values incremented by one.
     * 
     * @param elementNum
     *            the index where the item is to be inserted
     * @param stringElement
     *            the string of the element to be inserted, cannot be null
     * @param imageElement
     *            the img of the element to be inserted
     */
    public void insertOption(int elementNum, String stringElement, Bitmap2 imageElement) {
        // elementNum may equal itemCount, which appends to the end.
        if (elementNum < 0 || elementNum > itemCount) {
            throw new IndexOutOfBoundsException();
        }
        if (stringElement == null) {
            throw new NullPointerException();
        }

        CheckBox chk = new CheckBox(MIDlet.DEFAULT_ACTIVITY);
        chk.setText(stringElement);
        // The image is accepted but never shown; only the text goes on the check box.
        this.adapter.insert(chk, elementNum);
        itemCount++;

        adapter.notifyDataSetChanged();
    }

    public void setItemSelected(int elementNum, boolean set) {
        // No bounds check here; an invalid index fails inside the adapter.
        CheckBox item = adapter.getItem(elementNum);
        item.setChecked(set);
    }

    @Override
    public int size() {
        return adapter.getCount();
    }

}
