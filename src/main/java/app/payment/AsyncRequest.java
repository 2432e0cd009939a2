/*
 * Runs one HTTP request on a new thread and hands its status code and response bytes back to the
 * thread that built the object. run executes the request with HttpExecutor and posts a what=0
 * message through the Handler, whose callback passes the result to the ResultCallback.
 */
package app.payment;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class AsyncRequest implements android.os.Handler.Callback, Runnable {

	public PacketData request = null;
	public Handler handler = null;
	public WeakReference<ResultCallback> callbackRef = null;

	public AsyncRequest(String str, ResultCallback callback) {
		request = new PacketData(0, str, null);
		// Handler(Callback) binds to the constructing thread's Looper, so the object must be built
		// on a thread that has one; results arrive there.
		handler = new Handler(this);
		callbackRef = new WeakReference<>(callback);
	}

	public final void start() {
		new Thread(this).start();
	}

	@Override
	public final boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			// The callback is only weakly held; if it has been collected, the result is dropped
			// without notice.
			if (callbackRef != null && null != callbackRef.get()) {
				byte[] responseData = null;
				if (msg.obj != null)
					responseData = (byte[]) msg.obj;
				callbackRef.get().onResult(msg.arg1, responseData);
			}
		}

		return true;
	}

	@Override
	public final void run() {
		HttpExecutor httpExecutor = new HttpExecutor(request);
		int statusCode = httpExecutor.execute();
		Message rspMsg = handler.obtainMessage();
		rspMsg.what = 0;
		rspMsg.arg1 = statusCode;
		rspMsg.obj = httpExecutor.getResponseBytes();
		handler.sendMessage(rspMsg);
	}

	public interface ResultCallback {
		public abstract void onResult(int type, byte[] data);
	}

}
