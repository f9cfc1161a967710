/*
 * Password reset by SMS code. requestSMS asks the server to send a code to the typed mobile number
 * and starts a 60-second countdown on the get-code button; findAction sends the number, the code
 * and the new password through FindPwdRun. The Handler and timeCount are shared state: while
 * timeCount is above zero no new code can be requested, each delayed message lowers it by one, and
 * stopHandler cancels the pending tick and resets it. A failed code request stops the countdown so
 * the user can retry, and a successful reset closes the screen.
 */
package cn.norlevel.wx110.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.norlevel.protocol.FindPwdRun;
import cn.norlevel.protocol.SmsCodeRun;

import com.norlevel.actbase.HttpLoginMyActBase;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.utils.ParamsCheckUtils;

public class FindCheckAct extends HttpLoginMyActBase implements
		View.OnClickListener {
	private final int ID_SMS_CODE = 32;
	private final int ID_SUBMIT = 16;
	private EditText userNameEdit;
	private EditText codeEdit;
	private EditText new_pwd_edit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		addTextNav("找回密码");
		addViewFillInRoot(R.layout.act_find_check);
		mobileReq = (TextView) findViewById(R.id.get_mobile_no);
		userNameEdit = (EditText) findViewById(R.id.usr_name_edit);
		new_pwd_edit = (EditText) findViewById(R.id.new_pwd_edit);
		codeEdit = (EditText) findViewById(R.id.usr_pwd_edit);
		findViewById(R.id.btn).setOnClickListener(this);
		findViewById(R.id.get_mobile_no).setOnClickListener(this);

	}

	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending tick so the Handler stops updating a screen that has closed.
		stopHandler();
	}

	private int timeCount = 0;
	private TextView mobileReq;
	/**
	 * Each message lowers timeCount and posts itself again one second later while time remains.
	 * From 60 the label reads 59s, 58s and so on; at 0 it returns to the get-code text and nothing
	 * more is posted.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			timeCount--;
			if (timeCount <= 0) {
				mobileReq.setText("获取验证码");
			} else {
				mobileReq.setText("重新获取(" + timeCount + "s)");
				handler.sendEmptyMessageDelayed(0, 1000);
			}

		};
	};

	private void stopHandler() {

		if (handler.hasMessages(0))
			handler.removeMessages(0);
		timeCount = 0;
		mobileReq.setText("重新获取验证码");
	}

	private void startHandler() {
		// The first tick comes one second later, so timeCount is already 60 by then; the button
		// label stays unchanged during that first second.
		handler.sendEmptyMessageDelayed(0, 1000);
		timeCount = 60;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn) {
			findAction();
		} else if (R.id.get_mobile_no == v.getId()) {
			requestSMS();
		}
	}

	private void requestSMS() {
		// Blocks a second code request while the countdown is running.
		if (timeCount > 0) {
			showErrorToast("已经发送了验证码请求");
			return;
		}
		String user = userNameEdit.getText().toString().trim();
		if (ParamsCheckUtils.isNull(user)) {
			showErrorToast("手机号不能为空");
			return;
		}
		quickHttpRequest(ID_SMS_CODE, new SmsCodeRun(user));
		// The countdown starts right away, before the server replies; a failed reply undoes it
		// through stopHandler.
		startHandler();
	}

	private void findAction() {
		String user = userNameEdit.getText().toString().trim();
		// The checks below run in field order and stop at the first empty one.
		String code = codeEdit.getText().toString().trim();
		String modifyPwd = new_pwd_edit.getText().toString().trim();
		if (ParamsCheckUtils.isNull(user)) {
			showErrorToast("手机号不能为空");
			return;
		}
		if (ParamsCheckUtils.isNull(code)) {
			showErrorToast("验证码不能为空");
			return;
		}
		if (ParamsCheckUtils.isNull(modifyPwd)) {
			showErrorToast("密码不能为空");
			return;
		}

		quickHttpRequest(ID_SUBMIT, new FindPwdRun(user, code,modifyPwd));
	}

	@Override
	protected void onHttpResult(int what, HttpResultBeanBase body, Object obj) {
		if (ID_SMS_CODE == what) {
			if (body.isOK()) {
				showSuccessToast("验证码发送成功，请输入您手机收到的验证码");
			} else {
				showErrorToast(body.getMsg());
				stopHandler();
			}
		} else if (ID_SUBMIT == what) {
			if (body.isOK()) {
				showSuccessToast(body.getMsg());
				finish();
			} else {
				showErrorToast(body.getMsg());
			}
		}

	};

}
