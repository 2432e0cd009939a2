/*
 * Click handler that clears the target ClearableEditView and ignores the clicked view.
 */
package app.payment;

import android.view.View;

import app.form.ClearableEditView;

public final class RefreshClickListener3 implements View.OnClickListener {
   public final ClearableEditView target;

   public RefreshClickListener3(ClearableEditView target) {
      this.target = target;
   }

   @Override
   public final void onClick(View view) {
      this.target.clear();
   }
}
