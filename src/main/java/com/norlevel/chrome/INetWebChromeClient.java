package com.norlevel.chrome;

import android.webkit.WebView;

/**
 * The WebChromeClient events handed on by PullToRefreshMyWebView.
 */
public interface INetWebChromeClient {

	public void onProgressChanged(WebView view, int newProgress);

	public void onReceivedTitle(WebView view, String title);
}
