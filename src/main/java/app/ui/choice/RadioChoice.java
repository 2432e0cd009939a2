package app.ui.choice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mmy.sanguo.R;

import app.ui.Bitmap2;
import app.ui.MIDlet;

/**
 * The RadioChoice is a radio button list, and only one item can be selected from
 * the entire list at any instant.
 */
public class RadioChoice extends ChoiceBase {
    private RadioGroup  group = new RadioGroup(MIDlet.DEFAULT_ACTIVITY);
    private TextView label = new TextView(MIDlet.DEFAULT_ACTIVITY);
    private LinearLayout container;
    public RadioChoice(String title) {
        super(title);
        label.setText(title);
        MIDlet.DEFAULT_TOOLKIT.styleText(label);
        container = (LinearLayout)MIDlet.DEFAULT_TOOLKIT.inflateLayout(R.layout.linearlayout);
        container.addView(label);
        container.addView(group);
    }
    
    /**
     * 
     * @param title String header of the menu
     * @param list String datasource of the menu
     * @param img null or images to go alongside the items
     */
    public RadioChoice(String title, String[] list, Bitmap2[] img) {
        this(title);
        for (int i2 = 0; i2 < list.length; i2++)
            if (img == null)
                addOption(list[i2], null);
            else
                addOption(list[i2], img[i2]);
    }
    
    private RadioButton getButton(int i) {
        return (RadioButton)group.getChildAt(i);
    }

    @Override
    public void setSelection(boolean[] bSel) {
        int selected = 0;
        // Only the first true entry counts; with none true, id 0 is checked.
        for (int i = 0; i < bSel.length; i++) {
            if (bSel[i]) {
                selected = i;
                break;
            }
        }
        // button ids are their positions
        group.check(selected);
    }

    /**
     * Marks the checked button's id in bSel and returns that id.
     * 
     * @param bSel
     * @return the id of the checked button
     */
    @Override
    public int getSelection(boolean[] bSel) {
        // The id is used as an index, so with no button checked RadioGroup returns -1 and this
        // throws ArrayIndexOutOfBoundsException.
        bSel[group.getCheckedRadioButtonId()] = true;
        return group.getCheckedRadioButtonId();
    }

    /**
     * Returns the view holding the title and the radio group.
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
        LinearLayout layout = (LinearLayout)toolkit.inflateLayout(R.layout.midpform);   

    }

    /**
     * apends the string at the end of the list.
     * Cannot insert null String
     * 
     * @param string
     *            string to be added
     * @param image
     *            image to go alongside string, can be null.
     * @return the index of the last button
     */
    public int addOption(String string, Bitmap2 image) {
        insertOption(group.getChildCount(), string, image);
         return group.getChildCount() - 1;
    }

    /**
     * Inserts a radio button with the given text at elementNum. The first
     * button added gets checked.
     * 
     * @param elementNum
     *            the row(starting from 0) where the button is inserted.
     * @param string
     *            the text of the button, cannot be null.
     * @param image
     *            an image to go alongside the text, can be null.
     */
    public void insertOption(int elementNum, String string, Bitmap2 image) {

        if (elementNum < 0 || elementNum > group.getChildCount()) {
            throw new IndexOutOfBoundsException();
        }
        if (string == null) {
            throw new NullPointerException();            
        }
        RadioButton button = new RadioButton(MIDlet.DEFAULT_ACTIVITY);
        int checked = group.getCheckedRadioButtonId();
        // After insertion every button's id is renumbered to its position, so setSelection and
        // getSelection can use ids as indexes.
        button.setId(group.getChildCount());
        button.setText(string);
        group.addView(button, elementNum, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        for (int i = 0; i < group.getChildCount(); i++) {
            getButton(i).setId(i);
        }
        if (checked >= elementNum) {
            group.check(checked + 1);
        }
        MIDlet.DEFAULT_TOOLKIT.styleText(button);
        // The first button added is checked, so a non-empty group always starts with a selection.
        if(group.getChildCount()==1){
            setItemSelected(0, true);
        }
    }

    public void setItemSelected(int elementNum, boolean set) {
        // A false value does nothing, since a radio group cannot be left with no button checked.
        if (set) {
            int child = getButton(elementNum).getId();
            group.check(child);
        }
    }

    @Override
    public int size() {
        return group.getChildCount();
    }


}
