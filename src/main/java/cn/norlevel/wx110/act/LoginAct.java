/*
 * Signs a user in with a phone number and either a password or an SMS code, or through WeChat
 * authorisation. Each step is an HTTP request whose result returns to onHttpResult under its
 * request id. WeChat login chains from the auth code broadcast to WeixinAuthRun, and then to a
 * LoginRun built from the returned profile. nType selects password mode (3) or code mode (1), and
 * timeCount drives the 60-second resend countdown. A successful login saves the user through
 * DataInstance and finishes with RESULT_OK.
 */
package cn.norlevel.wx110.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.norlevel.entity.DataInstance;
import cn.norlevel.protocol.LURLInterface;
import cn.norlevel.protocol.LoginRun;
import cn.norlevel.protocol.SmsCodeRun;
import cn.norlevel.protocol.WeixinAuthRun;

import com.norlevel.actbase.HttpLoginMyActBase;
import com.norlevel.actbase.IBroadcastAction;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.utils.ParamsCheckUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class LoginAct extends HttpLoginMyActBase implements View.OnClickListener {
	protected final int ID_SMS_CODE = 32;
	protected final int ID_GET_USER = 16;

	protected final int ID_WXENTRY = 48;
	protected final int ID_WXLOGIN = 49;
	protected final int ID_AUTH_ID = 50;

	protected EditText userNameEdit;
	protected EditText check;
	protected EditText pwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		addViewFillInRoot(R.layout.act_login);
		mobileReq = (TextView) findViewById(R.id.get_mobile_no);
		userNameEdit = (EditText) findViewById(R.id.usr_name_edit);
		check = (EditText) findViewById(R.id.check);
		pwd = (EditText) findViewById(R.id.pwd);
		findViewById(R.id.btn).setOnClickListener(this);
		findViewById(R.id.get_mobile_no).setOnClickListener(this);
		// Prefilled from the name and password that save2DB stores after a successful login.
		userNameEdit.setText(DataInstance.getInstance().getName());
		pwd.setText(DataInstance.getInstance().getPwd());

		findViewById(R.id.show_pwd).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						findViewById(R.id.pwd_user)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.check_user).setVisibility(View.GONE);
						// loginAction sends the password when nType is 3 and the SMS code for any
						// other value.
						nType = 3;
					}
				});

		findViewById(R.id.show_check_pwd).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						findViewById(R.id.pwd_user).setVisibility(View.GONE);
						findViewById(R.id.check_user).setVisibility(
								View.VISIBLE);
						nType = 1;
					}
				});
		findViewById(R.id.tipAction).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTipAction();
			}
		});
		findViewById(R.id.tipAction2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTipAction();
			}
		});
		findViewById(R.id.userLoginWx).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startAction();
					}
				});
	}

	private void startTipAction() {
		String url = LURLInterface.GET_Tip("4");
		Intent action = new Intent(this, WebViewRefreshAct.class);
		action.putExtra("TITLE", "隐私保护");
		action.putExtra("URL", url);
		// CLEAR_TOP brings back an existing instance of the web view screen in the task instead of
		// stacking another.
		action.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(action);
	}

	private void startAction() {
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		// Without WeChat installed, the whole login screen closes after the toast, not just the
		// WeChat attempt.
		if (!api.isWXAppInstalled()) {
			showErrorToast("没有安装微信,请先安装微信!");
			finish();
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		// This only sends the request. The WeChat flow continues in onBroadcastReceiverListener
		// when an ACTION_WX_MSG broadcast with a CODE extra arrives.
		api.sendReq(req);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so no delayed message updates the label after the screen is
		// destroyed.
		stopHandler();
	}

	private int timeCount = 0;
	private TextView mobileReq;

	private void stopHandler() {
		// Removing the pending message ends the countdown, and zeroing timeCount lets requestSMS
		// send again.
		if (handler.hasMessages(0))
			handler.removeMessages(0);
		timeCount = 0;
		mobileReq.setText("重新获取验证码");
	}

	protected int nType = 1;

	private void startHandler() {
		// The first message fires one second after timeCount is set to 60 and lowers it to 59, so
		// the label shows 59s, 58s and so on until 0, when it shows the request text again.
		handler.sendEmptyMessageDelayed(0, 1000);
		timeCount = 60;
	}

	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			timeCount--;
			if (timeCount <= 0) {
				mobileReq.setText("获取验证码");
			} else {
				mobileReq.setText("重新获取(" + timeCount + "s)");
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.btn == id) {
			loginAction();
		} else if (R.id.get_mobile_no == id) {
			requestSMS();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK for ID_SMS_CODE or ID_AUTH_ID is passed on to the caller. Any other ID_AUTH_ID
		// result is swallowed, and everything else goes to the base class.
		if (ID_SMS_CODE == requestCode && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
			return;
		}
		if (ID_AUTH_ID == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onBroadcastReceiverListener(Context context, Intent intent) {
		super.onBroadcastReceiverListener(context, intent);
		if (IBroadcastAction.ACTION_WX_MSG.equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			// The code is exchanged through WeixinAuthRun, and its reply returns to onHttpResult
			// as ID_WXENTRY.
			String code = bundle.getString("CODE");
			quickHttpRequest(ID_WXENTRY, new WeixinAuthRun(code));
		}
	}

	private void requestSMS() {
		// While a countdown runs, a new request is refused. A failed send calls stopHandler, which
		// zeroes timeCount so the user can retry at once.
		if (timeCount>0) {
			showErrorToast("已经发送了验证码请求");
			return;
		}
		String userName = userNameEdit.getText().toString().trim();
		userName = chuck_mobile(userName);
		if (ParamsCheckUtils.isNull(userName)) {
			showErrorToast("手机号不能为空");
		} else {
				// The countdown starts as soon as the request is queued, before the server
				// replies.
				quickHttpRequest(ID_SMS_CODE, new SmsCodeRun(userName));
				startHandler();
		}
	}

	// 以00008888结尾的号码去掉该后缀并切换到测试环境
	private String chuck_mobile(String userName) {
		// For example, "12300008888" becomes "123" and test mode is turned on. Any other number
		// turns test mode off, so every call sets the mode again.
		if(userName.endsWith("00008888")){
			userName=userName.substring(0, userName.length()-8);
			LURLInterface.setTest(true);
		}else{
			LURLInterface.setTest(false);
		}
		return userName;
	}

	protected void loginAction() {
		String userName = userNameEdit.getText().toString().trim();
		String check_str = check.getText().toString().trim();
		String pwd_str = pwd.getText().toString().trim();
		userName = chuck_mobile(userName);
		if (ParamsCheckUtils.isNull(userName)) {
			showErrorToast("手机号不能为空");
		} else {
			// Code mode is the default, since nType starts at 1.
			if (nType == 3) {
				if (ParamsCheckUtils.isNull(pwd_str)) {
					showErrorToast("密码不能为空");
				} else {
					quickHttpRequest(ID_GET_USER, new LoginRun(userName,
							pwd_str, nType));
				}
			} else {
				if (ParamsCheckUtils.isNull(check_str)) {
					showErrorToast("验证码不能为空");
				} else {
					quickHttpRequest(ID_GET_USER, new LoginRun(userName,
							check_str, nType));
				}
			}
		}
	}

	@Override
	protected void onHttpResult(int requestCode, HttpResultBeanBase httpResult,
                                Object key) {
		// A failed send stops the countdown; a successful one leaves it running.
		if (ID_SMS_CODE == requestCode) {
			if (httpResult.isOK()) {
				showSuccessToast("验证码发送成功，请输入您手机收到的验证码");
			} else {
				showErrorToast(httpResult.getMsg());
				stopHandler();
			}
			return;
		} else if (ID_GET_USER == requestCode) {
			if (httpResult.isOK()) {
				save2DB((LoginRun.LoginResultBean) httpResult);
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				showErrorToast(httpResult.getMsg());
			}
		}
		// Each request id matches at most one branch, so the separate if blocks after the return
		// never handle the same result twice.
		if (ID_WXENTRY == requestCode) {
			if (httpResult.isOK()) {
				// Kept so the WeChat login request can send the unionid, nickname and avatar URL.
				wexinResult = (WeixinAuthRun.WeixinResultBean) httpResult;
				quickHttpRequest(ID_WXLOGIN, new LoginRun(wexinResult
						.getUnionid(), wexinResult.getNickname(), wexinResult
						.getHeadimgurl()));
			} else {
				showErrorToast(httpResult.getMsg());
			}
		}
		if (ID_WXLOGIN == requestCode) {
			if (httpResult.isOK()) {
				// save2DB reads the phone and password boxes, so after a WeChat login it stores
				// whatever they hold along with the server's result.
				save2DB((LoginRun.LoginResultBean) httpResult);
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				showErrorToast(httpResult.getMsg());
			}
		}
	}

	protected WeixinAuthRun.WeixinResultBean wexinResult;

	protected void save2DB(LoginRun.LoginResultBean res) {
		String name = userNameEdit.getText().toString().trim();
		String pwd_str = pwd.getText().toString().trim();
		DataInstance.getInstance().saveUser(name, pwd_str, res);
	}
}
