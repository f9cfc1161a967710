/*
 * Base for the fixed-text notices: subclasses supply the message, the button label and an optional
 * listener, and the dialog fills app2_dialog_info with them when first shown.
 */
package cn.norlevel.wx110.act.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.norlevel.wx110.act.R;

import com.norlevel.view.MyDialog;

/**
 * A notice with one button; the button hands over to the listener, if there is one, and closes.
 */
class InfoDialog extends MyDialog implements View.OnClickListener {
	private String tip;
	private String button;
	private View.OnClickListener l;

	/**
	 * Package-private, so only classes in this package build these notices.
	 */
	InfoDialog(Activity context, String tip, String button, View.OnClickListener l) {
		super(context);
		this.tip = tip;
		this.button = button;
		this.l = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app2_dialog_info);
		((TextView) findViewById(R.id.tip)).setText(tip);
		TextView ok = (TextView) findViewById(R.id.ok);
		ok.setText(button);
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A null listener, as DialogAdminOut passes, makes the button only close the dialog.
		if (l != null)
			l.onClick(v);
		this.dismiss();
	}
}
