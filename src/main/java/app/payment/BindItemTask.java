/*
 * Binds one activity item to the row views held by a GameAdapter.ViewHolder when run;
 * GameAdapter.getView posts it with a short delay. Title, time range and rule are set as plain
 * text. The item's content is rendered as HTML into the content view, with placeholder images and
 * click handling for links and images.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import api.model.ActivityListResponse;

public class BindItemTask implements Runnable {
    public final GameAdapter adapter;
    public final GameAdapter.ViewHolder holder;
    public final ActivityListResponse.ActivityItem item;

    public BindItemTask(GameAdapter gameAdapter, GameAdapter.ViewHolder viewHolder, ActivityListResponse.ActivityItem activityItem) {
        this.adapter = gameAdapter;
        this.holder = viewHolder;
        this.item = activityItem;
    }


    @Override
    public void run() {
        // Concatenating with an empty string turns any value into text, so a null type shows as
        // "null" rather than throwing.
        GameAdapter.ViewHolder.getTitleView(this.holder).setText("" + this.item.getActType());
        TextView timeView = GameAdapter.ViewHolder.getTimeView(this.holder);

        timeView.setText("发放时间：" + this.item.getStartTime() + " - " + this.item.getEndTime());
        GameAdapter.ViewHolder.getRuleView(this.holder).setText("" + this.item.getActRule());
        HtmlRenderer.create(this.item.getContent()).setImageGetter(new PlaceholderImageProvider(this)).setClickListener(new ContentClickListener() {
            @Override // app.payment.ContentClickListener
            public void onItemSelected(Context context, String url) {
                Toast.makeText(context, "url click: " + url, 0).show();
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    // Any failure to start a viewer, such as no app handling the URL, is caught
                    // and printed, so the click does not crash the screen.
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override // app.payment.ContentClickListener
            public void onItemsSelected(Context context, List<String> list, int i) {
                Toast.makeText(context, "image click, position: " + i + ", url: " + list.get(i), 0).show();
            }
        }).display(GameAdapter.ViewHolder.getContentView(this.holder));
    }
}
