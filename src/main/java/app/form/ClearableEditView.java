/*
 * Builds a single-line text field in code: an optional label on the left, an EditText, a small
 * clear button to its right, and a hidden container for extra action views at the far right. The
 * constructor builds the view tree once and attaches the shared text watcher, focus listener and
 * clear-click listener, each created with this view. Callers then set it up through the setters,
 * such as label, hint, filters, input type or extra actions. Once an ActionListener is set, clicks
 * on the text reach its onFieldClicked, and clear() empties the text before calling onClear.
 */
package app.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.payment.DensityUtil;
import app.payment.Dimens;
import app.payment.DimenConfig;
import app.payment.EditFocusListener;
import app.payment.FocusVisibilityWatcher;
import app.payment.RefreshClickListener3;

public final class ClearableEditView extends LinearLayout implements View.OnClickListener {

    /**
     * Used to build every child view, and cast to Activity by suppressSoftKeyboard.
     */
    public Context context = null;
    public EditText editText = null;
    public ImageView clearButton = null;
    /**
     * Starts true and only disableEditing sets it false; setEditorActionListener and
     * hasEditableText both read it.
     */
    public boolean editable = true;

    public ActionListener actionListener = null;
    public StateListener stateListener = null;
    public TextView labelView = null;
    /**
     * Nothing in this class assigns this field, so it is still null when the constructor applies
     * it to the clear button; setClearButtonDrawable is how the button gets an image.
     */
    public Drawable clearDrawable;
    public LinearLayout actionContainer;

    /**
     * These three listeners are initialised before the constructor body runs, so they already
     * exist when the constructor attaches them; each is given this view.
     */
    public OnClickListener clearClickListener = new RefreshClickListener3(this);

    public TextWatcher textWatcher = new FocusVisibilityWatcher(this);

    public OnFocusChangeListener focusListener = new EditFocusListener(this);

