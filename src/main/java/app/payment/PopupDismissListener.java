/*
 * When the popup is dismissed, sets the host container's bottom margin back to
 * DimenConfig.marginSmall and its height to the value the host stores, then reapplies the params
 * so the layout updates. The container's layout params must be MarginLayoutParams or the cast
 * fails.
 */
package app.payment;

import android.view.ViewGroup;
import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
   public final PopupWindowHost anchor;

   public PopupDismissListener(PopupWindowHost anchor) {
      this.anchor = anchor;
   }

   @Override
   public final void onDismiss() {
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)PopupWindowHost.getContainer(this.anchor).getLayoutParams();
      layoutParams.bottomMargin = DimenConfig.marginSmall;
      layoutParams.height = PopupWindowHost.getContainerHeight(this.anchor);
      PopupWindowHost.getContainer(this.anchor).setLayoutParams(layoutParams);
   }
}
