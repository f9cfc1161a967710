/*
 * Drives each account screen in Robolectric as a user would: text is set into fields, views are
 * clicked, and every tap waits for the app's HTTP threads, so the server's answer and its toast
 * are in place before the checks run. SMS codes are read back from the API server's inbox through
 * sms(). Users are signed in directly through the app's request classes when a test needs one, and
 * what a screen kept is read back with stored(). Each test uses its own phone numbers, so one
 * test's inbox lookup never finds another test's code.
 */
package cn.norlevel.wx110.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import cn.norlevel.entity.DataInstance;
import cn.norlevel.protocol.LURLInterface;
import cn.norlevel.protocol.LoginRun;
import cn.norlevel.protocol.SsdictRun;
import cn.norlevel.wx110.act.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Account screens: SMS code, sign-in, WeChat sign-in, find password, identity, role. */
// The WeChat SDK's classes carry no stack map frames: instrumented, Robolectric computes them.
public class AccountTest extends AppTestBase {

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * waitHttp after the click lets any request the click started finish and post its result, so
	 * the caller's next assertion sees the answer.
	 */
	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		waitHttp();
	}

	static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/**
	 * setNull runs first, so the user returned is the one that survives that reset, not only what
	 * a screen left in memory.
	 */
	static LoginRun.LoginResultBean stored() {
		DataInstance.getInstance().setNull();
		return DataInstance.getInstance().getUserBody();
	}

	/**
	 * The screen must have finished itself; the result code comes from Robolectric's shadow of the
	 * activity.
	 */
	static void assertResult(Activity a, int code) {
		assertTrue(a.isFinishing());
		assertEquals(code, shadowOf(a).getResultCode());
	}

	/** A WeChat user (no mobile) signed in through LoginRun type 6, kept as LoginAct keeps it. */
	static void signInWx(String unionid) {
		// The user is kept with an empty mobile and password, which is what makes
		// AuthenticationAct show its mobile row (see identityVerification).
		DataInstance.getInstance().saveUser("", "", (LoginRun.LoginResultBean) new LoginRun(unionid, "", "").onRun());
	}

	/** The SMS button of one screen: empty number, a number the server refuses, then a real one. */
	static void smsFlow(Activity a, int numberId, String mobile) {
		// With an empty number field, no request is made: the toast appears and the button keeps
		// its first label.
		tap(a, R.id.get_mobile_no);
		assertEquals("手机号不能为空", toast());
		assertEquals("获取验证码", text(a, R.id.get_mobile_no));
		type(a, numberId, "null"); // the stand-in server takes "null" as no number and answers 400
		tap(a, R.id.get_mobile_no);
		assertEquals("手机号不能为空", toast());
		// After one refused request, the button changes to its "get again" label.
		assertEquals("重新获取验证码", text(a, R.id.get_mobile_no));
		type(a, numberId, mobile);
		tap(a, R.id.get_mobile_no);
		assertEquals("验证码发送成功，请输入您手机收到的验证码", toast());
		// The server recorded a code for this number in its inbox.
		assertNotNull(sms(mobile));
		advance(1000);
		// One second into the countdown the label reads 59s, so it counts down from 60, once per
		// second.
		assertEquals("重新获取(59s)", text(a, R.id.get_mobile_no));
		tap(a, R.id.get_mobile_no);
		// A tap during the countdown only shows the "already sent" toast.
		assertEquals("已经发送了验证码请求", toast());
	}

	@Test
	public void smsCodeOnEachScreen() {
		smsFlow(start(LoginAct.class), R.id.usr_name_edit, "13910000001");
		smsFlow(start(FindCheckAct.class), R.id.usr_name_edit, "13910000002");
		// AuthenticationAct needs a signed-in user; one without a mobile makes its R.id.mobile
		// field the number field.
		signInWx("wx13910a");
		smsFlow(start(AuthenticationAct.class), R.id.mobile, "13910000003");
	}

	@Test
	public void loginByCodeKeepsTheUser() {
		LoginAct a = start(LoginAct.class);
		// Tapping show_pwd and then show_check_pwd leaves the code panel shown and the password
		// panel hidden.
		tap(a, R.id.show_pwd);
		tap(a, R.id.show_check_pwd);
		assertEquals(View.VISIBLE, visibility(a, R.id.check_user));
		assertEquals(View.GONE, visibility(a, R.id.pwd_user));
		tap(a, R.id.btn);
		assertEquals("手机号不能为空", toast());
		type(a, R.id.usr_name_edit, "13910000004");
		tap(a, R.id.btn);
		assertEquals("验证码不能为空", toast());
		tap(a, R.id.get_mobile_no);
		// A wrong code fails on the server's check, not on the empty-field check.
		type(a, R.id.check, "abc");
		tap(a, R.id.btn);
		assertEquals("验证码错误", toast());
		type(a, R.id.check, sms("13910000004"));
		tap(a, R.id.btn);
		assertResult(a, Activity.RESULT_OK);
		assertEquals("13910000004", stored().getMOBILE_NO());
	}

	@Test
	public void testModeNumberSignsInWithoutSuffix() {
		LoginAct a = start(LoginAct.class);
		// The typed text is the 11-digit number 13910000005 with a suffix. The code is read for
		// the bare number, and the bare number is what gets stored.
		type(a, R.id.usr_name_edit, "1391000000500008888");
		tap(a, R.id.get_mobile_no);
		type(a, R.id.check, sms("13910000005"));
		tap(a, R.id.btn);
		assertResult(a, Activity.RESULT_OK);
		assertTrue(LURLInterface.isTest());
		assertEquals("13910000005", stored().getMOBILE_NO());
		MainTabAct main = StartApp.launch();
		// In test mode, tab 0's error tip is visible and MeAct's version text starts with "测试版-".
		assertEquals(View.VISIBLE, visibility(tabChild(main, 0), R.id.error_tip));
		assertTrue(text(start(MeAct.class), R.id.updateText).startsWith("测试版-"));
	}

	@Test
	public void wechatNotInstalled() {
		LoginAct a = start(LoginAct.class);
		// Robolectric's package manager has no WeChat package installed here, so the screen toasts
		// and finishes.
		tap(a, R.id.userLoginWx);
		assertEquals("没有安装微信,请先安装微信!", toast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void wechatLogin() throws Exception {
		// WeChat on the phone: its package, signed with the certificate the SDK checks for.
		Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		// The field is read reflectively; setAccessible lets get() read it even when it is not
		// public.
		cert.setAccessible(true);
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		wx.signatures = new Signature[] { new Signature((String) cert.get(null)) };
		// Installs a package that carries the SDK's own expected signature, so the SDK's
		// installed-and-signed check passes.
		shadowOf(app().getPackageManager()).installPackage(wx);
		LoginAct a = start(LoginAct.class);
		tap(a, R.id.userLoginWx);
		// The SDK's sign-in request leaves as an activity start aimed at WeChat's package. Its
		// extras decode back into a SendAuth.Req.
		Intent req = shadowOf(a).getNextStartedActivity();
		assertEquals("com.tencent.mm", req.getComponent().getPackageName());
		assertEquals("snsapi_userinfo", new SendAuth.Req(req.getExtras()).scope);

		// WeChat's answer, sent through the SDK's message channel to the app's WXEntryActivity.
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "code13910";
		Bundle b = new Bundle();
		resp.toBundle(b);
		b.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args answer = new MMessageActV2.Args();
		answer.targetPkgName = app().getPackageName();
		answer.targetClassName = WXEntryActivity.class.getName();
		answer.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
		answer.bundle = b;
		answer.launchMode = 0;
		assertTrue(MMessageActV2.send(app(), answer));
		start(Robolectric.buildActivity(WXEntryActivity.class, shadowOf(a).getNextStartedActivity()));
		// WXEntryActivity exchanges the code with the server; waitHttp lets that answer reach the
		// waiting login screen.
		waitHttp();
		assertResult(a, Activity.RESULT_OK);
		assertTrue(stored().getACCOUNT_NAME().startsWith("微信用户"));
	}

	@Test
	public void findPasswordThenSignInWithIt() {
		FindCheckAct f = start(FindCheckAct.class);
		tap(f, R.id.btn);
		assertEquals("手机号不能为空", toast());
		type(f, R.id.usr_name_edit, "13910000006");
		tap(f, R.id.btn);
		assertEquals("验证码不能为空", toast());
		tap(f, R.id.get_mobile_no);
		// The SMS code goes into usr_pwd_edit, which this screen uses as its code field; the new
		// password goes into new_pwd_edit.
		type(f, R.id.usr_pwd_edit, sms("13910000006"));
		tap(f, R.id.btn);
		assertEquals("密码不能为空", toast());
		type(f, R.id.new_pwd_edit, "pw13910");
		tap(f, R.id.btn);
		assertEquals("密码设置成功，请使用新密码登录", toast());
		assertTrue(f.isFinishing());

		LoginAct a = start(LoginAct.class);
		// A single tap on show_pwd switches to the password panel.
		tap(a, R.id.show_pwd);
		assertEquals(View.VISIBLE, visibility(a, R.id.pwd_user));
		assertEquals(View.GONE, visibility(a, R.id.check_user));
		type(a, R.id.usr_name_edit, "13910000006");
		tap(a, R.id.btn);
		assertEquals("密码不能为空", toast());
		type(a, R.id.pwd, "wrong");
		tap(a, R.id.btn);
		// A password that does not match gets the server's "number or password wrong" toast.
		assertEquals("手机号或密码错误", toast());
		type(a, R.id.pwd, "pw13910");
		tap(a, R.id.btn);
		assertResult(a, Activity.RESULT_OK);
		assertEquals("13910000006", stored().getMOBILE_NO());
	}

	@Test
	public void identityVerification() {
		signIn("13910000007");
		AuthenticationAct a = start(AuthenticationAct.class);
		// A user signed in with a mobile gets no mobile row.
		assertEquals(View.GONE, visibility(a, R.id.mobileLi));
		tap(a, R.id.btn);
		assertEquals("真实姓名不能为空", toast());
		type(a, R.id.usr_name_edit, "李明");
		tap(a, R.id.btn);
		assertEquals("身份证号码不能为空", toast());
		type(a, R.id.usr_pwd_edit, "320200199001011111");
		tap(a, R.id.btn);
		assertEquals("认证成功", toast());
		assertResult(a, Activity.RESULT_OK);
		assertEquals("李明", stored().getID_NAME());
		assertTrue(DataInstance.getInstance().isAuth());
		// Signing in again returns the ID number from the server, so the verification was saved
		// there, not only on the phone.
		assertEquals("320200199001011111", signIn("13910000007").getID_NO());

		// A user without a mobile gives number and code too.
		signInWx("wx13910b");
		a = start(AuthenticationAct.class);
		assertEquals(View.VISIBLE, visibility(a, R.id.mobileLi));
		type(a, R.id.usr_name_edit, "王芳");
		type(a, R.id.usr_pwd_edit, "320200199202022222");
		tap(a, R.id.btn);
		assertEquals("手机号码不能为空", toast());
		type(a, R.id.mobile, "13910000008");
		tap(a, R.id.btn);
		assertEquals("验证码不能为空", toast());
		tap(a, R.id.get_mobile_no);
		type(a, R.id.checkCode, sms("13910000008"));
		a.findViewById(R.id.btn).performClick();
		type(a, R.id.usr_name_edit, "王"); // edited while the server checks: what it checked is kept
		type(a, R.id.mobile, "139");
		waitHttp();
		assertResult(a, Activity.RESULT_OK);
		// Stored name and mobile are the submitted "王芳" and "13910000008", not the edited "王" and
		// "139".
		assertEquals("王芳 13910000008", stored().getID_NAME() + " " + stored().getMOBILE_NO());
		assertTrue(DataInstance.getInstance().isAuth());

		a = start(AuthenticationAct.class);
		// Putting the check off closes the screen with RESULT_CANCELED.
		tap(a, R.id.btn_nexttime);
		assertResult(a, Activity.RESULT_CANCELED);
	}

	static int color(Activity a, int id) {
		// Throws ClassCastException when the view's background is not a plain color.
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}

	/** Taps item i of the dialog shown last; returns its text. */
	static String pick(int i) {
		GridView g = ShadowDialog.getLatestDialog().findViewById(R.id.li_popup);
		// The value is read before the click, so it names the tapped item whatever the click then
		// does to the dialog.
		String value = ((SsdictRun.ItemSsdict) g.getAdapter().getItem(i)).getVALUE();
		g.performItemClick(null, i, i);
		waitHttp();
		return value;
	}

	@Test
	public void roleChoice() {
		signIn("13910000009");
		SelectRolesAct s = start(SelectRolesAct.class);
		tap(s, R.id.submit);
		assertEquals("角色不能为空", toast());
		tap(s, R.id.btn1);
		// Selecting btn1 turns it green and keeps the police-number section hidden.
		assertEquals(0xff2eb644, color(s, R.id.btn1));
		assertEquals(View.GONE, visibility(s, R.id.police));
		tap(s, R.id.btn2);
		// Selecting btn2 greys btn1, turns btn2 green and shows the police section, which then
		// requires a number and a work unit.
		assertEquals(0xffeeeeee, color(s, R.id.btn1));
		assertEquals(0xff2eb644, color(s, R.id.btn2));
		assertEquals(View.VISIBLE, visibility(s, R.id.police));
		tap(s, R.id.submit);
		assertEquals("警号不能为空", toast());
		type(s, R.id.edit, "P13910");
		tap(s, R.id.submit);
		assertEquals("工作单位不能为空", toast());
		tap(s, R.id.select1);
		assertEquals("城东分局", pick(0));
		// The first pick chooses "城东分局" from the first list; the dialog then offers a list where
		// item 1 is "新桥派出所". Only that last choice appears in selectTxt1.
		assertEquals("新桥派出所", pick(1));
		assertEquals("新桥派出所", text(s, R.id.selectTxt1));
		tap(s, R.id.submit);
		assertResult(s, Activity.RESULT_OK);
		// The server stores this role as ROLES_ID "4".
		assertEquals("4", signIn("13910000009").getROLES_ID());
	}
}
