/*
 * Builds a DownloadManager request from the URL and enqueues it. The download itself runs in the
 * system service, and the id that enqueue returns is not kept.
 */
package com.pelvodex.paymentmain.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Hands a file the in-app browser links to over to the system's download manager, into the
 * folder dir of the public downloads. Throws when the download manager can't take it.
 */
public class DownloadUtil {
    public static void download(Context context, String url, String dir) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The folder is the downloads directory name with dir appended directly, so a dir of
        // "/game" gives Download/game. The file takes the URL's last path segment, so
        // .../files/a.apk?x=1 is saved as a.apk.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS + dir, uri.getLastPathSegment());
        // The system notification shows during the download and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
