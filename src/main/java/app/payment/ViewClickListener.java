package app.payment;

import android.view.View;

import app.login.ViewHolder;

public final class ViewClickListener implements View.OnClickListener {
    public final ViewHolder view;

    public ViewClickListener(ViewHolder viewHolder) {
        this.view = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        ViewHolder.getHelper(this.view).reset();
        this.view.submit(ViewHolder.getCredentials(this.view).getAccount(), ViewHolder.getCredentials(this.view).getPassword());
    }
}
