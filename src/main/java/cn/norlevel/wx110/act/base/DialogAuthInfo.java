package cn.norlevel.wx110.act.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.norlevel.wx110.act.R;

import com.norlevel.view.MyDialog;

/**
 * Asks the user to verify their identity; the button hands over to the listener and closes.
 */
public class DialogAuthInfo extends MyDialog implements View.OnClickListener {
	private View.OnClickListener l;

	public DialogAuthInfo(Activity context, View.OnClickListener l) {
		super(context);
		this.l = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app2_dialog_info);
		((TextView) findViewById(R.id.tip)).setText("您还未实名认证，认证后才能使用此功能");
		TextView ok = (TextView) findViewById(R.id.ok);
		ok.setText("去认证");
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		l.onClick(v);
		this.dismiss();
	}
}
