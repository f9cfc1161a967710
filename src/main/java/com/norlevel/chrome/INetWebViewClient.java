package com.norlevel.chrome;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * The WebViewClient events handed on by PullToRefreshMyWebView; each handler is the
 * implementation's to answer.
 */
public interface INetWebViewClient {

	public void onPageStarted(WebView view, String url, Bitmap favicon);

	public void onPageFinished(WebView view, String url);

	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

	public void onLoadResource(WebView view, String url);

	/** True when the implementation handled the url and the web view must not load it. */
	public boolean shouldOverrideUrlLoading(WebView view, String url);
}
