/*
 * Wraps a MyWebView in the pull-to-refresh layout and passes its page and browser-chrome events on
 * to the caller's INetWebViewClient and INetWebChromeClient. The base constructor creates the web
 * view through createRefreshableView. This constructor then installs a WebViewClient and a
 * WebChromeClient whose callbacks hand their arguments straight through. The only constructor
 * takes the two clients, so there is none taking an AttributeSet for layout inflation.
 */
package com.norlevel.pulltorefresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlevel.chrome.INetWebChromeClient;
import com.norlevel.chrome.INetWebViewClient;
import com.norlevel.chrome.MyWebView;

/**
 * A MyWebView whose page and chrome events go to the given clients.
 */
public class PullToRefreshMyWebView extends PullToRefreshBase<MyWebView> {

	/**
	 * client and chromeClient are called with no null check, so a null one throws
	 * NullPointerException at its first event rather than here.
	 */
	public PullToRefreshMyWebView(Context context, final INetWebViewClient client, final INetWebChromeClient chromeClient) {
		// The base constructor has already called createRefreshableView, so mRefreshableView is
		// set by the time the clients are installed below.
		super(context);
		mRefreshableView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				client.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				client.onPageFinished(view, url);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				client.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				client.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				client.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				client.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The caller's answer is returned unchanged: true stops the WebView from loading
				// the URL itself.
				return client.shouldOverrideUrlLoading(view, url);
			}
		});
		// Only progress and title are forwarded; every other chrome event keeps WebChromeClient's
		// default behaviour.
		mRefreshableView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				chromeClient.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				chromeClient.onReceivedTitle(view, title);
			}
		});
	}

	@Override
	protected MyWebView createRefreshableView(Context context) {
		// Runs inside the base constructor, before this class's constructor body, so it must not
		// rely on anything set there.
		return new MyWebView(context);
	}
}
