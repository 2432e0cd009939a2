/*
 * Click handler that ignores the clicked view and calls handleClick on the WindowController's
 * callback; a click does nothing while no callback is set.
 */
package app.payment;

import android.view.View;

import app.form.WindowController;

public final class DelegateClickListener implements View.OnClickListener {
   public final WindowController target;

   public DelegateClickListener(WindowController target) {
      this.target = target;
   }

   @Override
   public final void onClick(View view) {
      if(WindowController.getCallback(this.target) != null) {
         WindowController.getCallback(this.target).handleClick();
      }

   }
}
