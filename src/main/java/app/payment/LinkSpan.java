/*
 * ClickableSpan that, when tapped, reports the list and the index it was built with to an optional
 * ContentClickListener. It is drawn in the paint's link colour with no underline.
 */
package app.payment;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.List;

public class LinkSpan extends ClickableSpan {
	public Context context;
	public List<String> items;
	public int position;
	public ContentClickListener callback;
	
	public LinkSpan(Context context, List<String> items, int position) {
		this.context = context;
		this.items = items;
		this.position = position;
	}
	
	/**
	 * Until a callback is set, taps on the span do nothing.
	 */
	public void setCallback(ContentClickListener callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View widget) {
		if (callback != null) {
			// The context, list and index are passed through unchanged; the span never reads them
			// itself.
			callback.onItemsSelected(context, items, position);
		}
	}
	
	@Override  
    public void updateDrawState(TextPaint ds) {
		// linkColor comes from the TextView that draws the span.
		ds.setColor(ds.linkColor);
        ds.setUnderlineText(false); //Remove the underline   
    }

}
