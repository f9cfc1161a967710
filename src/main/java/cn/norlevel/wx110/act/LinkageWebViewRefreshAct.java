/*
 * Web page screen whose nav-bar back action and hardware Back key both step back through the web
 * view's history first, and close the screen only when there is no earlier page.
 */
package cn.norlevel.wx110.act;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class LinkageWebViewRefreshAct extends WebViewRefreshAct {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextNav(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}
			}
		}, null, title, "", -1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
