/*
 * Handler callback that tells the connector's listener its state changed when message 1 or 2
 * arrives; that listener must be an OrderState or the cast fails.
 */
package app.payment;

import android.os.Handler;
import android.os.Message;

import com.pelvodex.SeServiceConnector;

import order.OrderState;

public final class MessageHandlerCallback2 implements Handler.Callback {
   public final SeServiceConnector owner;

   public MessageHandlerCallback2(SeServiceConnector owner) {
      this.owner = owner;
   }

   @Override
   public final boolean handleMessage(Message message) {
      // Every what value returns true, handled or not, so the Handler's own handleMessage never
      // runs.
      switch(message.what) {
      case 1:
      case 2:
         ((OrderState)SeServiceConnector.getListener(this.owner)).onStateChanged();
         return true;
      default:
         return true;
      }
   }
}
