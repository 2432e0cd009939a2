/*
 * Text watcher that shows an edit view's clear button only while the field holds text and has
 * focus, and hides it otherwise.
 */
package app.payment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;

import app.form.ClearableEditView;

public final class FocusVisibilityWatcher implements TextWatcher {
    public final ClearableEditView owner;

    public FocusVisibilityWatcher(ClearableEditView owner) {
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // There is nothing to update when the owner has no clear button.
        if (ClearableEditView.getClearButton(this.owner) == null) {
            return;
        }
        ImageView clearButton;
        int visibility;
        // Focus is checked as well, so an unfocused field that contains text keeps the button
        // hidden.
        if (ClearableEditView.hasEditableText(this.owner) && ClearableEditView.getEditText(this.owner).isFocused()) {
            clearButton = ClearableEditView.getClearButton(this.owner);
            // 0 is View.VISIBLE and 8 is View.GONE, so the hidden button takes up no layout space.
            visibility = 0;
        } else {
            clearButton = ClearableEditView.getClearButton(this.owner);
            visibility = 8;
        }
        clearButton.setVisibility(visibility);
    }
}
