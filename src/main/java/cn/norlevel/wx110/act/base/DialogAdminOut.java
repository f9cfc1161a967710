package cn.norlevel.wx110.act.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.norlevel.wx110.act.R;

import com.norlevel.view.MyDialog;

/**
 * Tells the user that the location is outside the service area; the button closes.
 */
public class DialogAdminOut extends MyDialog implements View.OnClickListener {

	public DialogAdminOut(Activity context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app2_dialog_info);
		((TextView) findViewById(R.id.tip)).setText("您定位所在的地区不在服务范围内，暂不能使用视频连线");
		TextView ok = (TextView) findViewById(R.id.ok);
		ok.setText("知道了");
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		this.dismiss();
	}
}
