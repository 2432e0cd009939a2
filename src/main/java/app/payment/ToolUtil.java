/*
 * Puts plain text on the system clipboard as the primary clip and reports whether a clipboard
 * service was available.
 */
package app.payment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Copies a text to the clipboard; false when there is no clipboard.
 */
public class ToolUtil {
    public static boolean copyText(Context context, CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        // The clip's label is left empty, and only the text matters to a paste.
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
        return true;
    }
}