    public ClearableEditView(Context context) {
        super(context);
        this.context = context;
        // Horizontal so the label and the display area sit side by side.
        setOrientation(LinearLayout.HORIZONTAL);


        int padding = DimenConfig.bigPadding;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setFocusable(true);
        {
            TextView labelV = new TextView(this.context);
            labelV.setPadding(DensityUtil.dpToPx(this.context, 10), 0, 0, 0);
            // Fixes the label width at four ems, so labels of different lengths leave the input
            // starting at the same place.
            labelV.setEms(4);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            linearParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            this.addView(labelV, linearParams);
            labelV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            labelV.setTextSize(Dimens.textSize);
            labelV.setTextColor(0xff333333);

            this.labelView = labelV;
            // Starts GONE and takes no space until showLabel is given a non-empty title.
            labelV.setVisibility(GONE);
        }

        // Fills the rest of the row and holds the action container on the right, with the input
        // area to its left.
        RelativeLayout displayLayout = new RelativeLayout(context);
        displayLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(displayLayout, linearParams);

        // add action layout
        {
            LinearLayout actionLayout = new LinearLayout(context);
            actionLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            // The input area is placed LEFT_OF this container below, which needs an id; hashCode
            // supplies it, and it must be set before that rule is built.
            actionLayout.setId(actionLayout.hashCode());
            RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            leftParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            leftParams.rightMargin = DensityUtil.dpToPx(context, 10);
            // Stays hidden until addActionView adds a view to it.
            actionLayout.setVisibility(GONE);
            displayLayout.addView(actionLayout, leftParams);
            actionContainer = actionLayout;
        }

        RelativeLayout rootLayout = new RelativeLayout(context);
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Keeps the input area from overlapping the action views.
        params.addRule(RelativeLayout.LEFT_OF, actionContainer.getId());
        params.rightMargin = DensityUtil.dpToPx(context, 10);
        displayLayout.addView(rootLayout, params);

        // add clear button
        {
            this.clearButton = new ImageView(this.context);
            // Gives the button an id so the EditText can be placed LEFT_OF it; the same id is set
            // again a few lines below.
            this.clearButton.setId(this.clearButton.hashCode());
            this.clearButton.setBackgroundDrawable(this.clearDrawable);
            this.clearButton.setOnClickListener(clearClickListener);
            // Starts hidden; nothing in the constructor shows it.
            this.clearButton.setVisibility(GONE);
            clearButton.setId(clearButton.hashCode());
            clearButton.setAdjustViewBounds(true);
            // A 30 dp square, converted to pixels for the screen density.
            int img_wh = DensityUtil.dpToPx(context, 30);

            // set layoutparams to image view
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(img_wh, img_wh);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

            rootLayout.addView(this.clearButton, lp);
        }

        // add edittext
        {
            this.editText = new EditText(this.context);
            this.editText.setSingleLine();
            this.editText.setTextSize(Dimens.textSize);
            this.editText.setTextColor(0xff666666);
            this.editText.setHintTextColor(0xff999999);
            // Dropping the default EditText background lets the field take on the look of its
            // container.
            this.editText.setBackgroundDrawable(null);
            this.editText.setGravity(Gravity.CENTER_VERTICAL);
            this.editText.setPadding(DensityUtil.dpToPx(context, 10), 0, 0, 0);
            this.editText.addTextChangedListener(textWatcher);
            // editable still holds its initial true during construction, so the focus listener is
            // always attached here.
            if (this.editable) {
                this.editText.setOnFocusChangeListener(focusListener);
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Depends on the clear button's id set above; the text stretches from the left edge up
            // to the button.
            lp.addRule(RelativeLayout.LEFT_OF, this.clearButton.getId());
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            rootLayout.addView(this.editText, lp);
        }
    }

    public static EditText getEditText(ClearableEditView view) {
        return view.editText;
    }

    /**
     * get clear button
     */
    public static ImageView getClearButton(ClearableEditView view) {
        return view.clearButton;
    }

    /**
     * whether the editText is editable and has text
     */
    public static boolean hasEditableText(ClearableEditView view) {
        // editText is checked first, so getText() cannot return null here; an empty field, or one
        // after disableEditing, gives false.
        return view.editText != null && view.getText().length() != 0 && view.editable;
    }

    public static ActionListener getActionListener(ClearableEditView view) {
        return view.actionListener;
    }

    public static StateListener getStateListener(ClearableEditView view) {
        return view.stateListener;
    }

    /**
     * This listener could observe the action of clear and click
     */
    public interface ActionListener extends StateListener {

        /**
         * called after the text in the edittext was cleared
         */
        void onClear();

        /**
         * call back of onclick event of editText it means the field is clicked
         */
        void onFieldClicked();
    }


    /**
     * This listener observes changes of the editing state
     */
    public interface StateListener {
        /**
         * called when the editing state of the field changes
         */
        void onEditingChanged(boolean isCorrect);
    }

    /**
     * set the editor action listener, only while the field is editable
     */
    public final void setEditorActionListener(TextView.OnEditorActionListener l) {
        // Calls made after disableEditing are ignored, and a listener set before it stays in
        // place.
        if (editText != null && editable) {
            editText.setOnEditorActionListener(l);
        }
    }

    /**
     * modify the title of this field and make this title visible
     */
    public final TextView showLabel(String title) {
        // A null or empty title leaves the label unchanged, hidden if it was never shown; the
        // label is returned either way so callers can style it.
        if (labelView != null && !TextUtils.isEmpty(title)) {
            labelView.setVisibility(VISIBLE);
            labelView.setText(title);
        }
        return labelView;
    }

    /**
     * replace the form of clear button with new drawable
     */
    public final ClearableEditView setClearButtonDrawable(Drawable drawable) {
        // A null drawable keeps the current background; returns this so calls can be chained.
        if (drawable != null)
            this.clearButton.setBackgroundDrawable(drawable);
        return this;
    }

    public final void disableEditing() {
        this.editable = false;
        if (this.editText != null) {
            // A null key listener blocks typing but still shows the text, and turning off focus
            // keeps the cursor out; no method here turns editing back on.
            this.editText.setKeyListener(null);
            this.editText.setFocusable(false);
            if (this.clearButton != null && clearButton.getVisibility() == VISIBLE) {
                this.clearButton.setVisibility(GONE);
            }
        }
    }


    /**
     * It is the same as android:inputType in xml<br/>
     */
    public final void setInputType(int type) {
        if (this.editText != null) this.editText.setInputType(type);
    }

    /**
     * add an input filter to the edittext, keeping the existing ones<br/>
     *
     * @param filter the text filter created
     */
    public final void addFilter(InputFilter filter) {
        if (this.editText != null) {
            // Appends after the existing filters, so those run first: with two filters already
            // set, a three-slot array is built and the new filter goes into index 2.
            InputFilter[] filters = {filter};
            InputFilter[] old = this.editText.getFilters();
            if (old != null) {
                InputFilter[] newFilters = new InputFilter[old.length + 1];
                System.arraycopy(old, 0, newFilters, 0, old.length);
                System.arraycopy(filters, 0, newFilters, old.length, 1);
                this.editText.setFilters(newFilters);
            } else {
                this.editText.setFilters(filters);
            }
        }
    }

    public final void addTextWatcher(TextWatcher textWatcher) {
        if (this.editText != null && textWatcher != null) {
            this.editText.addTextChangedListener(textWatcher);
        }
    }

    /**
     * add the view to the field as button
     */
    public final void addActionView(View actionView, LayoutParams params) {
        // A null view is ignored; the first view added makes the hidden container visible and
        // pushes the input area left.
        if (actionView != null){
            if (actionContainer != null) {
                actionContainer.addView(actionView, params);
                actionContainer.setVisibility(VISIBLE);
            }
        }
    }

    public final void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    /**
     * set the actionlistener to react to click event
     */
    public final void setActionListener(ActionListener listener) {
        // The EditText's click listener becomes this view, whose onClick calls onFieldClicked;
        // passing null still installs that handler, and onClick then does nothing.
        this.actionListener = listener;
        if (editText != null) {
            editText.setOnClickListener(this);
        }
    }

    public static void noOp() {

    }

    /**
     * get the text entered in the edittext<br/>
     *
     * @return the text in field, or null if there is no edittext
     */
    public final String getText() {
        if (this.editText != null) {
            // Returns a String snapshot, so later edits do not change a value already read.
            return this.editText.getText().toString();
        } else {
            return null;
        }
    }

    /**
     * set cursor position
     */
    public final void setCursorPosition(int pos) {
        // pos must lie between 0 and the current text length, or EditText throws
        // IndexOutOfBoundsException.
        if (this.editText != null) this.editText.setSelection(pos);
    }

    public final void setHint(String hint) {
        if (this.editText != null && hint != null) {
            this.editText.setHint(hint);
        }
    }

    public final Editable getEditable() {
        return this.editText != null ? editText.getText() : null;
    }

    /**
     * default behavior on onclick<br/>
     *
     * @param v the edittext clicked
     */
    @Override
    public final void onClick(View v) {
        // call back of the actionListener
        if (actionListener != null) {
            actionListener.onFieldClicked();
        }
    }

    /**
     * set text of editText directly<br/>
     * attention : it didn't format the input string<br/>
     *
     * @param text the string to the edittext
     */
    public final void setText(String text) {
        if (this.editText != null && text != null) {
            // Null is ignored rather than clearing the field; any other value fires the attached
            // text watchers.
            this.editText.setText(text);
        }
    }

    /**
     * disable long click on the input<br/>
     */
    public final void disableLongClick() {
        if (editText != null) {
            editText.setLongClickable(false);
        }
    }

    /**
     * set onTouchListener to edittext<br/>
     *
     * @param touchListener to intercept event
     */
    @Override
    public final void setOnTouchListener(OnTouchListener touchListener) {
        // Overrides the View method, so touch events are handled by the inner EditText and not by
        // this layout.
        if (this.editText != null) {
            this.editText.setOnTouchListener(touchListener);
        }
    }

    /**
     * clear the text and notify the action listener<br/>
     */
    public final void clear() {
        if (this.editText != null) {
            // Text watchers see the empty text before onClear is called.
            this.editText.setText("");
            if (actionListener != null) {
                actionListener.onClear();
            }
        }
    }

    public final void suppressSoftKeyboard() {
        // context must be an Activity, or this cast throws ClassCastException; the hidden
        // soft-input mode applies to the whole window, not just this field.
        Activity activity = (Activity) context;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        String methodName = null;
        // API 16 and later use the public method name and API 14 and 15 the earlier one; below 14
        // nothing is looked up and the TYPE_NULL fallback runs.
        if (Build.VERSION.SDK_INT >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            // TYPE_NULL keeps the keyboard from opening, but the field loses its usual input type.
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method setSoftInputShownOnFocusMethod = EditText.class.getMethod(methodName, boolean.class);
                setSoftInputShownOnFocusMethod.setAccessible(true);
                setSoftInputShownOnFocusMethod.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                // A device without the method gets the same TYPE_NULL fallback; the other
                // reflection failures are only logged, and the keyboard still opens on focus.
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
