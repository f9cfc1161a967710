/*
 * Opens a dialog whose body is a WebView loading the given address, with cancel and ok buttons
 * sharing one click handler.
 */
package cn.norlevel.wx110.act.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.norlevel.wx110.act.R;

import com.norlevel.view.MyDialog;

/**
 * Shows the tip page at url; agreeing calls the listener, and either button closes.
 */
public class DialogTipInfo extends MyDialog implements View.OnClickListener {
	private String url;
	private View.OnClickListener l;

	public DialogTipInfo(Activity context, String url, View.OnClickListener l) {
		super(context);
		this.url = url;
		this.l = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app2_dialog_tip);
		((WebView) findViewById(R.id.webview)).loadUrl(url);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok) {
			// l is called without a null check, so callers must pass a listener.
			l.onClick(v);
		}
		this.dismiss();
	}
}
