/*
 * Enables JavaScript on every instance, whether built in code or inflated from XML, because the
 * one-argument constructor delegates to the two-argument one.
 */
package com.norlevel.chrome;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView with JavaScript enabled.
 */
public class MyWebView extends WebView {

	public MyWebView(Context context) {
		this(context, null);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}
}
