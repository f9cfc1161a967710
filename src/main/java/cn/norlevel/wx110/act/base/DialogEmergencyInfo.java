package cn.norlevel.wx110.act.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.norlevel.wx110.act.R;

import com.norlevel.view.MyDialog;

/**
 * The emergency-centre notice shown before a video call; the button starts the call through the
 * listener and closes.
 */
public class DialogEmergencyInfo extends MyDialog implements View.OnClickListener {
	private View.OnClickListener l;

	public DialogEmergencyInfo(Activity context, View.OnClickListener l) {
		super(context);
		this.l = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app2_dialog_info);
		((TextView) findViewById(R.id.tip)).setText("您将与紧急求助中心进行视频连线，请保持镜头对准现场，如实说明情况。");
		TextView ok = (TextView) findViewById(R.id.ok);
		ok.setText("立即连线");
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		l.onClick(v);
		this.dismiss();
	}
}
