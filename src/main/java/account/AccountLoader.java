/*
 * Hands a form POST to TaskExecutor and reports either the body or the exception message.
 * request() only adapts that result to a ResponseCallback, while post() does the work.
 */
package account;

import android.content.Context;

import client.SecureClient;
import http.ClientFactory;
import solnefen.TaskExecutor;

/**
 * A form POST to the SDK server on a worker thread; the body text goes to the callback.
 */
public class AccountLoader {
    public void request(Context context, String url, String[] names, String[] values, final ResponseCallback callback) {
        // Each LoadCallback outcome goes on unchanged to the matching ResponseCallback method, on
        // the thread that ran the POST.
        post(context, url, names, values, new LoadCallback() {
            @Override
            public void onLoaded(Object body) {
                callback.onResponse(body);
            }

            @Override
            public void onLoadError(Object error) {
                callback.onResponseError(error);
            }
        });
    }

    public void post(Context context, final String url, final String[] names, final String[] values,
                     final LoadCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    SecureClient client = ClientFactory.getClient(ClientFactory.URL_POST);
                    body = client.post(url, names, values);
                } catch (Exception e) {
                    callback.onLoadError(e.getMessage());
                    return;
                }
                // Outside the try, so an exception thrown by the caller's onLoaded is not reported
                // as a load error.
                callback.onLoaded(body);
            }
        });
    }
}
