/*
 * Click handler that opens the owner field's popup by passing the owner and the clicked view to
 * PopupSelectField.showPopup.
 */
package app.payment;

import android.view.View;

import app.form.PopupSelectField;

public final class ActionClickListener6 implements View.OnClickListener {
   public final PopupSelectField owner;

   public ActionClickListener6(PopupSelectField owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      PopupSelectField.showPopup(this.owner, view);
   }
}
