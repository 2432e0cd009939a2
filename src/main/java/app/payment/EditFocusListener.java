/*
 * Follows focus changes of one ClearableEditView through that class's static accessors.
 */
package app.payment;

import android.view.View;

import app.form.ClearableEditView;

/**
 * Shows the clear button while the field has focus and editable text, and hides it otherwise.
 */
public final class EditFocusListener implements View.OnFocusChangeListener {
    public final ClearableEditView owner;

    public EditFocusListener(ClearableEditView owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // The clear button may be absent, so it is null-checked. When focus is lost it is always
        // hidden, whatever the text.
        if (ClearableEditView.getClearButton(owner) != null) {
            boolean show = hasFocus && ClearableEditView.hasEditableText(owner);
            ClearableEditView.getClearButton(owner).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
