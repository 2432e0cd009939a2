/*
 * Click handler that dismisses the popup held by its PopupSelectField; if that field has no popup
 * yet, the click does nothing.
 */
package app.payment;

import android.view.View;

import app.form.PopupSelectField;

public final class DismissClickListener3 implements View.OnClickListener {
   public final PopupSelectField dialog;

   public DismissClickListener3(PopupSelectField dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      if(PopupSelectField.getPopup(this.dialog) != null) {
         PopupSelectField.getPopup(this.dialog).dismiss();
      }

   }
}
