/*
 * Runs callbacks on the main thread through one shared Handler and holds a PopupWindow that can be
 * dismissed from any thread. post packs a callback and its payload into one message, and the
 * handler unpacks it on the main looper. If the payload is an int array, its first four entries
 * become the callback's int arguments; any other payload gives four zeros. dismissPopup goes
 * through this same path, so the window is only touched on the main thread.
 */
package app.pager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.PopupWindow;

public class PopupHolder extends WidgetNode {

    private WebView webView;

    PopupWindow popupWindow;

    public boolean visible2;
    public static void post(final MessageCallback messageCallback, final Object obj) {
        Message obtain = Message.obtain();
        obtain.what = 0;
        // The callback and payload travel together as a two-element array, callback first;
        // handleMessage relies on this order.
        obtain.obj = new Object[]{messageCallback, obj};
        handler.sendMessage(obtain);
    }

    // delivers posted callbacks on the main thread
    private static MessageHandler handler = new MessageHandler(Looper.getMainLooper());

    public interface MessageCallback  {
		void onMessage(Object obj, int i, int i2, int i3, int i4);
	}

    private static class MessageHandler extends Handler {

        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            Object[] objArr = (Object[]) message.obj;
            if (objArr[0] instanceof MessageCallback) {
                // An int array payload must hold at least four entries, or the reads below throw.
                if (objArr[1] instanceof int[]) {
                    int[] iArr = (int[]) objArr[1];
                    ((MessageCallback) objArr[0]).onMessage(objArr[1], iArr[0], iArr[1], iArr[2], iArr[3]);
                    return;
                }
                ((MessageCallback) objArr[0]).onMessage(objArr[1], 0, 0, 0, 0);
            }
        }
    }

    @Override
    public void setBounds(int i, int i2, int i3, int i4) {
        super.setBounds(i, i2, i3, i4);
    }

    public void dismissPopup() {
        post(new MessageCallback() {
            @Override
            public void onMessage(Object temp, int x, int y, int width, int height) {
                // The null check makes a second dismiss, or one with no window shown, do nothing;
                // clearing both references afterwards keeps later calls harmless.
                if (PopupHolder.this.popupWindow != null) {
                    PopupHolder.this.popupWindow.dismiss();
                    PopupHolder.this.webView = null;
                    PopupHolder.this.popupWindow = null;
                }
            }
        }, null);
    }

    public boolean isVisible() {
        return visible2;
    }

    protected PopupHolder() {
        super(null, 0, null, null);
    }


}
