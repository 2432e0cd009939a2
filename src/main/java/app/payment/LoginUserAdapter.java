/*
 * Binds saved login users to recycled rows, each with a name and a delete icon, and keeps each
 * row's looked-up child views in a ViewHolder stored as the row's tag. Each bind sets new click
 * listeners that capture the UserInfo at that position. Deleting a user removes it from
 * PayConfig.loginUsers and notifies the login screen's handler. A deferred step then asks the
 * login checker, built from this adapter's context, to update that user.
 */
package app.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvodex.paymentuserinfo.PaymentCenterLogin;

import account.LoginCheckerFactory;
import app.model2.UserInfo;
import solnefen.PayConfig;

import java.util.List;

/**
 * Lists saved login users. Name clicks and delete clicks are reported to
 * PaymentCenterLogin.userListHandler as messages 12 and 11.
 */
public class LoginUserAdapter extends BaseAdapter {
   public List<UserInfo> loginUsers = null;
   public Context context = null;
   public LayoutInflater inflater = null;

   public LoginUserAdapter(Context context, List<UserInfo> loginUsers) {
      this.context = context;
      this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
      this.loginUsers = loginUsers;
   }

   /**
    * Static accessor that lets the deferred runnable in getView reach the adapter's context.
    */
   public static Context getContext(LoginUserAdapter adapter) {
      return adapter.context;
   }

   @Override
   public int getCount() {
      // loginUsers must be non-null. The list is held by reference and read live.
      return this.loginUsers.size();
   }

   @Override
   public Object getItem(int position) {
      return this.loginUsers.get(position);
   }

   @Override
   public long getItemId(int position) {
      return (long)position;
   }

   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
      // Read once and captured by both listeners, so a click acts on the user that was shown when
      // the row was bound.
      final UserInfo info = this.loginUsers.get(position);
      LoginUserAdapter.ViewHolder viewHolder;
      // A null convertView means there is no row to recycle, so one is inflated and its two child
      // views are cached in a new holder; otherwise the holder already kept in the tag is reused.
      if(convertView == null) {
         viewHolder = new LoginUserAdapter.ViewHolder();
         convertView = (RelativeLayout)this.inflater.inflate(ResourceUtil.getLayoutId("paycenter_login_username_item"), (ViewGroup)null);
         ViewHolder.setNameView(viewHolder, (TextView)((RelativeLayout)convertView).findViewById(ResourceUtil.getViewId("tv_item_username")));
         ViewHolder.setDeleteView(viewHolder, (ImageView)((RelativeLayout)convertView).findViewById(ResourceUtil.getViewId("iv_login_item_delete_user")));
         ((RelativeLayout)convertView).setTag(viewHolder);
      } else {
         viewHolder = (LoginUserAdapter.ViewHolder)convertView.getTag();
      }

      ViewHolder.getNameView(viewHolder).setText(info.getName());
      // Listeners are set on every bind, not only when a row is inflated, because a recycled row
      // may now show a different user.
      ViewHolder.getNameView(viewHolder).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Message message = Message.obtain();
            message.what = 12;
            message.obj = info;
            PaymentCenterLogin.userListHandler.sendMessage(message);
         }
      });
      ViewHolder.getDeleteView(viewHolder).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The user is removed from PayConfig.loginUsers; whether that is the same list this
            // adapter shows depends on the code that built the adapter.
            PayConfig.loginUsers.remove(info);
            // After the handler message, a Runnable goes to a Handler bound to the looper of the
            // thread running onClick, so the checker update runs in a later pass of that loop and
            // not inside this click.
            Message message = Message.obtain();
            message.what = 11;
            PaymentCenterLogin.userListHandler.sendMessage(message);
            (new Handler()).post(new Runnable() {
               @Override
               public void run() {
                  LoginCheckerFactory.getLoginChecker(LoginUserAdapter.getContext(LoginUserAdapter.this)).updateUser(info, 6);
               }
            });
         }
      });
      return convertView;
   }

   public static class ViewHolder {
      public TextView nameView;
      public ImageView deleteView;

      public static ImageView setDeleteView(ViewHolder holder, ImageView deleteView) {
         holder.deleteView = deleteView;
         return deleteView;
      }

      public static TextView getNameView(ViewHolder holder) {
         return holder.nameView;
      }

      public static TextView setNameView(ViewHolder holder, TextView nameView) {
         holder.nameView = nameView;
         return nameView;
      }

      public static ImageView getDeleteView(ViewHolder holder) {
         return holder.deleteView;
      }
   }
}
