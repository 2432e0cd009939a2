/*
 * WebViewClient that hides LoadingDialog once a page finishes loading and cancels the request on
 * any SSL error. It leaves URL overriding to the superclass default.
 */
package app.payment;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class SslProceedWebViewClientAlt extends WebViewClient
{
	@Override
	public final void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		LoadingDialog.dismissDialog();
	}

	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
	{
		handler.cancel();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		return super.shouldOverrideUrlLoading(view, url);
	}
}
