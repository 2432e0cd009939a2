/*
 * Shows a message panel inflated from the gifbag_dialog layout, with a title, content text and one
 * button. The constructor adds the inflated view before setupViews looks up the three text views,
 * so those lookups find children of this layout. In mode 1 the content is remembered and the
 * button copies it to the clipboard and shows a short toast before calling the registered
 * ClickListener; any other mode only calls the listener.
 */
package ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.payment.ResourceUtil;

public class GifBagDialog extends LinearLayout {
    public String clipText;
    public ClipboardManager clipboard;
    public TextView contentView;
    public ClickListener clickListener;
    public View rootView;
    public TextView titleView;
    public TextView buttonView;

    public GifBagDialog(Context context, String title, String content, int mode) {
        super(context);
        this.rootView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(ResourceUtil.getLayoutId("gifbag_dialog"), null);
        addView(this.rootView, -1, -1);
        setupViews(context, title, content, mode);
    }

    /**
     * Also keeps the clipboard manager in the field and uses 0, the short toast duration.
     */
    public final void copyToClipboard(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService("clipboard");
        this.clipboard = clipboardManager;
        ClipData newPlainText = ClipData.newPlainText("Label", text);
        clipboardManager.setPrimaryClip(newPlainText);
        Toast.makeText(getContext(), "", 0).show();
    }

    public final void setupViews(Context context, String title, String content, final int mode) {
        this.titleView = (TextView) findViewById(ResourceUtil.getViewId("titleTv"));
        this.contentView = (TextView) findViewById(ResourceUtil.getViewId("contentTv"));
        this.buttonView = (TextView) findViewById(ResourceUtil.getViewId("buttonTv"));
        TextView titleTv = this.titleView;
        // Concatenating with "" turns a null title into the text "null" instead of failing.
        titleTv.setText("" + title);
        // Both branches set the same text; only mode 1 stores the content for copying.
        if (mode == 1) {
            this.clipText = content;
            TextView contentTv = this.contentView;
            contentTv.setText("" + content);
            this.buttonView.setText("");
        } else {
            TextView contentTv = this.contentView;
            contentTv.setText("" + content);
            this.buttonView.setText("");
        }
        this.buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode 1 the button also copies the content to the clipboard.
                if (mode == 1) {
                    GifBagDialog.this.copyToClipboard(GifBagDialog.this.clipText);
                }
                // The null check lets the dialog work before setOnClick is called.
                if (GifBagDialog.this.clickListener != null) {
                    GifBagDialog.this.clickListener.onConfirm();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; the button reads this field at click time, so it may be set
     * after construction.
     */
    public void setOnClick(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onConfirm();
    }
}
